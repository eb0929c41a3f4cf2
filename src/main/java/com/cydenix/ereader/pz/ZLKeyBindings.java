package com.cydenix.ereader.pz;

import java.util.HashMap;

/** Which action id a key runs, for a short and for a long press. */
public final class ZLKeyBindings {
    private final HashMap<String, String> myBindings = new HashMap<>();

    public void bindKey(int key, boolean longPress, String actionId) {
        myBindings.put(key + ":" + longPress, actionId);
    }

    public String getBinding(int key, boolean longPress) {
        return myBindings.get(key + ":" + longPress);
    }

    public boolean hasBinding(int key, boolean longPress) {
        return getBinding(key, longPress) != null;
    }
}
