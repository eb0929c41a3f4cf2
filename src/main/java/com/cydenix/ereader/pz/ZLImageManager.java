package com.cydenix.ereader.pz;

import com.cydenix.ereader.pf.FBReaderApp;

/** Finds the data of the open book's images. */
public final class ZLImageManager {
    private static final ZLImageManager ourInstance = new ZLImageManager();

    public static ZLImageManager Instance() {
        return ourInstance;
    }

    /** Null when the open book has no such image. */
    public ZLAndroidImageData getImageData(ImageFile file) {
        byte[] data = ((FBReaderApp) ZLApplication.Instance()).Model.Book.read(file.myEntry);
        return data == null ? null : new ZLAndroidImageData(data);
    }
}
