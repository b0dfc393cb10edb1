/*
 * Runs once per process before any activity starts, so the permission helper, the weather server
 * field and the Parse configuration are ready for every screen.
 */
package com.solvedex.musicplayer;

import android.app.Application;

import com.mp3music.music.player.R;
import com.parse.Parse;
import com.solvedex.musicplayer.permission.PermissionHelper;

/**
 * Sets up what the screens use from the start: the permission helper, the weather service's address
 * (the weather_server string) and the Parse backend, whose server address and app id come from the
 * parse_server and parse_app_id strings.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PermissionHelper.init(this);
        CharacterMessages.weatherServer = getString(R.string.weather_server);
        // Parse.initialize has to happen before the first ParseQuery or ParseObject, such as those
        // the settings screen creates.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server))
                .build());
    }
}
