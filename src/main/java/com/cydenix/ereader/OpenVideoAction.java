/*
 * Plays a video embedded in an open book. When run with a video region, it picks the element's
 * source, preferring WebM, then MP4, then Ogg. It maps the part after ".epub:" to a path under the
 * book's hidden cache folder on external storage, extracts that entry from the book archive on
 * first use, and asks the reader activity to open it in a player.
 */
package com.cydenix.ereader;

import android.content.ActivityNotFoundException;
import android.os.Environment;
import android.util.Log;

import com.cydenix.ereader.libs.FBAndroidAction;
import com.cydenix.ereader.libs.FBReaderIntents;
import com.cydenix.ereader.libs.UIUtil;
import com.cydenix.ereader.pf.FBReaderApp;
import com.cydenix.ereader.pz.MimeType;
import com.cydenix.ereader.pz.ZLTextVideoElement;
import com.cydenix.ereader.pz.ZLTextVideoRegionSoul;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class OpenVideoAction extends FBAndroidAction {

    private FBReaderApp myFbReaderApp;

    public OpenVideoAction(EPUBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
        myFbReaderApp = fbreader;
    }

    protected void run(Object... params) {
        // Any call without exactly one ZLTextVideoRegionSoul argument is ignored.
        if (params.length != 1 ||
                !(params[0] instanceof ZLTextVideoRegionSoul)) {
            return;
        }

        Log.e("debug_pmt", "OpenVideoAction2::");

        final ZLTextVideoElement videoElement = ((ZLTextVideoRegionSoul) params[0]).VideoElement;
        String source = videoElement.Sources.get(MimeType.VIDEO_WEBM.toString());
        if (source == null) {
            source = videoElement.Sources.get(MimeType.VIDEO_MP4.toString());
        }
        if (source == null) {
            source = videoElement.Sources.get(MimeType.VIDEO_OGG.toString());
        }

        if (source == null) {
            return;
        }

        // The text after ".epub:" is the entry name inside the archive; e.g.
        // "x/b.epub:OEBPS/v.mp4" gives "OEBPS/v.mp4".
        String fileName = source.split(".epub:")[1];
        String nativePath = BaseActivity.getApplicationInfo().packageName;
        String cacheDir = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/" + nativePath
                + "/cache/." + myFbReaderApp.Model.Book.getIdString();
        fileName = cacheDir + "/" + fileName;

        // Entry names that resolve outside the cache folder, such as ones containing "../", end
        // the action without extracting or playing.
        if (!isInsideFolder(new File(cacheDir), new File(fileName))) {
            return;
        }

        try {
            // Extract the video from the book archive into the cache on first use.
            if (!(new File(fileName)).exists()) {
                try {
                    ZipFile zipFile = new ZipFile(myFbReaderApp.Model.Book.File.getArchive()); // Initiate ZipFile object with the path/name of the zip file.

                    // If zip file is password protected then set the password 
                    String password = FBReaderIntents.extraOpts.get("zip_password");
                    // The password from the reader options is applied only to encrypted archives.
                    if (zipFile.isEncrypted()) {
                        zipFile.setPassword(password);
                    }
                    String name = source.split(".epub:")[1];
                    // The destination folder is the same cacheDir built above, so the extracted
                    // file lands exactly at fileName.
                    zipFile.extractFile(name, Environment.getExternalStorageDirectory().getPath()
                            + "/Android/data/" + nativePath
                            + "/cache/." + myFbReaderApp.Model.Book.getIdString(), null, name);
                } catch (ZipException e) {

                }
            }

            // Reached even when extraction raised a ZipException, which is ignored above.
            BaseActivity.openVideoPlayer(fileName);
        } catch (ActivityNotFoundException e) {
            UIUtil.showErrorMessage(BaseActivity, "videoPlayerNotFound");
        }
    }

    protected boolean runWithResult(Object... params) {
        return false;
    }

    /**
     * Compares canonical paths with a trailing separator so that a sibling such as ".12b" does not
     * count as inside ".12"; a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
