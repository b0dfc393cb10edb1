/*
 * Receives the grid position of a color chosen in ColorGridAdapter.
 */
package com.solvedex.musicplayer.settings;

public interface OnColorSelectedListener {
    void onColorSelected(int position);
}
