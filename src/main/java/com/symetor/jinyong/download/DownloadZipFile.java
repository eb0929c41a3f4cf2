/*
 * Downloads a list of URLs on a background thread and appends them one after another into a single
 * output file, reporting progress to a listener. Messages are posted through a Handler bound to
 * the constructing thread's Looper, so the constructor needs a Looper thread and the callbacks run
 * on it. The messages are "zip:mbData=x.xxMB/y.yyMB&percentage=N" while data arrives, then
 * "finish" or "error".
 */
package com.symetor.jinyong.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadZipFile {
    OnDownloadListener listener;
    Handler handler = new Handler();

    public interface OnDownloadListener {
        void progressMsg(String data);
    }

    /**
     * The download starts 200 ms after construction. A listener set right after the constructor
     * returns is normally in place before the first message.
     */
    public DownloadZipFile(final String[] Url_path, final String password, final String filePath) {
        new Thread() {
            public void run() {  // Runs in background thread
                try {
                    sleep(200);
                    startDownloadAndUnZip(Url_path, password, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The first pass sums Content-Length for the percentage base. The second pass streams each URL
     * in order into one FileOutputStream.
     */
    private void startDownloadAndUnZip(String[]Url_path,String password, String export_file_path){
        try {
            FileOutputStream fOut = new FileOutputStream(export_file_path);
            long	fileSize=0;
            for(int i=0;i<Url_path.length;i++){
                URL url = new URL(Url_path[i]);
                URLConnection	conn = url.openConnection();
                conn.connect();
                fileSize=conn.getContentLength()+fileSize;
            }
            // A total under 10 bytes means the lengths are unknown (each is -1). It becomes
            // 8,000,000 per URL, so 2 URLs give 16,000,000.
            if(fileSize<10){
              fileSize=8000000*Url_path.length;
            }
            int total=0;
            long	startIndex=0;
            for(int j=0;j<Url_path.length;j++) {
                URL url;
                try {
                    url = new URL(Url_path[j]);

                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // then download it
                    InputStream is = url.openStream();  // throws an IOException
                    byte[] buffer = new byte[512 * 1024];
                    int len;
                    long totalReadCount = 0;
                    int re = 0;

                    while ((len = is.read(buffer)) != -1) {
                        totalReadCount += len;
                        startIndex += len;
                        // This percent is not capped, so it can pass 100 when the estimated total
                        // is too low.
                        re = (int) (100 * totalReadCount / fileSize);
                        re = re + total;

                        // Built as a final value for each chunk, so every posted Runnable reports
                        // the figures from its own moment.
                        final String progressMsg = "mbData=" +
                                ((int) startIndex / 10240 / 100f) + "MB/" +
                                ((int) (fileSize) / 10240 / 100f) + "MB" +
                                "&percentage=" + re;

                        if (listener != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.progressMsg("zip:" + progressMsg);
                                }
                            });

                        fOut.write(buffer, 0, len);
                    }

                    // close the output stream when complete //
                    fOut.flush();
                    is.close();
                    total = re;
                } catch (SocketTimeoutException e) {
                    continue;
                }
            }
            fOut.close();
            // "finish" is posted only when the loop completes. Any other exception drops the
            // partial file and posts "error".
            if (listener != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.progressMsg("finish");
                    }
                });
        } catch (final Exception e) {
            e.printStackTrace();
            new File(export_file_path).delete();
            if (listener != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.progressMsg("error");
                    }
                });
        }
    }

}
