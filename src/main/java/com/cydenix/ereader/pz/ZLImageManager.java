package com.cydenix.ereader.pz;

import com.cydenix.ereader.pf.FBReaderApp;

/** Finds the data of the open book's images. */
public final class ZLImageManager {
    private static final ZLImageManager ourInstance = new ZLImageManager();

    public static ZLImageManager Instance() {
        return ourInstance;
    }

    /** When the open book has no such image, the data is empty and gives no bitmap. */
    public ZLAndroidImageData getImageData(ImageFile file) {
        byte[] data = ((FBReaderApp) ZLApplication.Instance()).Model.Book.read(file.myEntry);
        return new ZLAndroidImageData(data == null ? new byte[0] : data);
    }
}
