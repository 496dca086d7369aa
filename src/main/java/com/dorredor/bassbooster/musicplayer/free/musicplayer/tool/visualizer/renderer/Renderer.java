/*
 * Base for the visualizer renderers: render optionally shifts the paint's hue and then calls the
 * subclass's onRender, while fftLevel turns a slice of the FFT into a 0..1 level the subclasses
 * use to size what they draw.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one capture into a rect. With cycleColor the paint's hue turns a little every frame,
 * starting from the paint's own hue.
 */
public abstract class Renderer {

    protected Paint paint;
    private boolean cycleColor;
    private float[] hsv = new float[3];

    protected Renderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
        // Saturation and value are fixed at 0.65 and 1 whatever the paint held, so only the
        // starting hue comes from it.
        Color.colorToHSV(paint.getColor(), hsv);
        hsv[1] = 0.65f;
        hsv[2] = 1f;
    }

    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (cycleColor) {
            // Two degrees per frame, so the hue goes once round the wheel in 180 frames; the
            // paint's own alpha is kept.
            hsv[0] = (hsv[0] + 2) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), hsv));
        }
        onRender(canvas, waveform, fft, rect);
    }

    protected abstract void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

    /**
     * Level 0..1 of band `band` of `bands` over the lower half of the spectrum: the loudest bin
     * in the band, in dB over 45 (about the largest a byte pair can give).
     */
    protected static float fftLevel(byte[] fft, int band, int bands) {
        // fft[2k], fft[2k + 1] are the real and imaginary parts of bin k (k >= 1)
        int half = fft.length / 4;
        // Bins are split evenly between bands, starting after bin 0: a 1024-byte FFT with 32 bands
        // gives half 256, band 0 reads bins 1..8 and band 31 bins 249..256. The max keeps at least
        // one bin when bands outnumber bins.
        int from = 1 + band * half / bands;
        int to = Math.max(from + 1, 1 + (band + 1) * half / bands);
        float level = 0;
        for (int k = from; k < to && 2 * k + 1 < fft.length; k++) {
            float re = fft[2 * k];
            float im = fft[2 * k + 1];
            // A silent bin gives log10(0), negative infinity, and a magnitude below 1 gives
            // negative dB; the max against the starting 0 keeps the level from going below 0.
            // Example: re 10, im 0 is 20 dB, a level of about 0.44.
            float db = (float) (10 * Math.log10(re * re + im * im));
            level = Math.max(level, db / 45f);
        }
        return Math.min(1f, level);
    }
}
