/*
 * Starts the program under Robolectric: launch() prepares the media library, the player binding
 * and the permissions, then finds the launcher activity through the package manager and builds it.
 * It then follows the intent the splash started to build the next screen. Waiting is done by
 * advancing the main looper's simulated clock with idle(), which the other tests also use between
 * steps. start() then prints each screen's visible text and saves its picture.
 */
package com.solvedex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program the way the launcher does, with Robolectric as the host:
 * {@code mvn -B test -Dtest=Start [-Dmusic=/a/folder/of/audio/files]}. The host's part: the media
 * library is filled from the folder (the project's sample music by default), MediaPlayer learns the
 * files' durations, the music service can be bound, and the manifest's permissions are granted
 * (at install, and by the user for storage).
 * Each screen's visible text is printed and its picture written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Takes the folder from the music system property; with none, launch falls back to the
        // sample music.
        String music = System.getProperty("music");
        for (Activity screen : launch(music != null ? new File(music) : null)) {
            show(screen);
        }
    }

    /** Launches the program; returns the splash screen and the main screen that follows it. */
    public static Activity[] launch(File music) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Glide.tearDown(); // a new process keeps no images of an earlier one
        if (music != null) {
            TestLibrary.scanInPlace(music);
        } else {
            // The sample music is copied into the app's cache directory and scanned there.
            TestLibrary.scan(app.getCacheDir());
        }
        // Must follow the scan, since it gives MediaPlayer the durations read from the scanned
        // library.
        TestLibrary.bindPlayer();
        // what the manifest asks for: granted at install, and by the user for storage
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        // The launcher activity is resolved from the manifest, not named, so the test follows
        // whatever the launcher would open.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        // The splash must have started its next screen within 2 s of simulated time; otherwise
        // next is null and the lookup below throws.
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Three seconds of simulated time lets the main screen's delayed start-up work run before
        // tests look at it.
        idle(3000);
        return new Activity[]{splash, main};
    }

    /**
     * Advances the simulated clock and runs every main-looper task that falls due within that
     * time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Draws the decor view into a bitmap of its size; with native graphics the picture holds real
     * pixels. A view with zero width or height would make createBitmap throw.
     */
    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        System.out.println("== " + name);
        printText(root);
        File out = new File("target/screens/" + name + ".png");
        // Creates the folder on first use. Files are named by screen class, so each run overwrites
        // the previous pictures.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * Walks the view tree depth-first in child order, printing every non-empty text view. It skips
     * any view that is not VISIBLE together with everything inside it.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
