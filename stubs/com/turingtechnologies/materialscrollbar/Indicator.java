/*
 * Stand-in for MaterialScrollBar's Indicator (com.turingtechnologies.materialscrollbar, not served by
 * any registry): the round bubble beside a DragScrollBar's handle that shows, while the handle is
 * dragged, the section of the row under it. Subclasses say which text that is.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Indicator extends TextView {

    final int size;
    private final GradientDrawable circle = new GradientDrawable();

    Indicator(Context context) {
        super(context);
        size = Math.round(56 * getResources().getDisplayMetrics().density);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(26);
    }

    /** The text for the row at position, read from the interface the adapter implements. */
    abstract String textFor(RecyclerView.Adapter<?> adapter, int position);

    void setColor(int color) {
        circle.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }
}
