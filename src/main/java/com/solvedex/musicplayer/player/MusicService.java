/*
 * Plays a queue of media-library song ids one at a time through a single MediaPlayer, loading each
 * song's row and file path when its turn comes. Screens bind through LocalBinder and call the
 * package-private methods; widget buttons arrive as start commands. Every change goes out as a
 * broadcast with no extras, and the prepared and playing flags gate every call into the player.
 */
package com.solvedex.musicplayer.player;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import com.solvedex.musicplayer.model.Song;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the queue with MediaPlayer, one song's file after another, and tells the screens what
 * changed through the com.solvedex.musicplayer.* broadcasts. The widgets' buttons reach it as
 * start commands with the previous, togglepause and next actions.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String PLAYSTATE_CHANGED = "com.solvedex.musicplayer.playstatechanged";
    public static final String META_CHANGED = "com.solvedex.musicplayer.metachanged";
    public static final String REFRESH = "com.solvedex.musicplayer.refresh";
    public static final String QUEUE_CHANGED = "com.solvedex.musicplayer.playlistchanged";
    public static final String TRACK_ERROR = "com.solvedex.musicplayer.trackerror";
    public static final String PREVIOUS_ACTION = "com.solvedex.musicplayer.previous";
    public static final String TOGGLEPAUSE_ACTION = "com.solvedex.musicplayer.togglepause";
    public static final String NEXT_ACTION = "com.solvedex.musicplayer.next";

    /**
     * loadSong reads these by index: 1 the album id, 2 the artist id, 3 to 7 title, artist, album,
     * duration and track, 8 the file path.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DATA};

    private final IBinder binder = new LocalBinder();
    private final MediaPlayer player = new MediaPlayer();
    private final Random random = new Random();
    /**
     * Song ids in play order; position indexes it and is -1 before the first play and after clear.
     */
    final ArrayList<Long> queue = new ArrayList<>();
    int position = -1;
    /**
     * 0 stops after the last song, 1 repeats the song, 2 wraps round the queue.
     */
    int repeatMode = 0;
    int shuffleMode = 0;
    Song current;
    /**
     * True once a source is prepared; position, duration, seek and togglePlayPause use the player
     * only then.
     */
    private boolean prepared;
    private boolean playing;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this listener onCompletion never runs and playback halts after each song.
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (PREVIOUS_ACTION.equals(action)) {
            // force is false, so a widget press more than 3 s into a playing song rewinds it.
            previous(false);
        } else if (TOGGLEPAUSE_ACTION.equals(action)) {
            togglePlayPause();
        } else if (NEXT_ACTION.equals(action)) {
            next();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** Plays the queue from the given position; -1 with shuffle on starts at a random song. */
    void open(long[] ids, int startPosition, boolean shuffle) {
        queue.clear();
        for (long id : ids) {
            queue.add(id);
        }
        // Shuffle is switched on here, never off.
        if (shuffle) {
            shuffleMode = 1;
        }
        notifyChange(QUEUE_CHANGED);
        if (queue.isEmpty()) {
            stop();
        } else {
            // A negative start means a random index with shuffle, else 0; any other start must lie
            // inside the queue.
            play(startPosition < 0 ? (shuffle ? random.nextInt(queue.size()) : 0) : startPosition);
        }
    }

    void enqueue(long[] ids, int at) {
        for (int i = 0; i < ids.length; i++) {
            // The ids land at at, at+1 and so on, so at must lie between 0 and the queue size.
            queue.add(at + i, ids[i]);
        }
        notifyChange(QUEUE_CHANGED);
        if (position < 0) {
            play(0);
        }
    }

    /** Plays the file of the queue's song at this position; a song that can't be played is reported. */
    void play(int newPosition) {
        position = newPosition;
        current = loadSong(queue.get(position));
        // reset returns the player to idle, where setDataSource is allowed; clearing the flags
        // first means a failed load leaves both false, and togglePlayPause then does nothing.
        player.reset();
        prepared = false;
        playing = false;
        try {
            player.setDataSource(current.path);
            player.prepare();
            prepared = true;
            player.start();
            playing = true;
        } catch (Exception e) {
            // Any exception from setting the source, preparing or starting ends up here; the
            // broadcasts below go out either way.
            sendBroadcast(new Intent(TRACK_ERROR).putExtra("trackname", current.title));
        }
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    private Song loadSong(long id) {
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), COLUMNS, null, null, null);
        // Kept when the row is missing: album and artist ids -1 and no path assigned.
        Song song = new Song(id, -1, -1, null, null, null, 0, 0);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                song = new Song(id, cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getLong(6), cursor.getInt(7));
                song.path = cursor.getString(8);
            }
            cursor.close();
        }
        return song;
    }

    void togglePlayPause() {
        if (!prepared) {
            return;
        }
        if (playing) {
            player.pause();
        } else {
            player.start();
        }
        playing = !playing;
        notifyPlayState();
    }

    void stop() {
        // pause rather than MediaPlayer.stop keeps the source prepared, so togglePlayPause can
        // resume; nothing is broadcast when already stopped.
        if (playing) {
            player.pause();
            playing = false;
            notifyPlayState();
        }
    }

    void clear() {
        player.reset();
        prepared = false;
        playing = false;
        queue.clear();
        position = -1;
        current = null;
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    void next() {
        if (queue.isEmpty()) {
            return;
        }
        play(nextPosition());
    }

    private int nextPosition() {
        if (shuffleMode != 0 && queue.size() > 1) {
            // Chooses among the other songs and steps over the current one: with 5 songs at
            // position 2, nextInt(4) gives 0 to 3, and 2 or 3 become 3 or 4, so the result is
            // never 2.
            int next = random.nextInt(queue.size() - 1);
            return next >= position ? next + 1 : next;
        }
        // Without shuffle, or with one song, it wraps: from index 4 of 5, (4+1)%5 = 0.
        return (position + 1) % queue.size();
    }

    /** Goes back a song, or to the start of this one when it has played for more than 3 s. */
    void previous(boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        // While paused the rewind never applies, so it always goes back a song; from index 0 it
        // wraps to the last.
        if (!force && playing && player.getCurrentPosition() > 3000) {
            player.seekTo(0);
            return;
        }
        play(position > 0 ? position - 1 : queue.size() - 1);
    }

    /** At a song's end: repeat it (mode 1), go on round the queue (mode 2), or go on to the last song (mode 0). */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == 1) {
            play(position);
        } else if (repeatMode == 2 || shuffleMode != 0 || position < queue.size() - 1) {
            next();
        } else {
            playing = false;
            notifyPlayState();
        }
    }

    void remove(long id) {
        long currentId = current != null ? current.id : -1;
        // Walking backwards keeps the indexes still to visit valid; the Long unboxes, so ids
        // compare by value.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                queue.remove(i);
                // Each removal before the current song shifts it left: [a, b, c] at 2, removing b,
                // gives [a, c] at 1.
                if (i < position) {
                    position--;
                }
            }
        }
        notifyChange(QUEUE_CHANGED);
        if (currentId == id) {
            if (queue.isEmpty()) {
                clear();
            } else {
                // If the current song went, the one now at position plays, or the last one when
                // position is past the end: [a, b, c] at 1, removing b, plays c.
                play(Math.min(position, queue.size() - 1));
            }
        }
    }

    void move(int from, int to) {
        queue.add(to, queue.remove(from));
        // The position follows the shift: [a, b, c, d] at 2 with 0 moved to 3 gives [b, c, d, a]
        // at 1, still c.
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
        notifyChange(QUEUE_CHANGED);
    }

    boolean isPlaying() {
        return playing;
    }

    int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    long duration() {
        // Before a source is prepared, this falls back to the current song's library duration, or
        // 0 without a song.
        return prepared ? player.getDuration() : current != null ? current.duration : 0;
    }

    void seek(long millis) {
        if (prepared) {
            player.seekTo((int) millis);
            notifyChange(REFRESH);
        }
    }

    /**
     * The screens redraw their play/pause buttons on metachanged (BaseActivity leaves
     * playstatechanged to others), so a change of play state sends both.
     */
    private void notifyPlayState() {
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(META_CHANGED);
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what));
    }
}
