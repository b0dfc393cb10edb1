/*
 * Preference row that paints its swatch with the current accent colour and, when clicked, opens a
 * MaterialDialog holding a grid of the primary colours. The dialog is built in onClick and kept in
 * a field; the grid's adapter receives it, and onColorSelected stores the chosen colour as this
 * preference's int value and dismisses the dialog.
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

/**
 * Preference showing the current accent colour as a swatch and opening a grid dialog to pick a
 * new one.
 */
public class ColorChooserPreference extends Preference implements OnColorSelectedListener {

    private MaterialDialog dialog;

    public ColorChooserPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorChooserPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout must contain imageViewIcon with a GradientDrawable background, because
        // onBindViewHolder casts it.
        setLayoutResource(R.layout.pref_color_chooser);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView swatchImageView = (ImageView) holder.findViewById(R.id.imageViewIcon);
        if (swatchImageView != null) {

            GradientDrawable swatchDrawable = (GradientDrawable) swatchImageView.getBackground();
            // The colour comes from the static theme state, not from the value persisted by
            // onColorSelected.
            swatchDrawable.setColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));

            swatchImageView.setClickable(true);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        MaterialDialog.Builder builder = new MaterialDialog.Builder((getContext()))
                .positiveText(R.string.str_cancel)
                .cancelable(true);


        // The list wraps the static array, so the grid shows every entry of primaryColors in array
        // order.
        List<String> colors = Arrays.asList(ThemeColors.primaryColors);
        int type = 0;

        ColorGridAdapter colorAdapter = new ColorGridAdapter(getContext(), colors, type, this, "primay", getContext().getString(R.string.str_primary_color_updated));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Instantiating the custom layout with a gridview
        GridView colorView = (GridView) inflater.inflate(R.layout.dialog_grid, null);
        colorView.setAdapter(colorAdapter);
        builder.customView(colorView, false);
        // The single button, labelled cancel, takes the current primary colour.
        builder.positiveColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        dialog = builder.build();
        colorAdapter.setDialog(dialog);

        dialog.show();

    }


    @Override
    public void onColorSelected(int color) {
        // Stored under this preference's key; dialog is null only if onClick never ran.
        persistInt(color);
        if (dialog != null)
            dialog.dismiss();
    }


}
