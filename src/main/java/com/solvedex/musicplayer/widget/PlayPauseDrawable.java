/*
 * Draws an icon that morphs between two vertical bars and a right-pointing triangle, driven by a
 * progress value from 0 (bars) to 1 (triangle). onBoundsChange sizes the bars from the bounds, and
 * draw rebuilds two paths from progress on every frame. animateTo runs an ObjectAnimator over
 * progress through progressProperty. The checked flag picks the direction and the rotation, so it
 * is read before it is updated; pause() ends on the triangle and play() on the bars.
 */
package com.solvedex.musicplayer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;

public class PlayPauseDrawable extends Drawable {

    /**
     * Lets ObjectAnimator read and write the private progress field; set also invalidates, so each
     * animation frame redraws.
     */
    private static final Property<PlayPauseDrawable, Float> progressProperty = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {

        @Override
        public Float get(PlayPauseDrawable playPauseDrawable) {
            return playPauseDrawable.getProgress();
        }

        @Override
        public void set(PlayPauseDrawable playPauseDrawable, Float value) {
            playPauseDrawable.setProgress(value);
        }
    };

    private final Path leftPath = new Path();
    private final Path rightPath = new Path();

    private final Paint paint = new Paint();

    private final RectF bounds = new RectF();

    private boolean checked;

    /**
     * Morph position: 0 draws the two bars, 1 the triangle, and values in between mix the shapes
     * linearly.
     */
    private float progress;

    /**
     * Cached from the bounds in onBoundsChange and zero until bounds are set.
     */
    private float viewHeight;
    private float viewWidth;
    private float startOffset;
    private float gap;
    private float barHeight;
    private Animator animator = null;

    public PlayPauseDrawable() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    private float getProgress() {
        return progress;
    }

    public Animator createAnimator() {
        // Unchecked runs 0 to 1 (bars to triangle); checked runs 1 to 0.
        Animator animator = ObjectAnimator.ofFloat(this, progressProperty, checked ? 1 : 0, checked ? 0 : 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return animator;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Animate to the drawable to the specified checked state.
     */
    public void animateTo(boolean morph) {
        if (animator != null) {
            animator.cancel();
        }
        // createAnimator must run before setChecked below, because it reads the old state to
        // choose the direction; swapping the two would animate the wrong way.
        animator = createAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(170);
        animator.start();
        setChecked(morph);
        animator = null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void play() {
        if (checked)
            animateTo(false);
    }

    public void pause() {
        if (!checked)
            animateTo(true);
    }

    @Override
    public void draw(Canvas canvas) {
        leftPath.rewind();
        rightPath.rewind();

        // At progress 0 these give two bars of width gap with a gap between them, 3·gap wide in
        // total. At 1 both halves meet in a triangle with base barHeight and apex at barHeight/2.
        // Example: a height of 90 gives barHeight 30 and gap 10, so both shapes span x 0 to 30.
        float pauseLeftX = lerp(startOffset, 0, progress);
        float pauseRightX = lerp(gap, barHeight / 2, progress);
        float pauseLeftTop = lerp(0, pauseRightX, progress);
        float pauseRightTop = pauseLeftX + pauseRightX * 2;

        float pauseRightTopTemp = pauseLeftX + pauseRightX;
        float pauseRightTop2 = lerp(pauseRightTop, pauseRightTopTemp, progress);

        // Paths run upward from y = 0 to -barHeight, which the later translate by barHeight/2
        // centres vertically.
        leftPath.moveTo(0, 0);
        leftPath.lineTo(pauseLeftTop, -barHeight);
        leftPath.lineTo(pauseRightX, -barHeight);
        leftPath.lineTo(pauseRightX, 0);
        leftPath.close();
        rightPath.moveTo(pauseRightTopTemp, 0);
        rightPath.lineTo(pauseRightTopTemp, -barHeight);
        rightPath.lineTo(pauseRightTop2, -barHeight);
        rightPath.lineTo(pauseRightTop, 0);
        rightPath.close();

        canvas.save();

        canvas.translate(lerp(0, barHeight / 8, progress), 0);

        // At progress 1 the rotation is 90 degrees in both states, turning the upward triangle to
        // point right. At progress 0 it is 0 when unchecked and 180 when checked, and the
        // symmetric bars look the same either way.
        float rotationProgress = (checked ? 1 - progress : progress);
        float rotation = lerp(checked ? 90f : 0, 90f + (checked ? 90f : 0), rotationProgress);

        canvas.rotate(rotation, viewWidth / 2f, viewHeight / 2f);
        // pauseRightTop is the shape's current total width, so this centres it horizontally.
        canvas.translate(viewWidth / 2f - pauseRightTop / 2f, viewHeight / 2f + barHeight / 2f);

        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);

        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect newbounds) {
        super.onBoundsChange(newbounds);

        bounds.set(newbounds);

        viewWidth = bounds.width();
        viewHeight = bounds.height();
        // Bars take a third of the bounds height and gap a ninth; the width is used only for
        // centring.
        barHeight = viewHeight / 3f;

        gap = barHeight / 3f;
        startOffset = gap;
        
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }
}
