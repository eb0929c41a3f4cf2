package com.cydenix.ereader.libs;

import android.app.Activity;
import android.widget.Toast;

/** Messages the reader shows; key names a string resource, shown as is when there is none. */
public class UIUtil {
    public static void showErrorMessage(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
        Toast.makeText(activity, id == 0 ? key : activity.getString(id), Toast.LENGTH_LONG).show();
    }
}
