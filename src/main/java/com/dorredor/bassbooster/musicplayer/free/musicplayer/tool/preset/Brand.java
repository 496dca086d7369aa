/*
 * Mutable holder for one equalizer band entry: a tag plus four integers for its maximum, current
 * progress and equalizer range. PresetStore keys its map by tag and writes each field to JSON
 * under the same name. Renaming a field here means changing both load and save there.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset;

/**
 * Description : 数据层 - equalizer数据
 */
public class Brand {

    private String tag;
    private int max;
    private int progress;
    private int minEqualizer;
    private int maxEqualizer;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMinEqualizer() {
        return minEqualizer;
    }

    public void setMinEqualizer(int minEqualizer) {
        this.minEqualizer = minEqualizer;
    }

    public int getMaxEqualizer() {
        return maxEqualizer;
    }

    public void setMaxEqualizer(int maxEqualizer) {
        this.maxEqualizer = maxEqualizer;
    }

    @Override
    public String toString() {
        return "Brand{" +
                "tag='" + tag + '\'' +
                ", max=" + max +
                ", progress=" + progress +
                ", minEqualizer=" + minEqualizer +
                ", maxEqualizer=" + maxEqualizer +
                '}';
    }
}
