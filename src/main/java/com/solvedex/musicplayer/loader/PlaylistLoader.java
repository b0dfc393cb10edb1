/*
 * Builds the list of playlists, both for this loader and for any caller of the static
 * loadPlaylists. The three smart entries always come first with ids -1 to -3. After them comes one
 * entry per row of the MediaStore playlists table, each counted through
 * MusicPlayerUtils.getSongCount. The loader only runs loadPlaylists on its background thread.
 * Every call sets the static flag that canReload reports.
 */
package com.solvedex.musicplayer.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.CachingLoader;
import com.solvedex.musicplayer.model.Playlist;
import com.solvedex.musicplayer.player.MusicPlayerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the playlist page: the three smart lists, then the library's playlists by name.
 */
public class PlaylistLoader extends CachingLoader<List<Playlist>> {

    /**
     * Static, so it is shared by every loader and static caller, and nothing here sets it back to
     * false.
     */
    private static boolean loaded;

    public PlaylistLoader(Context context) {
        super(context);
    }

    @Override
    public List<Playlist> loadInBackground() {
        return loadPlaylists(getContext());
    }

    /**
     * An ArrayList. The smart lists carry the negative counts PlaylistDetailFragment picks them by:
     * -1 recently added, -2 favorites, -3 top tracks.
     */
    public static List<Playlist> loadPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        playlists.add(new Playlist(-1, context.getString(R.string.str_recently_added), -1));
        playlists.add(new Playlist(-2, context.getString(R.string.str_favourites), -2));
        playlists.add(new Playlist(-3, context.getString(R.string.str_top_tracks), -3));
        Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID, Playlists.NAME}, null, null, Playlists.DEFAULT_SORT_ORDER);
        // A null cursor leaves only the three smart entries in the result.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Each playlist costs one more count query, so the load grows with the number of
                // playlists.
                playlists.add(new Playlist(id, cursor.getString(1), MusicPlayerUtils.getSongCount(context, id)));
            }
            cursor.close();
        }
        loaded = true;
        return playlists;
    }

    /** True once the playlists have been loaded, so showing the page again loads them afresh. */
    public static boolean canReload() {
        return loaded;
    }
}
