/*
 * Rescans one audio file through MediaScannerConnection, then updates its MediaStore row and, when
 * asked, its album artwork. The caller builds it, may call requestArtworkRemoval or
 * requestArtworkUpdate, then calls startScan; connecting triggers onMediaScannerConnected, which
 * starts the scan, and onScanCompleted writes the tag values, disconnects and handles artwork.
 * Artwork work first looks up the track's album id and is skipped when none is found.
 */
package com.solvedex.musicplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection scanner;
    private final String filePath;
    private final ContentValues tagValues;
    private final int trackId;
    private final Context context;

    private boolean artworkRemovalRequested = false;
    private boolean artworkUpdateRequested = false;
    private Object pendingArtwork = null;

    public MediaFileScanner(Context context, String filePath, int trackId, ContentValues tagValues) {
        this.filePath = filePath;
        this.trackId = trackId;
        this.tagValues = tagValues;
        this.context = context;
        // Created here but not connected until startScan, so the request methods can run in
        // between.
        this.scanner = new MediaScannerConnection(context, this);
    }

    private int findAlbumIdForTrack() {
        String[] projection = new String[]{MediaStore.Audio.AudioColumns.ALBUM_ID};
        String selection = MediaStore.Audio.AudioColumns._ID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(trackId)};

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);

        // Stays -1 when the query returns null or no row, such as for a track id no longer in
        // MediaStore; both callers then skip artwork.
        int albumId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albumId = cursor.getInt(0);
            }
            cursor.close();
        }
        return albumId;
    }

    public void requestArtworkRemoval() {
        artworkRemovalRequested = true;
    }

    /**
     * Stores the value handed on to embedAlbumArtworkAsync. Also must come before the scan
     * completes.
     */
    public void requestArtworkUpdate(Object artwork) {
        artworkUpdateRequested = true;
        pendingArtwork = artwork;
    }

    public void startScan() {
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type leaves the type for the scanner to infer from the file.
        scanner.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        // Null or empty tag values skip the row update, so a rescan alone still goes ahead.
        if (tagValues != null && tagValues.size() > 0) {
            AudioFileUtils.updateAudioMediaValues(
                    context.getContentResolver(),
                    trackId,
                    tagValues);
        }

        scanner.disconnect();

        // A removal request takes precedence. An update request is ignored when both are set.
        if (artworkRemovalRequested) {
            int albumId = findAlbumIdForTrack();
            if (albumId != -1) {
                AudioFileUtils.deleteAlbumArt(context, albumId);
                AudioFileUtils.removeAlbumArtworkAsync(context, albumId, filePath);
            }

        } else if (artworkUpdateRequested) {
            int albumId = findAlbumIdForTrack();
            if (albumId != -1) {
                // The current album art is deleted before the new artwork is embedded, as in the
                // removal branch.
                AudioFileUtils.deleteAlbumArt(context, albumId);
                AudioFileUtils.embedAlbumArtworkAsync(
                        context,
                        albumId,
                        pendingArtwork,
                        filePath);
            }
        }
    }
}
