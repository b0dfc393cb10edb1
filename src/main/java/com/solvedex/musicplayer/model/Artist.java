/*
 * Immutable value holder for one artist row, with its album and song counts, read through getters.
 */
package com.solvedex.musicplayer.model;

public class Artist {

    private final long id;
    private final String name;
    private final int albumCount;
    private final int songCount;

    /**
     * Counts are stored as passed; nothing here checks them against the library.
     */
    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }
}
