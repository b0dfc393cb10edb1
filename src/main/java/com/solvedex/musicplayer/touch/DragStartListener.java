/*
 * Hands the touched row's ViewHolder over, since ItemTouchHelper.startDrag needs it to begin a
 * drag by hand.
 */
package com.solvedex.musicplayer.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the screen can start the drag on its ItemTouchHelper.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
