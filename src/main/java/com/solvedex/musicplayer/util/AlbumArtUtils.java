/*
 * Static helpers: an album-art content uri with the album id appended, a duration formatter, and
 * an API-level check for run-time permissions.
 */
package com.solvedex.musicplayer.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class AlbumArtUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static Uri getAlbumArtUri(long albumId, Context context) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * A duration in seconds as M:SS, MM:SS or H:MM:SS.
     */
    public static String formatDuration(Context context, long seconds) {
        // Example: 3725 s gives hours 1, minutes 62 % 60 = 2 and secs 5, so 1:02:05; 125 s gives
        // 2:05.
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * True where the user grants storage and other dangerous permissions at run time (API 23 on).
     */
    public static boolean usesRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
