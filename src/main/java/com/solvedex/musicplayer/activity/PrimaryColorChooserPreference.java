/*
 * A settings entry that draws the current primary colour as a swatch and, when tapped, opens a
 * dialog with a grid of every primary colour. The grid adapter gets this object as its
 * OnColorSelectedListener and also the dialog, so a pick comes back through onColorSelected, which
 * stores the value, rebinds the swatch and closes the dialog. The swatch colour is read from
 * ThemeColors.primaryIndex, not from the stored int.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.settings.ColorGridAdapter;
import com.solvedex.musicplayer.settings.OnColorSelectedListener;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.Arrays;
import java.util.List;

public class PrimaryColorChooserPreference extends Preference implements OnColorSelectedListener {

    private MaterialDialog dialog;

    /**
     * Two-argument form used when the preference is inflated from XML; it delegates with defStyle
     * 0.
     */
    public PrimaryColorChooserPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrimaryColorChooserPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The custom layout must contain the imageViewIcon view that onBindViewHolder colours.
        setLayoutResource(R.layout.pref_color_chooser);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final ImageView colorIndicator = (ImageView) holder.findViewById(R.id.imageViewIcon);
        if (colorIndicator != null) {
            // this is for setting the layout color. i.e the resulting material color
            GradientDrawable shape = (GradientDrawable) colorIndicator.getBackground();
            shape.setColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

            colorIndicator.setClickable(true);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        // The dialog's single button carries the cancel label; choosing a colour goes through
        // onColorSelected instead.
        builder.positiveText(R.string.str_cancel);
        builder.cancelable(true);

        List<String> listColor;
        listColor = Arrays.asList(ThemeColors.primaryColors);

        // The adapter receives this preference as its selection callback plus a confirmation
        // message; setPicksPrimary and setDialog below finish its setup before the dialog is
        // shown.
        ColorGridAdapter gridAdapter = new ColorGridAdapter(getContext(), listColor, 0,
                this, "primay", getContext().getString(R.string.str_primary_color_updated));

        gridAdapter.setPicksPrimary(true);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes the dialog's custom view.
        GridView gridView = (GridView) layoutInflater.inflate(R.layout.dialog_grid, null);

        gridView.setAdapter(gridAdapter);
        // false means no wrapping scroll view, since the GridView scrolls on its own.
        builder.customView(gridView, false);

        builder.positiveColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // Kept in a field so onColorSelected can dismiss it after a pick.
        dialog = builder.build();
        gridAdapter.setDialog(dialog);
        dialog.show();
    }

    @Override
    public void onColorSelected(int selectedColor) {
       // persistInt writes the chosen int under this preference's key.
       persistInt(selectedColor);
        // The swatch is bound again, in the colour just chosen.
        notifyChanged();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
