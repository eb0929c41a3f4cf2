/*
 * Stores a list of strings as one JSON array string under a key in the app's default preferences,
 * and reads the list back in the same order. Writes use apply. A stored value that can't be parsed
 * as a JSON array is printed as an error and reads back as an empty list.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** Lists of strings kept in the default preferences as JSON arrays. */
public class JsonPref {

    public static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        JSONArray array = new JSONArray();
        for (String value : values)
            array.put(value);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, array.toString()).apply();
    }

    /** The list kept under key; empty when there is none. */
    public static ArrayList<String> getStringArrayPref(Context context, String key) {
        ArrayList<String> values = new ArrayList<>();
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++)
                    values.add(array.getString(i));
            } catch (JSONException e) {
                // The error is only printed, so callers get the same empty result for a broken
                // value as for a missing key.
                e.printStackTrace();
            }
        }
        return values;
    }
}
