/*
 * Checks that the buttons of both home-screen widget types control the shared player through
 * MusicService, and that the cover opens SplashActivity. The test binds to the service to get its
 * instance, then for each provider creates a widget with its layout, clicks its views and hands
 * the start intent each click sends to the service by hand. Started services are cleared first, so
 * the next started service is always the one the last click sent.
 */
package com.solvedex.musicplayer.widget.desktop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.activity.SplashActivity;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.player.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set when the bind connects; tap() uses it, so binding must have completed before the first
     * tap.
     */
    private MusicService service;

    /** Taps the widget's button; the host hands the service the start command it sends. */
    private void tap(View widget, int button) {
        widget.findViewById(button).performClick();
        // startId 1 is passed with flags 0. Start.idle then runs before the caller checks the
        // player.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Start.idle(100);
    }

    @Test
    public void theButtonsOfBothWidgetsActOnThePlayerAndTheCoverOpensTheProgram() throws Exception {
        Start.launch(null);
        app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MusicService.LocalBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        Start.idle(100);
        // Start requests made during launch and binding are discarded, so getNextStartedService in
        // tap returns the intent from the widget click.
        shadowOf(app).clearStartedServices();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        Class<?>[] providers = {StandardWidget.class, WhiteWidget.class};
        // Layouts are paired with providers by index, so the two arrays must stay in the same
        // order.
        int[] layouts = {R.layout.widget_standard, R.layout.widget_white};
        for (int i = 0; i < providers.length; i++) {
            // The queue is reset at the start of each round, so both widgets begin on Amber Lights
            // with Blue Harbor next.
            TestLibrary.play("Amber Lights", "Blue Harbor");
            View widget = home.getViewFor(home.createWidget(providers[i].asSubclass(AppWidgetProvider.class), layouts[i]));
            tap(widget, R.id.image_next);
            assertEquals("Blue Harbor", MusicPlayer.getSongTitle());
            tap(widget, R.id.image_prev);
            assertEquals("Amber Lights", MusicPlayer.getSongTitle());
            tap(widget, R.id.image_playpause);
            assertFalse(MusicPlayer.isPlaying());
            // Play/pause toggles, so two taps return the player to playing.
            tap(widget, R.id.image_playpause);
            assertTrue(MusicPlayer.isPlaying());

            widget.findViewById(R.id.imageView_cover).performClick();
            // The cover click starts an activity rather than a service, and that activity must be
            // SplashActivity.
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
