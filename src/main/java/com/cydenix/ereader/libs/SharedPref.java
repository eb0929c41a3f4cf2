/*
 * Keeps the reader's settings as strings in one private preferences file named "ereader". init
 * must run before readData or saveData, because both use the static preferences object that only
 * init sets.
 */
package com.cydenix.ereader.libs;

import android.content.Context;
import android.content.SharedPreferences;

/** The reader's kept settings, as strings. */
public class SharedPref {
    private static SharedPreferences ourPreferences;

    public static void init(Context context) {
        ourPreferences = context.getApplicationContext().getSharedPreferences("ereader", Context.MODE_PRIVATE);
    }

    public static String readData(String key, String defaultValue) {
        return ourPreferences.getString(key, defaultValue);
    }

    public static void saveData(String key, String value) {
        // apply writes to disk in the background, but a readData right after already sees the new
        // value.
        ourPreferences.edit().putString(key, value).apply();
    }
}
