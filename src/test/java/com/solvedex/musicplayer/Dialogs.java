package com.solvedex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.settings.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** For tests: what the user sees and does in the character's dialogs (the latest one shown), and where they lead. */
final class Dialogs {

    static AlertDialog top() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, "" when it is closed. */
    static String message() {
        AlertDialog dialog = top();
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The messages of the dialogs still showing, in the order shown. */
    static List<String> shown() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    static void type(String text) {
        find(top().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** Taps a button of the latest dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    static void press(int button) {
        top().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows() {
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(String.valueOf(list.getItemAtPosition(i)));
        return rows;
    }

    static void pick(int row) {
        shadowOf(find(top().getWindow().getDecorView(), ListView.class)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings from the main screen's menu, as far as its first visit's welcome; returns its body. */
    static PreferenceFragmentCompat settings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(2000);
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.bodylayout);
    }

    /** The program's share: a plain-text ACTION_SEND with the text and store address of the program. */
    static void assertSharesTheProgram(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Listen to your music with this player: https://play.google.com/store/apps/details?id=com.mp3music.music.player",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it); 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; the latest dialog says: " + message());
    }

    static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in the tree that matches, or null. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
