/*
 * Tracks the selected background theme as a static position shared by the whole app and saved in
 * the default preferences. It maps positions to bundled drawables, downloaded files or server
 * addresses. prepareArtworkDirectory must run first, since it loads the server prefix and the
 * saved position. Downloads are remembered as a set of file names.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.mp3music.music.player.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The background artwork themes. Positions 0 to 4 are bundled drawables; from position 5 on a
 * theme is a picture from the theme server, saved in the app's files under the last segment of
 * its address. The selected position is kept under theme_position.
 */
public class ArtworkUtils {

    /**
     * Read and written by every method without locking; selectTheme also saves it,
     * applyThemePosition does not.
     */
    public static int position = 0;

    private static final int[] BUNDLED_THEMES = {R.drawable.theme0, R.drawable.theme1,
            R.drawable.theme2, R.drawable.theme3, R.drawable.theme4};

    /**
     * Empty until prepareArtworkDirectory runs, so before that the address builders return bare
     * file paths.
     */
    private static String themeServer = "";

    public static void prepareArtworkDirectory(Context context) {
        context.getFilesDir().mkdirs();
        themeServer = context.getString(R.string.theme_server);
        // Falls back to the in-memory value when nothing was saved.
        position = prefs(context).getInt("theme_position", position);
    }

    public static void applyThemePosition(int themePosition) {
        position = themePosition;
    }

    public static int defaultThemePosition() {
        return 0;
    }

    /**
     * The selected backdrop as something Glide loads: a bundled drawable or a downloaded file.
     */
    public static Object getDefaultArtwork(Context context) {
        if (position < BUNDLED_THEMES.length) {
            return BUNDLED_THEMES[position];
        }
        // Position 2 gives R.drawable.theme2; position 7 gives theme7.png in the app's files
        // directory.
        return new File(context.getFilesDir(), themeFileName(position));
    }

    public static int getThemeDrawable(int themePosition) {
        // Only positions 0 to 4 have a drawable; any other index throws
        // ArrayIndexOutOfBoundsException.
        return BUNDLED_THEMES[themePosition];
    }

    public static String getThemeThumbnail(int themePosition) {
        // For position 7 this is the server prefix plus thumbs/theme7.png, next to the full image
        // at the prefix plus theme7.png.
        return themeServer + "thumbs/" + themeFileName(themePosition);
    }

    public static String getThemeImageUrl(int themePosition) {
        return themeServer + themeFileName(themePosition);
    }

    public static boolean isThemeSelected(int themePosition) {
        return position == themePosition;
    }

    public static void selectTheme(int themePosition, Context context) {
        position = themePosition;
        prefs(context).edit().putInt("theme_position", themePosition).apply();
    }

    public static void deselectTheme(int themePosition, Context context) {
        selectTheme(defaultThemePosition(), context);
    }

    public static boolean isThemeDownloaded(Context context, int themePosition) {
        return prefs(context).getStringSet("downloaded_themes", new HashSet<String>())
                .contains(themeFileName(themePosition));
    }

    public static void registerDownloadedTheme(Context context, String fileName) {
        // The stored set is copied before adding, so the set the preferences returned is not
        // changed in place.
        Set<String> downloaded = new HashSet<>(prefs(context).getStringSet("downloaded_themes", new HashSet<String>()));
        downloaded.add(fileName);
        prefs(context).edit().putStringSet("downloaded_themes", downloaded).apply();
    }

    public static void selectDownloadedTheme(String fileName, Context context) {
        // Keeps only the digits of the name: theme7.png gives 7; a name without digits makes
        // parseInt throw NumberFormatException.
        selectTheme(Integer.parseInt(fileName.replaceAll("\\D", "")), context);
    }

    private static String themeFileName(int themePosition) {
        return "theme" + themePosition + ".png";
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
