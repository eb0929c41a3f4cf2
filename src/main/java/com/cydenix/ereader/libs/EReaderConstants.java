package com.cydenix.ereader.libs;

/** The folder of a book that holds its package file and content. */
public class EReaderConstants {
    public static final String FOLDERNAME = "OEBPS";
}
