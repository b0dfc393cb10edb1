/*
 * Static helpers that query MediaStore audio tables and turn rows into Song, Album, Artist, Genre
 * and Folder lists. Query methods build the selection, projection and sort order, with sort orders
 * read from Preferences, and return a raw cursor; builder methods read columns by position, so
 * each builder only works with a projection in the order it expects. Builders close the cursor
 * they are given and treat a null cursor as no rows. Genre lists cost one extra count query per
 * genre.
 */
package com.solvedex.musicplayer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Genres;
import android.text.TextUtils;

import com.solvedex.musicplayer.Logger;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Genre;
import com.solvedex.musicplayer.model.Artist;
import com.solvedex.musicplayer.model.Folder;
import com.solvedex.musicplayer.model.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicQueries {

    /**
     * Get all songs in database by single artist with artistId.
     *
     * @param context  The {@link Context}.
     * @param artistId The requested artist id.
     * @return A ArrayList of {@link ArrayList<Song>}.
     */
    public static ArrayList<Song> getSongsByArtist(final Context context, long artistId) {
        // Reads the seven columns of querySongCursor by position; artistId comes from the
        // argument, not the row, since the query already filters on it.
        final Cursor cursor = querySongCursor(context, artistId);
        final ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                String albumName = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                // ALBUM_ID is read whole with getLong: album ids may pass the int range.
                long albumId = cursor.getLong(6);
                songs.add(new Song(id, albumId, artistId, title, artistName, albumName, duration, trackNumber));
            } while (cursor.moveToNext());
        }
        // Closed here in every path, including when the cursor had no rows.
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

        // Columns 0 to 4 follow queryAlbumCursor's projection: id, album, artist, song count,
        // first year.
        if (cursor != null && cursor.moveToFirst()) {
            do {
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
        // -1 short-circuits to null, which getAlbumsByArtist turns into an empty list.
        if (artistId == -1) {
            return null;
        }
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, MediaStore.Audio.AlbumColumns.FIRST_YEAR
        };

        // The per-artist albums table is queried, so only albums linked to this artist come back.
        return context.getContentResolver().query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                projection, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public static Cursor querySongCursor(Context context, long artistId) {
        final ContentResolver resolver = context.getContentResolver();
        final Preferences preferences = Preferences.getInstance(context);
        final String sortOrder = preferences.getSongSortOrder();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // For artist 42 the selection ends in AND artist_id=42; rows that are not music or have an
        // empty title are left out.
        final String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''" + " AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + artistId;
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.ALBUM_ID
        };

        return resolver.query(uri, projection, selection, null, sortOrder);
    }

    /**
     * Holds the SongLoader only while getSongsFromLoader runs; it is set back to null once the
     * loader is closed.
     */
    private static SongLoader currentCursor;


    public static int getGenreMemberCount(Context context, long id) {
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
        ContentResolver resolver = context.getContentResolver();

        // Only the row count is used and the projected column is never read; a null cursor counts
        // as 0, which buildGenres drops.
        Cursor cursor = resolver.query(uri,
                new String[]{MediaStore.Audio.Genres.Members.DISPLAY_NAME}, null, null, null);
        int memberCount = 0;
        if (cursor != null) {
            memberCount = cursor.getCount();
            cursor.close();
        }

        return memberCount;
    }


    public static Cursor queryTracks(
            Context context, String selection, String[] selectionValues) {
        String sortOrder = Preferences.getInstance(context).getSongSortOrder();
        // The base filter always applies; a caller's selection is ANDed after it, so its ?
        // placeholders line up with selectionValues in order, e.g. title LIKE ? becomes is_music=1
        // AND title != '' AND title LIKE ?.
        if (TextUtils.isEmpty(selection)) {
            selection = AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.TITLE + " != ''";
        } else {
            selection = AudioColumns.IS_MUSIC + "=1" + " AND " + AudioColumns.TITLE + " != ''"
                    + " AND " + selection;
        }
        // Eight columns in the order cursorToSongs reads: id, title, artist, album, duration,
        // track, artist id, album id.
        return context.getContentResolver().query(
                Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM,
                        Audio.Media.DURATION, Audio.Media.TRACK, Audio.Media.ARTIST_ID, Audio.Media.ALBUM_ID
                },
                selection,
                selectionValues,
                sortOrder);
    }



    /**
     * The songs of a members table (a playlist's or a genre's), in the given order.
     */
    public static ArrayList<Song> getMemberSongs(Context context, Uri membersUri, String sortOrder) {
        // AUDIO_ID comes first so column 0 holds the track id rather than the member row's own id;
        // the rest matches cursorToSongs.
        return cursorToSongs(context.getContentResolver().query(membersUri,
                new String[]{Audio.Playlists.Members.AUDIO_ID, Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM,
                        Audio.Media.DURATION, Audio.Media.TRACK, Audio.Media.ARTIST_ID, Audio.Media.ALBUM_ID},
                null, null, sortOrder));
    }

    /**
     * No selection, so only the base filter applies: every music track with a non-empty title, in
     * the saved song sort order.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return cursorToSongs(queryTracks(context, null, null));
    }

    public static ArrayList<Song> getSongsInFolder(String path, Context context) {
        Logger.log("getting music list for "+path);
        // _data LIKE path% matches every file whose path starts with the given text, e.g.
        // /storage/Music matches /storage/Music/a.mp3; no sort order is given.
        String selectString = "is_music != 0 AND _data LIKE ?";
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID
        };
        Cursor cursor;
        // A null context skips the query and returns an empty list.
        if (context != null) {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selectString, new String[]{path + "%"}, null);
        } else {
            cursor = null;
        }
        ArrayList<Song> listOfSongs = new ArrayList<Song>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artist = cursor.getString(2);
                    String album = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    int trackNumber = cursor.getInt(5);
                    int artistId = cursor.getInt(6);
                    long albumId = cursor.getLong(7);

                    // Builds the same Song shape as cursorToSongs from the same column order.
                    listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, trackNumber));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return listOfSongs;
    }


    // Keeps only genres that still have at least one member track.
    public static List<Genre> buildGenres(Context context, Cursor cursor) {
        Environment.getExternalStorageDirectory();

        List<Genre> genres = new ArrayList<Genre>();

        // Column 0 must be the genre id and column 1 its name, as queryGenres projects.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);

                // One members query per genre row, so cost grows with the number of genres.
                int songCount = getGenreMemberCount(context, id);
                if (songCount > 0) {
                    genres.add(new Genre(id, name, songCount));
                }
            } while (cursor.moveToNext());
        }



        if (cursor != null) {
            cursor.close();
        }

        return genres;
    }



    public static List<Artist> searchArtists(Context context, String searchString) {
        // Wrapped in % on both sides for a contains match and bound as an argument; bea matches
        // any artist name containing bea.
        return cursorToArtists(queryArtists(context, ArtistColumns.ARTIST + " LIKE ?",
                new String[]{"%" + searchString + "%"}));
    }

    public static final long[] getSongIds(final Cursor cursor) {
        if (cursor == null) {
            // Null yields the shared empty array rather than null.
            return EMPTY_LONG_ARRAY;
        } else {
            final int len = cursor.getCount();
            final long[] list = new long[len];
            cursor.moveToFirst();
            int columnIndex;
            // Member cursors carry the track id in "audio_id", plain track cursors in "_id".
            try {
                columnIndex = cursor.getColumnIndexOrThrow("audio_id");
            } catch (final IllegalArgumentException notfound) {
                columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
            }
            // Reads exactly getCount rows starting at the first, then closes the cursor, so the
            // caller must not use it afterwards.
            for (int i = 0; i < len; i++) {
                list[i] = cursor.getLong(columnIndex);
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }
    }

    /**
     * A null where returns every artist, as getAllArtists relies on.
     */
    public static Cursor queryArtists(Context context, String where, String[] selectionValues) {
        String sortOrder = Preferences.getInstance(context).getArtistSortOrder();

        // Column order id, name, album count, track count is the order cursorToArtists reads.
        return context.getContentResolver().query(
                Artists.EXTERNAL_CONTENT_URI,
                new String[]{
                        Artists._ID,
                        Artists.ARTIST,
                        Artists.NUMBER_OF_ALBUMS,
                        Artists.NUMBER_OF_TRACKS,
                },
                where,
                selectionValues,
                sortOrder);
    }

    public static ArrayList<Song> searchSongs(Context context, String searchString) {
        // Matches titles containing the text, on top of the music and non-empty-title filter from
        // queryTracks.
        return cursorToSongs(queryTracks(
                context, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + searchString + "%"}));
    }

    /**
     * A zero-length array has nothing to change, so this one instance is returned for every null
     * cursor.
     */
    private static final long[] EMPTY_LONG_ARRAY = new long[0];

    public static ArrayList<Song> cursorToSongs(Cursor cursor) {
        ArrayList<Song> listOfSongs = new ArrayList<Song>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {


                do {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artist = cursor.getString(2);
                    String album = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    int trackNumber = cursor.getInt(5);
                    // Artist id is read with getInt and album id with getLong.
                    int artistId = cursor.getInt(6);
                    long albumId = cursor.getLong(7);

                    listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, trackNumber));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            // Closed in all cases, so the cursor must not be used after this call.
            cursor.close();
        }
        return listOfSongs;
    }

    /**
     * Builds Songs from a SongLoader instead of a ContentResolver query and closes the loader when
     * done.
     */
    public static List<Song> getSongsFromLoader(Context context) {
        ArrayList<Song> listOfSongs = new ArrayList<Song>();
        currentCursor = new SongLoader(context);
        if (currentCursor != null && currentCursor.moveToFirst()) {
            do {
                long id = currentCursor.getLong(0);
                String title = currentCursor.getString(1);
                String artist = currentCursor.getString(2);
                // The loader's columns differ from queryTracks: album id at 3, album at 4, artist
                // id at 6 and track at 7.
                long albumId = currentCursor.getLong(3);
                String album = currentCursor.getString(4);
                int duration = currentCursor.getInt(5);
                int artistId = currentCursor.getInt(6);
                int trackNumber = currentCursor.getInt(7);

                listOfSongs.add(new Song(id, albumId, artistId, title, artist, album, duration, trackNumber));
            } while (currentCursor.moveToNext());
        }
        if (currentCursor != null) {
            currentCursor.close();
            currentCursor = null;
        }
        return listOfSongs;
    }

    /**
     * No filter, so every artist row comes back in the saved artist sort order.
     */
    public static List<Artist> getAllArtists(Context context) {
        return cursorToArtists(queryArtists(context, null, null));
    }

    public static List<Artist> cursorToArtists(Cursor cursor) {
        List<Artist> listOfArtists = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    String artist = cursor.getString(1);
                    int albumCount = cursor.getInt(2);
                    int songCount = cursor.getInt(3);

                    // Artist takes id, name, album count and song count from columns 0 to 3.
                    listOfArtists.add(new Artist(id, artist, albumCount, songCount));

                }
                while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return listOfArtists;
    }

    /**
     * Returns one Genre per genre with a non-empty name and at least one member track.
     */
    public static List<Genre> getAllGenres(Context context) {
        return buildGenres(context, queryGenres(context));
    }

    /**
     * Any exception during the query returns null. buildGenres treats null as no rows.
     */
    public static Cursor queryGenres(Context context) {
        Cursor cursor;
        try {
            String sortOrder = Preferences.getInstance(context).getGenreSortOrder();

            // Genres with an empty name are excluded in the query itself.
            cursor = context.getContentResolver().query(
                    Genres.EXTERNAL_CONTENT_URI,
                    new String[]{
                            Genres._ID,
                            Genres.NAME
                    },
                    "name != " + "''",
                    null,
                    sortOrder);
        } catch (Exception e) {
            cursor = null;
        }

        return cursor;
    }



    // Groups all music files by their parent directory and counts them.
    public static List<Folder> getFolders(Context context) {
        List<Folder> listOfFolders = new ArrayList<>();
        // Any failure outside the inner catches, including a null cursor from the query, ends the
        // method with the folders added so far, none if it fails before the second loop.
        try{
        String selectString = "is_music != 0";
        String[] columns = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
        };
        Cursor cursor;
            // Sorted by path, but counts go into a HashMap, so the returned folders follow map
            // order, not path order.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selectString, null, MediaStore.Audio.Media.DATA + " ASC");
            Map<String, Integer> folderNamesWithMediaCount = new HashMap<String, Integer>();
            while (cursor.moveToNext()) {
                try{
                // Removes the file name from its path: /sdcard/Music/a.mp3 with display name a.mp3
                // gives /sdcard/Music/, the map key.
                String folderPath = cursor.getString(0).replace(cursor.getString(1),"");
                Integer mediaCountBefore;
                if (folderNamesWithMediaCount.containsKey(folderPath)) {
                    mediaCountBefore = folderNamesWithMediaCount.get(folderPath);
                } else {
                    mediaCountBefore = 0;
                }
                // Each file adds one: three files in /sdcard/Music/ leave its count at 3.
                folderNamesWithMediaCount.put(folderPath, mediaCountBefore + 1);
                }catch (Exception e){
                    // A row that throws, such as one with a null column, is skipped and counting
                    // goes on.
                    e.printStackTrace();
                }
            }
            cursor.close();
            Iterator<Map.Entry<String, Integer>> it = folderNamesWithMediaCount.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                // split drops trailing empty strings, so /sdcard/Music/ gives an empty string,
                // sdcard and Music, and the last segment, Music, becomes the folder name.
                String segments[] = entry.getKey().split("/");
                try {
                    // The full path with its trailing separator is kept as the folder path, next
                    // to the short name and the count.
                    listOfFolders.add(new Folder(segments[segments.length - 1], entry.getKey(), entry.getValue()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){

        }
        return listOfFolders;
    }
}
