/*
 * ItemTouchCallback calls these with adapter positions when a row is dragged or swiped.
 */
package com.solvedex.musicplayer.touch;

/**
 * An adapter whose rows can be dragged to a new position and swiped away.
 */
public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
