/*
 * Background loader for one playlist's songs. loadInBackground passes the fixed playlist id and
 * the loader's context to PlaylistSongsQuery.queryPlaylistSongs.
 */
package com.solvedex.musicplayer.loader;

import android.content.Context;

import com.solvedex.musicplayer.CachingLoader;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.query.PlaylistSongsQuery;

import java.util.List;

/**
 * Loads the songs of one playlist, in play order, as an ArrayList.
 */
public class PlaylistSongsLoader extends CachingLoader<List<Song>> {

    /**
     * Fixed at construction, so each playlist gets its own loader.
     */
    private final long playlistId;

    public PlaylistSongsLoader(Context context, long playlistId) {
        super(context);
        this.playlistId = playlistId;
    }

    @Override
    public List<Song> loadInBackground() {
        return PlaylistSongsQuery.queryPlaylistSongs(getContext(), playlistId);
    }
}
