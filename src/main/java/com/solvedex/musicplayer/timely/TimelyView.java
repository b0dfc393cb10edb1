/*
 * Draws the outline of a shape built from cubic Bézier segments whose control points are given as
 * fractions of the view's smaller side. setControlPoints stores the array and invalidates, and
 * onDraw rebuilds the path from it on each draw. A Property wraps getControlPoints and
 * setControlPoints so the points can be read and written by object, as property animators do.
 * onMeasure cuts the longer dimension down toward a square.
 */
package com.solvedex.musicplayer.timely;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.mp3music.music.player.R;

public class TimelyView extends View {
    private Paint paint = null;
    private Path path = null;
    /**
     * Row 0 is the start point, then each segment takes three rows, two control points and an end
     * point, each as x and y; the array length must be 1 + 3k.
     */
    private float[][] controlPoints = null;
    /**
     * Only the two-argument constructor reads it from XML; the others keep 0, which is fully
     * transparent, until setTextColor is called.
     */
    private int color = 0;

    public TimelyView(final Context context) {
        super(context);
        initPaint();
    }

    public TimelyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // get color attribute, pass constant default if 'color' doesn't exist
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimelyView);
        this.color = a.getColor(R.styleable.TimelyView_text_color, Color.BLACK);
        a.recycle();
        initPaint();
    }

    public TimelyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private static final Property<TimelyView, float[][]> CONTROL_POINTS_PROPERTY = new Property(float[][].class, "controlPoints") {
        public void setPointsValue(final TimelyView obj, final float[][] value) {
            obj.setControlPoints(value);
        }

        public float[][] getPointsValue(final TimelyView obj) {
            return obj.getControlPoints();
        }

        @Override
        public Object get(Object obj) {
            return getPointsValue((TimelyView) obj);
        }

        @Override
        public void set(Object obj, Object value) {
            setPointsValue((TimelyView) obj, (float[][]) value);
        }
    };

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }

    public float[][] getControlPoints() {
        return controlPoints;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (controlPoints == null) {
            return;
        }

        final int ptsLen = controlPoints.length;
        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();

        // Scale is the smaller side: in a 200x120 view it is 120, so a point (0.5, 0.25) lands at
        // (60, 30).
        final float scale = (measuredHeight > measuredWidth ? measuredWidth : measuredHeight);

        path.reset();
        path.moveTo(scale * controlPoints[0][0], scale * controlPoints[0][1]);
        // With 7 rows, i takes 1 and 4, drawing two segments; a length not of the form 1 + 3k
        // reads past the end and throws.
        for (int i = 1; i < ptsLen; i += 3) {
            path.cubicTo(scale * controlPoints[i][0], scale * controlPoints[i][1],
                    scale * controlPoints[i + 1][0], scale * controlPoints[i + 1][1],
                    scale * controlPoints[i + 2][0], scale * controlPoints[i + 2][1]);
        }

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        final int availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        final int availableHeight = measuredHeight - getPaddingTop() - getPaddingBottom();

        int controlSize = (int) (availableHeight * 1.0F);
        int controlX = (int) (availableWidth / 1.0F);

        // Both control values equal the available sizes. For a 300x100 view without padding, 300 >
        // 100, so width becomes 103 and height stays 100; otherwise height is cut to the available
        // width plus vertical padding plus 3.
        if (availableWidth > controlSize) {
            measuredWidth = controlSize + getPaddingLeft() + getPaddingRight() + 3;
        } else {
            measuredHeight = controlX + getPaddingTop() + getPaddingBottom() + 3;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setControlPoints(final float[][] controlPoints) {
        this.controlPoints = controlPoints;
        invalidate();
    }

    public void setTextColor(int color) {
        // Does not invalidate, so the new color shows on the next draw.
        paint.setColor(color);
    }
}
