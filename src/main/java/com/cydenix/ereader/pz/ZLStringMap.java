package com.cydenix.ereader.pz;

import java.util.HashMap;

/** The attributes of an XML element, by name. */
public final class ZLStringMap {
    private final HashMap<String, String> myMap = new HashMap<>();

    void put(String key, String value) {
        myMap.put(key, value);
    }

    public String getValue(String key) {
        return myMap.get(key);
    }
}
