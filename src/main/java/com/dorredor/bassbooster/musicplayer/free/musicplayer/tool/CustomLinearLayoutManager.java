/*
 * A LinearLayoutManager subclass whose only constructor passes the context on, so it lays out
 * exactly as its superclass does.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout shared by the song lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
