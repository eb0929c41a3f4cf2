package com.cydenix.ereader.pz;

/**
 * An image inside a book, named "<book file>:<path in the book>", optionally followed by "\0" and
 * flags; it also answers its "zip:<book>:<entry>" name.
 */
public class ImageFile {
    final String myArchive;
    final String myEntry;

    ImageFile(String archive, String entry) {
        myArchive = archive;
        myEntry = entry;
    }

    /** Null when the path names no entry. */
    public static ImageFile byUrlPath(String path) {
        int end = path.indexOf('\0');
        if (end >= 0)
            path = path.substring(0, end);
        int colon = path.indexOf(':');
        if (colon <= 0 || colon == path.length() - 1)
            return null;
        return new ImageFile(path.substring(0, colon), path.substring(colon + 1));
    }

    public String getURIForname() {
        return "zip:" + myArchive + ":" + myEntry;
    }
}
