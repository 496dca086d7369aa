/*
 * Callback contract a seek bar uses to report a drag's start, every progress change and the final
 * value.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.view;

/**
 * Touch events of CustomSeekbar.
 */
public interface SeekbarListener {

    void onStartTracking();

    void onStopTracking(int progress);

    void onProgressChanged(int progress);
}
