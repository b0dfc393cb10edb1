/*
 * Broadcast receiver that hands every received broadcast, whatever its intent, to MusicPlayer's
 * static alarm handler.
 */
package com.solvedex.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvedex.musicplayer.player.MusicPlayer;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicPlayer.onAlarm();
    }
}
