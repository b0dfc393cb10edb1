/*
 * Sends messages from the user to the developer through a running Parse Server. It also plays the
 * developer's side, writing replies and daily messages, by calling the REST API directly with
 * developer(). Each test seeds the preferences with a fresh device id and a user name, drives the
 * program's dialogs, then reads or writes the server's Usermsg and Message classes. Server state
 * persists between runs, so rows are found by this run's device id, and the Message class is
 * emptied before the test that depends on it.
 */
package com.solvedex.musicplayer;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.solvedex.musicplayer.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Messages between the user and the developer, through the real Parse Server on this machine
 * (stubs/parse-server). The developer's side (replies, the daily message) is written with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperMessagesTest {

    /**
     * Base of the REST API; developer() appends the class or schema path to it.
     */
    private static final String SERVER = "http://localhost:1337/parse/";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * JUnit makes a new instance per test, so every test writes under its own id. Its rows can
     * then be found among those left on the server by earlier runs.
     */
    private final String device = UUID.randomUUID().toString();

    @Before
    public void parseServerRuns() throws Exception {
        // Fails before any test runs if the server does not answer its health check. The
        // preferences are seeded after that check.
        assertTrue("Parse Server is not running: ./test starts it", developer("GET", "health", null).has("status"));
        // a user who was asked for a name and has this device id
        prefs.edit().putString("unique_id", device).putString("user_name", "Ada").putBoolean("user_name_dialouge", true).commit();
    }

    @Test
    public void theFourthLaunchAsksForAMessageAndDeliversIt() throws Exception {
        // A stored count of 3 makes this launch the fourth.
        prefs.edit().putLong("launch_count", 3).commit();
        Start.launch(null);
        assertEquals("Would you like to send a message to the developer?", message());
        type("Love the owl!");
        press(BUTTON_POSITIVE);
        // Delivery runs off the main thread, so the test polls for the confirmation dialog.
        waitFor(() -> message().startsWith("Your message is delivered"));

        JSONObject row = rowOfThisDevice();
        assertEquals("Love the owl!", row.getString("usermsg"));
        assertEquals("Ada", row.getString("username"));
        assertFalse(row.getBoolean("isreplied"));
        // A new row starts unreplied, with "reset" as its reply and userNewMsg set.
        assertEquals("reset", row.getString("devreply"));
        assertTrue(row.getBoolean("userNewMsg"));
        // dev_reply records that a reply is awaited, which a later launch looks for.
        assertTrue(prefs.getBoolean("dev_reply", false));
    }

    @Test
    public void aMessageTheServerRefusesOffersARetry() throws Exception {
        prefs.edit().putLong("launch_count", 3).commit();
        Start.launch(null);
        type("Hello?");
        JSONObject open = developer("GET", "schemas/Usermsg", null).getJSONObject("classLevelPermissions");
        // Copies the current permissions and sets an empty create entry, which under Parse's
        // class-level permissions lets only the master key create rows. The program's save is
        // therefore refused.
        JSONObject closed = new JSONObject(open.toString()).put("create", new JSONObject());
        developer("PUT", "schemas/Usermsg", new JSONObject().put("classLevelPermissions", closed));
        try {
            press(BUTTON_POSITIVE);
            waitFor(() -> message().equals("Oops, I could not deliver your message."));
        } finally {
            developer("PUT", "schemas/Usermsg", new JSONObject().put("classLevelPermissions", open));
        }
        // Retry sends the same text again, now that creating rows is allowed.
        press(BUTTON_POSITIVE); // Retry
        waitFor(() -> message().startsWith("Your message is delivered"));
        assertEquals("Hello?", rowOfThisDevice().getString("usermsg"));
    }

    @Test
    public void settingsSendsAMessageTheSameWay() throws Exception {
        Activity settings = settings(Start.launch(null)[1]);
        press(BUTTON_POSITIVE); // the first visit's welcome
        tapRow(settings, "senddevmsg");
        type("Please add a sleep timer");
        press(BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Your msg is delivered"));
        assertEquals("Please add a sleep timer", rowOfThisDevice().getString("usermsg"));
    }

    @Test
    public void theDevelopersReplyIsShownOnALaterLaunchAndItsButtonSharesTheProgram() throws Exception {
        // The stored dev_reply flag makes this launch look for a reply. The row below plays the
        // developer having answered under this device id.
        prefs.edit().putLong("launch_count", 6).putBoolean("dev_reply", true).commit();
        developer("POST", "classes/Usermsg", new JSONObject().put("deviceId", device).put("username", "Ada")
                .put("usermsg", "Love the owl!").put("isreplied", true).put("devreply", "Thank you, Ada!"));
        Activity main = Start.launch(null)[1];
        waitFor(() -> message().contains("replied"));
        assertEquals("Hi Ada, the developer replied : Thank you, Ada! Please share this player with your friends :)", message());
        // The flag is cleared once the reply is shown, so it appears only once.
        assertFalse(prefs.getBoolean("dev_reply", true));

        press(BUTTON_POSITIVE); // Share
        assertSharesTheProgram(shadowOf(main).getNextStartedActivity());
        // Sharing from the reply dialog also records app_shared.
        assertTrue(prefs.getBoolean("app_shared", false));
    }

    @Test
    public void aNewDailyMessageIsShownOnceAndANewerVersionOffersTheUpdate() throws Exception {
        // Deletes every daily message left by earlier runs, so the one posted below is the only
        // one the program can find.
        JSONArray old = developer("GET", "classes/Message", null).getJSONArray("results");
        for (int i = 0; i < old.length(); i++) developer("DELETE", "classes/Message/" + old.getJSONObject(i).getString("objectId"), null);
        // The version is above the installed one, which is why the update prompt follows.
        // dailymsgcount is the number the program stores once the message is shown.
        developer("POST", "classes/Message", new JSONObject().put("dailymsg", true).put("dailymsgcount", 7)
                .put("action", "Nice!").put("msg", "Five new themes are out.").put("version", 15));
        // The update button opens an activity in the store package, so one must be installed.
        storeInstalled();
        // the last look at the server was five hours ago
        prefs.edit().putLong("launch_count", 6).putLong("saved_time", System.currentTimeMillis() - 5 * 3600_000L).commit();
        Activity main = Start.launch(null)[1];
        waitFor(() -> message().equals("A new version is out. Update now?"));
        // Both dialogs were shown, the daily message first.
        assertEquals(List.of("Five new themes are out.", "A new version is out. Update now?"), messages());
        assertEquals("Nice!", ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(BUTTON_POSITIVE).getText());
        // server_msg keeps the shown message's count, which is what stops it from being shown
        // twice.
        assertEquals(7, prefs.getInt("server_msg", -1));

        // The top dialog is the update prompt; its button targets the store's URL handler
        // explicitly.
        press(BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"), store.getComponent());
        assertEquals("market://details?id=com.mp3music.music.player", store.getDataString());

        // five hours later again: the same daily message is not shown again, the update still is
        ShadowDialog.reset();
        // Moving saved_time back five hours again makes this launch check the server again.
        prefs.edit().putLong("saved_time", System.currentTimeMillis() - 5 * 3600_000L).commit();
        // Builds the main screen directly, skipping the splash and a fresh scan.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> message().equals("A new version is out. Update now?"));
        assertEquals(List.of("A new version is out. Update now?"), messages());
    }

    private JSONObject rowOfThisDevice() throws Exception {
        // Parse takes the where filter as URL-encoded JSON. The first result is taken, so a device
        // with no row throws a JSONException here.
        return developer("GET", "classes/Usermsg?where=" + java.net.URLEncoder.encode(new JSONObject().put("deviceId", device).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
    }

    /** The host's part: a Play Store app is installed. */
    private static void storeInstalled() throws Exception {
        // Registers a launcher activity in the store's package, so the package manager reports
        // that package as installed.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, launcher);
    }

    /** The developer's side of the server: a REST call with the master key. */
    private static JSONObject developer(String method, String path, JSONObject body) throws Exception {
        // Every call carries the application id and master key, so class permissions do not apply
        // to it.
        HttpURLConnection http = (HttpURLConnection) new URL(SERVER + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Parse-Application-Id", "musicplayer");
        http.setRequestProperty("X-Parse-Master-Key", "musicplayer-developer");
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above the error stream is read, so Parse's JSON error body comes back
        // instead of getInputStream throwing. Either way the body must be a JSON object.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
