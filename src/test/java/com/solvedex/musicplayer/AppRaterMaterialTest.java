/*
 * Shows the rate dialog fragment over the launched main screen three times, pressing a different
 * button each time. Each press is checked through the default shared preferences or the intent it
 * starts. Every show() adds a fresh fragment, and all of them share one preferences file, so each
 * step sees what the previous press saved. A last round makes the store intent unresolvable to
 * check that Rate now still closes the dialog.
 */
package com.solvedex.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.*;
import com.mp3music.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Nothing in the program shows AppRaterMaterial: it is shown over the main screen here. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterMaterialTest {

    /**
     * Idling 100 ms lets the fragment transaction commit and the dialog appear. The latest dialog
     * is then cast, which fails if another kind of dialog was shown last.
     */
    private MaterialDialog show(FragmentActivity main) {
        AppRaterMaterial.newInstance(true, Color.RED).show(main.getSupportFragmentManager(), "rate");
        Start.idle(100);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void laterAsksAgainNoThanksStopsAskingRateNowOpensTheStorePage() throws Exception {
        FragmentActivity main = (FragmentActivity) Start.launch(null)[1];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Five, not zero, so the reset to 0 by Later can be told apart from the stored count and
        // from the -1 default.
        prefs.edit().putLong("launch_count", 5).commit();

        MaterialDialog rate = show(main);
        assertEquals(main.getString(R.string.dialog_rate_title), rate.getTitleView().getText().toString());
        rate.getActionButton(DialogAction.NEUTRAL).performClick();
        // Later only restarts the launch count; dontshowagain stays false, so the dialog will be
        // offered again.
        assertEquals(0L, prefs.getLong("launch_count", -1));
        assertFalse(prefs.getBoolean("dontshowagain", false));

        show(main).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));

        show(main).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mp3music.music.player", store.getDataString());

        // With activity checks on, startActivity throws when nothing resolves the intent. The
        // dialog closing shows that the click handles this case.
        shadowOf(main.getApplication()).checkActivities(true); // a device with no app store
        MaterialDialog noStore = show(main);
        noStore.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(noStore.isShowing());
    }
}
