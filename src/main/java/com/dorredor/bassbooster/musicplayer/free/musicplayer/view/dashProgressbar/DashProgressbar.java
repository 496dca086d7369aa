/*
 * Draws a ring of small rounded-rectangle dashes, with a full background ring and over it a
 * progress arc whose sweep is progress/max of 360 degrees. The constructor reads the colors and
 * dash geometry from XML attributes. It then builds one stroke paint whose path effect stamps the
 * dash shape along whatever path is drawn. draw reuses that paint twice, recoloring it before each
 * pass, and uses the width and height saved by onMeasure.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view.dashProgressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dorredor.bassbooster.musicplayer.free.R;

public class DashProgressbar extends View {

    /**
     * Colors are stored as strings and parsed with Color.parseColor on every draw, so an attribute
     * value must be a string parseColor accepts, such as the #AARRGGBB default here.
     */
    private String backgroundColor = "#96ffffff";
    private String progressColor = "#00ffff";

    private int viewWidth;
    private int viewHeight;

    private Paint paint = null;
    private RectF progressRect = null;
    private int progress = 0;
    private int max = 100;

    /**
     * dash矩形宽度
     */
    private int dashRectWidth;

    /**
     * dash矩形高度
     */
    private int dashRectHeight;

    /**
     * dash矩形圆角半径
     * <p>
     * x向半径
     */
    private int dashRadiusX;

    /**
     * dash矩形圆角半径
     * <p>
     * y向半径
     */
    private int dashRadiusY;

    /**
     * 两个相邻点之间的间距
     */
    private int dashAdvance;

    /**
     * Distance along the path before the first dash is stamped; it is passed straight to
     * PathDashPathEffect.
     */
    private int dashPhase;

    public DashProgressbar(Context context) {
        this(context, null);

    }

    public DashProgressbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashProgressbar, defStyleAttr, 0);

        if (typedArray.hasValue(R.styleable.DashProgressbar_dashBackgroundColor)) {
            backgroundColor = typedArray.getString(R.styleable.DashProgressbar_dashBackgroundColor);
        }
        if (typedArray.hasValue(R.styleable.DashProgressbar_dashProgressColor)) {
            progressColor = typedArray.getString(R.styleable.DashProgressbar_dashProgressColor);
        }

        // The fallback values are raw pixels, not dp.
        dashRectWidth = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashWidth, 5);
        dashRectHeight = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashHeight, 25);
        dashRadiusX = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashXRadius, 2);
        dashRadiusY = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashYRadius, 2);
        dashAdvance = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashAdvance, 15);
        dashPhase = (int) typedArray.getDimension(R.styleable.DashProgressbar_dashPhase, 0);
        typedArray.recycle();

        // Must come after the dash dimensions are read, because the path effect captures them when
        // it is built, and the null guard means it is built only once.
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken whatever the mode, so wrap_content receives the parent's full
        // available size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(25);
            Path offsetPath = new Path();
            offsetPath.addRoundRect(new RectF(0, 0, dashRectWidth, dashRectHeight), dashRadiusX, dashRadiusY, Path.Direction.CCW);
            // ROTATE turns each stamp to follow the path's tangent, so the 5-wide, 25-tall default
            // rectangle stands across the ring like a tick; with an advance of 15 px, a circle of
            // radius 100 (circumference about 628) gets roughly 41 ticks.
            PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(offsetPath, dashAdvance, dashPhase, PathDashPathEffect.Style.ROTATE);
            paint.setPathEffect(pathDashPathEffect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Rotating 90 degrees about the center moves drawArc's zero angle from the right side to
        // the bottom, so progress starts at the bottom of the ring.
        canvas.rotate(90, viewWidth / 2, viewHeight / 2);
        paint.setColor(Color.parseColor(backgroundColor));
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
        paint.setColor(Color.parseColor(progressColor));

        // Built from the size at the first draw and reused afterwards.
        if (progressRect == null) {
            progressRect = new RectF(0, 0, viewWidth, viewHeight);
        }

        // 360 * progress is an int product, and multiplying by 1.0f makes the division by max
        // floating point; for example, progress 25 with max 100 gives a 90 degree sweep.
        canvas.drawArc(progressRect, 0, (360 * progress * 1.0f / max), false, paint);
        canvas.restore();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Not clamped; progress at or above max gives a sweep of 360 or more, which drawArc draws as
     * the whole ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
}
