/*
 * Callback contract for refresh, queue change and metadata change notifications.
 */
package com.solvedex.musicplayer;

public interface LoadListener {
    public void onRefresh();
    public void onQueueChanged();
    public void onMetaChanged();
}
