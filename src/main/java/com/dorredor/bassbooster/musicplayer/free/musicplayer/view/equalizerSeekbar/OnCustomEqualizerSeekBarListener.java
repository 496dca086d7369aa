/*
 * Callbacks from CustomEqualizerSeekBar for touch down, dragging, release or cancel, and
 * setProgress.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view.equalizerSeekbar;

public interface OnCustomEqualizerSeekBarListener {

    void onTouchDown();

    void onProgressMoving(int progress);

    void onTouchUp(int progress);

    void onProgressChanged(int progress);

}
