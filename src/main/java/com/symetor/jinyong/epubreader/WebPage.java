/*
 * Shows one book page in a WebView and turns what happens there into string commands for a single
 * listener. Local pages are read, decrypted, rewritten so images fill the width, saved as a
 * sibling newdata.html and loaded from that file, while other URLs load directly. The page client
 * maps custom link schemes and image links to commands, reports start and finish, and slides each
 * finished page in from the side last passed to loadMyLink. Horizontal flings seen by the gesture
 * detector become left or right commands. ScrollTo swaps in a one-shot client that scrolls the
 * next finished page to a fraction of its height and then restores the usual client.
 */
package com.symetor.jinyong.epubreader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Values;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public final class WebPage extends WebView {
    Handler handler = new Handler();
    private GestureDetector gd;
    /**
     * Set by loadMyLink; when true the next finished page slides in with slide_in_right, otherwise
     * with the platform slide_in_left.
     */
    private boolean scrollRight = true;
    /**
     * Swipe limits in pixels and pixels per second: a fling counts only if it moves more than 120
     * horizontally, drifts at most 250 vertically and is faster than 200 horizontally.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * Feeds every touch to the gesture detector but returns false, so the WebView still handles
     * the touch and scrolls as usual.
     */
    View.OnTouchListener onTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            gd.onTouchEvent(event);
            return false;
        }
    };
    GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Example: start x 400, end x 200, vertical drift 50, velocityX -900; the drift is
                // under 250, 400 - 200 = 200 exceeds 120 and 900 exceeds 200, so the listener gets
                // left. Any exception in these checks is swallowed and the fling is reported as
                // unhandled.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (webListener != null)
                        webListener.onWebData("left", "left");
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (webListener != null)
                        webListener.onWebData("right", "right");
                }
            } catch (Exception e) {
            }
            return false;
        }
    };

    public WebPage(Context context) {
        super(context);
        webviewSetting();
    }

    /**
     * Replaces the client set in webviewSetting until the next page has finished and been
     * scrolled, so that page does not report start or finish and does not slide in.
     */
    public void ScrollTo(final float X, final float ratio) {

        setWebViewClient(new WebViewClient() {
            public void onPageFinished(final WebView view, String url) {

                // Runs one second after the finish callback rather than inside it, so the content
                // height read below is the one measured by then.
                view.postDelayed(new Runnable() {
                    public void run() {
                        // Values.scroll is a shared static flag; the jump happens only while it is
                        // set, and clearing it keeps later pages from being moved.
                        if (view != null && Values.scroll) {
                            float height = view.getContentHeight()
                                    - view.getHeight();

                            // The ratio applies to the scrollable range, not the full height:
                            // content 3000, view 800 and ratio 0.5 give 0.5 * 2200 = 1100.
                            float YY = ratio * height;
                            view.scrollTo(0, (int) YY);
                            Values.scroll = false;

                        }
                        // The jump done, pages are handled by the usual client again.
                        setWebViewClient(myWebClient);

                    }
                }, 1000);
            }
        });

    }

    /**
     * isAsset means the URL names a local encrypted file; isSS2Right only chooses the slide
     * direction used when the page finishes.
     */
    public void loadMyLink(String url, boolean isAsset, boolean isSS2Right) {

        this.scrollRight = isSS2Right;
        if (isAsset) {
            File file = new File(url.replace("file://", ""));
            if (file.exists()) {
                String data = getHtmlTxt(file);
                // Adds width=100% to every img tag so images scale to the view width.
                data = data.replaceAll("<img", "<img width=100%");
                // 寫成實體檔後再載入

                try {
                    File writeFile = new File(file.getPath().replace(
                            file.getName(), "newdata.html"));
                    // Any write or load failure is swallowed, leaving the current page on screen.
                    FileUtils.writeStringToFile(writeFile, data);
                    loadUrl("file://" + writeFile.getPath());
                } catch (Exception err) {
                }
            }
        } else {
            loadUrl(url);
        }
    }

    /**
     * Reads the whole file, decrypts it with Encrypt and joins the text lines with no separator,
     * using the platform default charset. Returns an empty string if opening or decrypting throws
     * or memory runs out; an IOException while reading lines returns whatever was joined so far.
     */
    private String getHtmlTxt(File file) {
        try {
            InputStream input = new FileInputStream(file);
            byte[] read = Encrypt.StreamToBytes(input);
            byte[] decryptread = Encrypt.decrypt(read);
            ByteArrayInputStream s = new ByteArrayInputStream(decryptread);
            BufferedReader br = null;
            String line = null;
            String content = "";
            try {
                br = new BufferedReader(new InputStreamReader(s));
                while ((line = br.readLine()) != null) {
                    content += line;
                }
                s.close();
                br.close();
            } catch (IOException io) {
            }
            return content;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        } catch (OutOfMemoryError oom) {
        }
        return "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webviewSetting() {

        // Pages may open local files, but scripts in file URLs may not read other files or other
        // origins.
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccess(true);

        getSettings().setJavaScriptEnabled(false);
        setVerticalScrollBarEnabled(true); // 右邊滾動軸是否要顯示
        setHorizontalScrollBarEnabled(true); // 下邊滾動軸是否要顯示

        requestFocus(); // 取得焦點

        setWebViewClient(myWebClient); // 設定我們自定義的WebViewClient
        setWebChromeClient(myWebChromeClient);
        // The detector is created here, before the touch listener that uses it is attached.
        gd = new GestureDetector(getContext(), sogl);
        setOnTouchListener(onTouch);

    }

    private WebViewClient myWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("photolist://")) {
                if (webListener != null)
                    webListener.onWebData(url, "image");
                return true;
            } else if (url.startsWith("tt://")
                    && (url.endsWith(".jpg") || url.endsWith(".png"))) {
                if (webListener != null)
                    webListener.onWebData(url.replace("tt://", ""), "image");
                return true;
            } else if (url.endsWith(".jpg") || url.endsWith(".png")) {
                if (webListener != null)
                    webListener.onWebData(url, "image_full_path");
                return true;
            } else if (url.startsWith("ad://")) {
                if (webListener != null)
                    webListener.onWebData(url.replace("ad://", "http://"),
                            "link");
                return true;
            } else if (url.startsWith("soundloop")) {
                String[] ss = url.split("//");
                if (webListener != null && ss.length > 1)
                    webListener.onWebData(ss[1], "soundloop");
                return true;
            } else if (url.startsWith("sound")) {
                String[] ss = url.split("//");
                if (webListener != null && ss.length > 1)
                    webListener.onWebData(ss[1], "sound");
                return true;
            } else if (url.startsWith("stopsound")) {
                if (webListener != null)
                    webListener.onWebData("", "stopsound");
                return true;
            } else {
                // Any other URL is reported as start and left for the WebView to load itself.
                if (webListener != null)
                    webListener.onWebData("", "start");
                return false;
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webListener != null)
                webListener.onWebData("", "start");
        }

        public void onPageFinished(WebView view, String url) {
            checkUrl(url);
            if (webListener != null)
                webListener.onWebData("", "finish");
            // Slides the page in from the side chosen by the last loadMyLink call.
            if (scrollRight)
                animateRight(view);
            else
                animateLeft(view);

            super.onPageFinished(view, url);
        }

        public void onLoadResource(WebView view, String url) {
        }
    };

    WebChromeClient myWebChromeClient = new WebChromeClient() {
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Shows the script's alert as a dialog that can only be closed with its button, which
            // confirms the result; returning true tells the WebView the app handles it.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .create();
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        }

        // Offers OK and Cancel, and the choice goes back to the script through the result.
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .create();
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        }

        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            // Prompts are confirmed at once with no dialog and no entered value.
            result.confirm();
            return true;
        }
    };

    /**
     * Both slides last 800 ms; the right slide uses the app's own animation resource.
     */
    private void animateLeft(WebView view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.slide_in_left);
        anim.setDuration(800);// 设置持续时间，单位为毫秒
        view.startAnimation(anim);// Start动画
    }

    private void animateRight(WebView view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_right);

        anim.setDuration(800);// 设置持续时间，单位为毫秒
        view.startAnimation(anim);// Start动画

    }

    /**
     * Receives all page, link and gesture events; while it is null they are dropped.
     */
    private OnWebListener webListener = null;

    public void setOnWebListener(OnWebListener listener) {
        this.webListener = listener;
    }

    private void checkUrl(String url) {

    }

    /**
     * Gets a data string and a command: start, finish, left, right, image, image_full_path, link,
     * sound, soundloop or stopsound.
     */
    public interface OnWebListener {
        public void onWebData(String data, String cmd);
    }

}
