/*
 * Opens Settings from the running main screen and checks the welcome dialog, the rows' actions and
 * how colour and background changes reach the main screen. Settings is reached either through the
 * Ui helpers or through an ActivityController built from the intent the menu click started, so its
 * lifecycle can be ended on purpose. Dialog counts are taken before and after idling to prove
 * delayed dialogs are not shown after leaving. Changes are checked both in the open screens and in
 * the default shared preferences, which the next start reads.
 */
package com.solvedex.musicplayer.settings;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.view.*;
import android.widget.*;

import androidx.preference.*;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.*;
import com.solvedex.musicplayer.activity.*;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    /**
     * Default shared preferences of the application, where the tests read the saved settings.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Clicks one cell of the colour grid in the newest dialog, then idles 500 ms so the change
     * reaches the open screens.
     */
    private static void pickColour(int position) {
        ((GridView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).getChildAt(position).performClick();
        Start.idle(500);
    }

    private static int swatch(Activity settings, String key) {
        // Gives the colour drawn in the icon of the settings row for this key.
        return drawnColor(setting(settings, key).findViewById(R.id.imageViewIcon));
    }

    private static int colour(View view) {
        // Only works for views whose background is a ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theFirstVisitShowsTheCharactersWelcomeOnce() throws Exception {
        Activity main = Start.launch(null)[1];
        Activity settings = settings(main);
        // The first visit must show a dialog holding the settings message from CharacterMessages.
        assertTrue(top().isShowing());
        assertEquals(CharacterMessages.getInstance().getSettingsMessage(settings), message());
        settings.finish();
        // The dialog count after the first visit is the baseline; a second visit idled past the
        // delay must not add to it.
        int shown = ShadowDialog.getShownDialogs().size();

        settings(main);
        Start.idle(2500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Opens Settings from the main screen's menu, to be left again with the controller. */
    private static ActivityController<SettingsActivity> openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Builds Settings from the intent the menu click started, so the test owns the controller
        // and can end its lifecycle.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void leaveSettings(ActivityController<SettingsActivity> settings) {
        settings.get().finish();
        // finish comes first, then pause, stop and destroy, so the activity goes through a normal
        // exit.
        settings.pause().stop().destroy();
    }

    @Test
    public void leavingAtOnceOnTheFirstVisitShowsNoWelcome() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(Start.launch(null)[1]);
        // The count is taken right after opening, so a welcome posted with a delay would raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        Start.idle(500);
        leaveSettings(settings);
        // Idling 2500 ms after leaving covers the welcome's delay, and no new dialog may appear.
        Start.idle(2500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leavingWhileACityIsLookedUpShowsNothingMore() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(Start.launch(null)[1]);
        // Idling this long lets the welcome appear first, so it is not counted as the city result.
        Start.idle(2500); // the welcome
        tapRow(settings.get(), "changecity");
        type("London");
        press(AlertDialog.BUTTON_POSITIVE);
        // The count is taken after confirming the city, while its look-up may still be running.
        int shown = ShadowDialog.getShownDialogs().size();
        leaveSettings(settings);
        // Two settle calls let the look-up's result and any work it posts run after the screen is
        // destroyed.
        settle();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backgroundPictureOffHidesTheBackdropAndStripesTheLists() throws Exception {
        Activity main = Start.launch(null)[1];
        // The main screen is left first, so coming back with returnTo resumes it and applies the
        // change.
        leave(main);
        tapRow(settings(main), "back_image");
        // Tapping the row turns back_image off; it defaults to true.
        assertFalse(prefs.getBoolean("back_image", true));

        returnTo(main);
        assertEquals(View.GONE, main.findViewById(R.id.imageViewMain).getVisibility());
        RecyclerView songs = main.findViewById(R.id.recyclerview_songslist);
        // Without the picture, the song rows alternate between the two no-image colours, starting
        // with the first.
        assertEquals(main.getColor(R.color.color_list_noimage_one), colour(songs.getChildAt(0)));
        assertEquals(main.getColor(R.color.color_list_noimage_two), colour(songs.getChildAt(1)));
    }

    @Test
    public void defaultBackgroundPutsTheThemeBackToTheDefaultOne() throws Exception {
        Activity main = Start.launch(null)[1];
        // Theme 3 is stored first, so the reset to 0 can be seen.
        prefs.edit().putInt("theme_position", 3).commit();
        tapRow(settings(main), "default_theme");
        assertEquals(0, prefs.getInt("theme_position", -1));
        ArtworkUtils.prepareArtworkDirectory(main); // what the splash reads on the next start
        // After the reset, the default artwork is the theme0 drawable.
        assertEquals(R.drawable.theme0, ArtworkUtils.getDefaultArtwork(main));
    }

    @Test
    public void aColourChoiceRecoloursTheMainScreenAtOnceAndIsKept() throws Exception {
        Activity main = Start.launch(null)[1];
        ((TabLayout) main.findViewById(R.id.tablayout_main)).getTabAt(2).select(); // Albums
        // Idling lets the album grid load before the main screen is left.
        Start.idle(1000);
        leave(main);
        Activity settings = settings(main);

        tapRow(settings, "primary_color_position");
        pickColour(5);
        // The expected colour is parsed from entry 5 of the same table the picker offers.
        int primary = Color.parseColor(ThemeColors.primaryColors[5]);
        // The main screen is in the background yet its toolbar and sliding panel take the colour
        // right away.
        assertEquals(primary, colour(main.findViewById(R.id.toolbar_main)));
        assertEquals(primary, colour(main.findViewById(R.id.linear_layout_sliding)));
        assertEquals(primary, swatch(settings, "primary_color_position"));
        assertEquals(5, prefs.getInt("primary_color_position", 0));

        tapRow(settings, "secondary_color_position");
        pickColour(7);
        int accent = Color.parseColor(ThemeColors.accentColors[7]);
        // The shuffle button's tint follows the accent as soon as it is picked.
        assertEquals(accent, main.findViewById(R.id.fab_shuffle).getBackgroundTintList().getDefaultColor());
        assertEquals(7, prefs.getInt("secondary_color_position", 0));
        // Settings opens again in the new accent
        assertTrue(settings.isFinishing());
        // Settings finishes and starts itself again; the new activity is built from that intent so
        // its swatch shows the saved accent.
        Activity again = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(accent, swatch(again, "secondary_color_position"));

        // back on the main screen the album grid is in the new colour too
        again.finish();
        // Closing the new Settings and resuming the main screen starts the grid's reload.
        returnTo(main);
        // the grid is loaded again in the background
        waitFor(() -> {
            View first = ((RecyclerView) main.findViewById(R.id.albumlistfrag_recyclerview)).getChildAt(0);
            // The wait ends only when the grid's first row exists and its footer has the chosen
            // primary colour, since the rows come back asynchronously.
            return first != null && primary == colour(first.findViewById(R.id.footer));
        });
    }

    @Test
    public void theNameIsKeptAndGreetsTheUser() throws Exception {
        Activity settings = settings(Start.launch(null)[1]);
        tapRow(settings, "changename");
        AlertDialog ask = top();
        // The name field is the first child of the first child of the dialog's custom view.
        EditText name = (EditText) ((ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        name.setText("Ann Lee");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing()); // one word only
        name.setText("Ann");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(ask.isShowing());
        // The accepted one-word name is saved under user_name and appears in the next message.
        assertEquals("Ann", prefs.getString("user_name", ""));
        assertTrue(message().contains("Ann"));
        tapRow(settings, "changename");
        // Reopening the name dialog greets with the saved name first.
        assertTrue(message().startsWith("Hi Ann,"));
    }

    @Test
    public void theOtherRowsOpenTheEqualizerAndTheCityAndMessageDialogs() throws Exception { // morethemes: ThemesActivityTest
        Activity settings = settings(Start.launch(null)[1]);
        tapRow(settings, "equilizer");
        // The equaliser is started for a result, and its intent carries the player's audio session
        // id.
        Intent equalizer = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        assertEquals(MusicPlayer.getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        // The app's own EquilizerActivity answers that intent.
        assertEquals(EquilizerActivity.class.getName(),
                settings.getPackageManager().resolveActivity(equalizer, 0).activityInfo.name);

        tapRow(settings, "changecity");
        assertEquals(CharacterMessages.getInstance().getLocationMessage(settings), message());
        tapRow(settings, "senddevmsg");
        // The developer message row shows this fixed prompt.
        assertEquals("Please write down your msg below", message());
    }
}
