package com.solvedex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** For tests: what a user does on the screens and sees there, and waiting for the work behind. */
public final class Screens {

    /** Runs the main looper while background threads (Glide, AsyncTask) finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            Start.idle(20);
        }
    }

    /** Presses target at (x, y) of the view on, moves by (dx, dy) and lifts. */
    public static void drag(View target, View on, float x, float y, float dx, float dy) {
        int[] t = new int[2], o = new int[2];
        target.getLocationInWindow(t);
        on.getLocationInWindow(o);
        x += o[0] - t[0];
        y += o[1] - t[1];
        long start = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            Start.idle(16);
            target.dispatchTouchEvent(MotionEvent.obtain(start, start + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(start, start + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(target.getRootView());
    }

    /** A second of frames drawn as the screen draws them (views that settle by scrolling need them). */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            Start.idle(16);
            root.draw(canvas);
        }
    }

    public static void dragPanelUp(Activity main) {
        drag(main.findViewById(R.id.sliding_layout), main.findViewById(R.id.linear_layout_sliding), 100, 20, 0, -1200);
    }

    public static void tapSong(Activity main, String title) {
        row(main.findViewById(R.id.recyclerview_songslist), title).performClick();
        Start.idle(1000);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String panelTitle(Activity main) {
        return text(main.findViewById(R.id.linear_layout_sliding).findViewById(R.id.song_title));
    }

    /** The drawable of the panel bar's play/pause button. */
    public static int panelButton(Activity main) {
        return shadowOf(main.findViewById(R.id.play_pause_view).getBackground()).getCreatedFromResId();
    }

    /** Presses a button of the dialog on top. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.idle(100);
    }

    /** The titles of the list's rows. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i).findViewById(R.id.song_title)));
        }
        return titles;
    }

    public static View row(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** The clickable view holding this text (a drawer item, a tab). */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
