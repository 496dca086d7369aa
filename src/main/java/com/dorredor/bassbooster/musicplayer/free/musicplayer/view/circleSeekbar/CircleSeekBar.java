/*
 * Draws a full background ring and, over it, an arc whose sweep is progress percent of 360
 * degrees; setProgress stores the value without clamping and invalidates so that the next onDraw
 * uses it.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view.circleSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a progress arc from 12 o'clock clockwise, 0..100.
 */
public class CircleSeekBar extends View {

    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringRect = new RectF();

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius * 0.08f;
        // Pulling the circle in by the stroke width keeps the stroke, which is centred on the
        // path, inside the view: 200 px gives radius 100, stroke 8 and path radius 92.
        float r = radius - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#96FFFFFF"));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.parseColor("#00FFFF"));
        // -90 is 12 o'clock in Canvas angles; progress 25 sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(ringRect, -90, 360f * progress / 100, false, paint);
    }
}
