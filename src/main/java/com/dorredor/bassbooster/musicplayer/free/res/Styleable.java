package com.dorredor.bassbooster.musicplayer.free.res;

import com.acemobi.equalizer.bassbooster.musicplayer.R;

/**
 * Styleable arrays of the app's R, read by the custom views.
 */
public final class Styleable {

    // Indices: 0 background, 1 progress, 2 thumb image
    public static final int[] CustomSeekbar = R.styleable.CustomSeekbar;
}
