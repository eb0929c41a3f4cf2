/*
 * Caches the installation id in a static field after reading it once from a file in the app's
 * files folder. When that file is missing or empty, it writes a new random UUID there.
 */
package com.symetor.jinyong.other;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/** An id made once for this installation and kept on the device. */
public class InstallationIdentifier {
    private static final String FILE = "INSTALLATION";
    private static String id;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE);
            id = Load.readTextFromFile(file.getPath());
            // readTextFromFile gives "" for a missing or unreadable file, so both cases create a
            // new id.
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                Save.saveTextToFile(file.getPath(), id);
            }
        }
        return id;
    }
}
