/*
 * Checks that the splash screen starts the Crashlytics and Answers kits according to the
 * crash_report preference, and that picking a downloadable theme first asks the user to share the
 * program. The activities are built directly with Robolectric rather than through Start.launch.
 * Fabric.getKit reports which kits were started.
 */
package com.solvedex.musicplayer;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.solvedex.musicplayer.Ui.assertSharesTheProgram;
import static com.solvedex.musicplayer.Ui.item;
import static com.solvedex.musicplayer.Ui.message;
import static com.solvedex.musicplayer.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.SplashActivity;
import com.solvedex.musicplayer.activity.ThemesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fabric.sdk.android.Fabric;

@RunWith(RobolectricTestRunner.class)
public class CrashReportsAndSharingTest {

    @Test
    public void theSplashStartsCrashReportsAndAnswersWhileCrashReportsAreOn() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The preferences hold no crash_report key here, so an absent key counts as crash reports
        // on.
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Fabric.getKit(Answers.class));
    }

    @Test
    public void withCrashReportsOffTheSplashStartsOnlyAnswers() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("crash_report", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Fabric.getKit(Answers.class));
    }

    @Test
    public void aDownloadableThemeAsksToShareTheProgramFirst() {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // Lets the theme list lay out so that the item at position 5 exists.
        Start.idle(100);
        // The click goes to the row layout inside the item, which carries the handler; position 5
        // must be a downloadable theme.
        item(themes.findViewById(R.id.recyclerview_themes), 5).findViewById(R.id.rl_rel_layout).performClick();
        assertEquals("Share this player with a friend to unlock the downloadable themes.", message());
        press(BUTTON_POSITIVE);
        // Pressing Share must start the sharing intent that assertSharesTheProgram expects.
        assertSharesTheProgram(shadowOf(themes).getNextStartedActivity());
    }
}
