/*
 * Home-screen widget provider that builds its own RemoteViews, wiring next, previous and
 * play/pause buttons to MusicService actions and the cover image to the splash screen. It extends
 * AppWidgetProvider directly, so its onUpdate repeats the base update logic. onReceive turns any
 * broadcast with the app's action prefix into a refresh of every instance of this provider.
 */
package com.solvedex.musicplayer.widget.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.SplashActivity;
import com.solvedex.musicplayer.player.MusicService;

import java.util.ArrayList;

public class StandardWidget extends AppWidgetProvider {
    private int selectedIndex = -1;
    private ArrayList<String> playlist = new ArrayList<>();
    long lastUpdate =-1;
    /**
     * Creates the Launcher Intent for the splash screen
     *
     * @param context Context from which Launcher Intent is being created
     * @return Launcher Intent with CATEGORY_LAUNCHER passed
     */
    public static Intent createLauncherIntent(Context context) {
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the Intent look like a launcher start of the
        // splash screen.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    int getLayoutId() {
        return R.layout.widget_standard;
    }

    void bindViews(Context context, RemoteViews remoteViews, ComponentName component) {
        // Each button gets its own request code and action, so the three service PendingIntents
        // stay distinct. The component passed in, built in onUpdate for MusicService, replaces the
        // one set by the Intent constructor.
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
        // Tapping the cover opens the app through the splash screen.
        remoteViews.setOnClickPendingIntent(R.id.imageView_cover,
                PendingIntent.getActivity(context, 0, createLauncherIntent(context), 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith("com.solvedex.musicplayer.")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass() limits the lookup to ids of whichever provider class received the
            // broadcast. Returning here keeps these actions out of the default AppWidgetProvider
            // dispatch, which only sees the other actions.
            onUpdate(context, manager, manager.getAppWidgetIds(
                    new ComponentName(context.getPackageName(), getClass().getName())));
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            ComponentName serviceName = new ComponentName(context, MusicService.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            try {
                bindViews(context, remoteViews, serviceName);
                // One call pushes the same views to every id in the array.
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }
    }

}
