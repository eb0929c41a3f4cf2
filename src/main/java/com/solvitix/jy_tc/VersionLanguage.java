package com.solvitix.jy_tc;

/** This flavour's language: traditional Chinese ("cht"); its resources' ids are in R. */
public class VersionLanguage {
    public static String language = "cht";
}
