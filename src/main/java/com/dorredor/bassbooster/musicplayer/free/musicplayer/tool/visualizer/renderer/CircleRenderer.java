/*
 * Draws rings many circles around the rect's centre, each ring's radius pushed outward by its own
 * band level.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Concentric rings around the centre; each ring swells with its own band of the spectrum, the
 * inner ring with the lowest.
 */
public class CircleRenderer extends Renderer {

    private int rings;

    public CircleRenderer(int rings, Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
        this.rings = rings;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        // Half the smaller side is split into rings + 1 steps so a full-level outer ring stays
        // inside the rect: 400 px and 3 rings give step 50, so ring 0 spans radius 50 to 100 and
        // ring 2 spans 150 to 200.
        float step = Math.min(rect.width(), rect.height()) / 2f / (rings + 1);
        for (int i = 0; i < rings; i++) {
            float radius = step * (i + 1 + fftLevel(fft, i, rings));
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, paint);
        }
    }
}
