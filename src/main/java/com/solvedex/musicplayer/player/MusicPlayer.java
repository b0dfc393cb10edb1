/*
 * Static front end to MusicService. bindToService starts and binds the service, and the connection
 * keeps the binder's service in a static field. It then plays any file waiting in pendingPath
 * before passing the event on to the caller's connection. Every command and getter checks that
 * field, so calls made before binding or after a disconnect do nothing or return 0, -1 or null.
 * Queue edits become enqueue calls at a chosen index. The track getters read the fields of the
 * service's current Song.
 */
package com.solvedex.musicplayer.player;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AlbumQuery;

/**
 * What every screen calls to control playback. Calls reach the bound MusicService; before it is
 * bound they do nothing and the getters give empty values.
 */
public class MusicPlayer {

    /**
     * Set and cleared only by the connection built in bindToService; null means not bound.
     */
    private static MusicService service;
    /** A file opened from another app, played as soon as the service is bound. */
    public static boolean newSongPending;
    /**
     * Matched exactly against the MediaStore DATA column when the service connects.
     */
    public static String pendingPath;

    /**
     * Pairs the context that bound with its connection, so unbindFromService undoes exactly that
     * binding.
     */
    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
        // The application context outlives the calling screen, so the pending-file query below can
        // still use it.
        final Context appContext = context.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MusicService.LocalBinder) binder).getService();
                if (newSongPending) {
                    // Cleared before playing, so a later reconnect does not play the same file
                    // again.
                    newSongPending = false;
                    long id = findSongId(appContext, pendingPath);
                    // A path with no library row gives an empty array; a found id plays alone from
                    // index 0 without shuffle.
                    playAll(appContext, id < 0 ? new long[0] : new long[]{id}, 0, -1, 0, false);
                }
                // Passed on only after the field is set, so the caller can use the getters at
                // once.
                callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                callback.onServiceDisconnected(name);
            }
        };
        // Started before binding, so the service keeps running after the last unbind. With flags 0
        // the bind itself does not create the service.
        context.startService(new Intent(context, MusicService.class));
        if (context.bindService(new Intent(context, MusicService.class), connection, 0)) {
            return new ServiceToken(context, connection);
        }
        // Null when the bind fails, so callers must check it before unbinding.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // Unbinds through the same context that bound, as Android requires.
        token.context.unbindService(token.connection);
    }

    public static void playAll(Context context, long[] ids, int position, long sourceId, int sourceType, boolean shuffle) {
        if (service != null) {
            service.open(ids, position, shuffle);
        }
    }

    public static void playNext(Context context, long[] ids, long sourceId, int sourceType) {
        if (service != null) {
            // Inserts just after the index in service.position: for example, position 3 gives
            // insert index 4.
            service.enqueue(ids, service.position + 1);
        }
    }

    public static void addToQueue(Context context, long[] ids, long sourceId, int sourceType) {
        if (service != null) {
            // An insert index equal to the queue size appends at the end.
            service.enqueue(ids, service.queue.size());
        }
    }

    public static void playAlbum(Context context, long albumId, int position, boolean shuffle) {
        playAll(context, getSongListForAlbum(context, albumId), position, albumId, 2, shuffle);
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        // Keeps the order that AlbumQuery returns and keeps only the ids; an album with no songs
        // gives an empty array.
        return AlbumQuery.getSongsForAlbum(context, albumId).stream().mapToLong(song -> song.id).toArray();
    }

    public static void shuffleAll(Context context) {
        // Every music row with a non-empty title, in the provider's default order, played with
        // shuffle on and a start index of -1.
        playAll(context, querySongIds(context, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''",
                null, null), -1, -1, 0, true);
    }

    private static long[] querySongIds(Context context, String selection, String[] args, String sortOrder) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, selection, args, sortOrder);
        // A null cursor gives a zero-length array. The length test comes first in the loop, so
        // moveToNext is never called on null.
        long[] ids = new long[cursor != null ? cursor.getCount() : 0];
        // Stops at whichever ends first, the array or the cursor.
        for (int i = 0; i < ids.length && cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }

    private static long findSongId(Context context, String path) {
        long[] ids = querySongIds(context, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        // Only the first match is used; -1 means no library row has that path.
        return ids.length > 0 ? ids[0] : -1;
    }

    public static void clearQueue() {
        if (service != null) {
            service.clear();
        }
    }

    public static void removeTrack(long id) {
        if (service != null) {
            service.remove(id);
        }
    }

    public static void moveQueueItem(int from, int to) {
        if (service != null) {
            service.move(from, to);
        }
    }

    /** The queue's song ids in play order. */
    public static long[] getQueue() {
        // Copied into a new array, so changing the result leaves the service's queue as it is.
        long[] ids = new long[service != null ? service.queue.size() : 0];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = service.queue.get(i);
        }
        return ids;
    }

    public static void togglePlayPause() {
        if (service != null) {
            service.togglePlayPause();
        }
    }

    public static void playNext() {
        if (service != null) {
            service.next();
        }
    }

    public static void playPrevious(Context context, boolean force) {
        if (service != null) {
            service.previous(force);
        }
    }

    public static void seekTo(long position) {
        if (service != null) {
            service.seek(position);
        }
    }

    /** Off (0), then the current song again and again (1), then the whole queue (2). */
    public static void cycleRepeatMode() {
        if (service != null) {
            // Wraps after 2: for example, 2 + 1 = 3 and 3 % 3 = 0.
            service.repeatMode = (service.repeatMode + 1) % 3;
        }
    }

    public static int getRepeatMode() {
        return service != null ? service.repeatMode : 0;
    }

    public static void toggleShuffle() {
        if (service != null) {
            // Only 0 becomes 1; any other value becomes 0.
            service.shuffleMode = service.shuffleMode == 0 ? 1 : 0;
        }
    }

    public static int getShuffleMode() {
        return service != null ? service.shuffleMode : 0;
    }

    /** The sleep timer ran out: playback stops. */
    public static void onAlarm() {
        if (service != null) {
            service.stop();
        }
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static long getPosition() {
        return service != null ? service.position() : 0;
    }

    public static long getDuration() {
        return service != null ? service.duration() : 0;
    }

    public static int getAudioSessionId() {
        return service != null ? service.getAudioSessionId() : 0;
    }

    /** The song that is loaded, or null. */
    public static Song getCurrentTrack() {
        return service != null ? service.current : null;
    }

    public static long getCurrentAudioId() {
        // -1 stands for no current song here and in the album, artist and genre getters.
        return getCurrentTrack() != null ? getCurrentTrack().id : -1;
    }

    public static String getSongTitle() {
        return getCurrentTrack() != null ? getCurrentTrack().title : null;
    }

    public static String getArtistName() {
        return getCurrentTrack() != null ? getCurrentTrack().artistName : null;
    }

    public static String getAlbumName() {
        return getCurrentTrack() != null ? getCurrentTrack().albumName : null;
    }

    public static long getAlbumId() {
        return getCurrentTrack() != null ? getCurrentTrack().albumId : -1;
    }

    /** The current song's artist id. */
    public static long getArtistId() {
        return getCurrentTrack() != null ? getCurrentTrack().artistId : -1;
    }

    public static String getCurrentPath() {
        return getCurrentTrack() != null ? getCurrentTrack().path : null;
    }

    public static long getCurrentGenreId() {
        long genreId = -1;
        if (getCurrentTrack() != null) {
            // getCurrentTrack is non-null only while bound, so service is set here. Only the first
            // genre row is read, and -1 stays when there is none or the query returns null.
            Cursor cursor = service.getContentResolver().query(
                    MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) getCurrentAudioId()),
                    new String[]{MediaStore.Audio.Genres._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    genreId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return genreId;
    }

    /** The album's year, or null where the library has none. */
    public static String getReleaseDate(Context context, long albumId) {
        String year = null;
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId),
                new String[]{MediaStore.Audio.Albums.FIRST_YEAR}, null, null, null);
        if (cursor != null) {
            // A missing album row, or a year of 0 or less, leaves the result null; a positive year
            // such as 1999 comes back as the text "1999".
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                year = cursor.getString(0);
            }
            cursor.close();
        }
        return year;
    }
}
