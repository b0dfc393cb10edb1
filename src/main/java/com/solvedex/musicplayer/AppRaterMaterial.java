/*
 * Shows a rate-the-app prompt as a dialog fragment whose theme and button colors come from its
 * arguments. newInstance packs a dark-theme flag and an accent color into a Bundle, and
 * onCreateDialog reads them back to build a three-button MaterialDialog. The positive and negative
 * buttons both store true under "dontshowagain", and the positive one also tries to open the store
 * page. The neutral button only stores 0 under "launch_count".
 */
package com.solvedex.musicplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.util.AppSettings;

public class AppRaterMaterial extends DialogFragment {

    /**
     * The values go into the fragment's argument Bundle rather than fields, so they are still
     * there when the system re-creates the fragment and calls onCreateDialog again.
     */
    public static AppRaterMaterial newInstance(boolean darkTheme, int accentColor) {
        AppRaterMaterial frag = new AppRaterMaterial();
        Bundle args = new Bundle();
        args.putBoolean("dark_theme", darkTheme);
        args.putInt("accent_color", accentColor);
        frag.setArguments(args);
        return frag;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme and the accent color are read back from the arguments.
        int accentColor = getArguments().getInt("accent_color");
        return new MaterialDialog.Builder(getActivity())
                .theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT)
                .title(getResources().getString(R.string.dialog_rate_title))
                .positiveText(getResources().getString(R.string.dialog_rate_positive))
                .positiveColor(accentColor)
                .negativeText(getResources().getString(R.string.rate_negative))
                .negativeColor(accentColor)
                .iconRes(R.drawable.ic_album_white_18dp)
                .neutralText(getResources().getString(R.string.rate_unknown))
                .neutralColor(accentColor)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The flag is written before the store launch, so it is set even when the
                        // launch below throws.
                        AppSettings.setBooleanPreference(getActivity(), "dontshowagain", true);
                        try {
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mp3music.music.player")));
                        } catch (ActivityNotFoundException ignored) {
                            // No app handles market: links on this device: the dialog just closes.
                        }
                        // This runs whether or not the store launch succeeded, because the
                        // exception is caught above it.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        AppSettings.setBooleanPreference(getActivity(), "dontshowagain", true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        // This leaves "dontshowagain" unchanged and, unlike the other two buttons,
                        // makes no explicit dismiss call; it only sets the stored launch count
                        // back to 0.
                        AppSettings.putIntAsLong(getActivity(), "launch_count", 0);
                    }
                })
                .build();
    }
}
