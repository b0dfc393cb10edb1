/*
 * Tests the theme picker reached from settings against a local HTTP theme server on port 8086,
 * started before every test and stopped after it. The picker is a RecyclerView of eleven tiles,
 * and mark reads which drawable a tile's selection icon was made from: a check for the chosen
 * theme, a cloud for one still to download. A bundled theme is picked at once. A downloadable one
 * first asks the user to share the program unless the "app_shared" preference is set, then stores
 * the picture as theme<N>.png in the files dir and its position under "theme_position".
 * backdropAfterARestart launches again with ArtworkUtils.position reset, so the chosen theme is
 * read back as the main screen's default artwork.
 */
package com.solvedex.musicplayer.activity;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.*;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesActivityTest {

    /**
     * Boxed so mark can return null for a tile with no icon, and assertEquals compares the ids as
     * objects.
     */
    private static final Integer CHECK = R.drawable.ic_check_circle_white_24dp, CLOUD = R.drawable.ic_cloud_download_white_24dp;
    /**
     * The store these tests read "theme_position" from and write "app_shared" into.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private HttpServer themeServer;
    private Activity themes;

    @Before
    public void startTheThemeServer() throws Exception {
        ArtworkUtils.position = 0; // a fresh process
        themeServer = ThemeServer.start(8086);
    }

    @After
    public void stopTheThemeServer() {
        // A delay of 0 stops the server at once, freeing the fixed port for the next test's
        // server.
        themeServer.stop(0);
        // ArtworkUtils.position is static, so it is reset here too, or its value would carry into
        // whatever test runs next in the same JVM.
        ArtworkUtils.position = 0;
    }

    /** Settings' "More themes" row opens the grid of themes. */
    private void openThemes() throws Exception {
        Activity settings = settings(Start.launch(null)[1]);
        tapRow(settings, "morethemes");
        themes = Robolectric.buildActivity(ThemesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private View tile(int position) {
        return item(themes.findViewById(R.id.recyclerview_themes), position);
    }

    private void tap(int position) {
        tile(position).findViewById(R.id.rl_rel_layout).performClick();
        Start.idle(100);
    }

    private Integer mark(int position) {
        ImageView icon = tile(position).findViewById(R.id.img_icon_selected);
        // null when the icon has no drawable; otherwise the resource id the drawable was created
        // from.
        return icon.getDrawable() == null ? null : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The download runs on a background thread; its result comes back to the main thread. */
    private File download(int theme) throws InterruptedException {
        File picture = new File(themes.getFilesDir(), "theme" + theme + ".png");
        // Polls at most 30 times, each a 100 ms sleep plus 100 ms of idling; it returns the file
        // either way, so a failed download shows as exists() being false.
        for (int i = 0; i < 30 && !picture.exists(); i++) {
            Thread.sleep(100);
            Start.idle(100);
        }
        return picture;
    }

    /** The program started again: the splash reads the kept theme for the main screen's backdrop. */
    private Object backdropAfterARestart() throws Exception {
        // Cleared so the artwork comes from what was stored, not from the value this run left in
        // memory.
        ArtworkUtils.position = 0;
        // Returns a drawable resource id for a bundled theme or the downloaded File, which is why
        // the tests compare it with R.drawable.theme2 in one case and with the picture in the
        // other.
        return ArtworkUtils.getDefaultArtwork(Start.launch(new File(themes.getCacheDir(), "music"))[1]);
    }

    @Test
    public void aBundledThemeIsSelectedAndIsTheBackdropAfterARestart() throws Exception {
        openThemes();
        // Tile 0 is checked by default and tile 5 still needs a download.
        assertEquals(11, ((RecyclerView) themes.findViewById(R.id.recyclerview_themes)).getAdapter().getItemCount());
        assertEquals(CHECK, mark(0));
        assertEquals(CLOUD, mark(5));

        tap(2);
        assertEquals(CHECK, mark(2));
        assertNull(mark(0));
        assertEquals(themes.getString(R.string.str_msg_restart), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.theme2, backdropAfterARestart());
    }

    @Test
    public void aDownloadableThemeAsksToShareTheProgramThenDownloadsAndIsSelected() throws Exception {
        openThemes();
        tap(5);
        assertEquals(CharacterMessages.getInstance().getShareRequestMessage(themes), shadowOf(top()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        Intent sent = shadowOf(themes).getNextStartedActivity();
        // A share may arrive wrapped in a chooser, so the inner intent is unwrapped before its
        // action and type are checked.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", sent.getAction() + " " + sent.getType());
        // The shared text is the share message followed by a store link built from this package's
        // name.
        assertEquals(themes.getString(R.string.str_share_msg) + " https://play.google.com/store/apps/details?id="
                + themes.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));

        File picture = download(5);
        assertEquals(CHECK, mark(5));
        assertEquals(5, prefs.getInt("theme_position", 0));
        // The picture served by the theme server decodes to 360 pixels wide.
        assertEquals(360, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        assertEquals(picture, backdropAfterARestart());
    }

    @Test
    public void onceSharedADownloadStartsAtOnceAndAFailedOneSelectsNothing() throws Exception {
        // Marks the program as already shared, so no share dialog is expected; the unchanged
        // dialog count below proves it.
        prefs.edit().putBoolean("app_shared", true).commit();
        openThemes();
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(6);
        download(6);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(6, prefs.getInt("theme_position", 0));
        assertEquals(CHECK, mark(6));

        // With the server down, the download for tile 7 fails: the stored position stays 6 and
        // tile 7 keeps its cloud.
        themeServer.stop(0);
        tap(7);
        assertFalse(download(7).exists());
        assertEquals(6, prefs.getInt("theme_position", 0));
        assertEquals(CLOUD, mark(7));
    }
}
