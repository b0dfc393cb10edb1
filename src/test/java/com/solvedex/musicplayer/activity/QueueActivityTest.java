/*
 * Tests the queue screen reached from the main screen's expanded player panel: its rows list the
 * queue with the playing song marked, a handle drag reorders, a sideways swipe removes and a tap
 * plays. Each step is checked against both the visible rows and MusicPlayer's queue.
 */
package com.solvedex.musicplayer.activity;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueueActivityTest {

    /** The titles, the current one marked with a *. */
    private static List<String> rows(RecyclerView queue) {
        List<String> rows = new ArrayList<>();
        for (String title : titles(queue, R.id.song_title)) {
            ImageView mark = row(queue, title).findViewById(R.id.album_art);
            // A row counts as current when its album_art image was not created from
            // transparent_songback; for example, the playing Amber Lights row reads "Amber
            // Lights*".
            rows.add(title + (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.transparent_songback ? "" : "*"));
        }
        return rows;
    }

    @Test
    public void theQueueButtonShowsTheQueueWhoseRowsMoveByTheirHandleGoBySwipingAndPlayWhenTapped() throws Exception {
        Activity main = Start.launch(null)[1];
        RecyclerView songs = main.findViewById(R.id.recyclerview_songslist);
        row(songs, "Amber Lights").performClick();
        Start.idle(300);
        main.findViewById(R.id.play_pause_view).performClick();
        Start.idle(500);
        dragPanelUp(main);
        main.findViewById(R.id.playlist).performClick();
        // The panel's playlist button only records an intent, and the queue screen is built from
        // it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity queueScreen = Robolectric.buildActivity(QueueActivity.class, next).setup().get();
        settle();
        RecyclerView queue = queueScreen.findViewById(R.id.recyclerview_queue);
        assertEquals(Arrays.asList("Amber Lights*", "Blue Harbor", "Morning Road", "Night Train", "Paper Sky", "Slow Tide"), rows(queue));

        // Worked number: dragging the handle down 2.2 row heights carries Amber Lights from index
        // 0 past two rows to index 2. The star moves with it because the same song is still
        // playing.
        int rowHeight = queue.getChildAt(0).getHeight();
        drag(queue, row(queue, "Amber Lights").findViewById(R.id.popup_menu), 40, 40, 0, rowHeight * 2.2f);
        assertEquals(Arrays.asList("Blue Harbor", "Morning Road", "Amber Lights*", "Night Train", "Paper Sky", "Slow Tide"), rows(queue));
        assertArrayEquals(TestLibrary.ids("Blue Harbor", "Morning Road", "Amber Lights", "Night Train", "Paper Sky", "Slow Tide"), MusicPlayer.getQueue());

        // A 600-pixel horizontal drag on Night Train swipes it away, dropping it from both the
        // rows and the player's queue.
        drag(queue, row(queue, "Night Train"), 100, 40, 600, 0);
        settle();
        assertEquals(Arrays.asList("Blue Harbor", "Morning Road", "Amber Lights*", "Paper Sky", "Slow Tide"), rows(queue));
        assertArrayEquals(TestLibrary.ids("Blue Harbor", "Morning Road", "Amber Lights", "Paper Sky", "Slow Tide"), MusicPlayer.getQueue());

        row(queue, "Paper Sky").performClick();
        Start.idle(300);
        assertEquals("Paper Sky", MusicPlayer.getSongTitle());
        // Tapping Paper Sky plays it and moves the star, while the queue keeps its edited order.
        assertEquals(Arrays.asList("Blue Harbor", "Morning Road", "Amber Lights", "Paper Sky*", "Slow Tide"), rows(queue));
    }
}
