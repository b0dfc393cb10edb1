/*
 * Checks that AppSettings and ArtworkUtils rebuild their state from what is stored in the app's
 * default SharedPreferences and files directory. Each test writes preferences with commit, then
 * calls a load or prepare method and asserts on the static fields and getters it fills. The
 * artwork test runs in a set order, preparing the directory, selecting a theme, clearing position
 * and preparing again, so the selection has to come back from storage rather than stay in memory.
 */
package com.solvedex.musicplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;


import com.mp3music.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void settingsAndTabListsAreSavedAndLoaded() {
        // commit writes synchronously, so the values are stored before loadSettings reads them;
        // apply would not guarantee that.
        prefs.edit().putBoolean("back_image", false).putString("user_name", "Ann")
                .putBoolean("weather_info", true).putString("weather_location", "Oslo").commit();
        // The tab lists are written through setStringListPreference rather than as raw strings, so
        // its format and the reader in loadSettings are checked together.
        AppSettings.setStringListPreference(context, "tablist", new ArrayList<>(Arrays.asList("Album", "Songs")));
        AppSettings.setStringListPreference(context, "tabselectionlist", new ArrayList<>(Arrays.asList("e", "d")));

        AppSettings.loadSettings(context);

        assertFalse(AppSettings.backImage);
        assertEquals("Ann", AppSettings.userName);
        assertEquals("Oslo", AppSettings.weatherLocation);
        assertEquals(Arrays.asList("Album", "Songs"), AppSettings.getTabList(context));
        assertEquals(Arrays.asList("e", "d"), AppSettings.getTabSelectionList(context));
        // a first run gets an id that later runs read back
        String id = AppSettings.uniqueId;
        AppSettings.loadSettings(context);
        assertEquals(id, AppSettings.uniqueId);
    }

    @Test
    public void missingOrUnreadableTabListsFallBackToAllSixPages() {
        // A stored value that does not parse as JSON is handled like a missing one, and both tab
        // lists get the full six-page default.
        prefs.edit().putString("tablist", "not json").commit();
        AppSettings.loadTabLists(context);
        assertEquals(Arrays.asList("Songs", "Artist", "Album", "Genre", "Folder", "Playlist"), AppSettings.tabList);
        assertEquals(6, AppSettings.tabSelectionList.size());
    }

    @Test
    public void themePositionsAreApplied() {
        prefs.edit().putInt("primary_color_position", 4).putInt("secondary_color_position", 7)
                .putBoolean("default_theme", true).putInt("theme_position", 3).commit();

        AppSettings.loadSettings(context);

        // Both sides are colors, so the test passes when the index loadSettings picks selects the
        // same color as stored position 4.
        assertEquals(ThemeColors.primaryColors[4], ThemeColors.primaryColors[ThemeColors.primaryIndex]);
        assertEquals(7, ThemeColors.accentIndex);
        // With default_theme true, theme_position 3 selects the theme3 drawable as the default
        // artwork.
        assertEquals(R.drawable.theme3, ArtworkUtils.getDefaultArtwork(context));
    }

    @Test
    public void aSelectedThemeIsKeptAndADownloadedOneIsAFile() {
        ArtworkUtils.prepareArtworkDirectory(context);
        ArtworkUtils.selectTheme(2, context);
        // position is cleared before the second prepare, so the next assertion holds only if
        // prepareArtworkDirectory restores theme 2 itself.
        ArtworkUtils.position = 0;
        ArtworkUtils.prepareArtworkDirectory(context);
        assertTrue(ArtworkUtils.isThemeSelected(2));

        String url = ArtworkUtils.getThemeImageUrl(7);
        // The file name is the URL's last path segment, so a URL ending in "/a/b.jpg" gives
        // "b.jpg".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // Theme 7 must not count as downloaded until its file name has been registered.
        assertFalse(ArtworkUtils.isThemeDownloaded(context, 7));
        ArtworkUtils.registerDownloadedTheme(context, fileName);
        ArtworkUtils.selectDownloadedTheme(fileName, context);
        assertTrue(ArtworkUtils.isThemeDownloaded(context, 7));
        // A selected downloaded theme makes the default artwork a File in getFilesDir() instead of
        // a drawable id.
        assertEquals(new File(context.getFilesDir(), fileName), ArtworkUtils.getDefaultArtwork(context));

        ArtworkUtils.deselectTheme(7, context);
        // Deselecting the current downloaded theme leaves theme 0 selected.
        assertTrue(ArtworkUtils.isThemeSelected(0));
    }
}
