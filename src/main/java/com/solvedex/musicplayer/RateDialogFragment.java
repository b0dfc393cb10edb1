/*
 * Dialog fragment that asks the user to rate the app, with a light or dark theme and three buttons
 * tinted in an accent colour chosen by the caller. newInstance stores the theme and accent in the
 * fragment arguments, and they are read back when the dialog is built. The positive and negative
 * buttons both save dontshowagain as true. The positive button also tries to open the store
 * listing, while the neutral button only resets launch_count to zero.
 */
package com.solvedex.musicplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.util.AppSettings;

public class RateDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The values go in an argument Bundle rather than in fields, so they survive when the system
     * recreates the fragment.
     */
    public static RateDialogFragment newInstance(boolean darkTheme, int accent) {
        RateDialogFragment frag = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("dark_theme", darkTheme);
        args.putInt("accent_color", accent);
        frag.setArguments(args);
        return frag;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is non-null only for fragments made through newInstance, and a missing
        // accent key reads as 0.
        int accent = getArguments().getInt("accent_color");
        return new MaterialDialog.Builder(getActivity())
                .theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT)
                .content(getResources().getString(R.string.str_rate_popup))
                .positiveText(getResources().getString(R.string.str_sure))
                .positiveColor(accent)
                .negativeText(getResources().getString(R.string.str_nope))
                .negativeColor(accent)
                .iconRes(R.drawable.ic_album_white_18dp)
                .neutralText(getResources().getString(R.string.str_maybe_later))
                .neutralColor(accent)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        AppSettings.setBooleanPreference((Context) getActivity(), "dontshowagain", true);
                        // Without an installed app for market: links the dialog just closes.
                        try {
                            // The market: URI asks an installed store app to show the details page
                            // for this package id.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mp3music.music.player")));
                        } catch (ActivityNotFoundException ignored) {
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        AppSettings.setBooleanPreference((Context) getActivity(), "dontshowagain", true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        // Clears the stored launch_count but, unlike the other two buttons, leaves
                        // dontshowagain unset.
                        AppSettings.putIntAsLong(getActivity(), "launch_count", 0);
                    }
                }).build();
    }
}
