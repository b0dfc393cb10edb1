/*
 * Tests the main screen's now-playing panel in Robolectric with native graphics, so drawn bitmaps
 * and pixels are real. Each test launches the main screen through Start, plays a song by tapping
 * its row, and drives the panel bar, the expanded player, the drawer and dialogs through the Ui
 * helpers. It then checks MusicPlayer's state, the views, and the shadowed toasts, dialogs and
 * started intents. Later tests cover the heart and favourites, the info and delete dialogs, the
 * order of back presses, and the rating prompt kept in default shared preferences.
 */
package com.solvedex.musicplayer.activity;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.mp3music.music.player.R;
import com.robinhood.ticker.TickerView;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.ThemeColors;
import com.solvedex.musicplayer.widget.CircularSeekBar;
import com.solvedex.musicplayer.widget.PlayPauseDrawable;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest {

    /**
     * Set by each test before the click helpers run, since they read it.
     */
    private Activity main;

    private void click(int view, long thenIdle) {
        main.findViewById(view).performClick();
        Start.idle(thenIdle);
    }

    private void click(String text) throws InterruptedException {
        // Goes through withText, so drawer items are found even while the drawer is closed.
        withText(main.getWindow().getDecorView(), text).performClick();
        settle();
    }

    @Test
    public void aTappedSongPlaysInThePanelWhichCanThenBeDraggedUp() throws Exception {
        main = Start.launch(null)[1];
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        dragPanelUp(main);
        assertEquals("locked before the first song", PanelState.COLLAPSED, panel.getPanelState());

        tapSong(main, "Blue Harbor");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Blue Harbor", panelTitle(main));
        // Progress above zero shows that the bar follows playback, not just the title.
        assertTrue(((ProgressBarDeterminate) main.findViewById(R.id.progressDeterminate)).getProgress() > 0);
        dragPanelUp(main);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
    }

    @Test
    public void theExpandedPanelShowsTheSongItsArtAndWhereItIsAndItsButtonsAct() throws Exception {
        main = Start.launch(null)[1];
        tapSong(main, "Morning Road");
        click(R.id.play_pause_view, 500);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, panelButton(main));
        dragPanelUp(main);
        settle();
        assertEquals("Morning Road", text(main.findViewById(R.id.song_title_musicplayer)));
        assertEquals("The Lanterns", text(main.findViewById(R.id.artist_title_musicplayer)));
        for (int art : new int[]{R.id.album_art_circular, R.id.album_art_blurred}) {
            Bitmap cover = ((BitmapDrawable) ((ImageView) main.findViewById(art)).getDrawable()).getBitmap();
            // Both the round art and the blurred art come from the album's cover, so their centre
            // pixel is the cover colour itself.
            assertEquals("First Light's orange cover", 0xFFE65100, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
        }
        PlayPauseDrawable fab = (PlayPauseDrawable) ((ImageView) main.findViewById(R.id.musicplayer_play_pause_view)).getDrawable();
        assertTrue("shows play", fab.isChecked());

        CircularSeekBar seekBar = main.findViewById(R.id.circular_seek_bar);
        float dp = main.getResources().getDisplayMetrics().density;
        // A drag of (0, 0) is a tap at the middle of the seek bar's bottom, 14 dp up, on the ring;
        // the bottom of the circle stands for half the song.
        drag(main.getWindow().getDecorView(), seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() - 14 * dp, 0, 0);
        long half = MusicPlayer.getDuration() / 2;
        assertEquals("the circle's bottom is half way", half, MusicPlayer.getPosition(), 20);
        assertEquals(MusicPlayer.getPosition(), seekBar.getProgress());
        String clock = "";
        for (int digit : new int[]{R.id.timelyView12, R.id.timelyView13, R.id.timelyView14, R.id.timelyView15}) {
            clock += ((TickerView) main.findViewById(digit)).getText();
        }
        // The four ticker digits read minutes then seconds, so "000" plus whole seconds holds only
        // while half the song is under ten seconds: half = 4500 gives "0004".
        assertEquals("000" + half / 1000, clock);

        click(R.id.musicplayer_play_pause_view, 300);
        assertTrue(MusicPlayer.isPlaying());
        assertFalse("shows pause", fab.isChecked());
        assertEquals(R.drawable.ic_pause_white_36dp, panelButton(main));
        click(R.id.musicplayer_next, 300);
        assertEquals("Night Train", text(main.findViewById(R.id.song_title_musicplayer)));
        click(R.id.musicplayer_previous, 300);
        assertEquals("Morning Road", MusicPlayer.getSongTitle());

        MaterialIconView shuffle = main.findViewById(R.id.musicplayer_shuffle);
        shuffle.performClick();
        // Shuffle on is mode 1 and tints the icon with the accent colour.
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(new PorterDuffColorFilter(ThemeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP), shuffle.getColorFilter());
        MaterialIconView repeat = main.findViewById(R.id.musicplayer_repeat);
        // Repeat cycles through once, all and off, so three taps bring it back to off, mode 0.
        for (IconValue icon : new IconValue[]{IconValue.REPEAT_ONCE, IconValue.REPEAT, IconValue.REPEAT_OFF}) {
            repeat.performClick();
            assertEquals(icon, repeat.getIcon());
        }
        assertEquals(0, MusicPlayer.getRepeatMode());
    }

    @Test
    public void theClockShowsTenMinutesOfTheNextLongSongToo() throws Exception {
        main = Start.launch(null)[1];
        try (Cursor songs = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA}, null, null, null)) {
            while (songs.moveToNext()) { // songs of a quarter of an hour
                // Gives every song in the media store a quarter-hour duration, keyed by the file
                // path the player opens, so a seek to ten minutes falls inside the song.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(0)), new ShadowMediaPlayer.MediaInfo(15 * 60_000, 0));
            }
        }
        // Both the first song and a later one are checked, so the clock must be right after a song
        // change too.
        for (String song : new String[]{"Blue Harbor", "Slow Tide"}) {
            tapSong(main, song);
            MusicPlayer.seekTo(10 * 60_000);
            Start.idle(1000);
            String clock = "";
            for (int digit : new int[]{R.id.timelyView12, R.id.timelyView13, R.id.timelyView14, R.id.timelyView15}) {
                clock += ((TickerView) main.findViewById(digit)).getText();
            }
            // The first two ticker digits are the minutes; the whole clock goes into the message
            // to help when the test fails.
            assertEquals(song + " at " + clock, "10", clock.substring(0, 2));
        }
    }

    @Test
    public void theHeartKeepsTheSongInTheFavouritesTheDrawerPlays() throws Exception {
        main = Start.launch(null)[1];
        tapSong(main, "Blue Harbor");
        dragPanelUp(main);
        MaterialIconView heart = main.findViewById(R.id.musicplayer_fav);
        heart.performClick();
        assertEquals(ThemeColors.getAccentColor(), heart.getColor());
        // Back collapses the expanded panel first, so the song list can be tapped again.
        main.onBackPressed();
        tapSong(main, "Paper Sky");
        click("Favourites");
        // Picking Favourites in the drawer replaces the queue with the favourites only, here just
        // Blue Harbor.
        assertArrayEquals(TestLibrary.ids("Blue Harbor"), MusicPlayer.getQueue());
        assertEquals("Blue Harbor", panelTitle(main));

        // The heart is still the same view and Blue Harbor is playing, so this tap removes it from
        // the favourites.
        heart.performClick();
        assertEquals(main.getResources().getColor(R.color.colorTextCaptionLight), heart.getColor());
        click("Favourites");
        // With no favourites left, the drawer shows a dialog instead of playing.
        assertEquals(main.getString(R.string.str_character_no_fav_music), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void infoShowsTheTagsPathAndReleaseDateAndEditOpensTheTagEditor() throws Exception {
        main = Start.launch(null)[1];
        tapSong(main, "Blue Harbor");
        dragPanelUp(main);
        click(R.id.musicplayer_info, 0);
        assertEquals("Track : Blue Harbor\n\nArtist : Mira Stone\n\nAlbum : Harbor Nights\n\nPath : " + MusicPlayer.getCurrentPath()
                + "\n\nReleased : 2020\n\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(TagEditorSong.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ContentValues noYear = new ContentValues();
        // An update with no selection sets a null year on every row, which makes the date read
        // N/A.
        noYear.putNull(Media.YEAR);
        main.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, noYear, null, null);
        click(R.id.musicplayer_info, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Released : N/A\n\n"));
    }

    @Test
    public void deleteRemovesTheFileAndItsRowAndSaysSoOrSaysItFailed() throws Exception {
        main = Start.launch(null)[1];
        tapSong(main, "Blue Harbor");
        dragPanelUp(main);
        File song = new File(MusicPlayer.getCurrentPath());
        click(R.id.musicplayer_delete, 0);
        assertEquals(main.getString(R.string.str_delete_song_ask), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(song.exists());
        try (Cursor row = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?", new String[]{song.getPath()}, null)) {
            assertEquals(0, row.getCount());
        }
        assertEquals(main.getString(R.string.str_deleted), ShadowToast.getTextOfLatestToast());
        settle();
        // The remaining titles come back in alphabetical order once settle has let the list
        // reload.
        assertEquals(Arrays.asList("Amber Lights", "Morning Road", "Night Train", "Paper Sky", "Slow Tide"),
                titles(main.findViewById(R.id.recyclerview_songslist), R.id.song_title));
        assertEquals("the next song plays", "Morning Road", MusicPlayer.getSongTitle());

        // Removing the file directly makes the next delete fail, which must show the error toast.
        new File(MusicPlayer.getCurrentPath()).delete();
        click(R.id.musicplayer_delete, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.str_delete_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCollapsesThePanelThenClosesTheDetailScreenThenExitsOnASecondPress() throws Exception {
        main = Start.launch(null)[1];
        tapSong(main, "Blue Harbor");
        dragPanelUp(main);
        main.onBackPressed();
        // Frames let the panel's slide run to its end before its state is read.
        frames(main.getWindow().getDecorView());
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());

        click("Albums");
        ((RecyclerView) main.findViewById(R.id.albumlistfrag_recyclerview)).getChildAt(0).performClick();
        settle();
        FragmentManager fragments = ((AppCompatActivity) main).getSupportFragmentManager();
        // Opening an album adds one back stack entry, which the next back pops.
        assertEquals(1, fragments.getBackStackEntryCount());
        main.onBackPressed();
        assertEquals(0, fragments.getBackStackEntryCount());

        // On the main screen, the first back only shows the exit toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.str_back_exit), ShadowToast.getTextOfLatestToast());
        // After 2.1 s the earlier press no longer counts, so this back is a new first press; a
        // press 1 s after it then finishes the activity.
        Start.idle(2100);
        main.onBackPressed();
        assertFalse("two seconds have passed", main.isFinishing());
        Start.idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private MaterialDialog backAfterTwoSeconds() {
        // Waits past the back press window, so this back is never the second press of a pair that
        // would exit.
        Start.idle(2100);
        main.onBackPressed();
        Start.idle(100);
        DialogFragment rate = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("");
        // Null when the rating prompt was not added or is not showing, so callers can assert that
        // it stayed away.
        return rate != null && rate.getDialog().isShowing() ? (MaterialDialog) rate.getDialog() : null;
    }

    @Test
    public void fromTheSecondLaunchADayOnBackAsksForARating() throws Exception {
        main = Start.launch(null)[1];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // A launch count of 2 and a first launch 25 h back, 90,000,000 ms, meet the conditions of
        // a second launch and a day.
        prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        MaterialDialog rate = backAfterTwoSeconds();
        assertEquals(main.getString(R.string.str_rate_popup), text(rate.getContentView()));
        rate.getActionButton(DialogAction.NEUTRAL).performClick();
        // Maybe later starts the launch count over, so the next back shows the exit toast instead
        // of the prompt.
        assertEquals("maybe later", 0, prefs.getLong("launch_count", -1));
        assertNull(backAfterTwoSeconds());
        assertEquals(main.getString(R.string.str_back_exit), ShadowToast.getTextOfLatestToast());

        prefs.edit().putLong("launch_count", 2).commit();
        backAfterTwoSeconds().getActionButton(DialogAction.NEGATIVE).performClick();
        // No sets dontshowagain, which keeps the prompt away on the next back.
        assertTrue(prefs.getBoolean("dontshowagain", false));
        assertNull(backAfterTwoSeconds());

        prefs.edit().putBoolean("dontshowagain", false).commit();
        backAfterTwoSeconds().getActionButton(DialogAction.POSITIVE).performClick();
        // Sure opens the app's store page and also stops any further prompts.
        assertEquals(Uri.parse("market://details?id=com.mp3music.music.player"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // on a device with no app store, Sure closes the prompt
        prefs.edit().putBoolean("dontshowagain", false).commit();
        // With checkActivities on, the store intent resolves to nothing, so the start fails as it
        // would on a device without a store.
        shadowOf(main.getApplication()).checkActivities(true);
        MaterialDialog noStore = backAfterTwoSeconds();
        noStore.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(noStore.isShowing());
    }
}
