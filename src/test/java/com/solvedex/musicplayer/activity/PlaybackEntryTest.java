/*
 * Robolectric tests that drive playback from outside the song lists: the drawer's Sleep timer,
 * VIEW intents for a file Uri or a MediaStore content Uri handed to whichever activity the
 * manifest resolves, and the player's broadcasts reaching the main screen. Each test sets up its
 * library and player through the Start and TestLibrary helpers. It then reads results from
 * MusicPlayer's static getters, from Robolectric shadows for alarms, dialogs and toasts, and from
 * the screen's views. Activities the app asks to start are taken from the starting activity's
 * shadow and built by hand, so each screen's setup runs only when the test builds it.
 */
package com.solvedex.musicplayer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.LoadListener;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.Ui;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlaybackEntryTest {

    @Test
    public void theDrawersSleepSetsATimerThatStopsThePlayback() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Amber Lights");
        // Two passes set 1 h 30 min and then 1 h 31 min, so the assertions below prove the second
        // timer replaced the first rather than adding a second alarm.
        for (int i = 0; i < 2; i++) {
            Ui.withText(main.getWindow().getDecorView(), "Sleep").performClick();
            Start.idle(300);
            // The time picker is a fragment, so it is found by its tag in the support fragment
            // manager rather than among the activity's views.
            TimePickerDialog picker = (TimePickerDialog) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
            View dialog = picker.getDialog().getWindow().getDecorView();
            ((RadialPickerLayout) dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(1, 30 + i));
            dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
            Start.idle(300);
        }
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        assertEquals("the new timer replaces the old", 1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Worked number: the second pass sets Timepoint(1, 31), which is 91 minutes, so the
        // trigger must lie 91 × 60 × 1000 = 5,460,000 ms after now, give or take one second.
        assertEquals(91 * 60 * 1000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        assertEquals("The music will stop in 1 h 31 min", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Sending the alarm's PendingIntent stands for the alarm going off, after which the player
        // must have stopped.
        alarm.operation.send();
        Start.idle(300);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void aFileOpenedFromAnotherAppPlaysOnceTheServiceIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File night = new File(TestLibrary.scan(app.getCacheDir()), "Rock/night_train.flac");
        // Binding before the VIEW intent arrives is the case under test: the opened file must play
        // once the bound service exists.
        TestLibrary.bindPlayer();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(night), "audio/flac");
        // The receiving activity is whichever one the manifest registers for a flac VIEW, so
        // changing that filter changes the class this test builds.
        ResolveInfo opener = app.getPackageManager().resolveActivity(view, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(opener.activityInfo.name).asSubclass(Activity.class), view).setup().get();
        Start.idle(400);
        // The splash screen only records its next activity; MainActivity is built from that
        // recorded intent so the assertions can see the song playing and shown in the panel.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Start.idle(500);
        assertEquals("Night Train", MusicPlayer.getSongTitle());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Night Train", Ui.panelTitle(main));
    }

    @Test
    public void aSongOpenedByItsContentUriPlaysAndAViewWithNoSongOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestLibrary.scan(app.getCacheDir());
        TestLibrary.bindPlayer();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TestLibrary.ids("Night Train")[0]), "audio/flac");
        ResolveInfo opener = app.getPackageManager().resolveActivity(view, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(opener.activityInfo.name).asSubclass(Activity.class), view).setup().get();
        Start.idle(400);
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Start.idle(500);
        assertEquals("Night Train", MusicPlayer.getSongTitle());

        // A VIEW intent with no data, aimed at the same activity, must end with the main screen
        // being started.
        view = new Intent(Intent.ACTION_VIEW).setClassName(app, opener.activityInfo.name);
        splash = Robolectric.buildActivity(Class.forName(opener.activityInfo.name).asSubclass(Activity.class), view).setup().get();
        Start.idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServicesBroadcastsReachTheScreenOnceEach() throws Exception {
        Activity main = Start.launch(null)[1];
        // A one-element array lets the anonymous listener count; only queue changes are counted.
        int[] queueChanges = {0};
        ((BaseActivity) main).addListener(new LoadListener() {
            public void onMetaChanged() {
            }

            public void onRefresh() {
            }

            public void onQueueChanged() {
                queueChanges[0]++;
            }
        });
        TestLibrary.play("Slow Tide", "Paper Sky");
        Start.idle(1500);
        assertEquals("a new song", "Paper Sky", Ui.panelTitle(main));
        MusicPlayer.togglePlayPause();
        Start.idle(500);
        assertEquals("paused", R.drawable.ic_play_arrow_white_24dp, Ui.panelButton(main));
        MusicPlayer.addToQueue(main, TestLibrary.ids("Amber Lights"), -1, 0);
        Start.idle(100);
        // Playing two songs and then adding one to the queue must give exactly two queue-change
        // callbacks.
        assertEquals(2, queueChanges[0]);

        // away to another screen and back
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // The failing file is found from the current song's path: two levels up is the music root,
        // and Jazz/amber_lights.mp3 under it is the song queued above. The shadow MediaPlayer
        // throws an IOException for that source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(new File(MusicPlayer.getCurrentPath()).getParentFile().getParent(),
                "Jazz/amber_lights.mp3").getPath()), new IOException("no decoder"));
        MusicPlayer.playNext();
        Start.idle(100);
        // After the pause-to-resume round trip, one playback error must give exactly one toast, so
        // the screen may not react twice to the same broadcast.
        assertEquals("Error playing Amber Lights", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
