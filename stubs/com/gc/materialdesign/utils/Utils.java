/*
 * Stand-in for Utils of navasmdc's MaterialDesign library (com.gc.materialdesign, not served by any
 * registry): the one helper the app calls.
 */
package com.gc.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /** dp converted to whole pixels for these resources' screen density. */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
