/*
 * Single no-argument callback; SettingsActivity implements it and registers with SettingsFragment.
 */
package com.solvedex.musicplayer.settings;

public interface OnDismissListener {
    void onDismiss();
}
