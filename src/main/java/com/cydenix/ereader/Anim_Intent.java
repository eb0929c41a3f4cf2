/*
 * Starts another activity with the given extras, for a result or not, and then swaps the default
 * transition for the reader's slide animations; overridePendingTransition is called right after
 * the start so that it applies to that transition.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Starts the reader's own screens, sliding in from the right. */
public class Anim_Intent {

    /** For a result under requestCode. */
    public static void go(Activity activity, Class<?> screen, int requestCode, Bundle extras) {
        activity.startActivityForResult(new Intent(activity, screen).putExtras(extras), requestCode);
        activity.overridePendingTransition(R.anim.push_right_in_ereader, R.anim.push_left_out_ereader);
    }

    public static void go(Activity activity, Class<?> screen, Bundle extras) {
        activity.startActivity(new Intent(activity, screen).putExtras(extras));
        activity.overridePendingTransition(R.anim.push_right_in_ereader, R.anim.push_left_out_ereader);
    }
}
