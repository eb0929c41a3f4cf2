/*
 * Holds five UI strings that language(context) copies from the app's string resources; every field
 * stays null until that call, and calling it again reloads them.
 */
package com.symetor.jinyong;

import android.content.Context;

public class LanguageString {
    public String ok_txt, no_txt, quit_txt, loading_txt, check_network_msg;

    public void language(Context context) {
        ok_txt = context.getString(R.string.ok_txt);
        no_txt = context.getString(R.string.no_txt);
        quit_txt = context.getString(R.string.quit_txt);
        loading_txt = context.getString(R.string.loading_txt);
        check_network_msg = context.getString(R.string.check_network_msg);
    }
}
