/*
 * Keeps one colour as either a literal int or a resource id and applies it to gradient drawables
 * and text views, or resolves it against a context. The static helpers accept a null holder and
 * then fall back to a theme attribute, transparency or a given state list, so callers can pass an
 * optional holder straight through. Everywhere the literal value takes precedence over the
 * resource.
 */
package com.mikepenz.materialize.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.mikepenz.materialize.util.UIUtils;

/**
 * a simple color holder to persist the actual colors for our items
 */
public class ColorHolder {
    /**
     * 0 means no color value and -1 means no color resource, so a transparent value of 0 cannot be
     * held and counts as unset.
     */
    private int mColorInt = 0;
    private int mColorRes = -1;

    /**
     * With a null holder, the theme attribute is used, then the fallback resource.
     */
    public static int color(ColorHolder colorHolder, Context ctx, int attr, int fallback) {
        if (colorHolder == null) {
            return UIUtils.getThemeColorFromAttrOrRes(ctx, attr, fallback);
        } else {
            // The instance method also falls back to the theme when the held colour resolves to 0.
            return colorHolder.color(ctx, attr, fallback);
        }
    }

    public static void applyToOrTransparent(ColorHolder colorHolder, Context ctx, GradientDrawable drawable) {
        // apply the held color to the background, or clear it if there is no holder
        if (colorHolder != null && drawable != null) {
            // A null drawable makes the call do nothing, with or without a holder.
            colorHolder.applyTo(ctx, drawable);
        } else if (drawable != null) {
            // Resets to transparent, so a reused drawable does not keep a color set earlier.
            drawable.setColor(0);
        }
    }

    public static void applyToOr(ColorHolder colorHolder, TextView tv, ColorStateList textColor) {
        // apply the held text color, or the given state list if there is no holder
        if (colorHolder != null && tv != null) {
            // With a holder, textColor applies only when the holder has neither a value nor a
            // resource.
            colorHolder.applyToOr(tv, textColor);
        } else if (tv != null) {
            tv.setTextColor(textColor);
        }
    }

    /**
     * get the color, resolving and keeping the color resource if needed
     *
     * @return the color
     */
    public int color(Context ctx) {
        // Resolves the resource once and keeps it in mColorInt. If the resource itself is 0, the lookup
        // repeats on each call.
        if (mColorInt == 0 && mColorRes != -1) {
            // Once stored, the resolved colour also takes the value's priority in applyTo and
            // applyToOr.
            mColorInt = androidx.core.content.ContextCompat.getColor(ctx, mColorRes);
        }
        return mColorInt;
    }

    /**
     * get the color or the fallback defined by color res and type
     *
     * @param attr     the theme attr to use as a fallback
     * @param fallback the default color to use
     * @return the color
     */
    public int color(Context ctx, int attr, int fallback) {
        // A holder with neither value nor resource returns 0 here, so the theme attribute is tried
        // and then the fallback resource.
        int color = color(ctx);
        // A held color of 0 is treated as missing and falls through to the theme.
        if (color == 0) {
            return UIUtils.getThemeColorFromAttrOrRes(ctx, attr, fallback);
        } else {

            return color;
        }
    }

    /**
     * set the color which should be applied
     *
     * @param background the Drawable on which the color should be applied
     */
    public void applyTo(Context ctx, GradientDrawable background) {
        // The value takes precedence over the resource. With neither, the background keeps
        // whatever color it already had.
        if (mColorInt != 0) {
            background.setColor(mColorInt);
        } else if (mColorRes != -1) {
            // Unlike color(Context), the resource is resolved on each call and not stored.
            background.setColor(androidx.core.content.ContextCompat.getColor(ctx, mColorRes));
        } else {
            //Do nothing
        }
    }

    /**
     * set the text color
     */
    public void applyToOr(TextView textView, ColorStateList textColorStateList) {
        // Priority is value, then resource, then the state list. A fixed color replaces
        // state-dependent text color.
        if (mColorInt != 0) {
            textView.setTextColor(mColorInt);
        } else if (mColorRes != -1) {
            // Resolves the resource through the text view's own context, so no context parameter
            // is needed.
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(textView.getContext(), mColorRes));
        } else if (textColorStateList != null) {
            textView.setTextColor(textColorStateList);
        } else {
            //Do nothing
        }
    }

    /**
     * @param colorValue sets a color
     */
    public void setColorInt(int colorValue) {
        // Passing 0 clears the value, so the resource, if set, applies again.
        this.mColorInt = colorValue;
    }
}
