package com.cydenix.ereader.pz;

/** The video types a book's video element may offer. */
public enum MimeType {
    VIDEO_WEBM("video/webm"), VIDEO_MP4("video/mp4"), VIDEO_OGG("video/ogg");

    private final String myName;

    MimeType(String name) {
        myName = name;
    }

    @Override
    public String toString() {
        return myName;
    }
}
