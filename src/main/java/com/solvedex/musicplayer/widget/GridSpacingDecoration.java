/*
 * Insets each item of a RecyclerView grid so the columns share spacing evenly. RecyclerView asks
 * for every child's offsets, and the three constructor values set the split.
 */
package com.solvedex.musicplayer.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(final int spanCount, final int spacing, final boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Splits spacing so every column gets the same total horizontal inset. With spanCount 3,
     * spacing 30 and edges included, the left/right insets are 30/10, 20/20 and 10/30, each
     * totalling 40. Without edges they are 0/20, 10/10 and 20/0.
     */
    @Override
    public void getItemOffsets(
            final Rect outRect,
            final View view,
            final RecyclerView parent,
            final RecyclerView.State state
    ) {
        int position = parent.getChildAdapterPosition(view);
        // Column is the adapter position modulo spanCount, so position 7 with 3 spans is column 1;
        // this holds only if every item fills one span.
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top inset, while every row gets a bottom one, so rows sit
            // spacing apart with spacing at both outer edges.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first get a top inset instead, leaving no space above the first row
            // or below the last.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
