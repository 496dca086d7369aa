/*
 * Fans each Visualizer capture out to every registered view. attach hooks the shared capture
 * listener onto a Visualizer and enables it, and views join through addView, which
 * VisualizerView.bindEngine calls. detach runs from both attach and release and unhooks the
 * previous Visualizer; release also empties the view list, so views must bind again after it.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures waveform and FFT from the player's Visualizer and hands every capture to the bound
 * views. The Visualizer belongs to the player, so it is only disabled here, never released.
 */
public class VisualizerEngine {

    private Visualizer visualizer = null;
    /**
     * Iterated on every capture; the contains check in addView keeps a view from getting each
     * capture twice.
     */
    private List<VisualizerView> views = new ArrayList<>();

    private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            for (VisualizerView view : views) {
                view.updateWaveform(waveform);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            for (VisualizerView view : views) {
                view.updateFft(fft);
            }
        }
    };

    void addView(VisualizerView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * Captures from the given Visualizer, dropping the one attached before. Attaching the same
     * one again changes nothing.
     */
    public void attach(Visualizer visualizer) {
        if (visualizer == this.visualizer) {
            return;
        }
        detach();
        // Captures at half the device's maximum capture rate, and the two true flags request both
        // waveform and FFT data, so both callbacks fire.
        visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
        this.visualizer = visualizer;
    }

    public void release() {
        detach();
        views.clear();
    }

    private void detach() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.setDataCaptureListener(null, 0, false, false);
            } catch (IllegalStateException e) {
                // Already released by its owner
                e.printStackTrace();
            }
            // Cleared even when disabling threw, so a later attach or release never touches that
            // Visualizer again.
            visualizer = null;
        }
    }
}
