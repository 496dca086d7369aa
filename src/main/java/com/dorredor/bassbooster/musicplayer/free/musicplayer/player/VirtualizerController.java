/*
 * Wraps an optional Virtualizer effect: applyEnabledState switches it on or off first and then,
 * when a PresetStore is set, sets its strength from the stored level; release frees the effect and
 * drops both references.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.media.audiofx.Virtualizer;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;

class VirtualizerController {

    private Virtualizer virtualizer = null;
    private PresetStore levelProvider = null;

    public void setVirtualizer(Virtualizer virtualizer) {
        this.virtualizer = virtualizer;
    }

    public void setLevelProvider(PresetStore levelProvider) {
        this.levelProvider = levelProvider;
    }

    public void release() {
        if (virtualizer != null)
            virtualizer.release();
        virtualizer = null;
        levelProvider = null;
    }

    public void applyEnabledState(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
            virtualizer.getProperties();
            if (levelProvider != null) {
                int progressAudio = levelProvider.getVirtualizer();
                // Same scaling as the bass control: the level times 1000 / 14, truncated to short,
                // so 14 gives 1000 and level 1 is forced to 0.
                setStrength(progressAudio == 1
                        ? (short) (0)
                        : ((short) (progressAudio * 1000.0F / 14f)));
            }
        }
    }

    public void setStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }
}
