/*
 * Value type for one library song. Identity rests only on id, so two songs with the same id are
 * equal and hash alike, even when their titles or paths differ.
 */
package com.solvedex.musicplayer.model;

import java.io.Serializable;

/**
 * One audio row of the media library. Play history keeps songs as map keys in files, so a song
 * is Serializable and equal to any other song with the same id.
 */
public class Song implements Serializable {

    /**
     * Kept fixed, so stored songs still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final long duration;
    public final int trackNumber;
    /**
     * The only mutable field. The constructor does not set it, so it stays null until assigned.
     */
    public String path;

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, long duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && ((Song) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids always give equal hashes.
        return Long.hashCode(id);
    }
}
