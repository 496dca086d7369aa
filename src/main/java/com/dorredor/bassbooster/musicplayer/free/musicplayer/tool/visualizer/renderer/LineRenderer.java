/*
 * Joins each pair of consecutive waveform samples with a short segment across the rect's width,
 * drawing them all in one drawLines call.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line across the width, centred vertically.
 */
public class LineRenderer extends Renderer {

    private float[] points = null;

    public LineRenderer(Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        int n = waveform.length;
        // n samples make n - 1 segments of four floats each (x0, y0, x1, y1); the array is reused
        // while the capture size stays the same, so 1024 samples keep one 4092-float buffer.
        if (points == null || points.length != (n - 1) * 4) {
            points = new float[(n - 1) * 4];
        }
        float half = rect.height() / 2f;
        float centre = rect.top + half;
        for (int i = 0; i < n - 1; i++) {
            // Samples are unsigned 8 bit with 128 as silence
            points[i * 4] = rect.left + rect.width() * i / (float) (n - 1);
            // Because y grows downward, sample 255 lands near the bottom edge, 0 on the top edge
            // and 128 on the centre line.
            points[i * 4 + 1] = centre + ((waveform[i] & 0xff) - 128) / 128f * half;
            points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (n - 1);
            points[i * 4 + 3] = centre + ((waveform[i + 1] & 0xff) - 128) / 128f * half;
        }
        canvas.drawLines(points, paint);
    }
}
