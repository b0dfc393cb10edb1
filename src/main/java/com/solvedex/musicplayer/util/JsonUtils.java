/*
 * Converts a collection into JSON array text and parses such text back into an ArrayList of
 * strings, so a string list survives the round trip.
 */
package com.solvedex.musicplayer.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Turns the settings' string lists into JSON text and back.
 */
public class JsonUtils {

    public static String serialize(Object value) throws Exception {
        // A value that is not a Collection fails with ClassCastException.
        return new JSONArray((Collection<?>) value).toString();
    }

    public static Object deserialize(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
