/*
 * Carries no data: the callback only says that the chosen weather city changed.
 */
package com.solvedex.musicplayer.settings;

/**
 * Told by the settings fragment when the user has picked a new weather city.
 */
public interface SettingsListener {
    void onWeatherLocationChanged();
}
