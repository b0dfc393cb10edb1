/*
 * Covers the first-launch name and city prompts, the greeting chosen by hour, city lookup and
 * weather against a local weather server, the weather panel shown by long-pressing the album art,
 * and Smart play. Tests share static state in PlayHistoryCache, which is reset before each test,
 * and the default time zone, which is restored after. The weather server is started per test and
 * stopped after. The Ui helpers read and drive the top dialog, so each step waits until the
 * expected dialog is up before typing or pressing.
 */
package com.solvedex.musicplayer;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import weatherserver.WeatherServer;

/** The character's name and city prompts and the weather, against the weather stand-in (stubs/weatherserver). */
@RunWith(RobolectricTestRunner.class)
public class CharacterWeatherTest {

    /**
     * The application's default preferences, the same ones the program reads, so tests can seed
     * them before launch and check them after.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Captured when the test instance is built, so stopWeather can undo any TimeZone.setDefault a
     * test makes; otherwise later tests would see a shifted hour.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Stays null in tests that never start the server; stopWeather checks for that.
     */
    private HttpServer weather;

    @Before
    public void freshProcess() {
        PlayHistoryCache.weatherLoading = false; // no weather request in flight, as in a new process
        PlayHistoryCache.weatherAvailable = false;
    }

    @After
    public void stopWeather() {
        // A zero delay closes the server at once, without waiting for open exchanges, so the port
        // is free for the next test.
        if (weather != null) weather.stop(0);
        TimeZone.setDefault(zone);
    }

    @Test
    public void theNameIsKeptAndTheCharacterGreetsByTheHour() throws Exception {
        // Hour 9 local makes the later settings greeting a morning one.
        TimeZone.setDefault(zoneWhereItIs(9));
        Activity main = Start.launch(null)[1];
        assertEquals("Hello! I will keep you company while you listen. What is your name?", message());
        type("Ada");
        press(BUTTON_POSITIVE);
        assertEquals("Ada", prefs.getString("user_name", null));
        // The city prompt follows the name dialog after a delay; one second of simulated time lets
        // it appear.
        Start.idle(1000);
        assertEquals("One more thing… which city do you live in? I can tell you its weather.", message());
        // Cancelling leaves no city saved, so the settings visit below sees only the name.
        top().cancel();

        settings(main);
        assertEquals("Good morning Ada, here you can change my name for you, your city, the colours and the backgrounds.", message());
    }

    @Test
    public void theHourAPartOfTheDayStartsAtHasItsGreeting() throws Exception {
        // Hour 12 is the first hour that must already give the afternoon greeting rather than the
        // morning one.
        TimeZone.setDefault(zoneWhereItIs(12));
        prefs.edit().putString("user_name", "Ada").commit();
        // A saved name and city skip both prompts, so the first dialog settings shows is the
        // greeting.
        Activity main = launchHavingChosen("Paris", "FR");
        settings(main);
        assertEquals("Good afternoon Ada, here you can change my name for you, your city, the colours and the backgrounds.", message());
    }

    @Test
    public void aChosenCityIsKeptThankedAndItsWeatherShownOnALongPressOfTheArt() throws Exception {
        // Started before launch so the lookup typed below gets an answer.
        weather = WeatherServer.start(8085);
        Activity main = askedForACity();
        type("Lon");
        press(BUTTON_POSITIVE);
        // The lookup runs off the main thread, so the test polls until the pick list replaces the
        // typed prompt.
        waitFor(() -> message().equals("Select your city : "));
        // Rows show only the city name, so two different Londons appear alike. The saved country
        // below shows which of them pick took.
        assertEquals(List.of("London", "London", "Londonderry"), rows());
        pick("London");
        assertEquals("Thank you! I saved London , GB as your city.", message());
        press(BUTTON_POSITIVE);
        assertEquals("All set! Enjoy your music.", message());
        assertEquals("London,GB", prefs.getString("weather_location", "") + "," + prefs.getString("weather_country", ""));

        ImageView icon = main.findViewById(R.id.icon_weather);
        waitFor(() -> icon.getDrawable() != null);
        // A drawable carries no name, so the icon is identified by the resource it was created
        // from.
        assertEquals(R.drawable.storm, shadowOf(icon.getDrawable()).getCreatedFromResId()); // rain
        View art = main.findViewById(R.id.album_art_circular);
        art.performLongClick();
        // After 1.5 s of simulated time the art is hidden and the five panel views are shown. The
        // temperature line gives Fahrenheit and Celsius; for example, 50.0°F is (50 − 32) × 5 / 9
        // = 10.00°C.
        Start.idle(1500);
        assertEquals(View.GONE, art.getVisibility());
        assertEquals(List.of("light rain", "Temperature : 50.0°F / 10.00°C", "Pressure : 1012.0 hpa", "Humidity : 81.0 %", "London"),
                panel(main, View.VISIBLE));
        // A further 6 s, 7.5 s after the long press in all, is enough for the panel to hide and
        // the art to return.
        Start.idle(6000);
        assertEquals(View.VISIBLE, art.getVisibility());
        // All five panel views are GONE, so the list of hidden ones holds every one of them.
        assertEquals(5, panel(main, View.GONE).size());

        // the city is kept: Settings' city dialog names it
        Activity settings = settings(main);
        // Closes the settings greeting so the preference row can be tapped.
        press(BUTTON_POSITIVE);
        tapRow(settings, "changecity");
        assertTrue(message(), message().endsWith("your city is London , GB type a city name and I will look it up."));
    }

    @Test
    public void noMatchAndAnUnreachableServerOfferARetry() throws Exception {
        weather = WeatherServer.start(8085);
        Activity main = askedForACity();
        type("Atlantis");
        press(BUTTON_POSITIVE);
        waitFor(() -> message().equals("I could not find that city."));
        // Retry reopens the input dialog, now with the failure text as its message.
        press(BUTTON_POSITIVE); // Retry
        assertEquals("I could not get the weather right now.", message());
        type("Oslo");
        // Stopping the server before sending makes the lookup fail on the connection, which has
        // its own message, distinct from no match.
        weather.stop(0);
        press(BUTTON_POSITIVE);
        waitFor(() -> message().equals("I could not reach the internet. Please check your connection."));
        // Restarted on the same port before Retry, which resends the name typed last.
        weather = WeatherServer.start(8085);
        press(BUTTON_POSITIVE); // Retry: the same name again
        waitFor(() -> message().equals("Select your city : "));
        assertEquals(List.of("Oslo"), rows());
        // Cancelling the pick saves no city, so the panel below reports that none is chosen.
        top().cancel();

        main.findViewById(R.id.album_art_circular).performLongClick();
        assertEquals("No city chosen yet", text(main.findViewById(R.id.tv_pressure)));
    }

    @Test
    public void theWeatherIsFetchedOnEachResumeAndTheIconShowsTheCondition() throws Exception {
        // No server is running yet, so the fetch made on launch fails.
        Activity main = launchHavingChosen("Oslo", "NO"); // the weather server is down at first
        ImageView icon = main.findViewById(R.id.icon_weather);
        // Waits for that failed request to end so the panel holds its error text.
        waitFor(() -> !PlayHistoryCache.weatherLoading);
        main.findViewById(R.id.album_art_circular).performLongClick();
        assertEquals("Network error", text(main.findViewById(R.id.tv_pressure)));
        // Lets the panel from this long press hide again before the next one.
        Start.idle(7000);

        weather = WeatherServer.start(8085);
        // Returns while the new request is still in flight, so the panel below shows the
        // downloading text.
        leaveAndComeBack(main);
        main.findViewById(R.id.album_art_circular).performLongClick();
        assertEquals("Downloading the weather…", text(main.findViewById(R.id.tv_pressure)));
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(R.drawable.snow, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Start.idle(7000);

        // Puts Oslo under a clear sky at index 4 of the server's city list; the next fetch must
        // then report it. The Celsius value follows as (35.6 − 32) × 5 / 9 = 2.00°C.
        WeatherServer.CITIES.set(4, new WeatherServer.City(3143244, "Oslo", "NO", 800, "Clear", "clear sky", "01d", 35.6, 1021, 60));
        leaveAndComeBack(main);
        // The icon already holds the snow drawable, so the wait is for the resource to change, not
        // for any drawable.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.clearsky_day);
        main.findViewById(R.id.album_art_circular).performLongClick();
        assertEquals("clear sky", text(main.findViewById(R.id.tv_description)));
        assertEquals("Temperature : 35.6°F / 2.00°C", text(main.findViewById(R.id.tv_temparature)));
    }

    @Test
    public void smartPlayOffersWhatWasListenedToInTheSameWeather() throws Exception {
        weather = WeatherServer.start(8085);
        Activity main = launchHavingChosen("London", "GB");
        ImageView icon = main.findViewById(R.id.icon_weather);
        waitFor(() -> icon.getDrawable() != null); // rain in London
        // a minute of a long song is a play, kept for this time of day and for rain
        try (Cursor song = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA}, Media.TITLE + "='Morning Road'", null, null)) {
            song.moveToFirst();
            // Gives the song a 300 000 ms (five-minute) duration and no preparation delay, so one
            // minute is a part of a long song rather than all of it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getString(0)), new ShadowMediaPlayer.MediaInfo(300_000, 0));
        }
        TestLibrary.play("Morning Road");
        // 61 s is just past the one minute that makes a play.
        Start.idle(61_000);
        MusicPlayer.togglePlayPause();

        // twelve hours later (another time of day), still raining: the drawer's Smart play
        TimeZone.setDefault(zoneWhereItIs(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12));
        withText(main.getWindow().getDecorView(), "Smart play").performClick();
        Start.idle(500);
        assertEquals("", message());
        // The queue holds only the one song played earlier in rain, which shows the choice went by
        // weather even though the time of day changed.
        assertArrayEquals(TestLibrary.ids("Morning Road"), MusicPlayer.getQueue());
    }

    /** A time zone where the hour of day is now this one (mod 24). */
    private static TimeZone zoneWhereItIs(int hour) {
        // Finds the offset that turns the current UTC hour into the wanted one. The result is kept
        // in −11..+12 so it is a valid GMT ID. For example, hour 12 at UTC 3 gives floorMod(12 − 3
        // + 11, 24) − 11 = 9, so GMT+9; hour 9 at UTC 20 gives 0 − 11, so GMT-11.
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        return TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utcHour + 11, 24) - 11));
    }

    /** Pauses and resumes the screen, then runs it until the weather request it makes 3 s after resuming has started. */
    private static void leaveAndComeBack(Activity main) {
        // Calls the pause and resume lifecycle callbacks directly, as leaving and returning to the
        // screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        while (!PlayHistoryCache.weatherLoading) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Returns the texts of those of the five weather views that have this visibility, always in
     * the same order. Passing GONE gives the hidden ones, whose count shows whether the whole
     * panel is gone.
     */
    private static List<String> panel(Activity main, int visibility) {
        List<String> shown = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.tv_description, R.id.tv_temparature, R.id.tv_pressure, R.id.tv_humidity, R.id.tv_cityname}) {
            if (main.findViewById(id).getVisibility() == visibility) shown.add(text(main.findViewById(id)));
        }
        return shown;
    }

    /**
     * Needs no name saved in the preferences, so the launch opens with the name prompt. The one
     * second after answering lets the city prompt come up before the caller types into it.
     */
    private static Activity askedForACity() throws Exception {
        Activity main = Start.launch(null)[1];
        type("Ada");
        press(BUTTON_POSITIVE);
        Start.idle(1000);
        return main;
    }

    /** Launches for a user who was asked a name and chose this city before. */
    private Activity launchHavingChosen(String city, String country) throws Exception {
        // Marks the name prompt as already done and stores weather_info with the city and country,
        // so the launch shows no prompt and fetches weather for that city.
        prefs.edit().putBoolean("user_name_dialouge", true).putBoolean("weather_info", true)
                .putString("weather_location", city).putString("weather_country", country).commit();
        return Start.launch(null)[1];
    }
}
