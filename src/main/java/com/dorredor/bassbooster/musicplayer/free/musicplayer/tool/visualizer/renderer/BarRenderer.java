/*
 * Draws one vertical line per division, whose height is that division's band level from
 * Renderer.fftLevel times the rect height.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Spectrum bars rising from the bottom, one per division of the width, cut into segments by a
 * dash pattern (on/off lengths and phase).
 */
public class BarRenderer extends Renderer {

    private int divisions;

    public BarRenderer(int divisions, Paint paint, boolean cycleColor, float[] intervals, float phase) {
        super(paint, cycleColor);
        this.divisions = divisions;
        // The effect is set on the Paint object passed in, so anything else that draws with that
        // same Paint is dashed too.
        paint.setPathEffect(new DashPathEffect(intervals, phase));
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        float width = rect.width() / (float) divisions;
        for (int i = 0; i < divisions; i++) {
            // Each bar sits at the centre of its slot: a 300 px rect with 10 divisions gives 30 px
            // slots and bars at x 15, 45, 75 and so on.
            float x = rect.left + width * (i + 0.5f);
            float top = rect.bottom - fftLevel(fft, i, divisions) * rect.height();
            canvas.drawLine(x, rect.bottom, x, top, paint);
        }
    }
}
