/*
 * Queries MediaStore once for all requested ids, copies every row into memory and closes the
 * query, then adds the rows back in the order of the ids array.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.player.MusicPlayer;

import java.util.HashMap;

/**
 * The songs of the play queue as a cursor, in queue order, with the columns
 * MusicQueries.getSongsFromLoader reads: id, title, artist, album id, album, duration, artist id,
 * track. A queued id the library no longer has gives no row.
 */
public class SongLoader extends MatrixCursor {

    private static final String[] COLUMNS = {Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID,
            Media.ALBUM, Media.DURATION, Media.ARTIST_ID, Media.TRACK};

    public SongLoader(Context context) {
        this(context, MusicPlayer.getQueue(), COLUMNS);
    }

    /**
     * The songs with these ids, in the order of ids, with these columns; the first must be _id.
     */
    public SongLoader(Context context, long[] ids, String[] columns) {
        super(columns);
        StringBuilder selection = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // One placeholder per id, so three ids build "?,?,?" and the ids go in as bound string
            // arguments.
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns,
                Media._ID + " IN (" + selection + ")", args, null);
        HashMap<Long, Object[]> rows = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    // Every column is stored as a string; MatrixCursor parses it back when a
                    // caller reads it as a number.
                    row[i] = cursor.getString(i);
                }
                // Keyed by column 0, which is why the first column must be _id.
                rows.put(cursor.getLong(0), row);
            }
            cursor.close();
        }
        // Walking ids instead of the query result restores their order and skips ids the query did
        // not return; an id listed twice is added twice.
        for (long id : ids) {
            if (rows.containsKey(id)) {
                addRow(rows.get(id));
            }
        }
    }
}
