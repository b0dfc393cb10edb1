/*
 * Static helpers for laying out drawer rows and headers: a capped drawer width, a text colour list
 * keyed on the selected state, level-based row padding, a placeholder profile image and a test of
 * where the system bar sits. Each reads resources or display metrics on every call and keeps no
 * state.
 */
package com.mikepenz.materialdrawer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mikepenz.materialize.util.UIUtils;
import com.mikepenz.materialdrawer.R;

/**
 * Some basic utils
 */
@SuppressLint("InlinedApi")
public class DrawerUIUtils {
    /**
     * Returns the drawer width, limited to the screen width minus the action bar height
     */
    public static int getOptimalDrawerWidth(Context ctx) {
        // Caps the width at screen width minus action bar height. For example, a 1080px screen
        // with a 168px bar gives 912px, and the dimension resource is used only if it is smaller.
        return Math.min(UIUtils.getScreenWidth(ctx) - UIUtils.getActionBarHeight(ctx), ctx.getResources().getDimensionPixelSize(R.dimen.material_drawer_width));
    }

    /**
     * Builds a color state list for drawer text
     */
    public static ColorStateList getTextColorStateList(int normalColor, int selectedColor) {
        // The empty state set must come last, because ColorStateList takes the first matching
        // entry and an empty set matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        // Colours pair with the states by index: selectedColor with state_selected, normalColor
        // with every other state.
        int[] colors = new int[]{
                selectedColor,
                normalColor
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Gives the same padding as the level-1 overload below, since start and end are equal there.
     */
    public static void setDrawerVerticalPadding(View view) {
        // The vertical padding dimension is reused as start and end padding, and top and bottom
        // are forced to 0.
        int padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
        view.setPadding(padding, 0, padding, 0);
    }

    /**
     * Start padding grows with level: level 2 gets twice the padding, and level 0 gets none.
     */
    public static void setDrawerVerticalPadding(View view, int level) {
        // The end side stays one unit at every level; only the start side scales.
        int padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
        // Relative padding mirrors in right-to-left layouts on API 17 and above; older versions
        // always pad the left side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(level * padding, 0, padding, 0);
        } else {
            view.setPadding(level * padding, 0, padding, 0);
        }
    }

    /**
     * Builds a new drawable on every call.
     */
    public static Drawable getPlaceHolder(Context ctx) {
        // A new person icon on each call, 56dp square with 16dp padding, in the accent colour on a
        // primary-coloured background.
        return new com.mikepenz.iconics.IconicsDrawable(ctx, com.mikepenz.materialdrawer.icons.MaterialDrawerFont.Icon.mdf_person)
                .colorRes(R.color.accent)
                .backgroundColorRes(R.color.primary)
                .sizeDp(56)
                .paddingDp(16);
    }

    /**
     * Returns true if the device is positioned in portrait, or if its screen is square or its smallest width is at least 600dp
     */
    public static boolean isSystemBarOnBottom(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics from the default display in pixels; the width and height comparisons
        // below use them.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        Configuration config = ctx.getResources().getConfiguration();
        // sw600 is true only for a non-square screen under 600dp smallest width, so the result is
        // false only when such a screen is in landscape.
        boolean sw600 = displayMetrics.widthPixels != displayMetrics.heightPixels && config.smallestScreenWidthDp < 600;
        // A 1920x1080 phone in landscape with smallest width 360dp gives false; the same phone in
        // portrait gives true, as does any screen of 600dp or more.
        return !sw600 || displayMetrics.widthPixels < displayMetrics.heightPixels;
    }
}
