/*
 * Keeps app-wide settings in static fields loaded from the default SharedPreferences, and offers
 * static helpers that read or write single typed values there. The static fields keep their
 * declared defaults until loadSettings runs. Tab names and a matching selection list are stored as
 * serialized strings, loaded lazily by their getters, and fall back to six built-in entries each.
 * Every setter writes with apply, so later reads in the same process see the change at once while
 * the disk write happens in the background.
 */
package com.solvedex.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.solvedex.musicplayer.Logger;

import java.util.ArrayList;
import java.util.UUID;

public class AppSettings {

    public static boolean backImage, fabColorAlbum, defaultTheme, crashReportEnabled, weatherInfo;
    public static String weatherLocation = "", weatherCountry = "";
    public static boolean enabledFlag = false;
    public static boolean pendingFlag = false;
    public static boolean devReply = false;
    public static boolean reservedFlag = false;
    public static boolean spareFlag = false;
    public static boolean settingsStarted = false;
    public static boolean appShared = false;
    public static boolean weatherShow = false;
    public static boolean userNameDialog = false;
    public static int serverMessage = -1;
    public static String userName = "",uniqueId = "-1";

    public static ArrayList<String> tabList;
    public static ArrayList<String> tabSelectionList;
    /**
     * A null or empty list triggers loadTabLists, which replaces both static lists, so a list
     * returned earlier by either getter may no longer be the one held here.
     */
    public static ArrayList<String> getTabList(Context context) {
        if(tabList == null || tabList.size() ==0){
            loadTabLists(context);
        }
        return tabList;
    }

    public static ArrayList<String> getTabSelectionList(Context context){
        if(tabSelectionList == null || tabSelectionList.size() ==0){
            loadTabLists(context);
        }
        return tabSelectionList;
    }

    /**
     * Each list is read on its own: an absent key gives an empty list and an unreadable value
     * gives null, and both cases fall back to the defaults. The two default lists have the same
     * six-entry length.
     */
    public static void loadTabLists(Context context){
        tabList = getStringListPreference(context,"tablist");
        if (tabList == null || tabList.size() == 0) {
            tabList = new ArrayList<>();
            tabList.add("Songs");
            tabList.add("Artist");
            tabList.add("Album");
            tabList.add("Genre");
            tabList.add("Folder");
            tabList.add("Playlist");
        }

        tabSelectionList = getStringListPreference(context,"tabselectionlist");
        if (tabSelectionList == null || tabSelectionList.size() ==0) {
            tabSelectionList = new ArrayList<>();
            tabSelectionList.add("e");
            tabSelectionList.add("e");
            tabSelectionList.add("e");
            tabSelectionList.add("e");
            tabSelectionList.add("e");
            tabSelectionList.add("e");
        }
    }

    
    /**
     * Copies stored values into the static fields, using each key's default when it is absent.
     */
    public static void loadSettings(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        backImage = prefs.getBoolean("back_image", true);
        fabColorAlbum = prefs.getBoolean("fab_color_album", true);
        defaultTheme = prefs.getBoolean("default_theme",false);
        crashReportEnabled = prefs.getBoolean("crash_report",true);
        serverMessage = prefs.getInt("server_msg",-1);
        userName = prefs.getString("user_name","");
        uniqueId = prefs.getString("unique_id","-1");
        devReply = prefs.getBoolean("dev_reply",false);
        weatherInfo = prefs.getBoolean("weather_info",false);
        settingsStarted = prefs.getBoolean("settings_started",false);
        weatherShow = prefs.getBoolean("weather_show",false);
        userNameDialog = prefs.getBoolean("user_name_dialouge",false);
        appShared = prefs.getBoolean("app_shared",false);

        loadTabLists(context);

        // Location and country are read only when weatherInfo is on; otherwise the fields keep
        // what they already held, initially empty strings.
        if(weatherInfo){
            weatherLocation = prefs.getString("weather_location","");
            weatherCountry= prefs.getString("weather_country","");
        }

        // "-1" marks that no id was ever stored, so a random UUID is generated and persisted once,
        // and later calls read the stored id back.
        if(uniqueId.equals("-1")){
            uniqueId = UUID.randomUUID().toString();
            setStringPreference(context,"unique_id",uniqueId);
        }

        // The saved theme position, defaulting to 0, is applied only when defaultTheme is set.
        if(defaultTheme){
            Logger.log("pluto : use current image is enabled. using "+prefs.getInt("theme_position",0));
            ArtworkUtils.applyThemePosition(prefs.getInt("theme_position",0));
        }

        // Both colour indices are read on every call and default to 0.
        ThemeColors.accentIndex = prefs.getInt("secondary_color_position",0);
        ThemeColors.primaryIndex = prefs.getInt("primary_color_position",0);

    }


    /**
     * Widens the int and stores it as a long, so the key must be read with getLongPreference;
     * SharedPreferences.getInt on it throws ClassCastException.
     */
    public static void putIntAsLong(Context context, String key, int integer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key , integer);
        editor.apply();
    }

    public static Long getLongPreference(Activity context, String key, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return prefs.getLong(key, defaultValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public static Boolean getBooleanPreference(Activity context, String key, Boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores the list as the string JsonUtils.serialize returns; if that throws, the stack trace
     * is printed and nothing is written.
     */
    public static void setStringListPreference(Context context, String key,
                                               ArrayList<String> list) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(key, JsonUtils.serialize(list));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is a serialized empty list, so an absent key yields an empty list rather than
     * null; any exception while serializing, deserializing or casting yields null.
     */
    public static ArrayList<String> getStringListPreference(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        try {
            return  (ArrayList<String>) JsonUtils.deserialize(prefs.getString(key,
                    JsonUtils.serialize(new ArrayList<String>())));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Writes exactly as saveIntPreference does.
     */
    public static void setIntPreference(Context context, String key, int integer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, integer);
        editor.apply();
    }


    public static void saveIntPreference(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntPreference(Context context, String key,
                                       int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return prefs.getInt(key, defaultValue);
    }

}
