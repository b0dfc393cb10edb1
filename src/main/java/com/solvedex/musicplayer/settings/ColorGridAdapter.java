/*
 * Shows hex color strings as tinted swatches in a grid and, when one is tapped, stores its index
 * as the primary or secondary theme color. Each getView inflates a new item, tints the icon's
 * GradientDrawable background with the parsed string, and attaches a click handler. A click writes
 * the position to ThemeColors and to a saved int preference, redraws the grid, then passes the
 * position to the listener from the constructor. setPicksPrimary chooses which color a click sets;
 * until it is called, clicks set the secondary one.
 */
package com.solvedex.musicplayer.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.List;

public class ColorGridAdapter extends ArrayAdapter<String> {

    private Context context;
    private MaterialDialog dialog;
    private Boolean picksPrimary = false;
    private String primaryPrefKey;
    private String updatedMessage;
    private int colorMode;
    private OnColorSelectedListener colorSelectedListener;

    public ColorGridAdapter(Context context, List<String> items, int colorMode, OnColorSelectedListener colorSelectedListener, String primaryPrefKey, String updatedMessage) {
        super(context, R.layout.dialog_grid_item, items);
        this.colorMode = colorMode;
        this.colorSelectedListener = colorSelectedListener;
        this.primaryPrefKey = primaryPrefKey;
        this.updatedMessage = updatedMessage;
        this.context = context;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void setPicksPrimary(boolean value) {
        this.picksPrimary = value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is inflated on every call and convertView is never reused, so each returned
        // item carries its own click handler bound to its position.
        View viewItem = inflater.inflate(R.layout.dialog_grid_item, parent, false);
        ImageView iv = viewItem.findViewById(R.id.icon);
        GradientDrawable drawable = (GradientDrawable) iv.getBackground();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // item must be in a form it accepts, such as #RRGGBB.
        drawable.setColor(Color.parseColor(getItem(position)));

        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False sets the secondary color, true sets the primary. The index is applied to
                // ThemeColors and also stored under the matching preference key.
                if (picksPrimary == false) {
                    ThemeColors.setSecondaryColor(position);
                    AppSettings.setIntPreference(context, "secondary_color_position", position);
                } else {
                    ThemeColors.setPrimaryColor(position);
                    AppSettings.setIntPreference(context, "primary_color_position", position);
                }

                notifyDataSetChanged();
                // The listener runs after the preference is saved and the grid is refreshed; a
                // null listener makes this line throw NullPointerException.
                colorSelectedListener.onColorSelected(position);
            }
        });

        return viewItem;
    }
}
