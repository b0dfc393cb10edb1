/*
 * Launches the program as the launcher does and checks that the splash gives way to the main
 * screen listing the six sample songs.
 */
package com.solvedex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensTheSplashThenTheSongsOfTheScannedLibrary() throws Exception {
        Activity[] screens = Start.launch(null);
        assertTrue(screens[0] instanceof SplashActivity);
        // The splash finishes itself once it has started the main screen.
        assertTrue(screens[0].isFinishing());
        assertTrue(screens[1] instanceof MainActivity);

        RecyclerView songs = screens[1].findViewById(R.id.recyclerview_songslist);
        // The titles come in alphabetical order, not grouped by the Rock and Jazz folders.
        assertEquals(Arrays.asList("Amber Lights", "Blue Harbor", "Morning Road", "Night Train", "Paper Sky", "Slow Tide"),
                Ui.titles(songs, R.id.song_title));
    }
}
