/*
 * Prepares the media library and player that the tests rely on. It registers MediaProvider under
 * the media authority, fills it by scanning a folder, hands each scanned file's duration to
 * Robolectric's MediaPlayer, and binds MusicService. ids() and play() then look songs up by title
 * in the same library. The scan must come before bindPlayer, which reads durations from it, and
 * before any title lookup.
 */
package com.solvedex.musicplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.player.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import mediaprovider.MediaProvider;

/**
 * For tests: the sample music (Rock: Morning Road, Paper Sky, Night Train; Jazz: Blue Harbor,
 * Slow Tide, Amber Lights) scanned into the media stand-in, and the player bound to it.
 */
public final class TestLibrary {

    /**
     * Registers the media stand-in, copies the sample music into dir and scans the copy. Returns
     * the copy's root, which holds the Rock and Jazz folders.
     */
    public static File scan(File dir) throws Exception {
        // MediaStore's content URIs use the media authority, so registering here makes the
        // program's queries reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Needs the sample music as a folder on disk; toURI gives a path only when the resource is
        // not inside a jar.
        Path from = Paths.get(TestLibrary.class.getResource("/music").toURI());
        Path to = dir.toPath().resolve("music");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields a directory before its contents, so each folder exists before its
            // files are copied. Files.copy refuses an existing target, so dir must not already
            // hold a music folder.
            for (Path p : (Iterable<Path>) paths::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
        // The copy is scanned, so the library's file paths point into dir.
        MediaProvider.scanFolder(RuntimeEnvironment.getApplication(), to.toFile());
        return to.toFile();
    }

    /** Registers the media stand-in and scans the folder where it is. */
    public static void scanInPlace(File dir) {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.scanFolder(RuntimeEnvironment.getApplication(), dir);
    }

    /** The library ids of the songs with these titles, in the same order. */
    public static long[] ids(String... titles) {
        // Runs one query per title with a bound argument. A title with no match makes getLong fail
        // on the empty cursor; with duplicates the first row is taken.
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media._ID}, Media.TITLE + "=?", new String[]{titles[i]}, null)) {
                c.moveToFirst();
                ids[i] = c.getLong(0);
            }
        }
        return ids;
    }

    /**
     * Binds MusicService the way BaseActivity does, and lets Robolectric's MediaPlayer play every
     * scanned file (it needs each file's duration first).
     */
    public static void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        try (Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA, Media.DURATION}, null, null, null)) {
            // Keys each duration by the file's path, with no preparation delay, since
            // Robolectric's MediaPlayer cannot play a source it has no info for.
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
            }
        }
        // Creates the service and runs its onCreate, so onBind returns a working binder.
        MusicService service = Robolectric.setupService(MusicService.class);
        // Makes any bindService to MusicService deliver this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        MusicPlayer.bindToService(app, new ServiceConnection() {
            // The callbacks are empty; only the binding itself is needed.
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Runs the queued connection callback so the binding is in place before the method
        // returns.
        shadowOf(getMainLooper()).idle();
    }

    /** Plays the songs with these titles as the queue, from the first. */
    public static void play(String... titles) {
        // Queues the songs in the order of the titles given and starts at index 0.
        MusicPlayer.playAll(RuntimeEnvironment.getApplication(), ids(titles), 0, -1, 0, false);
        // Runs the main-looper work of starting playback before returning.
        shadowOf(getMainLooper()).idle();
    }
}
