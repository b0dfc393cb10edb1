/*
 * Supplies the steps around editing a file through a cache copy: check writability, copy into the
 * cache, let the caller edit, then copy back and delete the copy. Both copy directions use the
 * same buffered stream loop.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the tag writers edit files the app can't write where they are: such a file is copied to a
 * temporary file in the app's cache, edited there and copied back over the original.
 */
public class StorageHelper {

    public static boolean isDirectlyAccessible(String path) {
        // Checks write permission on the file itself, not on its directory.
        return new File(path).canWrite();
    }

    /**
     * The copy keeps the file's name, so the tag library still finds the format by its extension.
     */
    public static File copyToTempFile(Context context, String path) {
        // Files with the same name share one cache path, so a later copy replaces an earlier one.
        File tempFile = new File(context.getCacheDir(), new File(path).getName());
        try {
            copy(path, tempFile.getAbsolutePath());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return tempFile;
    }

    /**
     * Does nothing when originalPath is null, i.e. the file was edited where it is.
     */
    public static void copyBack(Context context, String originalPath, String tempPath) throws IOException {
        if (originalPath == null)
            return;
        copy(tempPath, originalPath);
        // Reached only after the copy back succeeded; if that copy throws, the temporary file is
        // left in the cache.
        new File(tempPath).delete();
    }

    private static void copy(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }
}
