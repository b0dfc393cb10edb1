/*
 * Holds the current theme as two static positions into parallel colour arrays, so code anywhere
 * can read the theme without a context. The setters only store a position; the getters parse the
 * string at that position on every call.
 */
package com.solvedex.musicplayer.util;

import android.graphics.Color;

/**
 * The colour palettes of the themes, as strings for Color.parseColor, and the two positions the
 * user picks in settings: primaryIndex (primary_color_position) for toolbars, backgrounds and
 * dialogs, accentIndex (secondary_color_position) for buttons, progress and highlights. Every
 * palette has one entry per position of the colour grid.
 */
public class ThemeColors {

    /**
     * Static, so shared by the whole process; both start at the first entry until a setter runs.
     */
    public static int primaryIndex = 0;
    public static int accentIndex = 0;

    public static final String[] primaryColors = {
            "#607D8B", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
            "#03A9F4", "#00ACC1", "#009688", "#4CAF50", "#689F38", "#827717", "#F57F17",
            "#FF8F00", "#EF6C00", "#FF5722", "#795548", "#616161"};

    public static final String[] primaryDarkColors = {
            "#455A64", "#D32F2F", "#C2185B", "#7B1FA2", "#512DA8", "#303F9F", "#1976D2",
            "#0288D1", "#00838F", "#00796B", "#388E3C", "#33691E", "#524C00", "#BC5100",
            "#C56000", "#B53D00", "#E64A19", "#5D4037", "#424242"};

    public static final String[] accentColors = {
            "#90A4AE", "#FF5252", "#FF4081", "#E040FB", "#7C4DFF", "#536DFE", "#448AFF",
            "#40C4FF", "#18FFFF", "#64FFDA", "#69F0AE", "#B2FF59", "#EEFF41", "#FFFF00",
            "#FFD740", "#FFAB40", "#FF6E40", "#BCAAA4", "#E0E0E0"};

    public static final String[] accentRippleColors = {
            "#CFD8DC", "#FF8A80", "#FF80AB", "#EA80FC", "#B388FF", "#8C9EFF", "#82B1FF",
            "#80D8FF", "#84FFFF", "#A7FFEB", "#B9F6CA", "#CCFF90", "#F4FF81", "#FFFF8D",
            "#FFE57F", "#FFD180", "#FF9E80", "#D7CCC8", "#F5F5F5"};

    /** The text colour of a selected drawer item. */
    public static final String[] selectedTextColors = {"#FFFFFF"};

    public static void setPrimaryColor(int position) {
        // position must lie within the palette arrays, 0 to 18, since the getters index them with
        // it directly.
        primaryIndex = position;
    }

    public static void setSecondaryColor(int position) {
        // Stored independently of the primary position; the same range applies.
        accentIndex = position;
    }

    public static int getPrimaryColor() {
        // A six-digit string parses to an opaque colour, with the alpha byte set to 0xFF.
        return Color.parseColor(primaryColors[primaryIndex]);
    }

    public static int getAccentColor() {
        return Color.parseColor(accentColors[accentIndex]);
    }

    /**
     * Called where an album's own colours could not be had: the screens then keep the theme's
     * colours, which live only in the two positions, so there is nothing to undo here.
     */
    public static void reset() {
    }
}
