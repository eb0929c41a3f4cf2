package com.cydenix.ereader.libs;

import android.app.Application;

/** The reader's Application: hosts extend it (com.symetor.jinyong.MyApplication). */
public class EPUBRAp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPref.init(this);
    }
}
