package com.solvedex.musicplayer;

/**
 * The callbacks take no arguments, so no result or error details reach the listener.
 */
public interface LoadListener {
    public void onLoadProgress();
    public void onLoadFailed();
    public void onLoadStarted();
}
