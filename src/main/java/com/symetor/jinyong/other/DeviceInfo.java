package com.symetor.jinyong.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/** Screen size in pixels, design units to pixels, and the network state. */
public class DeviceInfo {
    /** The screens are laid out for a portrait screen this many units wide. */
    private static final float DESIGN_WIDTH = 1080f;

    public static int SCREEN_WIDTH = 1080;
    public static int SCREEN_HEIGHT = 1920;

    public static void getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
    }

    public static int size(int designUnits) {
        return Math.round(designUnits * SCREEN_WIDTH / DESIGN_WIDTH);
    }

    /** Density-independent pixels to pixels. */
    public static int getPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
