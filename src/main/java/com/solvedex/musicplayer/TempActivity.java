/*
 * Activity that only shows the activity_temp layout, with no behaviour beyond the standard
 * lifecycle.
 */
package com.solvedex.musicplayer;

import android.app.Activity;
import android.os.Bundle;

import com.mp3music.music.player.R;

public class TempActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
    }
}
