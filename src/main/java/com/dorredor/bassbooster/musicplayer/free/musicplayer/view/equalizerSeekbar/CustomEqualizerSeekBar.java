/*
 * Implements a vertical seek bar drawn from five bitmaps: a background track, a fill image that
 * reaches from the bottom up to the thumb, and a thumb image placed by progress. The checked flag
 * picks the selected or unselected variant of the fill and the thumb. The constructor resolves
 * resource ids, falling back to default mipmaps, and decodes each bitmap once. On the first draw,
 * the background rect computes the thumb half-height and track length that the fill and thumb
 * rects then use. Dragging maps the touch Y to progress and reports through the listener.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view.equalizerSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.acemobi.equalizer.bassbooster.musicplayer.R;

public class CustomEqualizerSeekBar extends View {

    private int viewWidth;
    private int viewHeight;

    private Bitmap backgroundBitmap = null;
    private Bitmap selectedBarBitmap = null;
    private Bitmap unselectedBarBitmap = null;
    private Bitmap selectedProgressBitmap = null;
    private Bitmap unselectedProgressBitmap = null;

    private Rect backgroundRect = null;
    private Rect progressRect = null;
    private Rect barRect = null;

    /**
     * Distance the thumb's top can travel, the view height minus one thumb height; barHalfHeight
     * is half the selected thumb's height. Both are set on the first draw.
     */
    private int trackLength = 0;
    private int barHalfHeight = 0;

    private int max = 100;
    /**
     * Starts at 50 of 100, so the thumb begins at mid-track.
     */
    private int progress = 50;

    private OnCustomEqualizerSeekBarListener listener = null;

    private boolean checked = false;

    private int backgroundResId;
    private int selectedBarResId;
    private int unselectedBarResId;
    private int selectedProgressResId;
    private int unselectedProgressResId;

    public CustomEqualizerSeekBar(Context context) {
        this(context, null);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.dorredor.bassbooster.musicplayer.free.R.styleable.CustomEqualizerSeekBar, defStyleAttr, 0);
        // Each image falls back to a default mipmap.
        backgroundResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_eqBackground, R.mipmap.default_equalizer_seekbar_background);
        selectedBarResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_eqSelectedBar, R.mipmap.default_equalizer_seekbar_selected_bar);
        unselectedBarResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_eqUnselectedBar, R.mipmap.default_equalizer_seekbar_unselected_bar);
        selectedProgressResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_eqSelectedProgress, R.mipmap.default_equalizer_seekbar_selected_progress);
        unselectedProgressResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_eqUnselectedProgress, R.mipmap.default_equalizer_seekbar_unselected_progress);
        typedArray.recycle();

        loadBitmaps();
    }

    private void loadBitmaps() {
        // The null guards mean each bitmap is decoded at most once per instance.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        if (selectedBarBitmap == null) {
            selectedBarBitmap = BitmapFactory.decodeResource(getResources(), selectedBarResId);
        }
        if (unselectedBarBitmap == null) {
            unselectedBarBitmap = BitmapFactory.decodeResource(getResources(), unselectedBarResId);
        }
        if (selectedProgressBitmap == null) {
            selectedProgressBitmap = BitmapFactory.decodeResource(getResources(), selectedProgressResId);
        }
        if (unselectedProgressBitmap == null) {
            unselectedProgressBitmap = BitmapFactory.decodeResource(getResources(), unselectedProgressResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The background must be drawn first, because getBackgroundRect sets barHalfHeight and
        // trackLength, which the next two rects rely on; the thumb is drawn last so it sits over
        // the fill.
        canvas.drawBitmap(backgroundBitmap, null, getBackgroundRect(), null);
        // The fill's destination runs from the thumb's center down to the track's bottom, so the
        // fill image is stretched to that height.
        canvas.drawBitmap(checked ? selectedProgressBitmap : unselectedProgressBitmap, new Rect(0, 0, selectedProgressBitmap.getWidth(), selectedProgressBitmap.getHeight()), getProgressRect(), null);
        canvas.drawBitmap(checked ? selectedBarBitmap : unselectedBarBitmap, null, getBarRect(), null);
    }

    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            // Computed once only. For example, viewHeight 400 and a thumb 40 tall give
            // barHalfHeight 20 and trackLength 360, and the background spans y 20 to 380, centered
            // horizontally at its own bitmap width.
            barHalfHeight = selectedBarBitmap.getHeight() / 2;
            trackLength = viewHeight - barHalfHeight * 2;

            backgroundRect = new Rect((viewWidth - backgroundBitmap.getWidth()) / 2,
                    selectedBarBitmap.getHeight() / 2,
                    (viewWidth + backgroundBitmap.getWidth()) / 2,
                    viewHeight - barHalfHeight);
        }
        return backgroundRect;
    }

    private Rect getProgressRect() {
        if (progressRect == null) {
            // The top is trackLength * (1 - progress/max) + barHalfHeight, the thumb's center;
            // with the numbers above, progress 50 gives 360 * 0.5 + 20 = 200, and the bottom stays
            // at 380.
            progressRect = new Rect((viewWidth - selectedProgressBitmap.getWidth()) / 2,
                    (int) (trackLength * (1 - progress * 1.0f / max) + barHalfHeight),
                    (viewWidth + selectedProgressBitmap.getWidth()) / 2,
                    viewHeight - barHalfHeight);
        } else {
            // Only the top depends on progress, so only it is updated, in integer form; progress
            // 75 gives 360 - 27000/100 + 20 = 110, matching the float form.
            progressRect.top = trackLength - (trackLength * progress) / max + barHalfHeight;
        }
        return progressRect;
    }

    private Rect getBarRect() {
        if (barRect == null) {
            // The thumb's top runs from 0 at progress == max to trackLength at progress 0, and its
            // bottom is the top plus the thumb height, so at progress 0 it ends at 360 + 40 = 400,
            // the view's bottom.
            barRect = new Rect((viewWidth - selectedBarBitmap.getWidth()) / 2,
                    (int) (trackLength * (1 - progress * 1.0f / max)),
                    (viewWidth + selectedBarBitmap.getWidth()) / 2,
                    (int) (trackLength * (1 - progress * 1.0f / max) + barHalfHeight * 2));
        } else {
            barRect.top = (int) (trackLength * (1 - progress * 1.0f / max));
            barRect.bottom = (int) (trackLength * (1 - progress * 1.0f / max) + barHalfHeight * 2);
        }
        return barRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 禁止父布局拦截触摸事件
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Asking the parent not to intercept for this gesture keeps vertical drags from being
            // taken by a scrolling container.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Subtracting barHalfHeight maps the finger to the thumb's top, and the clamp
                // keeps it within 0..trackLength, so progress stays within 0..max.
                int yPosition = (int) event.getY() - barHalfHeight;

                if (yPosition < 0) {
                    yPosition = 0;
                } else if (yPosition > trackLength) {
                    yPosition = trackLength;
                }

                // With trackLength 360 and a touch at y 110, yPosition is 90 and progress is (270
                // / 360) * 100 = 75. A drag reports only onProgressMoving, not onProgressChanged.
                progress = (int) ((((trackLength - yPosition) * 1.0f) / trackLength) * max);
                invalidate();
                if (listener != null) {
                    listener.onProgressMoving(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp(progress);
                }
                break;
            default:
                break;
        }

        // MOVE and UP events arrive only if this returns true for ACTION_DOWN, which
        // View.onTouchEvent does when the view is clickable.
        return super.onTouchEvent(event);
    }

    public void setOnCustomEqualizerSeekBarListener(OnCustomEqualizerSeekBarListener listener) {
        this.listener = listener;
    }

    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * progress is not rescaled, so the thumb moves to progress/max of the new range.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Not clamped. This is the only place onProgressChanged fires, after the redraw is requested.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

}
