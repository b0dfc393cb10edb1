/*
 * Records search strings in a private preferences file through one shared instance, whose
 * synchronized methods keep each read-modify-write of the stored JSON list in one piece.
 * addSearchString reads the list through getRecentSearches, moves the string to the front and
 * writes it back capped.
 */
package com.solvedex.musicplayer.provider;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The submitted search strings, newest first and each only once, kept in the app's
 * search_history preferences as a JSON list of at most MAX_ENTRIES strings.
 */
public class SearchHistory {

    private static final int MAX_ENTRIES = 20;
    private static SearchHistory instance;
    private final SharedPreferences prefs;

    private SearchHistory(Context context) {
        // The application context is kept, so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        return instance;
    }

    public synchronized void addSearchString(String searchString) {
        if (searchString == null || searchString.trim().isEmpty()) {
            return;
        }
        List<String> entries = getRecentSearches();
        // Exact, case-sensitive match: with [b, a] stored, adding a gives [a, b]. Blank input was
        // dropped above, and the string is stored untrimmed.
        entries.remove(searchString);
        entries.add(0, searchString);
        JSONArray array = new JSONArray();
        // Entries past the 20th, the oldest, are dropped on write.
        for (int i = 0; i < entries.size() && i < MAX_ENTRIES; i++) {
            array.put(entries.get(i));
        }
        prefs.edit().putString("searches", array.toString()).apply();
    }

    public synchronized List<String> getRecentSearches() {
        List<String> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("searches", "[]"));
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
