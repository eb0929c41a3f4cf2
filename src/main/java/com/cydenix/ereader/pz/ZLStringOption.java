package com.cydenix.ereader.pz;

/** A reader setting named group:name; it holds its default until setValue is called, in memory. */
public final class ZLStringOption {
    private String myValue;

    public ZLStringOption(String group, String name, String defaultValue) {
        myValue = defaultValue;
    }

    public String getValue() {
        return myValue;
    }

    public void setValue(String value) {
        myValue = value;
    }
}
