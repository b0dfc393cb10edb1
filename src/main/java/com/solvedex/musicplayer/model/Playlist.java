/*
 * Immutable value holder for one playlist entry, read through getters.
 */
package com.solvedex.musicplayer.model;

/**
 * A playlist of the media library. A negative song count marks one of the smart lists.
 */
public class Playlist {

    /**
     * Negative for the smart entries, which have no row in the library.
     */
    private final long id;
    private final String name;
    private final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }
}
