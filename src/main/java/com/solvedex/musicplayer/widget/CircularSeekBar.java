/*
 * Keeps max, progress and a tracking flag; setProgress reports changes with fromUser false, while
 * accepted touches go through setProgressFromAngle and report true. onSizeChanged fixes the
 * circle's bounds for each size, and onDraw derives the sweep and pointer position from progress
 * and max.
 */
package com.solvedex.musicplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a circle: the track, a progress arc running clockwise from the top, and a
 * pointer with a halo at the end of the arc. Touching near the circle and dragging along it sets
 * the progress from the angle and reports it with fromUser true.
 */
public class CircularSeekBar extends View {

    /**
     * During a drag the listener gets onStartTrackingTouch first, then changes, then
     * onStopTrackingTouch; a setProgress change gets no start or stop call.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    /**
     * Pointer radius in pixels; it also sets the circle's inset and the width of the touch band.
     */
    private final float pointerRadius;
    private int max = 100;
    private int progress;
    /**
     * Set by an accepted ACTION_DOWN and cleared on UP or CANCEL; MOVE events change progress only
     * while it is set.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density: at density 3 the pointer radius is 21px and
        // the strokes are 12px.
        pointerRadius = 7 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * density);
        circlePaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        pointerPaint.setColor(Color.WHITE);
        haloPaint.setColor(Color.WHITE);
        // Alpha is set after the colour because setColor replaces alpha too.
        haloPaint.setAlpha(100);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // Progress is not clamped here; onDraw caps the sweep at a full turn when progress exceeds
        // max.
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /**
     * The halo is drawn in this colour at a fixed alpha of 100.
     */
    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(100);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the halo's radius, twice the pointer radius, so the halo fits: a 300px square
        // with pointer radius 21 gives a circle radius of 108.
        float radius = Math.min(w, h) / 2f - pointerRadius * 2;
        circleRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Degrees of arc: progress 25 of max 100 gives 90; a max of 0 or less gives 0, leaving the
        // pointer at the top.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        canvas.drawOval(circleRect, circlePaint);
        canvas.drawArc(circleRect, -90, sweep, false, progressPaint);
        // The arc's -90 start turns sweep into a canvas angle, where 0 points right: sweep 90 puts
        // the pointer at the right-hand edge.
        double angle = Math.toRadians(sweep - 90);
        float x = circleRect.centerX() + (float) (circleRect.width() / 2 * Math.cos(angle));
        float y = circleRect.centerY() + (float) (circleRect.height() / 2 * Math.sin(angle));
        canvas.drawCircle(x, y, pointerRadius * 2, haloPaint);
        canvas.drawCircle(x, y, pointerRadius, pointerPaint);
    }

    /**
     * Only a touch that starts within three pointer radii of the circle is taken; the rest, such
     * as a long press on the cover inside it, goes to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - circleRect.centerX();
        float dy = event.getY() - circleRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.hypot(dx, dy);
                // With circle radius 108 and pointer radius 21, a touch 45 to 171px from the
                // centre is accepted.
                if (Math.abs(distance - circleRect.width() / 2) > pointerRadius * 3) {
                    return false;
                }
                tracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromAngle(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressFromAngle(dx, dy);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Angle 0 is the top of the circle, growing clockwise: a quarter turn right is max / 4.
     */
    private void setProgressFromAngle(float dx, float dy) {
        // atan2 measures from the right, clockwise since y grows downward; adding 90 moves 0 to
        // the top, so a touch left of centre gives 270.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        // Rounded to the nearest step: with max 100 a quarter turn gives 25, and a touch just left
        // of the top rounds to max itself.
        progress = (int) Math.round(max * degrees / 360);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
