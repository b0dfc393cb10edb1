package com.solvedex.musicplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.player.MusicPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** For tests: what a user does on the main screen (tabs, rows, popup menus, dialogs) and sees. */
public final class Ui {

    /** The colour of First Light's cover. */
    public static final int COVER = 0xFFE65100;

    /** Runs the program for a second while background loads (lists, art) finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Start.idle(25);
            Thread.sleep(15);
        }
    }

    /** Draws the screen's frames for a second, as the display does, so the drawer slides. */
    public static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 60; frame++) {
            Start.idle(16);
            drawn(screen);
        }
    }

    /** Whether the middle of the view, as drawn, has this colour (give or take 0x30 a channel). */
    public static boolean showsColor(View view, int color) {
        int shown = drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((shown >> shift & 0xFF) - (color >> shift & 0xFF)) > 0x30) return false;
        }
        return true;
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void tab(Activity main, int position) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tablayout_main)).getTabAt(position).view.performClick();
        settle();
    }

    /** The list of the page shown. */
    public static RecyclerView page(Activity main) {
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        return list(((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView());
    }

    /** The detail screen opened last. */
    public static View detail(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
    }

    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the list that shows this text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** The rows' texts, rows joined by ", ". */
    public static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return String.join(", ", rows);
    }

    /** The texts shown under the view, joined by " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            if (!inner.isEmpty()) texts.add(inner);
        }
        return String.join(" | ", texts);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The windows shown (screens, popups, dialogs), the newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws ReflectiveOperationException {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** The texts of the popup menu or dialog shown last. */
    public static String shown() throws ReflectiveOperationException {
        List<View> windows = windows();
        return texts(windows.get(windows.size() - 1));
    }

    /** Taps the item with this text in the newest window (popup menu, dialog) that shows it. */
    public static void pick(String text) throws Exception {
        Start.idle(50);
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            View item = find(windows.get(w), text);
            if (item == null) continue;
            while (!item.isClickable() && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
            if (item.isClickable()) {
                item.performClick();
            } else {
                AdapterView<?> items = (AdapterView<?>) item.getParent();
                items.performItemClick(item, items.getPositionForView(item), 0);
            }
            settle();
            return;
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The queue's song ids in play order. */
    public static String queue() {
        return Arrays.toString(MusicPlayer.getQueue());
    }

    /** The song ids of these titles. */
    public static String ids(String... titles) {
        return Arrays.toString(TestLibrary.ids(titles));
    }
}
