/*
 * Drives the app's screens in Robolectric tests as a user would and reads back what they show.
 * Helpers that tap, drag or open something then advance the main looper through Start.idle, settle
 * or frames, so posted work and animations land before the caller looks. Reading works on view
 * trees: find walks a tree depth first and texts flattens its visible text. The dialog and popup
 * helpers reach windows through the platform's window list or Robolectric's dialog records. row
 * and pick fail with an AssertionError that names what was there instead.
 */
package com.solvedex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.settings.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** For tests: what a user does on the screens, popup menus and dialogs and sees there, and waiting for the work behind. */
public final class Ui {

    /** The colour of First Light's cover. */
    public static final int COVER = 0xFFE65100;

    /** Runs the program for a second while background work (lists, art, AsyncTask) finishes. */
    public static void settle() throws InterruptedException {
        // 40 × 25 = 1000 of Start.idle makes the second; the real 15 ms sleeps give worker
        // threads, such as AsyncTask's, time to post back.
        for (int i = 0; i < 40; i++) {
            Start.idle(25);
            Thread.sleep(15);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it); 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one already true returns at once. 500
        // rounds of 20 ms make the 10 s, and idling after each sleep runs what other threads
        // posted meanwhile.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check catches a result posted in the final round; the dialog message shows what
        // the screen said when time ran out.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; the latest dialog says: " + message());
    }

    /** Draws a second of frames as the display does (the drawer slides, views that settle by scrolling get there). */
    public static void frames(View root) {
        // 60 × 16 = 960, about a second at 60 frames a second; drawing the root each frame is what
        // advances animations that move while drawn.
        for (int frame = 0; frame < 60; frame++) {
            Start.idle(16);
            drawn(root);
        }
    }

    /** Presses target at (x, y) of the view on, moves by (dx, dy) and lifts. */
    public static void drag(View target, View on, float x, float y, float dx, float dy) {
        int[] t = new int[2], o = new int[2];
        target.getLocationInWindow(t);
        on.getLocationInWindow(o);
        // Turns (x, y) from on's coordinates into target's: with on at (0, 300) and target at (0,
        // 100) in the window, (100, 20) becomes (100, 220).
        x += o[0] - t[0];
        y += o[1] - t[1];
        long start = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move i goes i/20 of the way, so the twentieth lands exactly on (x + dx, y + dy) at 320
        // ms and the lift follows at 330 ms. Gradual moves give velocity tracking a steady drag
        // instead of a jump.
        for (int i = 1; i <= 20; i++) {
            Start.idle(16);
            target.dispatchTouchEvent(MotionEvent.obtain(start, start + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(start, start + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets slides and flings started by the lift finish before the caller checks.
        frames(target.getRootView());
    }

    /** Whether the middle of the view, as drawn, has this colour (give or take 0x30 a channel). */
    public static boolean showsColor(View view, int color) {
        int shown = drawnColor(view);
        // Shifts 0, 8 and 16 are blue, green and red; alpha is never compared. 0xFFE65100 against
        // 0xFFD06020 differs by 0x16, 0x0F and 0x20, all within 0x30, so the result is true.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((shown >> shift & 0xFF) - (color >> shift & 0xFF)) > 0x30) return false;
        }
        return true;
    }

    /** The colour of the middle of the view, as drawn. */
    public static int drawnColor(View view) {
        // The view must be laid out: Bitmap.createBitmap rejects a zero width or height.
        return drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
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
        // Takes the fragment of the current item from the pager's adapter, then the first
        // RecyclerView in that fragment's view.
        return list(((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView());
    }

    /** The detail screen opened last. */
    public static View detail(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_layout).getView();
    }

    public static RecyclerView list(View view) {
        return find(view, RecyclerView.class);
    }

    /** The row of the list that shows this text. */
    public static View row(RecyclerView list, String text) {
        // Children are only the rows laid out now, so a row scrolled away is not found; the text
        // must be shown and match in whole.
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

    /** The texts of the views of this id in the list's rows. */
    public static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i).findViewById(id)));
        return titles;
    }

    /** The texts shown under the view, joined by " | ". */
    public static String texts(View view) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        List<String> texts = new ArrayList<>();
        // Pre-order: the view's own non-empty text comes before its children's; empty TextViews
        // add no separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(text(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            if (!inner.isEmpty()) texts.add(inner);
        }
        return String.join(" | ", texts);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first view in the tree that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        // The root is tested first, then children depth first in order, so the result is the first
        // match in pre-order.
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    private static View find(View view, String text) {
        // isShown needs the view and every ancestor to be visible and attached, which leaves out
        // the items of a closed drawer.
        return find(view, v -> v.isShown() && shows(v, text));
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the whole text, case included, against the CharSequence the
        // TextView holds.
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** The clickable view holding this text, shown or not (a drawer item, a tab). */
    public static View withText(View view, String text) {
        // Skips isShown so a closed drawer's items are reached; the climb then stops at the first
        // clickable ancestor, which takes the tap.
        View found = find(view, v -> shows(v, text));
        while (!found.isClickable()) found = (View) found.getParent();
        return found;
    }

    /** The windows shown (screens, popups, dialogs), the newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws ReflectiveOperationException {
        // Reads the private mViews list of the WindowManagerGlobal singleton, which holds the root
        // view of every window added, popups included.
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
        // Lets a popup or dialog that was just asked for be added to the window list before the
        // search.
        Start.idle(50);
        List<View> windows = windows();
        // Newest first, so a popup's item wins over the same text on the screen below.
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

    /** The dialog shown last. */
    public static AlertDialog top() {
        // Robolectric keeps the latest dialog after it closes, so this may be a dismissed one, or
        // null when none was made.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, "" when it is closed. */
    public static String message() {
        AlertDialog dialog = top();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.findViewById(android.R.id.message));
    }

    /** The messages of the dialogs still showing, in the order shown. */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // getShownDialogs keeps closed dialogs too, hence the isShowing filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) messages.add(text(dialog.findViewById(android.R.id.message)));
        }
        return messages;
    }

    /** Types into the latest dialog's text field. */
    public static void type(String text) {
        find(top().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** Taps a button of the latest dialog: AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE. */
    public static void press(int button) {
        // The 100 ms idle runs what the button's listener posts.
        top().getButton(button).performClick();
        Start.idle(100);
    }

    /** The rows of the latest dialog's list. */
    public static List<String> rows() {
        // Reads the adapter, not the laid-out rows, so rows out of view count too; a null item
        // reads "null".
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(String.valueOf(list.getItemAtPosition(i)));
        return rows;
    }

    /** The program's share: a plain-text ACTION_SEND with the text and store address of the program. */
    public static void assertSharesTheProgram(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Listen to your music with this player: https://play.google.com/store/apps/details?id=com.mp3music.music.player",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The list's row at this adapter position, scrolled to. */
    public static View item(RecyclerView list, int position) {
        // The position must exist in the adapter; the idle lets the list lay out so the holder is
        // attached, or findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        Start.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens Settings from the main screen's menu and waits out the welcome dialog's delay. */
    public static Activity settings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The menu tap only records the intent; Settings is built from that intent, and setup
        // takes it through create, start and resume.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(2500);
        return settings;
    }

    /** The Settings row of this preference key. */
    public static View setting(Activity settings, String key) {
        RecyclerView list = settings.findViewById(androidx.preference.R.id.recycler_view);
        // The preference adapter maps the key to its position through PreferencePositionCallback;
        // item scrolls there so the row exists.
        return item(list, ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key));
    }

    /** Taps the Settings row of this preference key. */
    public static void tapRow(Activity settings, String key) {
        setting(settings, key).performClick();
        Start.idle(100);
    }

    /** The main screen goes under another screen ... */
    public static void leave(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    /** ... and comes back on top. */
    public static void returnTo(Activity main) {
        // Calls Activity's hidden performResume, with followedByPause false and a reason, by
        // reflection so the resume callbacks run as on a real return.
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        Start.idle(1000);
    }

    public static void dragPanelUp(Activity main) {
        // Presses 20 px into the panel bar and drags 1200 px up, with the point converted into the
        // sliding layout's coordinates.
        drag(main.findViewById(R.id.sliding_layout), main.findViewById(R.id.linear_layout_sliding), 100, 20, 0, -1200);
    }

    public static void tapSong(Activity main, String title) {
        row(main.findViewById(R.id.recyclerview_songslist), title).performClick();
        Start.idle(1000);
    }

    public static String panelTitle(Activity main) {
        // Searched inside the panel bar because song_title is also the title view of every song
        // row.
        return text(main.findViewById(R.id.linear_layout_sliding).findViewById(R.id.song_title));
    }

    /** The drawable of the panel bar's play/pause button. */
    public static int panelButton(Activity main) {
        // The shadow records the resource the background was loaded from, so tests compare
        // R.drawable ids instead of pixels.
        return shadowOf(main.findViewById(R.id.play_pause_view).getBackground()).getCreatedFromResId();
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
