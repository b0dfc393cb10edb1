/*
 * A PreferenceCategory whose title text takes the current accent color each time its view is
 * bound; the three constructors only pass through.
 */
package com.solvedex.musicplayer.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.solvedex.musicplayer.util.ThemeColors;

public class MyPreferenceCategory extends PreferenceCategory {

    public MyPreferenceCategory(Context context) {
        super(context);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Runs after super binds, so the title view exists; accentIndex must be a valid index into
        // accentColors, and reading it on each bind picks up a changed accent.
        titleView.setTextColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
    }
}
