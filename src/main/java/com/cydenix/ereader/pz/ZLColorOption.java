package com.cydenix.ereader.pz;

/** A reader setting named group:name; it holds its default until setValue is called, in memory. */
public final class ZLColorOption {
    private ZLColor myValue;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        myValue = defaultValue;
    }

    public ZLColor getValue() {
        return myValue;
    }

    public void setValue(ZLColor value) {
        myValue = value;
    }
}
