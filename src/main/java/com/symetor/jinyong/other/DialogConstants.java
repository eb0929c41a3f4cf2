package com.symetor.jinyong.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.symetor.jinyong.R;

/** The app's shared dialogs. */
public class DialogConstants {
    /** Asks whether to skip the intro video always or this once. */
    public static void showVideoDialog(Context context, DialogInterface.OnClickListener always,
                                       DialogInterface.OnClickListener once) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.skip_msg)
                .setPositiveButton(R.string.skip_always, always)
                .setNegativeButton(R.string.skip, once)
                .setCancelable(false)
                .show();
    }
}
