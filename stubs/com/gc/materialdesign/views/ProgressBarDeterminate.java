/*
 * Stand-in for ProgressBarDeterminate of navasmdc's MaterialDesign library (com.gc.materialdesign, not
 * served by any registry): a thin bar whose coloured part shows progress out of max. Its colour is
 * set with setBackgroundColor; the rest of the track is drawn in a faint version of it.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarDeterminate extends View {

    private final Paint paint = new Paint();
    private int color = 0xFF1E88E5;
    private int max = 100;
    private int progress;

    /**
     * The attributes are passed on but never read, so a max, progress or colour set in the layout
     * is ignored here and the defaults stay until code sets them; the library's view reads them
     * from its XML attributes.
     */
    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize(Math.round(4 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas, 0, max <= 0 ? 0 : Math.max(0f, Math.min(1f, progress / (float) max)));
    }

    /** The faint track, and the solid part from..to (fractions of the width). */
    void drawBar(Canvas canvas, float from, float to) {
        paint.setColor(color);
        paint.setAlpha(70);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setAlpha(255);
        canvas.drawRect(from * getWidth(), 0, to * getWidth(), getHeight(), paint);
    }
}
