/*
 * Creates playlists in the external media library, appends songs to them and counts their members,
 * all through the ContentResolver. addToPlaylist calls getSongCount first, so that new rows get
 * play orders after the existing ones.
 */
package com.solvedex.musicplayer.player;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Playlists of the media library.
 */
public class MusicPlayerUtils {

    /** The new playlist's id, or -1 where the library did not make it. */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new row's uri ends in its id, which ContentUris.parseId reads; a null uri means the
        // insert did not happen.
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /** Appends the songs to the playlist, after the songs it has. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Numbering starts at the current member count: a playlist of 4 songs given 2 more stores
        // play orders 4 and 5. With an empty id array no row is built.
        int base = getSongCount(context, playlistId);
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        context.getContentResolver().bulkInsert(uri, rows);
    }

    /** How many songs the playlist holds. */
    public static int getSongCount(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        // A null cursor from the resolver counts as an empty playlist.
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}
