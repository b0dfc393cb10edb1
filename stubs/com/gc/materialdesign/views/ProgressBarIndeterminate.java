/*
 * Stand-in for ProgressBarIndeterminate of navasmdc's MaterialDesign library (com.gc.materialdesign,
 * not served by any registry): the same bar with a segment that runs along it while it is shown.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

public class ProgressBarIndeterminate extends ProgressBarDeterminate {

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (SystemClock.uptimeMillis() % 1500) / 1500f * 1.3f - 0.3f;
        drawBar(canvas, Math.max(0f, start), Math.min(1f, start + 0.3f));
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
