/*
 * Reads albums from the MediaStore album table through one private query that every public lookup
 * narrows with its own selection, always sorted by the album order from Preferences. Album songs
 * come from the media table instead, filtered to the music rows of that album.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums of the media library, and the songs of one album.
 */
public class AlbumQuery {

    /**
     * Index order matters: queryAlbums reads 0 to 5 into the Album constructor in this sequence.
     */
    private static final String[] ALBUM_COLUMNS = {Albums._ID, Albums.ALBUM, Albums.ARTIST, Albums.ARTIST_ID,
            Albums.NUMBER_OF_SONGS, Albums.FIRST_YEAR};

    /** The album page, in the album sort order the user chose. */
    public static List<Album> queryAlbums(Context context) {
        return queryAlbums(context, null, null);
    }

    /** Albums whose title contains the text. */
    public static List<Album> searchAlbums(Context context, String searchString) {
        // The text is bound as an argument, not spliced in, but % and _ inside it still act as
        // LIKE wildcards; love becomes %love%.
        return queryAlbums(context, Albums.ALBUM + " LIKE ?", new String[]{"%" + searchString + "%"});
    }

    /** The album with this id, or null where the library has none. */
    public static Album getAlbum(Context context, long albumId) {
        List<Album> albums = queryAlbums(context, Albums._ID + "=?", new String[]{String.valueOf(albumId)});
        // An id matches at most one album, so the first row is the answer.
        return albums.isEmpty() ? null : albums.get(0);
    }

    private static List<Album> queryAlbums(Context context, String selection, String[] selectionArgs) {
        List<Album> albums = new ArrayList<>();
        // A null selection returns every album; a null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS,
                selection, selectionArgs, Preferences.getInstance(context).getAlbumSortOrder());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
        }
        return albums;
    }

    /** The album's songs in track order, each with the path of its file. */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        ArrayList<Song> songs = new ArrayList<>();
        // Only music rows of this album, ordered by the TRACK column.
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.ARTIST_ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION,
                        Media.TRACK, Media.DATA},
                Media.IS_MUSIC + "=1 AND " + Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                Media.TRACK);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The album id is not among the columns, so the argument is passed on; indexes 0
                // to 7 follow the projection above.
                Song song = new Song(cursor.getLong(0), albumId, cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6));
                song.path = cursor.getString(7);
                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }
}
