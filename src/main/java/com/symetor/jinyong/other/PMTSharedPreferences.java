/*
 * Wraps the private "pmt" preferences file, which holds one boolean: whether to skip the intro
 * video.
 */
package com.symetor.jinyong.other;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's kept choices: whether to skip the intro video. */
public class PMTSharedPreferences {
    private static final String SKIP_VIDEO = "skip_video";
    private final SharedPreferences preferences;

    private PMTSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("pmt", Context.MODE_PRIVATE);
    }

    public static PMTSharedPreferences getInstance(Context context) {
        // Holding the application context keeps an activity passed in from being retained by the
        // wrapper.
        return new PMTSharedPreferences(context.getApplicationContext());
    }

    public void saveSkipVideo(boolean skip) {
        preferences.edit().putBoolean(SKIP_VIDEO, skip).apply();
    }

    public boolean getSkipVideo() {
        // Defaults to false, so the video plays until the user chooses to skip it always.
        return preferences.getBoolean(SKIP_VIDEO, false);
    }
}
