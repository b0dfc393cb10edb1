/*
 * Background loader for one genre's songs. loadInBackground builds the members URI for the id on
 * the "external" volume and hands it to MusicQueries.getMemberSongs with the members' default sort
 * order.
 */
package com.solvedex.musicplayer.loader;

import android.content.Context;
import android.provider.MediaStore.Audio.Genres.Members;

import com.solvedex.musicplayer.CachingLoader;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.MusicQueries;

import java.util.List;

/**
 * Loads the songs of one genre, by title, as an ArrayList.
 */
public class GenreSongsLoader extends CachingLoader<List<Song>> {

    /**
     * Fixed per loader, so another genre needs a new loader.
     */
    private final long genreId;

    public GenreSongsLoader(Context context, long genreId) {
        super(context);
        this.genreId = genreId;
    }

    @Override
    public List<Song> loadInBackground() {
        return MusicQueries.getMemberSongs(getContext(), Members.getContentUri("external", genreId),
                Members.DEFAULT_SORT_ORDER);
    }
}
