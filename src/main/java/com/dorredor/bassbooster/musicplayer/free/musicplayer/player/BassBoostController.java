/*
 * Wraps an optional BassBoost effect and, when a PresetStore is set, derives its strength from the
 * stored bass level before switching the effect on or off; release frees the effect and forgets
 * both references.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.media.audiofx.BassBoost;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;

class BassBoostController {
    private BassBoost bassBoost = null;
    private PresetStore levelProvider = null;

    public void setBassBoost(BassBoost bassBoost) {
        this.bassBoost = bassBoost;
    }

    public void setLevelProvider(PresetStore levelProvider) {
        this.levelProvider = levelProvider;
    }

    public void release() {
        if (bassBoost != null)
            bassBoost.release();
        bassBoost = null;
        levelProvider = null;
    }

    public void setStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void applyEnabledState(boolean enabled) {
        if (bassBoost != null) {
            if (levelProvider != null) {
                int progressBass = levelProvider.getBassBoost();
                // The stored level is scaled by 1000/14 and truncated, so 7 gives 500, 14 gives
                // 1000 and 3 gives 214; level 1 is forced to 0.
                setStrength(progressBass == 1
                        ? (short) (0)
                        : ((short) (progressBass * 1000.0F / 14f)));
            }
            if (enabled) {
                bassBoost.setEnabled(true);
            } else {
                bassBoost.setEnabled(false);
            }
        }
    }
}
