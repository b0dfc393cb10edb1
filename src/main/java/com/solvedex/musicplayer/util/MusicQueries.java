package com.solvedex.musicplayer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Song;

import java.util.ArrayList;

public class MusicQueries {

    /**
     * Get all songs in database by single artist with artistId.
     *
     * @param context  The {@link Context}.
     * @param artistId The requested artist id.
     * @return A ArrayList of {@link ArrayList<Song>}.
     */
    public static ArrayList<Song> getSongsByArtist(final Context context, long artistId) {
        // A null cursor or an empty result yields an empty list.
        final Cursor cursor = querySongCursor(context, artistId);
        final ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Indexes 0-6 follow the projection order in querySongCursor. Keep the two in
                // step.
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                String albumName = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                // ALBUM_ID is read whole with getLong: album ids may pass the int range.
                long albumId = cursor.getLong(6);
                // artistId is the argument passed in, not a column.
                songs.add(new Song(id, albumId, artistId, title, artistName, albumName, duration, trackNumber));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return songs;
    }

    /**
     * Get all albums in database by single artist with artistId.
     *
     * @param context  The {@link Context}.
     * @param artistId The requested artist id.
     * @return A ArrayList of {@link ArrayList<Album>}.
     */
    public static ArrayList<Album> getAlbumsByArtist(final Context context, long artistId) {
        ArrayList<Album> albums = new ArrayList<>();
        final Cursor cursor = queryAlbumCursor(context, artistId);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Indexes 0-4 follow the projection order in queryAlbumCursor.
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                int songCount = cursor.getInt(3);
                int year = cursor.getInt(4);
                albums.add(new Album(id, title, artistName, artistId, songCount, year));
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        return albums;
    }

    public static Cursor queryAlbumCursor(Context context, long artistId) {
        // -1 means no artist. Returning null makes getAlbumsByArtist return an empty list.
        if (artistId == -1) {
            return null;
        }
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, MediaStore.Audio.AlbumColumns.FIRST_YEAR
        };

        // Lists the artist's albums on the "external" volume in MediaStore's default album order.
        return context.getContentResolver().query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                projection, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public static Cursor querySongCursor(Context context, long artistId) {
        final ContentResolver resolver = context.getContentResolver();
        final Preferences preferences = Preferences.getInstance(context);
        // The sort order is taken from user preferences, so song order follows that setting.
        final String sortOrder = preferences.getSongSortOrder();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Keeps only rows flagged as music, with a non-empty title, by this artist. artistId 42
        // adds "AND artist_id=42".
        final String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''" + " AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + artistId;
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.ALBUM_ID
        };

        return resolver.query(uri, projection, selection, null, sortOrder);
    }
}
