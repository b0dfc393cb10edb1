/*
 * Stand-in for MaterialScrollBar's AlphabetIndicator (com.turingtechnologies.materialscrollbar, not
 * served by any registry): shows the character the adapter (an INameableAdapter) gives the row.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class AlphabetIndicator extends Indicator {

    public AlphabetIndicator(Context context) {
        super(context);
    }

    @Override
    String textFor(RecyclerView.Adapter<?> adapter, int position) {
        Character c = adapter instanceof INameableAdapter
                ? ((INameableAdapter) adapter).getCharacterForElement(position) : null;
        return c == null ? "" : c.toString();
    }
}
