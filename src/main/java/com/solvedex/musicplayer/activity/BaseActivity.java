/*
 * Binds to the music service in onCreate and unbinds in onDestroy. Between onStart and onStop it
 * also registers a receiver for player broadcasts. Broadcasts and the service connection become
 * onMetaChanged, onRefresh or onQueueChanged calls, which this activity forwards to every listener
 * registered through addListener; subclasses override these methods instead of adding themselves.
 * A launching intent whose newSong extra is true stores its path extra in MusicPlayer's static
 * pending fields.
 */
package com.solvedex.musicplayer.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.LoadListener;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.player.MusicPlayer.ServiceToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * コンテンツ表示アクティビティの親クラス。MusicPlayerの初期化を行う
 */

public class BaseActivity extends AppCompatActivity implements ServiceConnection, LoadListener {
    /**
     * Listeners that receive every callback fanned out by this activity; filled by addListener and
     * emptied in onDestroy.
     */
    private final ArrayList<LoadListener> listeners = new ArrayList<LoadListener>();
    private ActivityReceiver receiver;
    private ServiceToken serviceToken;


    /**
     * Adding the activity itself is refused because its own callbacks loop over this list, so it
     * would call itself without end. Nulls are skipped; a listener added twice is called twice.
     */
    public void addListener(final LoadListener listener) {
        if (listener == this)
            throw new UnsupportedOperationException(
                    "Override the method, don't add a listener");
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onMetaChanged() {
        for (LoadListener listener : listeners) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for (LoadListener listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onQueueChanged() {
        for (LoadListener listener : listeners) {
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
    }

    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The token is kept so onDestroy can unbind; onServiceConnected fires onMetaChanged once
        // the service is bound.
        serviceToken = MusicPlayer.bindToService(this, this);
        // Created here but registered only in onStart, so broadcasts arrive only while the
        // activity is started.
        receiver = new ActivityReceiver(this);

        // When launched with newSong set, the path extra, which is null if absent, is parked in
        // MusicPlayer's static fields.
        if (getIntent().getBooleanExtra("newSong", false)) {
            MusicPlayer.newSongPending = true;
            MusicPlayer.pendingPath = getIntent().getStringExtra("path");
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
        // onStop has normally unregistered the receiver already, in which case unregisterReceiver
        // throws; that exception is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (final Throwable e) {
            // receiver was not registered
        }
        listeners.clear();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Listeners are refreshed on every resume, since no broadcasts are received while the
        // activity is stopped.
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    protected void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvedex.musicplayer.playstatechanged");
        filter.addAction("com.solvedex.musicplayer.metachanged");
        filter.addAction("com.solvedex.musicplayer.refresh");
        filter.addAction("com.solvedex.musicplayer.playlistchanged");
        filter.addAction("com.solvedex.musicplayer.trackerror");
        registerReceiver(receiver, filter);
    }

    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }


    /**
     * Holds the activity weakly so the registered receiver does not keep it alive; once it has
     * been collected, broadcasts are dropped.
     */
    private static final class ActivityReceiver extends BroadcastReceiver {
        private final WeakReference<BaseActivity> activityRef;

        public ActivityReceiver(final BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BaseActivity baseActivity = activityRef.get();
            if (baseActivity != null) {
                // metachanged maps to onMetaChanged, refresh to onRefresh and playlistchanged
                // to onQueueChanged; playstatechanged is received and ignored.
                if (action.equals("com.solvedex.musicplayer.metachanged")) {
                    baseActivity.onMetaChanged();
                } else if (action.equals("com.solvedex.musicplayer.playstatechanged")) {
                } else if (action.equals("com.solvedex.musicplayer.refresh")) {
                    baseActivity.onRefresh();
                } else if (action.equals("com.solvedex.musicplayer.playlistchanged")) {
                    baseActivity.onQueueChanged();
                } else if (action.equals("com.solvedex.musicplayer.trackerror")) {
                    // trackerror shows a short toast built from the trackname extra.
                    Toast.makeText(baseActivity,
                            context.getString(R.string.str_err_playing, intent.getStringExtra("trackname")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
