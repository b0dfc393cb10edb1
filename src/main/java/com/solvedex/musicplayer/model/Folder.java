/*
 * Immutable value holder for one folder: its display name, its path and its number of songs,
 * exactly as given to the constructor.
 */
package com.solvedex.musicplayer.model;

public class Folder {

    private final String name;
    private final String path;
    private final int songCount;

    public Folder(String name, String path, int songCount) {
        this.name = name;
        this.path = path;
        this.songCount = songCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSongCount() {
        return songCount;
    }
}
