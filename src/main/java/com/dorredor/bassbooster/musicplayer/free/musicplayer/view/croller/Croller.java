/*
 * A knob view: onTouchEvent turns a touch's angle around the centre into a progress value and
 * tells the listener only when that value changes, while setProgress sets it from code, clamped to
 * min..max, without notifying. onDraw paints a track arc, a progress arc in proportion to
 * progress, a filled body and an indicator line pointing where the progress arc ends. knobMin is
 * read once in the constructor, and progress starts there.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view.croller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.acemobi.equalizer.bassbooster.musicplayer.R;

/**
 * Rotary knob. The progress min..max (min 0 unless the layout sets knobMin) runs over a 300
 * degree arc from the lower left (120 degrees) clockwise to the lower right (60 degrees); the 60
 * degree gap at the bottom is dead.
 */
public class Croller extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private static final float START_ANGLE = 120f;
    private static final float SWEEP_ANGLE = 300f;

    private int min = 0;
    /**
     * Default top of the scale; setMax changes it without re-clamping the current progress.
     */
    private int max = 14;
    private int progress = 0;
    private boolean checked = true;
    private OnProgressChangedListener listener = null;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Croller);
        // Read through the generated R styleable; the TypedArray is recycled right after reading,
        // as the framework expects.
        min = a.getInt(R.styleable.Croller_knobMin, 0);
        a.recycle();
        progress = min;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Redraws only; the listener hears touch changes alone.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * On: accent arc and indicator; off: grey.
     */
    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius * 0.1f;
        int color = checked ? Color.parseColor("#FF8A00") : Color.GRAY;
        float arcRadius = radius - stroke;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);

        // Track and progress arc
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#2E3B5C"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        // The max > min check avoids a division by zero; with min 0, max 14 and progress 7 the arc
        // sweeps 150 degrees.
        float sweep = max > min ? SWEEP_ANGLE * (progress - min) / (max - min) : 0;
        paint.setColor(color);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, paint);

        // Knob body
        float knobRadius = radius * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#1E2A44"));
        canvas.drawCircle(cx, cy, knobRadius, paint);

        // Indicator: a line from inside the body towards its edge at the progress angle
        double angle = Math.toRadians(START_ANGLE + sweep);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawLine(cx + cos * knobRadius * 0.45f, cy + sin * knobRadius * 0.45f,
                cx + cos * knobRadius * 0.85f, cy + sin * knobRadius * 0.85f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking the turn
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a tap also sets the value
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // Angle from 3 o'clock, clockwise, in 0..360; then relative to the arc's start.
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                // atan2 gives -180..180, and adding 720 before the modulo keeps the result
                // non-negative. A touch straight right is angle 0, relative 240; straight down is
                // angle 90, relative 330.
                float relative = (angle - START_ANGLE + 720f) % 360f;
                // A touch in the dead gap snaps to the nearer end.
                if (relative > SWEEP_ANGLE) {
                    // The gap spans 300..360: up to its midpoint 330 snaps to the max end, beyond
                    // it to the min end, so the bottom point itself gives max.
                    relative = relative > SWEEP_ANGLE + (360f - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
                }
                // With min 0 and max 14, relative 240 gives round(11.2) = 11 and relative 300
                // gives 14.
                int value = min + Math.round(relative / SWEEP_ANGLE * (max - min));
                // A move that stays within the same step changes nothing and stays silent.
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
                // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent once the gesture ends or is cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
