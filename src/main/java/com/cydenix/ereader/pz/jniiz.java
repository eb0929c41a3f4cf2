package com.cydenix.ereader.pz;

/** An image file of the book that also answers its "zip:<book>:<entry>" name. */
public final class jniiz extends ImageFile {

    jniiz(String archive, String entry) {
        super(archive, entry);
    }

    public static jniiz byUrlPath(String path) {
        return (jniiz) ImageFile.byUrlPath(path);
    }

    public String getURIForname() {
        return "zip:" + myArchive + ":" + myEntry;
    }
}
