package com.solvedex.musicplayer.settings;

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
import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens Settings from the main screen's menu and waits out the welcome dialog's delay. */
    public static Activity openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(2500);
        return settings;
    }

    private static RecyclerView.ViewHolder row(Activity settings, String key) {
        RecyclerView list = settings.findViewById(androidx.preference.R.id.recycler_view);
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        Start.idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the settings row of this preference key. */
    public static void tapRow(Activity settings, String key) {
        row(settings, key).itemView.performClick();
        Start.idle(100);
    }

    /** The main screen goes under another screen ... */
    public static void leave(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    /** ... and comes back on top. */
    public static void returnTo(Activity main) {
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        Start.idle(1000);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void pickColour(int position) {
        ((GridView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).getChildAt(position).performClick();
        Start.idle(500);
    }

    private static int swatch(Activity settings, String key) {
        View view = row(settings, key).itemView.findViewById(R.id.imageViewIcon);
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theFirstVisitShowsTheCharactersWelcomeOnce() throws Exception {
        Activity main = Start.launch(null)[1];
        Activity settings = openSettings(main);
        assertTrue(dialog().isShowing());
        assertEquals(CharacterMessages.getInstance().getSettingsMessage(settings), message());
        settings.finish();
        int shown = ShadowDialog.getShownDialogs().size();

        openSettings(main);
        Start.idle(2500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backgroundPictureOffHidesTheBackdropAndStripesTheLists() throws Exception {
        Activity main = Start.launch(null)[1];
        leave(main);
        tapRow(openSettings(main), "back_image");
        assertFalse(prefs.getBoolean("back_image", true));

        returnTo(main);
        assertEquals(View.GONE, main.findViewById(R.id.imageViewMain).getVisibility());
        RecyclerView songs = main.findViewById(R.id.recyclerview_songslist);
        assertEquals(main.getColor(R.color.color_list_noimage_one), colour(songs.getChildAt(0)));
        assertEquals(main.getColor(R.color.color_list_noimage_two), colour(songs.getChildAt(1)));
    }

    @Test
    public void defaultBackgroundPutsTheThemeBackToTheDefaultOne() throws Exception {
        Activity main = Start.launch(null)[1];
        prefs.edit().putInt("theme_position", 3).commit();
        tapRow(openSettings(main), "default_theme");
        assertEquals(0, prefs.getInt("theme_position", -1));
        ArtworkUtils.prepareArtworkDirectory(main); // what the splash reads on the next start
        assertEquals(R.drawable.theme0, ArtworkUtils.getDefaultArtwork(main));
    }

    @Test
    public void aColourChoiceRecoloursTheMainScreenAtOnceAndIsKept() throws Exception {
        Activity main = Start.launch(null)[1];
        ((TabLayout) main.findViewById(R.id.tablayout_main)).getTabAt(2).select(); // Albums
        Start.idle(1000);
        leave(main);
        Activity settings = openSettings(main);

        tapRow(settings, "primary_color_position");
        pickColour(5);
        int primary = Color.parseColor(ThemeColors.primaryColors[5]);
        assertEquals(primary, colour(main.findViewById(R.id.toolbar_main)));
        assertEquals(primary, colour(main.findViewById(R.id.linear_layout_sliding)));
        assertEquals(primary, swatch(settings, "primary_color_position"));
        assertEquals(5, prefs.getInt("primary_color_position", 0));

        tapRow(settings, "secondary_color_position");
        pickColour(7);
        int accent = Color.parseColor(ThemeColors.accentColors[7]);
        assertEquals(accent, main.findViewById(R.id.fab_shuffle).getBackgroundTintList().getDefaultColor());
        assertEquals(7, prefs.getInt("secondary_color_position", 0));
        // Settings opens again in the new accent
        assertTrue(settings.isFinishing());
        Activity again = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(accent, swatch(again, "secondary_color_position"));

        // back on the main screen the album grid is in the new colour too
        again.finish();
        returnTo(main);
        RecyclerView albums = main.findViewById(R.id.albumlistfrag_recyclerview);
        assertEquals(primary, colour(albums.getChildAt(0).findViewById(R.id.footer)));
    }

    @Test
    public void theNameIsKeptAndGreetsTheUser() throws Exception {
        Activity settings = openSettings(Start.launch(null)[1]);
        tapRow(settings, "changename");
        AlertDialog ask = dialog();
        EditText name = (EditText) ((ViewGroup) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        name.setText("Ann Lee");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing()); // one word only
        name.setText("Ann");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(ask.isShowing());
        assertEquals("Ann", prefs.getString("user_name", ""));
        assertTrue(message().contains("Ann"));
        tapRow(settings, "changename");
        assertTrue(message().startsWith("Hi Ann,"));
    }

    @Test
    public void theOtherRowsOpenTheEqualizerAndTheCityAndMessageDialogs() throws Exception { // morethemes: ThemesActivityTest
        Activity settings = openSettings(Start.launch(null)[1]);
        tapRow(settings, "equilizer");
        Intent equalizer = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        assertEquals(MusicPlayer.getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertEquals(EquilizerActivity.class.getName(),
                settings.getPackageManager().resolveActivity(equalizer, 0).activityInfo.name);

        tapRow(settings, "changecity");
        assertEquals(CharacterMessages.getInstance().getLocationMessage(settings), message());
        tapRow(settings, "senddevmsg");
        assertEquals("Please write down your msg below", message());
    }
}
