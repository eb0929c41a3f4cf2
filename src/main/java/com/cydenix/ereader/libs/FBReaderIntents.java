package com.cydenix.ereader.libs;

import java.util.HashMap;
import java.util.Map;

/** The options the open book was started with (EPUBReader.initActivity). */
public class FBReaderIntents {
    public static Map<String, String> extraOpts = new HashMap<>();
}
