/*
 * Exactly one of the two methods runs for each answered request.
 */
package com.solvedex.musicplayer.permission;

/**
 * Result of one PermissionHelper.requestPermission call.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
