package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.Arrays;

/**
 * Robolectric's AudioEffect answers a parameter never set with 4 bytes, which overflows the
 * 2-byte strength Virtualizer.getProperties reads; here such a read gives 0.
 */
@Implements(Virtualizer.class)
public class ShadowVirtualizerStrength extends ShadowAudioEffect {

    @Implementation
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        try {
            return super.native_getParameter(psize, param, vsize, value);
        } catch (ArrayIndexOutOfBoundsException e) {
            Arrays.fill(value, (byte) 0);
            return vsize;
        }
    }
}
