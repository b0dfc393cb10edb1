/*
 * Stand-in for MaterialScrollBar's DragScrollBar (com.turingtechnologies.materialscrollbar, not served
 * by any registry): a bar along the right edge of a RecyclerView whose handle follows the list.
 * Dragging the handle scrolls the list, and the indicator (setIndicator) shows the section of the row
 * under the handle while it is dragged. In a layout, give it the RecyclerView's parent: it links to
 * the first RecyclerView among its siblings when attached, and draws and takes touches only along its
 * right edge, so it can lie over the list.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragScrollBar extends View {

    private final float dp = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };
    private RecyclerView recyclerView;
    private Indicator indicator;
    private boolean indicatorSpaced;
    private int handleColor = 0xFF9C9C9C;
    private float dragFraction = -1; // where the dragged handle is, 0 (top) to 1; -1 when not dragged

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Made in code: lies over the list's parent and links to the list. */
    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        // lightOnTouch is ignored here, so the handle keeps handleColor whether touched or not; in
        // the library it chooses whether the handle stays coloured or lights up only while
        // touched.
        super(context);
        ((ViewGroup) recyclerView.getParent()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        link(recyclerView);
    }

    public DragScrollBar setHandleColor(int color) {
        handleColor = color;
        if (indicator != null) {
            indicator.setColor(color);
        }
        invalidate();
        return this;
    }

    /** addSpaceSide leaves a gap between the indicator and the bar. */
    public DragScrollBar setIndicator(Indicator indicator, boolean addSpaceSide) {
        if (this.indicator != null && this.indicator.getParent() != null) {
            ((ViewGroup) this.indicator.getParent()).removeView(this.indicator);
        }
        this.indicator = indicator;
        indicatorSpaced = addSpaceSide;
        indicator.setColor(handleColor);
        indicator.setVisibility(INVISIBLE);
        post(this::placeIndicator);
        return this;
    }

    private void placeIndicator() {
        if (indicator != null && indicator.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(indicator);
        }
    }

    private void link(RecyclerView list) {
        recyclerView = list;
        list.setVerticalScrollBarEnabled(false);
        list.addOnScrollListener(onScroll);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount() && recyclerView == null; i++) {
                if (parent.getChildAt(i) instanceof RecyclerView) {
                    link((RecyclerView) parent.getChildAt(i));
                }
            }
        }
        post(this::placeIndicator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(24 * dp), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private int itemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    private float fraction() {
        if (dragFraction >= 0) {
            return dragFraction;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0 : Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
    }

    private float handleTop() {
        return fraction() * (getHeight() - 48 * dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemCount() == 0) {
            return;
        }
        float right = getWidth(), left = right - 6 * dp, top = handleTop();
        paint.setColor(handleColor);
        paint.setAlpha(60);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setAlpha(255);
        canvas.drawRect(left, top, right, top + 48 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemCount();
        int action = event.getActionMasked();
        if (count == 0 || (action == MotionEvent.ACTION_DOWN && event.getX() < getWidth() - 24 * dp)) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragFraction = -1;
            if (indicator != null) {
                indicator.setVisibility(INVISIBLE);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
            float handle = 48 * dp;
            dragFraction = Math.max(0f, Math.min(1f, (event.getY() - handle / 2) / (getHeight() - handle)));
            int position = Math.round(dragFraction * (count - 1));
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
            showIndicator(position);
        }
        invalidate();
        return true;
    }

    private void showIndicator(int position) {
        if (indicator == null || indicator.getParent() == null) {
            return;
        }
        indicator.setText(indicator.textFor(recyclerView.getAdapter(), position));
        indicator.setX(getX() + getWidth() - 6 * dp - (indicatorSpaced ? 8 * dp : 0) - indicator.size);
        indicator.setY(getY() + Math.max(0, handleTop() + 24 * dp - indicator.size));
        indicator.setVisibility(VISIBLE);
    }
}
