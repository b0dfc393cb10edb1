package com.solvedex.musicplayer.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists.Members;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.MusicQueries2;

import java.util.ArrayList;

/**
 * The songs of a playlist of the media library, in play order.
 */
public class PlaylistSongsQuery {

    public static ArrayList<Song> queryPlaylistSongs(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(Members.getContentUri("external", playlistId),
                new String[]{Members.AUDIO_ID, Members.TITLE, Members.ARTIST, Members.ALBUM, Members.DURATION,
                        Members.TRACK, Members.ARTIST_ID, Members.ALBUM_ID},
                null, null, Members.DEFAULT_SORT_ORDER);
        return MusicQueries2.cursorToSongs(cursor);
    }
}
