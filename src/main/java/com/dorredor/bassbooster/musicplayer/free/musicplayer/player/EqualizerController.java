package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.media.audiofx.Equalizer;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.Brand;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;

class EqualizerController {
    private Equalizer equalizer = null;
    private PresetStore levelProvider = null;

    public void setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public void setLevelProvider(PresetStore levelProvider) {
        this.levelProvider = levelProvider;
    }

    public void release() {
        if (equalizer != null)
            equalizer.release();
        equalizer = null;
        levelProvider = null;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * Without a PresetStore the current band levels are written back unchanged; with one, the
     * first five bands (fewer where the device has fewer) are set from it. In both cases the
     * enabled flag is applied last.
     */
    public void applyBandLevels(boolean enabled) {
        if (equalizer != null) {
            if (levelProvider == null) {
                final short bands = equalizer.getNumberOfBands();
                for (short i = 0; i < bands; i++) {
                    equalizer.setBandLevel(i, equalizer.getBandLevel(i));
                }
            } else {
                Brand brand = null;
                for (short i = 0; i < 5 && i < equalizer.getNumberOfBands(); i++) {
                    brand = levelProvider.getBrand(i);
                    // The level in millibels is progress plus the band minimum, so progress 1500
                    // with minimum -1500 gives 0. getBrand must return non-null for each band set.
                    setBandLevel(i, (short) (brand.getProgress() + brand.getMinEqualizer()));
                }
            }
            if (enabled) {
                equalizer.setEnabled(true);
            } else {
                equalizer.setEnabled(false);
            }
        }
    }

    /**
     * UnsupportedOperationException from the effect is only logged, so callers never see it.
     */
    public void setBandLevel(short band, short value) {
        try {
            if (equalizer != null)
                equalizer.setBandLevel(band, value);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public void usePreset(short value) {
        try {
            if (equalizer != null)
                equalizer.usePreset(value);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }
}
