/*
 * Keeps a static map from request code to callback. requestPermission registers the callback
 * before asking the system. The result handler removes the entry before answering, so each
 * callback runs at most once. init must run before isGranted, which checks against the stored
 * application context.
 */
package com.solvedex.musicplayer.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permission checks and requests. init runs once from the Application class; each request
 * gets its own request code, and the activity hands the system's answer back through
 * onRequestPermissionsResult, which calls the callback that is waiting for that code.
 */
public class PermissionHelper {
    private static Context appContext;
    private static final Map<Integer, PermissionCallback> waiting = new HashMap<>();
    /**
     * Codes count up from 1 and are not reused while the process lives.
     */
    private static int nextRequestCode = 1;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        int requestCode = nextRequestCode++;
        // Put in the map before the request goes out, so the answer can always find it.
        waiting.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Granted only when every permission asked for with this code was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed first, so a repeated or unknown code finds nothing and is ignored.
        PermissionCallback callback = waiting.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result array, which the system gives when the request is cancelled, counts as
        // denied. A mixed result such as {GRANTED, DENIED} is also denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
