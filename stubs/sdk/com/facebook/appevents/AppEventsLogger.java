package com.facebook.appevents;

import android.app.Application;

/** Stand-in (see com.facebook's package-info): no events are sent. */
public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
