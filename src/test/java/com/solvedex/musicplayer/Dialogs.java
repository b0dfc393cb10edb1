package com.solvedex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** For tests: what the user sees and does in the character's dialogs (the latest one shown). */
final class Dialogs {

    static AlertDialog top() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, "" when it is closed. */
    static String message() {
        AlertDialog dialog = top();
        return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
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

    /** Runs the main looper until the condition holds (work on other threads posts back to it); 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; the latest dialog says: " + message());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
