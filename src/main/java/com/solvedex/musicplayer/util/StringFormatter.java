/*
 * Joins two strings through the concate_strings format resource, passing them as its two
 * arguments.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;

import com.mp3music.music.player.R;

public class StringFormatter {
    public static final String concatStrings(Context context, String str1, String str2) {
        return String.format(context.getResources().getString(R.string.concate_strings), str1, str2);
    }
}
