/*
 * Copies a JSON book list, from a URL or from a file name in the data folder, into a fixed file in
 * dpa.jinyongsc. It then starts a thread that posts FileBookData.shareJSON on that same file name
 * through its Handler and clears Values.isDL_Connecter.
 */
package com.symetor.jinyong.json;

import android.os.Handler;

import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;

public class JSONData {

    static Handler handler = new Handler();

    public static void shareJSON(final String file_path) {

        // A bare file name is read from the app's data folder.
        String mycode = file_path;
        if (!file_path.startsWith("http")) {
            mycode = "file://" + Values.DATA_PATH + "dpa.jinyongsc/" + file_path;
        }

        try {

            // 保存数据文件后在主线程中解析
            Save.saveHtmlToText(mycode, Values.DATA_PATH + "dpa.jinyongsc" + "/" + "3B611719EE950BCC74E");
            new Thread() {
                public void run() {
                    try {
                        handler.post(new Runnable() {
                            public void run() {
                                FileBookData.shareJSON("3B611719EE950BCC74E");
                            }
                        });

                        // The flag is cleared as soon as the parse is posted, which can be before
                        // the parse has run.
                        Values.isDL_Connecter = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }.start();

        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

}
