/*
 * Widget provider that uses its own layout and relies on BaseWidget.onUpdate to inflate and push
 * it, supplying the same button wiring as the standard widget. Broadcasts carrying the app's
 * action prefix refresh all instances of this provider instead of reaching the default dispatch.
 */
package com.solvedex.musicplayer.widget.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.SplashActivity;
import com.solvedex.musicplayer.player.MusicService;

import java.util.ArrayList;

public class WhiteWidget extends BaseWidget {
    private int selectedIndex = -1;
    private ArrayList<String> playlist = new ArrayList<>();
    long lastUpdate =-1;
    /**
     * Creates the Intent that opens the splash screen
     *
     * @param context Context from which the Intent is being created
     * @return Intent targeting SplashActivity
     */
    public static Intent createLauncherIntent(Context context) {
        // Unlike StandardWidget's version, this sets no launcher action or category, only the
        // explicit SplashActivity target.
        return new Intent(context, SplashActivity.class);
    }

    @Override
    int getLayoutId() {
        return R.layout.widget_white;
    }

    @Override
    void bindViews(Context context, RemoteViews remoteViews, ComponentName component) {
        // Request codes 1 to 3 with distinct actions keep the three service PendingIntents
        // separate. Each one targets the component that BaseWidget.onUpdate builds for
        // MusicService.
        remoteViews.setOnClickPendingIntent(R.id.image_next,
                PendingIntent.getService(context, 1, new Intent(context, MusicService.class)
                        .setAction("com.solvedex.musicplayer.next").setComponent(component),
                        0));
        remoteViews.setOnClickPendingIntent(R.id.image_prev,
                PendingIntent.getService(context, 2, new Intent(context, MusicService.class).
                        setAction("com.solvedex.musicplayer.previous").setComponent(component),
                        0));
        remoteViews.setOnClickPendingIntent(R.id.image_playpause,
                PendingIntent.getService(context, 3, new Intent(context, MusicService.class)
                        .setAction("com.solvedex.musicplayer.togglepause").setComponent(component),
                        0));
        remoteViews.setOnClickPendingIntent(R.id.imageView_cover,
                PendingIntent.getActivity(context, 0, createLauncherIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith("com.solvedex.musicplayer.")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Refreshes every id registered to this provider class through the inherited onUpdate.
            // Returning early keeps these actions out of the default AppWidgetProvider dispatch.
            onUpdate(context, manager, manager.getAppWidgetIds(
                    new ComponentName(context.getPackageName(), getClass().getName())));
            return;
        }
        super.onReceive(context, intent);
    }
}
