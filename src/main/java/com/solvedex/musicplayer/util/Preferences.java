/*
 * Each list's order is stored under its own key and read with the matching MediaStore default as
 * fallback, so a set order wins until it is replaced; holders themselves keep no state.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

/**
 * The sort orders of the library's lists (ORDER BY clauses over media columns), kept in the
 * default shared preferences so a chosen order holds at the next start. Each defaults to the
 * ascending name order.
 */
public class Preferences {

    /**
     * These key strings name the stored values; changing one makes a saved order read as its
     * default.
     */
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String GENRE_SORT_ORDER = "genre_sort_order";

    private final SharedPreferences prefs;

    private Preferences(Context context) {
        // Taking the application context means the holder keeps no reference to a passed activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A new holder on each call; the platform keeps one SharedPreferences per file, so every holder
     * sees the same values.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public String getSongSortOrder() {
        // getString falls back to the default only when the key is absent, never for a stored
        // value.
        return prefs.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String sortOrder) {
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // getter sees the new order immediately.
        prefs.edit().putString(SONG_SORT_ORDER, sortOrder).apply();
    }

    public String getAlbumSortOrder() {
        return prefs.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String sortOrder) {
        prefs.edit().putString(ALBUM_SORT_ORDER, sortOrder).apply();
    }

    public String getArtistSortOrder() {
        return prefs.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String sortOrder) {
        prefs.edit().putString(ARTIST_SORT_ORDER, sortOrder).apply();
    }

    public String getGenreSortOrder() {
        return prefs.getString(GENRE_SORT_ORDER, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
    }

    public void setGenreSortOrder(String sortOrder) {
        prefs.edit().putString(GENRE_SORT_ORDER, sortOrder).apply();
    }
}
