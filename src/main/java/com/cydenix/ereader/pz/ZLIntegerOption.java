package com.cydenix.ereader.pz;

/** A reader setting named group:name; it holds its default until setValue is called, in memory. */
public final class ZLIntegerOption {
    private int myValue;

    public ZLIntegerOption(String group, String name, int defaultValue) {
        myValue = defaultValue;
    }

    public int getValue() {
        return myValue;
    }

    public void setValue(int value) {
        myValue = value;
    }
}
