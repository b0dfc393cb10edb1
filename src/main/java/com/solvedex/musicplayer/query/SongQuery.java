/*
 * Opens a cursor of library songs over a fixed column set, either straight from the MediaStore or
 * from the play history through SongLoader. It keeps that cursor in a static field, which
 * getCursor hands out.
 */
package com.solvedex.musicplayer.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.util.SongLoader;

/**
 * Builds one of the smart song lists and keeps its cursor for getCursor(). The cursor's columns are
 * in the order MusicQueries.cursorToSongs reads them.
 */
public class SongQuery {

    /**
     * RecentSongs: the songs added to the library last, newest first (the play history keeps no
     * times). TopTracks: the songs played, the most played first.
     */
    public enum SongQueryType {
        RecentSongs, TopTracks
    }

    static final String[] COLUMNS = {Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION,
            Media.TRACK, Media.ARTIST_ID, Media.ALBUM_ID};

    /**
     * Shared by all instances: each constructor replaces it, and it is null when the resolver
     * returns none.
     */
    private static Cursor cursor;

    public SongQuery(Context context, SongQueryType type) {
        if (type == SongQueryType.RecentSongs) {
            // Only rows marked as music with a non-empty title, the latest DATE_ADDED first.
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    Media.IS_MUSIC + "=1 AND " + Media.TITLE + " != ''", null, Media.DATE_ADDED + " DESC");
        } else {
            cursor = new SongLoader(context, PlayHistoryCache.getInstance().getMostPlayedIds(context, false), COLUMNS);
        }
    }

    /** The cursor of the last SongQuery made. */
    public static Cursor getCursor() {
        return cursor;
    }
}
