/*
 * Builds localized text for a character dialog and shows that dialog, mixing string resources with
 * the user name, weather location and country held in AppSettings. Most messages come from
 * instance methods on a lazily created shared instance. The weather URL, the random character
 * picture and the thank-you message are static. A private helper supplies the time-of-day greeting
 * that the location and settings messages start with, and showCharacterDialog puts a random
 * character icon and the theme accent colour on the dialog.
 */
package com.solvedex.musicplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.sql.Time;
import java.util.Random;

public class CharacterMessages {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static CharacterMessages instance;

    public static CharacterMessages getInstance() {
        if (instance == null) {
            instance = new CharacterMessages();
        }
        return instance;
    }

    /** Base address of the weather service, from the weather_server string (set by MusicApplication). */
    public static String weatherServer;

    /**
     * Joins weatherServer directly in front of the query path, so weatherServer must be set first;
     * while it is still null the result begins with the text null. The location name is appended
     * exactly as given.
     */
    public static String buildWeatherUrl(String weatherLocationName) {
        return weatherServer + "data/2.5/find?mode=json&type=like&q=" + weatherLocationName + "&cnt=6&APPID=YOUR_OPENWEATHERMAP_APP_ID";
    }

    public static int randomCharacterImage() {
        // Each of the three pictures has an equal chance, and each call creates a new Random.
        switch (new Random().nextInt(3)) {
            case 0:
                return R.drawable.owl;
            case 1:
                return R.drawable.penguine;
            case 2:
                return R.drawable.panda;
        }
        // Never reached, because nextInt(3) only yields 0 to 2, but Java requires a return after
        // the switch.
        return R.drawable.owl;
    }

    public static String getThankYouMessage(Context ctx) {
        // The saved location and country are joined with a comma between them.
        return ctx.getString(R.string.str_character_save_thank) + AppSettings.weatherLocation + " , "+AppSettings.weatherCountry + ctx.getString(R.string.str_character_city_save);
    }

    // greeting for the current hour followed by the user name
    private String getGreetingPrefix(Context ctx){
        // Example: at 14:30 hours is 14, so the second branch matches and the result is the
        // afternoon greeting, the user name and a trailing comma.
        String salutation = "";
        // getHours gives the local hour from 0 to 23 in the default time zone, and the ranges
        // below cover every one of those hours, so the result is never left empty.
        Time mTime = new Time(System.currentTimeMillis());
        int hours = mTime.getHours();
        // Each part of the day starts at its hour: 6 to 11 is morning, 12 to 16 afternoon, 17 to 20
        // evening, and 21 to 23 and 0 to 5 night.
        if (hours >= 6 && hours < 12) {
            salutation = ctx.getString(R.string.str_good_morning)+AppSettings.userName+", ";
        } else if (hours >= 12 && hours < 17) {
            salutation = ctx.getString(R.string.str_good_afternoon)+AppSettings.userName+", ";
        } else if (hours >= 17 && hours < 21) {
            salutation = ctx.getString(R.string.str_good_evening)+AppSettings.userName+", ";
        } else if (hours >= 21 && hours < 24) {
            salutation = ctx.getString(R.string.str_character_night)+AppSettings.userName+", ";
        } else if (hours >= 0 && hours < 6) {
            salutation = ctx.getString(R.string.str_character_night)+AppSettings.userName+", ";
        }
        return salutation;
    }

    public String getOtherPermissionMessage(Context ctx) {
        return ctx.getString(R.string.str_character_other_permission);
    }

    /**
     * The button colour is parsed from the accent colour string at ThemeColors.accentIndex, and
     * the top colour is the primary dark resource.
     */
    public void showCharacterDialog(String buttonText , Context ctx , String title , String message , int gravity) {
        new LovelyStandardDialog(ctx)
        .setTopColorRes(R.color.primary_dark)
        .setButtonsColor((Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex])))
        .setIcon(randomCharacterImage())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();
    }

    public String getShareRequestMessage(Context ctx) {
        return ctx.getString(R.string.str_character_share_request);
    }

    public String getInternetRequestMessage(Context ctx) {
        return ctx.getString(R.string.str_character_internet_request);
    }

    public String getReadWriteRequestMessage(Context ctx) {
        return ctx.getString(R.string.str_character_read_write_request);
    }

    public String getGreetingWithName(Context ctx){
        return ctx.getString(R.string.str_hi)+AppSettings.userName+","+ctx.getString(R.string.str_charater_changename);
    }

    public String getChangeNameThanks(Context ctx) {
        return ctx.getString(R.string.str_character_changename_thank)+AppSettings.userName+" :)";
    }

    public String getLocationMessage(Context ctx){
        String msg = "";
        // With an empty saved location the prompt follows the greeting directly; otherwise the
        // current city and country are inserted between them.
        if(AppSettings.weatherLocation.equals("")) {
            msg = getGreetingPrefix(ctx);
        }else {
            msg = getGreetingPrefix(ctx)+ ctx.getString(R.string.str_character_current_city) + AppSettings.weatherLocation + " , " +AppSettings.weatherCountry+" ";
        }
        return msg+ctx.getString(R.string.str_character_msg_location);
    }

    public String getAskLocationMessage(Context ctx){
        return ctx.getString(R.string.str_one_more_thing)+ctx.getString(R.string.str_character_ask_location);
    }

    public String getSettingsMessage(Context ctx){
        return getGreetingPrefix(ctx)+ctx.getString(R.string.str_character_msg_settings);
    }
}
