/*
 * Drives the static MusicPlayer facade against a service bound over the test library, and checks
 * playback, queue, repeat, shuffle, errors and playlists. setUp scans the library into a temporary
 * folder, looks up the six song ids in title order and binds the player before each test. Results
 * are read back through MusicPlayer getters and through the broadcasts the shadow application
 * records. Time is moved forward with Start.idle, so a song's end is reached by idling past its
 * duration.
 */
package com.solvedex.musicplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;


@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Each test gets a new folder for the scanned library, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File music;
    /**
     * Song ids indexed in title order: 0 Amber Lights, 1 Blue Harbor, 2 Morning Road, 3 Night
     * Train, 4 Paper Sky, 5 Slow Tide.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        music = TestLibrary.scan(temp.getRoot());
        ids = TestLibrary.ids("Amber Lights", "Blue Harbor", "Morning Road", "Night Train", "Paper Sky", "Slow Tide");
        // Binding is needed before any MusicPlayer call, since every test here goes through the
        // bound service.
        TestLibrary.bindPlayer();
    }

    private List<String> broadcasts() {
        // Gives the actions of all broadcasts the application has sent so far, in order and with
        // repeats.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void playsAListFromAPositionThenNextAndPrevious() {
        // Position 1 starts at Blue Harbor; the final false means no shuffle.
        MusicPlayer.playAll(app, ids, 1, -1, 0, false);
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        // The current path is the scanned file under the temporary library, so playback uses the
        // real file and not only the id.
        assertEquals(new File(music, "Jazz/blue_harbor.mp3").getPath(), MusicPlayer.getCurrentPath());
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(broadcasts().contains(MusicService.META_CHANGED));

        MusicPlayer.playNext();
        assertEquals(ids[2], MusicPlayer.getCurrentAudioId());
        // Going back from Morning Road returns to Blue Harbor.
        MusicPlayer.playPrevious(app, true);
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        // Toggling while playing pauses.
        MusicPlayer.togglePlayPause();
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void aSongsEndMovesOnByTheRepeatMode() {
        MusicPlayer.playAll(app, new long[]{ids[0], ids[1]}, 0, -1, 0, false);
        // Idling 10 ms past the song's duration lets the first song end, so the player moves to
        // the second.
        Start.idle(MusicPlayer.getDuration() + 10);
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        // At the last song with repeat off, the song's end leaves the same song current and stops
        // playback.
        Start.idle(MusicPlayer.getDuration() + 10);
        assertEquals("repeat off stops after the last song", ids[1], MusicPlayer.getCurrentAudioId());
        assertFalse(MusicPlayer.isPlaying());

        // Repeat mode cycles 0, 1, 2: here 1, and the ended song plays again.
        MusicPlayer.cycleRepeatMode();
        assertEquals(1, MusicPlayer.getRepeatMode());
        MusicPlayer.playAll(app, new long[]{ids[0], ids[1]}, 0, -1, 0, false);
        Start.idle(MusicPlayer.getDuration() + 10);
        assertEquals("repeat one plays the song again", ids[0], MusicPlayer.getCurrentAudioId());

        MusicPlayer.cycleRepeatMode();
        assertEquals(2, MusicPlayer.getRepeatMode());
        // Starting at position 1, the last of two songs, lets repeat all wrap back to position 0.
        MusicPlayer.playAll(app, new long[]{ids[0], ids[1]}, 1, -1, 0, false);
        Start.idle(MusicPlayer.getDuration() + 10);
        assertEquals("repeat all goes round", ids[0], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentSong() {
        // Shuffle on with position -1; ten steps forward must each change the current id.
        MusicPlayer.playAll(app, ids, -1, -1, 0, true);
        assertEquals(1, MusicPlayer.getShuffleMode());
        for (int i = 0; i < 10; i++) {
            long before = MusicPlayer.getCurrentAudioId();
            MusicPlayer.playNext();
            assertNotEquals(before, MusicPlayer.getCurrentAudioId());
        }
        MusicPlayer.toggleShuffle();
        assertEquals(0, MusicPlayer.getShuffleMode());
    }

    @Test
    public void queueAddPlayNextMoveAndRemove() {
        MusicPlayer.playAll(app, new long[]{ids[0], ids[1]}, 0, -1, 0, false);
        // addToQueue appends Morning Road at the end, giving Amber Lights, Blue Harbor, Morning
        // Road.
        MusicPlayer.addToQueue(app, new long[]{ids[2]}, -1, 0);
        // playNext puts Night Train right after the playing song at position 0, which yields the
        // four-song order checked below.
        MusicPlayer.playNext(app, new long[]{ids[3]}, -1, 0);
        assertArrayEquals(new long[]{ids[0], ids[3], ids[1], ids[2]}, MusicPlayer.getQueue());

        // Moving the playing item from 0 to 3 gives [3, 1, 2, 0], and the current song stays Amber
        // Lights at its new place.
        MusicPlayer.moveQueueItem(0, 3);
        assertArrayEquals(new long[]{ids[3], ids[1], ids[2], ids[0]}, MusicPlayer.getQueue());
        assertEquals(ids[0], MusicPlayer.getCurrentAudioId());

        // Amber Lights is both playing and last; once it is removed, Morning Road, now last in the
        // three-song queue, becomes current.
        MusicPlayer.removeTrack(ids[0]);
        assertArrayEquals(new long[]{ids[3], ids[1], ids[2]}, MusicPlayer.getQueue());
        assertEquals("removing the playing song plays the next one", ids[2], MusicPlayer.getCurrentAudioId());
        assertTrue(broadcasts().contains(MusicService.QUEUE_CHANGED));
    }

    @Test
    public void aSongThatCantBePlayedSendsTrackError() {
        // The shadow media player throws this IOException when given that file as its data source,
        // so Slow Tide cannot be played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(music, "Jazz/slow_tide.flac").getPath()),
                new IOException("no decoder"));
        MusicPlayer.playAll(app, new long[]{ids[5]}, 0, -1, 0, false);
        // get() throws if no TRACK_ERROR broadcast was sent, which fails the test.
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MusicService.TRACK_ERROR.equals(i.getAction())).findFirst().get();
        assertEquals("Slow Tide", error.getStringExtra("trackname"));
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void theSleepAlarmStopsPlayback() {
        MusicPlayer.playAll(app, ids, 0, -1, 0, false);
        // The receiver is called directly with an empty intent, as the sleep alarm would call it.
        new com.solvedex.musicplayer.AlarmReceiver().onReceive(app, new Intent());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void aPendingFilePlaysOnceTheServiceIsBound() {
        String path = new File(music, "Rock/paper_sky.mp3").getPath();
        // Both static pending fields are set before binding, so the bind handles them.
        MusicPlayer.newSongPending = true;
        MusicPlayer.pendingPath = path;
        // setUp has bound once already; this second bind is what takes up the pending path and
        // clears the flag.
        TestLibrary.bindPlayer();
        assertEquals(path, MusicPlayer.getCurrentPath());
        assertFalse(MusicPlayer.newSongPending);
    }

    @Test
    public void aPlaylistIsCreatedAndGetsSongsAdded() {
        long playlist = MusicPlayerUtils.createPlaylist(app, "Road trip");
        // createPlaylist must return a positive id for a new playlist.
        assertTrue(playlist > 0);
        MusicPlayerUtils.addToPlaylist(app, new long[]{ids[2], ids[0]}, playlist);
        // The second call appends after the first call's two songs.
        MusicPlayerUtils.addToPlaylist(app, new long[]{ids[1]}, playlist);
        // Members are sorted by play_order, so the array follows the order in which songs were
        // added.
        Cursor members = app.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[]{"audio_id"}, null, null, "play_order");
        long[] added = new long[members.getCount()];
        for (int i = 0; members.moveToNext(); i++) {
            added[i] = members.getLong(0);
        }
        members.close();
        assertArrayEquals(new long[]{ids[2], ids[0], ids[1]}, added);
    }
}
