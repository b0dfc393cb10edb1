/*
 * Immutable holder that exposes public final fields instead of getters.
 */
package com.solvedex.musicplayer.model;

/**
 * A genre row of the media library: its id, name and number of songs.
 */
public class Genre {

    public final long id;
    public final String name;
    public final int songCount;

    /**
     * Values are stored as passed, with no checks.
     */
    public Genre(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
