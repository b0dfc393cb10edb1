/*
 * Builds the member uri of the playlist on the external volume and lets
 * MusicQueries.getMemberSongs read it, sorted by the members' default sort order; the playlist id
 * is taken as given.
 */
package com.solvedex.musicplayer.query;

import android.content.Context;
import android.provider.MediaStore.Audio.Playlists.Members;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.MusicQueries;

import java.util.ArrayList;

/**
 * The songs of a playlist of the media library, in play order.
 */
public class PlaylistSongsQuery {

    public static ArrayList<Song> queryPlaylistSongs(Context context, long playlistId) {
        return MusicQueries.getMemberSongs(context, Members.getContentUri("external", playlistId),
                Members.DEFAULT_SORT_ORDER);
    }
}
