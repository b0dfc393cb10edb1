/*
 * Static view and window helpers that read display metrics, theme attributes and system dimensions
 * fresh on every call, with no cached state. Several share one convention: 0 stands for a missing
 * attribute or system resource, and getThemeColorFromAttrOrRes, getActionBarHeight and
 * getStatusBarHeight swap in a fallback when they see it. The selectable-background helpers build
 * state-list drawables around the theme's selectableItemBackground, and the window-flag helpers
 * all funnel through setFlag.
 */
package com.mikepenz.materialize.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.mikepenz.materialize.R;

/**
 * SuppressLint on the class silences lint's InlinedApi warnings for constants newer than the
 * minimum SDK, such as the translucent flags, which are used only behind version checks.
 */
@SuppressLint("InlinedApi")
public class UIUtils {

    /**
     * converts a dp value to px
     */
    public static float convertDpToPixel(float dp, Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Not rounded. For example, densityDpi 480 gives a factor of 3, so 16dp becomes 48.0px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int orientation = context.getResources().getConfiguration().orientation;
        // The system dimension is looked up by name and depends on the current orientation.
        int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");

        // getIdentifier returns 0 when the name is absent, so the height is then 0.
        if (resourceId > 0) {
            // The value is already in pixels for the current density.
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getThemeColor(Context ctx, int attr) {
        TypedValue tv = new TypedValue();
        // Returns the raw data of the resolved value, or 0 when the attribute is not in the theme.
        if (ctx.getTheme().resolveAttribute(attr, tv, true)) {
            // A colour attribute whose value is 0, fully transparent black, cannot be told apart
            // from a missing one.
            return tv.data;
        }
        return 0;
    }

    public static int getThemeColorFromAttrOrRes(Context ctx, int attr, int fallback) {
        int color = getThemeColor(ctx, attr);
        // An attribute that resolves to 0 counts as missing. fallback is a color resource id
        // resolved against the theme.
        return color == 0 ? ResourcesCompat.getColor(ctx.getResources(), fallback, ctx.getTheme()) : color;
    }

    /**
     * Returns 0 when tool_bar_top_padding is 0 and includeActionBar is false. Otherwise it returns
     * the system status bar height, or that dimension when the system value is missing.
     */
    public static int getStatusBarHeight(Context ctx, boolean includeActionBar) {
        int heightKitKat = 0;
        // Looked up by name in the platform's own resources, so it reflects the device's own
        // status bar height.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            heightKitKat = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        //if this option is not set we just return 0 as the statusbar height
        if (ctx.getResources().getDimensionPixelSize(R.dimen.tool_bar_top_padding) == 0 && !includeActionBar) {
            return 0;
        }

        //no we can be sure we will use at least one value as the statusBar height
        if (heightKitKat != 0) {
            return heightKitKat;
        } else {
            // For example, with status_bar_height missing and includeActionBar true, the result is
            // tool_bar_top_padding, which may itself be 0.
            return ctx.getResources().getDimensionPixelSize(R.dimen.tool_bar_top_padding);
        }
    }

    public static int getStatusBarHeight(Context ctx) {
        // Passes false, so this overload follows tool_bar_top_padding: 0 there gives a height of
        // 0.
        return getStatusBarHeight(ctx, false);
    }

    public static int getSelectableBackgroundRes(Context ctx) {
        TypedValue outValue = new TypedValue();
        // The resolve result is ignored, so resourceId stays 0 if the attribute is absent.
        ctx.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        // A resource id, not a drawable; getSelectableBackground passes it to a drawable lookup.
        return outValue.resourceId;
    }

    public static Drawable getSelectableBackground(Context ctx) {
        return androidx.core.content.ContextCompat.getDrawable(ctx, getSelectableBackgroundRes(ctx));
    }

    public static StateListDrawable getSelectableBackground(Context ctx, int color, boolean animated) {
        StateListDrawable statesDrawable = new StateListDrawable();

        // The given colour shows only in the selected state; all other states get the theme's
        // selectable background.
        ColorDrawable defaultColor = new ColorDrawable(color);
        // The selected state must be added before WILD_CARD, because StateListDrawable uses the
        // first match and WILD_CARD matches every state.
        statesDrawable.addState(new int[]{android.R.attr.state_selected}, defaultColor);
        statesDrawable.addState(StateSet.WILD_CARD, getSelectableBackground(ctx));

        if (animated) {
            // The same platform short animation duration is used for both fade in and fade out.
            int animationTime = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The fades apply when the drawable switches between the selected and default entries.
            statesDrawable.setEnterFadeDuration(animationTime);
            statesDrawable.setExitFadeDuration(animationTime);
        }

        return statesDrawable;
    }

    public static StateListDrawable getIconStateList(Drawable defaultDrawable, Drawable selectedDrawable) {
        StateListDrawable statesDrawable = new StateListDrawable();

        // Same ordering rule: a wildcard added first would hide the selected drawable.
        statesDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        statesDrawable.addState(StateSet.WILD_CARD, defaultDrawable);

        return statesDrawable;
    }


    public static void setFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Only the given bits change; all other window flags are kept.
            winParams.flags |= bits;
        } else {
            // ANDing with the complement clears only the given bits: clearing 0b0100 from 0b0110
            // leaves 0b0010.
            winParams.flags &= ~bits;
        }
        // The modified params take effect only once passed back to the window.
        win.setAttributes(winParams);
    }

    public static void setTranslucentStatusFlag(Activity activity, boolean on) {
        // Does nothing below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
        }
    }

    public static void setBackground(View v, int resid) {
        // Loads the drawable through the view's own context, and ViewCompat picks the background
        // setter for the running platform level.
        ViewCompat.setBackground(v, androidx.core.content.ContextCompat.getDrawable(v.getContext(), resid));
    }

    @Deprecated
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        // Same as the resource overload but takes a ready drawable, which may be null to clear the
        // background.
        ViewCompat.setBackground(view, drawable);
    }

    public static int getActionBarHeight(Context ctx) {
        // 0 means the theme lacks the attribute, so the default dimension is used.
        int height = getThemeAttributeDimensionSize(ctx, R.attr.actionBarSize);
        if (height == 0) {
            // The result is in pixels either way.
            height = ctx.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        }
        return height;
    }

    public static int getThemeAttributeDimensionSize(Context ctx, int resId) {
        TypedArray typedArray = null;
        try {
            // finally recycles the TypedArray even if reading the dimension throws.
            typedArray = ctx.getTheme().obtainStyledAttributes(new int[]{resId});
            // Index 0 is the single requested attribute; a missing attribute gives the default 0,
            // which callers read as absent.
            return typedArray.getDimensionPixelSize(0, 0);
        } finally {
            if (typedArray != null) {
                // recycle hands the array back for reuse, and it must not be read afterwards; the
                // value was already taken above.
                typedArray.recycle();
            }
        }
    }

    public static int getScreenWidth(Context ctx) {
        // Width in pixels for the current orientation.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * this only has an impact on android 4.4 devices and above
     */
    public static void setTranslucentNavigationFlag(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Mirrors setTranslucentStatusFlag for the navigation bar, with the same version
            // check.
            setFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
        }
    }
}
