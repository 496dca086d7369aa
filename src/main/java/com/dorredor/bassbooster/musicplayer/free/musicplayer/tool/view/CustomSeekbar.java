/*
 * Draws a horizontal seek bar from three bitmaps: a background track, a progress strip stretched
 * to the current value, and a thumb. The view takes the thumb's height and the width its parent
 * offers, and the track is inset by half a thumb width at each end to leave room for the thumb.
 * Touch moves turn the x position into progress, report it to SeekbarListener between start and
 * stop callbacks, and redraw. Layout rects are built lazily on the first draw and cached, and only
 * the progress strip's right edge is recalculated on later draws.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.view;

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
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.log.Logger;
import com.dorredor.bassbooster.musicplayer.free.res.Styleable;

public class CustomSeekbar extends View {

    private int backgroundResId, progressResId, thumbResId;
    private int measuredHeight, measuredWidth, trackWidth;
    private Bitmap backgroundBitmap = null, progressBitmap = null, thumbBitmap = null;
    private SeekbarListener listener = null;

    /**
     * Progress starts at max, so a new bar shows full until it is set.
     */
    private int max = 100, progress = 100, thumbHalfWidth = 0;
    private Rect bounds = new Rect();
    /**
     * Built on the first draw and then reused, so they keep the width measured at that time.
     */
    private Rect backgroundRect = null, progressSrcRect = null, progressDstRect = null;

    public CustomSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The background, progress and thumb images each fall back to a default when unset.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleable.CustomSeekbar, defStyleAttr, 0);
        backgroundResId = styledAttributes.getResourceId(R.styleable.CustomSeekbar_seekBackground, R.mipmap.default_seekbar_background);
        progressResId = styledAttributes.getResourceId(R.styleable.CustomSeekbar_seekProgress, R.mipmap.default_seekbar_progress);
        thumbResId = styledAttributes.getResourceId(R.styleable.CustomSeekbar_seekThumb, R.mipmap.default_seekbar_thumb);
        styledAttributes.recycle();
        // Each bitmap is decoded once here, and loadBitmaps fills only the fields that are still
        // null.
        loadBitmaps();
    }

    public CustomSeekbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadBitmaps() {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        if (progressBitmap == null) {
            progressBitmap = BitmapFactory.decodeResource(getResources(), progressResId);
        }
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the thumb image and ignores the height spec, and the track and progress
        // strip are centred within it.
        measuredHeight = thumbBitmap.getHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            // Background layout runs first because it sets thumbHalfWidth and trackWidth, which
            // the progress rect and the thumb position use. The drawing order puts the thumb on
            // top.
            layoutBackgroundRect();
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
            layoutProgressRect();
            canvas.drawBitmap(progressBitmap, null, progressDstRect, null);
            // With a width of 500 and a thumb 100 wide, trackWidth is 400, so progress 25 of 100
            // puts the thumb's left edge at 100 and centres it on the progress end at 150.
            float thumbX = trackWidth * progress * 1.0f/max ;
            canvas.drawBitmap(thumbBitmap, thumbX, 0, null);
        }catch (NullPointerException e){
            Logger.log("custom seekbar null exception");
        }
    }

    // Lays out the track, leaving half a thumb width free on each side
    private void layoutBackgroundRect() throws NullPointerException {
        if (backgroundRect == null) {
            thumbHalfWidth = thumbBitmap.getWidth() / 2;
            trackWidth = measuredWidth - 2 * thumbHalfWidth;
            // The track is centred vertically in the thumb's height: a thumb 60 tall and a track
            // 20 tall give a top of 20 and a bottom of 40.
            backgroundRect = new Rect(thumbHalfWidth, (thumbBitmap.getHeight() - backgroundBitmap.getHeight()) / 2, measuredWidth - thumbHalfWidth, (thumbBitmap.getHeight() + backgroundBitmap.getHeight()) / 2);
        }
    }

    private void layoutProgressRect() throws NullPointerException {
        if (progressSrcRect == null) {
            progressSrcRect = new Rect(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight());
        }
        if (progressDstRect == null) {
            // Integer math truncates: trackWidth 400 and progress 33 of 100 give 13200 / 100 =
            // 132, so the right edge is 50 + 132 = 182.
            progressDstRect = new Rect(thumbHalfWidth, (thumbBitmap.getHeight() - progressBitmap.getHeight()) / 2, thumbHalfWidth + trackWidth * progress/max, (thumbBitmap.getHeight() + progressBitmap.getHeight()) / 2);
        }else{
            // Later draws only move the right edge to follow progress.
            progressDstRect.right = thumbHalfWidth + trackWidth * progress/max;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A press only signals the start of tracking, and progress changes only on moves.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTracking();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTracking(getProgress());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // A touch within half a thumb of either end snaps to 0 or max. With width 500 and
                // thumb 100, x 30 gives 0, and x 480 becomes 400, which gives max. Between them x
                // is taken from the track's start, so x 250 gives half.
                if (x < thumbHalfWidth) {
                    x = 0;
                } else if (x > measuredWidth - thumbHalfWidth) {
                    x = trackWidth;
                } else {
                    x -= thumbHalfWidth;
                }
                // The cast truncates, so x 151 becomes 101 / 400 * 100 = 25.25 and then 25.
                setProgress((int) (x / trackWidth * max));
                if (listener != null) {
                    listener.onProgressChanged(getProgress());
                }
                invalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getMax() {
        return max;
    }

    /**
     * Progress is neither re-clamped nor redrawn here.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..max, so -5 gives 0 and 150 gives 100 when max is 100. It does not redraw; the
     * touch handler calls invalidate itself.
     */
    public void setProgress(int progress) {
        Logger.log("--progress-"+progress);
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        this.progress = progress;
    }

    /**
     * Holds one listener, and a later call replaces it.
     */
    public void setOnSeekbarListener(SeekbarListener l) {
        listener = l;
    }
}
