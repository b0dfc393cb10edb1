/*
 * Loads the play history's most played ids as library songs through SongLoader with SongQuery's
 * column set, then turns that cursor into Song objects with MusicQueries.cursorToSongs.
 */
package com.solvedex.musicplayer.query;

import android.content.Context;

import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.SongLoader;

import java.util.ArrayList;

/**
 * The favorite songs, the most played first.
 */
public class MostPlayedQuery {

    public ArrayList<Song> queryMostPlayed(Context context) {
        return MusicQueries.cursorToSongs(
                new SongLoader(context, PlayHistoryCache.getInstance().getMostPlayedIds(context, true), SongQuery.COLUMNS));
    }
}
