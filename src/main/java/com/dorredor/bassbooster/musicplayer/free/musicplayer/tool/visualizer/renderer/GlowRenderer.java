/*
 * Draws divisions many rays spread evenly around the rect's centre; each starts on a circle of a
 * quarter of the smaller side and reaches outward by its band level.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A halo of rays around the centre, one per division, each as long as its band of the spectrum.
 */
public class GlowRenderer extends Renderer {

    private int divisions;

    public GlowRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(paint, cycleColor);
        this.divisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        float inner = Math.min(rect.width(), rect.height()) / 4f;
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        for (int i = 0; i < divisions; i++) {
            // Angles start at 3 o'clock and turn clockwise on screen because y grows downward; 4
            // divisions put rays at right, bottom, left and top.
            double angle = 2 * Math.PI * i / divisions;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // At full level a ray ends at twice the inner radius, half the smaller side, which is
            // the edge of the rect.
            float outer = inner * (1 + fftLevel(fft, i, divisions));
            canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * outer, cy + sin * outer, paint);
        }
    }
}
