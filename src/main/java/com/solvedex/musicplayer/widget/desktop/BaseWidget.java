/*
 * Base app-widget provider: it inflates a layout chosen by the subclass, lets the subclass wire
 * click intents against the MusicService component, and pushes the views to every given widget id
 * in one call. Failures are printed or dropped, so onUpdate never throws.
 */
package com.solvedex.musicplayer.widget.desktop;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.solvedex.musicplayer.player.MusicService;

public abstract class BaseWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            ComponentName serviceName = new ComponentName(context, MusicService.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            try {
                bindViews(context, remoteViews, serviceName);
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout resource inflated into fresh RemoteViews on each update.
     */
    abstract int getLayoutId();

    abstract void bindViews(Context context, RemoteViews remoteViews, ComponentName component);
}
