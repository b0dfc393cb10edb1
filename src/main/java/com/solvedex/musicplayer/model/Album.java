/*
 * Immutable value holder for one album row of the library, read through getters.
 */
package com.solvedex.musicplayer.model;

public class Album {

    private final long id;
    private final String title;
    private final String artistName;
    private final int songCount;
    private final int year;

    /**
     * Values are stored as passed, with no checks, so titles and names may be null.
     */
    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.songCount = songCount;
        this.year = year;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getYear() {
        return year;
    }
}
