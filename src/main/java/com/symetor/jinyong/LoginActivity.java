/*
 * Shows the login screen with three sign-in buttons (the "hhc" account page, Facebook and Weibo)
 * and runs the social sign-in flow against the app's own server. A Facebook or Weibo authorization
 * ends in savelogin, which writes the identity into files under Values.DATA_PATH and starts
 * LoginTask. That task sends a "_check" request through login, whose JSON reply is handled on the
 * main thread and either opens confirm dialogs for registering or linking an account, or calls
 * chckLogin. chckLogin rebuilds a login request from the stored files and, on success, stores the
 * uid and returns to IndexActivity. The files, the static Values.isLogined flag and the shared
 * fields user_info, login_type and change carry state between these steps, and updateView reads
 * login_type.ddp to decide which buttons stay active.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private BitmapCache bitmapCache;
    private FrameLayout bgLayer, centerMenu;
    private LinearLayout mainLayer;
    private LoginTopBar loginTopBar;
    private ImageView bannerBgImg, bannerImg;
    private BtmBar btmBar;
    /**
     * Last login state this screen has seen; scheduleCheckLogin compares it with Values.isLogined
     * to notice a logout made elsewhere. Being static, it is shared by every instance and starts
     * from the value Values.isLogined has when the class is loaded.
     */
    private static boolean pageLoginStatus = Values.isLogined;

    private ProgressDialog progressBar;

    private boolean isNewVersion = false, isListType = false;
    /**
     * Created during field initialisation on the main thread, so anything posted to it runs there;
     * login and chckLogin use it to bring server replies from worker threads back to the UI.
     */
    private Handler handler = new Handler();

    /**
     * Filled from the launching intent's extras in getInfo and left at "0" when the intent carries
     * no extras.
     */
    private String versionType = "0", listType = "0";

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog:
     * DIALOG_REG registers a new account, DIALOG_CBN links to an account whose email is fixed from
     * email.ddp, and DIALOG_CBN_CUSTOM links to an account with a typed email.
     */
    private static final int DIALOG_REG = 1,DIALOG_CBN = 2,DIALOG_CBN_CUSTOM = 3;

    private AuthInfo mAuthInfo;

    /**
     * Weibo token; read from AccessTokenKeeper in init and updateView, replaced by
     * SelfWbAuthListener on success, and replaced by an empty token in onClickLogout.
     */
    private Oauth2AccessToken mAccessToken;

    private SsoHandler mSsoHandler;

    private TextView mTokenText;



    Button wbBtn,fbBtn,hhcBtn;
    /**
     * Set while an account change or a unique-address change is pending; login checks it both to
     * show a false login_result as an error and to skip its follow-up chckLogin, clearing it
     * instead.
     */
    boolean change;
    /**
     * Either 0 or 1, sent as forceChange in connect requests and mixed into their cc digest; the
     * "true" confirm branch raises it to 1 only while it builds its request string.
     */
    int forceChange;
    /**
     * Short provider code ("fb", "wb" or "qq") set by savelogin and used as the job prefix of
     * check, connect and register requests, so "fb" produces job=fb_check, job=fb_connect or
     * job=fb_register.
     */
    String login_type;
    private CallbackManager callbackManager;
    List<String> permissions;
    private boolean checkfbclick = false;
    /**
     * Query string of the most recent server request; kept in a field so the "hwid" confirm branch
     * can resend the same request with forceNewHWID=1.
     */
    String user_info = "";
    private LanguageString languageString;


    /**
     * Sets up both SDKs before the UI: the Facebook callback must be registered before a login can
     * come back, and the SsoHandler must exist before onActivityResult forwards to it.
     * requestWindowFeature has to be called before setContentView, which happens inside init
     * through setupWidgets, or Android throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        login_type = "";
        change = false;
        forceChange = 0;

        permissions = new ArrayList<String>();
        permissions.add("email");

        callbackManager =  CallbackManager.Factory.create();
        AppEventsLogger.activateApp(getApplication());

        // On success the user's profile is fetched with a Graph "me" request; the email, or the
        // id-based fallback, is then passed to savelogin, which starts the server check.
        LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try
                        {
                            if(response.getError() != null)
                            {
                                Log.d("debug_pmt", "GraphResponse ERROR " + response.getError().getErrorMessage());
                            }
                            else
                            {
                                String id = "";
                                String email = "";

                                if (object.has("id"))
                                    id = object.optString("id");

                                if (object.has("email"))
                                    email = object.optString("email");

                                if (email.isEmpty())
                                    if (!id.isEmpty())
                                        email = id + "@Facebook.com";
                                    else
                                        throw new Exception("No ID or email comes from facebook!");

                                savelogin("facebook", email, id);

                                checkfbclick = false;
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.d("debug_pmt", "facebook login Exception::"
                                    + ex.getMessage());

                            if(ex.getMessage() == "No value for email"){
                                Log.d("debug_pmt", "Facebook no email ");
                            }else{
                                // The type "facebook" matches nothing in showAlert's button
                                // handler, so the dialog only closes.
                                showAlert(getString(R.string.facebook_error),"facebook");
                            }
                        }
                    }

                });
                // Sends the Graph request off the main thread; savelogin is reached only later,
                // when onCompleted receives the reply.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("debug_pmt", "onCancel: ");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("debug_pmt", "onError: " + e.toString());
            }
        });

        mSsoHandler = new SsoHandler(LoginActivity.this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // One shared ProgressDialog, slightly translucent at alpha 0.9, shown by LoginTask while
        // the check request runs and closed by closeProgressBar, confirm_showAlert or onPause;
        // touches outside it do not close it.
        progressBar = new ProgressDialog(this);
        Window window = progressBar.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.alpha=0.9f;
        window.setAttributes(wlp);

        progressBar.setMessage("Loading...");
        progressBar.setCanceledOnTouchOutside(false);

        // init creates the three buttons, so updateView, which sets their click state and images,
        // has to follow it.
        init();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing the dialog here keeps it from staying on screen when the activity leaves the
        // foreground during a request.
        if (progressBar != null)
            progressBar.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Each helper is checked for null because onDestroy can run even when setupWidgets never
        // completed.
        if (bitmapCache != null)
            bitmapCache.destroy();
        if (loginTopBar != null)
            loginTopBar.destroy();
        if (btmBar != null)
            btmBar.destroy();

        super.onDestroy();
    }

    /**
     * Order matters: getInfo calls DeviceInfo.getDeviceSize before setupWidgets reads
     * DeviceInfo.SCREEN_WIDTH and SCREEN_HEIGHT, listener needs loginTopBar from setupWidgets, and
     * the polling runnable is posted last, once the buttons exist for resetbtn.
     */
    private void init() {

        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        mTokenText = new TextView(this);

        // A stored Weibo session with a valid token has its token and expiry written into
        // mTokenText.
        if(mAccessToken.isSessionValid())
        {
            updateTokenView(true);
        }

        getInfo();
        setupWidgets();
        listener();
        startLoad();
        loginHandler.post(scheduleCheckLogin);

    }

    private void getInfo() {
        languageString = new LanguageString();
        languageString.language(this);

        progressBar.setMessage(languageString.loading_txt);

        DeviceInfo.getDeviceSize(this);

        // getExtras returns null when the intent has no extras; the resulting NullPointerException
        // is caught, so both fields keep "0". If extras exist but a key is missing,
        // Bundle.getString returns null and that field becomes null.
        Bundle b = getIntent().getExtras();
        try {
            versionType = b.getString("version");
            listType = b.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWidgets() {

        bitmapCache = new BitmapCache();

        bgLayer = new FrameLayout(this);
        // Keeps the screen awake for as long as this view tree is shown.
        bgLayer.setKeepScreenOn(true);

        setContentView(bgLayer);

        mainLayer = new LinearLayout(this);
        mainLayer.setOrientation(LinearLayout.HORIZONTAL);
        bgLayer.addView(mainLayer, new FrameLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));

        centerMenu = new FrameLayout(this);
        centerMenu.setBackgroundColor(Color.rgb(246, 239, 227));
        mainLayer.addView(centerMenu, new LinearLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));


        addToCenterLayer();
    }

    /**
     * Stacks the parts using top margins in DeviceInfo.size units: the top bar covers 0 to 110,
     * the banner 110 to 700 (110 + 590), and the button list starts at 700 with height
     * SCREEN_HEIGHT − 810, which leaves exactly 110 at the bottom for btmBar.
     */
    private void addToCenterLayer() {
        loginTopBar = new LoginTopBar(this);
        FrameLayout.LayoutParams topBarLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(110),
                Gravity.TOP);
        centerMenu.addView(loginTopBar, topBarLayoutParams);

        bannerBgImg = new ImageView(this);
        FrameLayout.LayoutParams bannerBgImgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(590),
                Gravity.TOP);
        bannerBgImgParams.setMargins(0, DeviceInfo.size(110), 0, 0);
        centerMenu.addView(bannerBgImg, bannerBgImgParams);
        bannerBgImg.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.login_banner_bg)));


        // The banner text sits exactly on top of the banner background.
        bannerImg = new ImageView(this);
        centerMenu.addView(bannerImg, bannerBgImgParams);
        bannerImg.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.login_banner_txt)));

        FrameLayout.LayoutParams selectBtnLayerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.SCREEN_HEIGHT - DeviceInfo.size(810),
                Gravity.TOP);
        selectBtnLayerParams.setMargins(0, DeviceInfo.size(700), 0, 0);
        centerMenu.addView(selectBtnLayer(), selectBtnLayerParams);

        btmBar = new BtmBar(this);
        FrameLayout.LayoutParams bottomBarLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(110),
                Gravity.BOTTOM);
        centerMenu.addView(btmBar, bottomBarLayoutParams);


    }

    /**
     * Puts the three buttons in a ScrollView so they can still be reached when SCREEN_HEIGHT − 810
     * is smaller than their total height: 3 × 140 plus margins 40 + 20 + 20 + 40 gives 540. No
     * click listeners are set here; updateView and resetbtn attach them.
     */
    private ScrollView selectBtnLayer() {
        ScrollView scrollLayer = new ScrollView(this);
        scrollLayer.setVerticalScrollBarEnabled(false);

        LinearLayout mainLayer = new LinearLayout(this);
        mainLayer.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayer.setOrientation(LinearLayout.VERTICAL);
        scrollLayer.addView(mainLayer);

        hhcBtn = new Button(this);
        fbBtn = new Button(this);
        wbBtn = new Button(this);

        LinearLayout.LayoutParams hhcBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(766), DeviceInfo.size(140));
        hhcBtnParams.setMargins(0, DeviceInfo.size(40), 0, 0);

        LinearLayout.LayoutParams fbBtnBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(766), DeviceInfo.size(140));
        fbBtnBtnParams.setMargins(0, DeviceInfo.size(20), 0, 0);

        LinearLayout.LayoutParams wbBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(766), DeviceInfo.size(140));
        wbBtnParams.setMargins(0, DeviceInfo.size(20), 0, DeviceInfo.size(40));

        mainLayer.addView(hhcBtn, hhcBtnParams);
        mainLayer.addView(fbBtn,fbBtnBtnParams);
        mainLayer.addView(wbBtn, wbBtnParams);
        hhcBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh)));
        fbBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb)));
        wbBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo)));

        return scrollLayer;
    }

    /**
     * Opens HHCLoginActivity, passing the two flags as the strings "1" or "0" under the same
     * "version" and "list" keys that getInfo reads.
     */
    private void goToHHCLoginPage(){
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, HHCLoginActivity.class);
        Bundle bundle = new Bundle();

        if (isNewVersion)
            bundle.putString("version", "1");
        else
            bundle.putString("version", "0");

        if (isListType)
            bundle.putString("list", "1");
        else
            bundle.putString("list", "0");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void textSetting(TextView txtView, int txtSize, int txtColor) {
        int padding = 0;
        txtView.setTextColor(txtColor);
        txtView.setPadding(padding, padding, padding, padding);
        txtView.setGravity(Gravity.CENTER);
        txtView.getPaint().setTextSize(DeviceInfo.size(txtSize));
    }

    /**
     * Only the "back" action from the top bar is handled; it closes this screen the same way the
     * hardware back key does.
     */
    private void listener() {
        loginTopBar
                .setOnLoginTopBarListener(new LoginTopBar.OnLoginTopBarListener() {
                    @Override
                    public void onData(String msg, String action) {
                        if (action.equals("back")) {

                            backEvent();
                        }
                    }
                });


    }

    /**
     * Consumes the back key so it always goes through backEvent instead of the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backEvent() {
        finish();
    }


    private void checkNetworkAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(languageString.check_network_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, languageString.ok_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Resynchronises pageLoginStatus so that a logout which happened while this screen was stopped
     * is not later reported by scheduleCheckLogin.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        pageLoginStatus = Values.isLogined;
    }

    /**
     * Removes the self-rescheduling poll started in init; without this it would keep running after
     * the screen is stopped.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        loginHandler.removeCallbacks(scheduleCheckLogin);
    }

    /**
     * Both SDKs return through here: CallbackManager routes Facebook results to the LoginManager
     * callback registered in onCreate, and authorizeCallBack delivers the Weibo result to
     * SelfWbAuthListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the logged-out state of all three buttons: clickable, full-colour images and the
     * sign-in action for each. Called from LoginRemove, from updateView when a stored token has
     * gone stale, and when the poller sees a logout.
     */
    private void resetbtn()
    {
        hhcBtn.setClickable(true);
        wbBtn.setClickable(true);
        fbBtn.setClickable(true);

        hhcBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh)));
        fbBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb)));
        wbBtn.setBackground(new BitmapDrawable(getResources(),
                bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo)));

        hhcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHHCLoginPage();
            }
        });


        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFbLogin();
            }
        });


        wbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSsoHandler.authorizeClientSso(new SelfWbAuthListener());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    /**
     * Chooses the button state from the global flag and the stored login type. When logged out, or
     * when the file says "none", all three buttons start their sign-in. Otherwise the provider in
     * use stays in colour while the other buttons are greyed out and made unclickable; for
     * Facebook and Weibo the active button logs out, but only while that SDK still holds a valid
     * token, otherwise the stored login is removed.
     */
    private void updateView(){
        hhcBtn.setClickable(true);
        wbBtn.setClickable(true);
        fbBtn.setClickable(true);

        String loginTypePath = Values.DATA_PATH
                + "/login_type.ddp";

        File login_file = new File(loginTypePath);
        String loginType = Load.readTextFromFile(Values.DATA_PATH
                + "/login_type.ddp");

        // Provider checks below use contains, so any text that includes the word matches; only
        // "qq" needs an exact match.
        if(!Values.isLogined || (login_file.exists() && loginType.contains("none")))
        {
            hhcBtn.setBackground(new BitmapDrawable(getResources(),
                    bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh)));
            fbBtn.setBackground(new BitmapDrawable(getResources(),
                    bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb)));
            wbBtn.setBackground(new BitmapDrawable(getResources(),
                    bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo)));

            hhcBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHHCLoginPage();
                }
            });


            fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickFbLogin();
                }
            });


            wbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSsoHandler.authorizeClientSso(new SelfWbAuthListener());
                }
            });
        }
        else
        {
            // An "hhc" login keeps the hhc button active so the login page can be opened again.
            if(loginType.contains("hhc"))
            {
                hhcBtn.setClickable(true);
                wbBtn.setClickable(false);
                fbBtn.setClickable(false);

                hhcBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToHHCLoginPage();
                    }
                });

                hhcBtn.setBackground(new BitmapDrawable(getResources(),
                        bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh)));
                wbBtn.setBackground(new BitmapDrawable(getResources(),
                        convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo))));
                fbBtn.setBackground(new BitmapDrawable(getResources(),
                        convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb))));
            }
            else if(loginType.contains("facebook"))
            {
                // The Facebook login counts as live only when the SDK has a current token that has
                // not expired.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                if(isLoggedIn == true)
                {
                    hhcBtn.setClickable(false);
                    wbBtn.setClickable(false);
                    fbBtn.setClickable(true);

                    // Logging out deletes the stored email and user files before onClickLogout
                    // runs LoginRemove, which deletes them again along with the other login files.
                    fbBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(Values.DATA_PATH + "/email.ddp");
                            file.delete();
                            file = new File(Values.DATA_PATH + "/user.ddp");
                            file.delete();

                            onClickLogout();
                        }
                    });

                    fbBtn.setBackground(new BitmapDrawable(getResources(),
                            bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb)));
                    hhcBtn.setBackground(new BitmapDrawable(getResources(),
                            convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh))));
                    wbBtn.setBackground(new BitmapDrawable(getResources(),
                            convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo))));

                }
                else
                {
                    // A missing or expired Facebook token means the stored login is stale, so it
                    // is removed and the buttons return to sign-in mode.
                    LoginRemove();
                    resetbtn();
                }
            }
            else if(loginType.contains("sina"))
            {
                // The Weibo session is checked against the token kept by AccessTokenKeeper, not
                // against the server.
                mAccessToken = AccessTokenKeeper.readAccessToken(this);
                if(mAccessToken.isSessionValid())
                {
                    mAccessToken = AccessTokenKeeper.readAccessToken(this);

                    hhcBtn.setClickable(false);
                    wbBtn.setClickable(true);
                    fbBtn.setClickable(false);

                    wbBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(Values.DATA_PATH + "/email.ddp");
                            file.delete();
                            file = new File(Values.DATA_PATH + "/user.ddp");
                            file.delete();

                            onClickLogout();
                        }
                    });

                    wbBtn.setBackground(new BitmapDrawable(getResources(),
                            bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo)));
                    hhcBtn.setBackground(new BitmapDrawable(getResources(),
                            convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh))));
                    fbBtn.setBackground(new BitmapDrawable(getResources(),
                            convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb))));
                }
                else
                {
                    LoginRemove();
                    resetbtn();
                }
            }

            else if(loginType.equals("qq"))
            {
                // For a "qq" login no button reacts, and all three show greyed images.
                hhcBtn.setClickable(false);
                wbBtn.setClickable(false);
                fbBtn.setClickable(false);


                hhcBtn.setBackground(new BitmapDrawable(getResources(),
                        convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_hh))));
                wbBtn.setBackground(new BitmapDrawable(getResources(),
                        convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_weibo))));
                fbBtn.setBackground(new BitmapDrawable(getResources(),
                        convertColorIntoBlackAndWhiteImage(bitmapCache.getBitmapFromRaw(this, R.raw.btn_login_fb))));

            }
        }
    }

    /**
     * Starts the Facebook login asking only for the email permission; the result comes back
     * through onActivityResult to the callback registered in onCreate.
     */
    private void onClickFbLogin()
    {
        checkfbclick = true;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Clears the Weibo token only when one is valid, then always calls LoginRemove, so it also
     * serves as the general logout for the other login types.
     */
    private void onClickLogout()
    {
        if(mAccessToken!= null && mAccessToken.isSessionValid())
        {
            AccessTokenKeeper.clear(getApplicationContext());
            mAccessToken = new Oauth2AccessToken();
        }

        LoginRemove();
    }

    /**
     * Makes a grey copy for disabled buttons: a ColorMatrix with saturation 0 turns each pixel
     * into its luminance, and the filtered draw happens on a mutable ARGB_8888 copy, so the bitmap
     * held by the cache stays in colour.
     */
    private static Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
                colorMatrix);

        Bitmap blackAndWhiteBitmap = orginalBitmap.copy(
                Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(blackAndWhiteBitmap);
        canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

        return blackAndWhiteBitmap;
    }

    /**
     * Clears every trace of a login: the global flag, the stored credential and token files, and
     * every file in DATA_PATH whose name starts with "dateCache_". It then writes "none" as login
     * type and uid, which updateView reads as logged out, resets the buttons and asks
     * IndexActivity to recheck.
     */
    public void LoginRemove() {
        int i;
        Values.isLogined = false;

        String loginTypePath = Values.DATA_PATH+"";

        File file = new File(loginTypePath
                + "dpa.jinyongsc/3B611719EE950BCC74E123");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/xlogin.ddp");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/login.ddp");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/token.ddp");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/expires.ddp");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/email.ddp");
        file.delete();
        file = new File(Values.DATA_PATH
                + "/user.ddp");
        file.delete();

        file = new File(loginTypePath);
        // listFiles returns null when the path is not a readable directory, hence the null check
        // before the loop.
        File[] fileList = file.listFiles();

        if (fileList != null) {
            if (fileList != null) {
                for (i = 0; i < fileList.length; i++) {
                    if (fileList[i].getName().startsWith("dateCache_")) {
                        fileList[i].delete();
                    }
                }
            }
        }

        // Writing "none" instead of deleting the file matters because updateView treats an
        // existing file containing "none" as logged out.
        Save.saveTextToFile(Values.DATA_PATH
                + "/login_type.ddp", "none");
        Save.saveTextToFile(Values.DATA_PATH
                + "/login_uid.ddp", "none");

        resetbtn();

        IndexActivity.chckLogin();
    }



    /**
     * Stores the identity from a social login and starts the server check. Both email.ddp and
     * user.ddp receive the email; the register and link dialogs later overwrite user.ddp with the
     * typed password. The provider name is mapped to the job prefix, so "sina" gives "wb"; any
     * other name leaves login_type unchanged.
     */
    public void savelogin(String mem_type,String email,String id){

        Save.saveTextToFile(Values.DATA_PATH
                + "/login_type.ddp", mem_type);
        Save.saveTextToFile(Values.DATA_PATH
                + "/email.ddp", email);
        Save.saveTextToFile(Values.DATA_PATH
                + "/user.ddp", email);
        Save.saveTextToFile(Values.DATA_PATH
                + "/login_id.ddp", id);

        if(mem_type.equals("facebook")){
            login_type = "fb";
        }else if(mem_type.equals("sina")){
            login_type = "wb";
        }else if(mem_type.equals("qq")){
            login_type = "qq";
        }

        new LoginTask().execute();
    }

    // login() waits for the server, so a button of a dialog starts it off the main thread.
    private void loginInBackground(final String url) {
        new Thread() {
            @Override
            public void run() {
                login(url);
            }
        }.start();
    }

    /**
     * Sends one request and reacts to its JSON reply. It blocks on the network, so it runs on
     * LoginTask's worker or a plain thread, and all UI work is posted to handler. The job named in
     * the URL first decides the stored login type, so a URL containing wb_connect writes "sina".
     * Without network nothing is sent and nothing else happens.
     */
    public void login(String url) {
        if (url.contains("fb_check") || url.contains("fb_connect") || url.contains("fb_register"))
            Save.saveTextToFile(Values.DATA_PATH + "/login_type.ddp", "facebook");
        else if (url.contains("wb_check") || url.contains("wb_connect") || url.contains("wb_register"))
            Save.saveTextToFile(Values.DATA_PATH + "/login_type.ddp", "sina");

        if (Check.checkNetwork()) {

            String getjson = Load.postJSONData(url);
            JSONObject obj;

            // An empty reply on older SDK levels switches once to the retry login path.
            if (!Values.retryLogin && getjson.isEmpty()
                    && Build.VERSION.SDK_INT <= Values.loginRetrySDK) {
                Log.d("debug_pmt", "login: Enable Retry");
                Values.retryLogin = true;
                String newURL = url.replace(Values.USER_LOGIN_PATH_TS,
                        Values.USER_LOGIN_PATH_TS_retry);
                // The recursive call handles the reply on the retry path. Because retryLogin is
                // now true, the switch happens at most once, and later requests pass the true flag
                // to getUserLoginPath.
                login(newURL);
                return;
            }

            try {
                obj = new JSONObject(getjson);
                // An anonymous Runnable cannot take constructor arguments, so init stores the
                // parsed reply in root and returns the same instance to be posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With change set, a false login_result is shown as an error first;
                            // otherwise the reply's result field decides.
                            if(change && root.getString("login_result").equals("false"))
                            {
                                String msg = root.getString("error_message");
                                Log.d("debug_robin","login_change "+msg);
                               confirm_showAlert(msg,"error");
                            }
                            else if(root.getString("result").equals("false"))
                            {
                                String jsonMessage = root.getString("error_message");
                                // The changed field chooses the confirm type: "false" leads to
                                // type "0", whose buttons both log out, and "true" offers a forced
                                // connect. A missing field throws and ends in a plain alert
                                // followed by logout.
                                try{
                                    if(root.getString("changed").equals("false"))
                                    {

                                        confirm_showAlert(jsonMessage,"0");
                                    }
                                    else if(root.getString("changed").equals("true"))
                                    {
                                        confirm_showAlert(jsonMessage,"true");
                                    }
                                    else
                                    {
                                        Values.isLogined = false;
                                    }
                                }
                                catch (Exception e)
                                {
                                    showAlert(jsonMessage,jsonMessage);
                                    Values.isLogined = false;
                                    onClickLogout();
                                }
                            }
                            else if(root.getString("result").equals("true"))
                            {
                                Log.d("debug_robin","login_result_true "+"true");
                                // For a check reply: a known email with an unknown id leads to the
                                // link dialog, neither known leads to the register-or-link choice,
                                // and a known id goes straight to chckLogin.
                                if(root.getString("email_exist").equals("true") && root.getString("id_exist").equals("false"))
                                {
                                   confirm_showAlert(getString(R.string.email_exist),"email_exist");
                                }
                                else if(root.getString("email_exist").equals("false") && root.getString("id_exist").equals("false"))
                                {
                                   confirm_showAlert(getString(R.string.create),"create");
                                }
                                else if(root.getString("id_exist").equals("true"))
                                {
                                    change = false;
                                    chckLogin();
                                }
                            }
                        }
                        catch (org.json.JSONException e)
                        {
                            try
                            {

                                // A reply without a result field lands here; a false login_result
                                // still gets its message shown with type "0".
                                if(root.getString("login_result").equals("false"))
                                {
                                    String jsonMessage = root.getString("error_message");
                                    confirm_showAlert(jsonMessage,"0");
                                }

                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }

                        }

                        // Syncing here stops the poller from treating a logout made during this
                        // reply as new.
                        pageLoginStatus = Values.isLogined;
                    }
                    private JSONObject root;


                    public Runnable init(JSONObject o)
                    {
                        root = o;
                        return this;
                    }
                }.init(obj));

            } catch (Exception e) {
            }
            // Reached even when parsing failed, because the catch above swallows the error. A
            // pending change is cleared here instead of starting a check. With change false, a
            // connect URL goes on to chckLogin, while a URL containing "_check&" does not.
            if (change)
                change = false;
            else if (!url.contains("_check&"))
                chckLogin();
        }
    }

    /**
     * Verifies the stored login with the server, running on the main thread through handler. If
     * the login type, email or user file is missing, it logs out. Otherwise it builds user_info
     * for the stored type and sends the request on a new thread, returning early; the reply is
     * handled back on handler. Without network it only updates IndexActivity and pageLoginStatus.
     */
    public void chckLogin() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                File login_file = new File(Values.DATA_PATH
                        + "/login_type.ddp");

                File email_file = new File(Values.DATA_PATH
                        + "/email.ddp");
                File user_file = new File(Values.DATA_PATH
                        + "/user.ddp");

                if ((!email_file.exists()) || (!user_file.exists())
                            || (!login_file.exists())) {
                    Values.isLogined = false;
                    SettingLayer.login.setBackgroundResource(R.raw.side_menu_login);
                    onClickLogout();
                } else {
                    Values.isLogined = true;

                    try {

                        String mem_logintype =  Load.readTextFromFile(Values.DATA_PATH
                                + "/login_type.ddp");
                        String mem_id =  Load.readTextFromFile(Values.DATA_PATH
                                + "/login_id.ddp");
                        String mem_email =  Load.readTextFromFile(Values.DATA_PATH
                                + "/email.ddp");
                        String mem_use =  Load.readTextFromFile(Values.DATA_PATH
                                + "/user.ddp");

                        if (Check.checkNetwork()) {
                            if (mem_logintype.equals("hhc")) {
                                    // For "hhc" the email and user file contents are URL-encoded
                                    // and sent as login id and password; the Facebook and Weibo
                                    // forms send only the stored id.
                                    user_info = Values.LOGIN_ID + URLEncoder.encode(mem_email,"UTF-8") + "&" + Values.LOGIN_PASSWORD
                                            + URLEncoder.encode(mem_use,"UTF-8") + "&use_HWID=" + Values.HWID
                                            + "&forceNewHWID=0&lang=" + Values.language;
                            } else if (mem_logintype.equals("facebook")) {
                                user_info = "job=fb_login&" + "id=" + mem_id + "&use_HWID="
                                        + Values.HWID + "&forceNewHWID=0&lang="
                                        + Values.language;
                            } else if (mem_logintype.equals("sina")) {
                                user_info = "job=wb_login&" + "id=" + mem_id + "&use_HWID="
                                        + Values.HWID + "&forceNewHWID=0&lang="
                                        + Values.language;
                            }

                            // The request runs off the main thread; its answer is handled back on it.
                            new Thread() {
                                @Override
                                public void run() {
                                    final String getjson = Load.postJSONData(
                                            Values.getUserLoginPath(Values.retryLogin)
                                                    + user_info);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject obj;
                                            try {
                                                obj = new JSONObject(getjson);

                                                try {
                                                    // A false login_result with unique_address_changed
                                                    // "true" marks a pending change and asks whether to
                                                    // force the new device id; any other false result
                                                    // logs out. A reply lacking one of these fields
                                                    // throws and is only logged.
                                                    if (obj.getString("login_result").equals("false")) {
                                                        String jsonMessage = obj.getString("error_message");

                                                        if(obj.getString("unique_address_changed").equals("true"))
                                                        {
                                                            Values.isLogined = false;
                                                            change = true;
                                                            SettingLayer.login.setBackgroundResource(R.raw.side_menu_logout);
                                                            confirm_showAlert(jsonMessage, "hwid");
                                                        }
                                                        else
                                                        {
                                                            onClickLogout();
                                                            SettingLayer.login.setBackgroundResource(R.raw.side_menu_logout);
                                                        }
                                                    } else if (obj.getString("login_result").equals("true")) {
                                                        Log.d("debug_robin","chklogin_login_ss " + "chklogin_login_ss");
                                                        Values.isLogined = true;

                                                        // Keeps the uid and the full reply. The good_login
                                                        // alert's button then opens IndexActivity and closes
                                                        // this screen.
                                                        Save.saveTextToFile(Values.DATA_PATH
                                                                + "/login_uid.ddp", obj.getString("uid"));
                                                        Save.saveTextToFile(Values.DATA_PATH
                                                                + "dpa.jinyongsc/3B611719EE950BCC74E123", getjson);
                                                        SettingLayer.login.setBackgroundResource(R.raw.side_menu_logout);
                                                        showAlert(getString(R.string.loginss), "good_login");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (JSONException e) {
                                                // A reply that is not JSON, such as an empty string
                                                // after a network failure, is treated as logged out.
                                                Values.isLogined = false;
                                                SettingLayer.login.setBackgroundResource(R.raw.side_menu_login);
                                                onClickLogout();
                                                e.printStackTrace();
                                            }
                                            // IndexActivity is refreshed and pageLoginStatus
                                            // synced on every reply, whichever branch ran.
                                            IndexActivity.checkType();
                                            pageLoginStatus = Values.isLogined;
                                        }
                                    });
                                }
                            }.start();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                IndexActivity.checkType();

                pageLoginStatus = Values.isLogined;
            }
        });
    }

    /**
     * Shows a one-button message whose OK text depends on Values.language ("cht", "chs", otherwise
     * English). Only type "good_login" acts on the button, opening IndexActivity and finishing
     * this activity.
     */
    public void showAlert(final String msg, final String type) {

        String ok;

        if(Values.language.equals("cht"))
        {
            ok = getString(R.string.tc_ok);
        }
        else if(Values.language.equals("chs"))
        {
            ok = getString(R.string.sc_ok);
        }
        else
        {
            ok = getString(R.string.en_ok);
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        AlertDialog alertDialog = ad.create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("good_login")) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(),
                                    IndexActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Two-button prompt that cannot be cancelled, driven by type. OK with "email_exist" opens the
     * fixed-email link dialog, "create" the register dialog, "true" a forced connect, "hwid" a
     * resend forcing the new device id, and any other type logs out. The other button opens the
     * typed-email link dialog for "create" and logs out for every other type.
     */
    public void confirm_showAlert(final String msg, final String type)
    {
        String ok,no;

        if(Values.language.equals("cht"))
        {
            ok = getString(R.string.tc_ok);
            no = getString(R.string.tc_no);
        }
        else if(Values.language.equals("chs"))
        {
            ok = getString(R.string.sc_ok);
            no = getString(R.string.sc_no);
        }
        else
        {
            ok = getString(R.string.en_ok);
            no = getString(R.string.en_no);
        }

        // For "create" the two buttons become register and link instead of yes and no.
        if(type.equals("create"))
        {
            ok = getString(R.string.create_btn);
            no = getString(R.string.combin_btn);
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        AlertDialog alertDialog = ad.create();
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type.equals("email_exist"))
                {
                    showDialog(DIALOG_CBN);
                }
                else if(type.equals("create"))
                {
                    showDialog(DIALOG_REG);
                }
                else if(type.equals("true"))
                {
                    // The request string is built while forceChange is 1, and forceChange is reset
                    // right after the thread starts, because the thread only reads the finished
                    // url. change becomes true only after login returns on that thread.
                    forceChange = 1;

                    String mem_id =  Load.readTextFromFile(Values.DATA_PATH
                            + "/login_id.ddp");
                    String mem_email =  Load.readTextFromFile(Values.DATA_PATH
                            + "/email.ddp");
                    String mem_use =  Load.readTextFromFile(Values.DATA_PATH
                            + "/user.ddp");

                    user_info = "job="+login_type+"_connect&id="+mem_id+"&use_HWID="+Values.HWID+"&email="+urlEncode(mem_email)+"&password="+urlEncode(mem_use)+"&forceChange="+forceChange+"&cc="+md5(md5("pmt"+mem_email+mem_use+mem_id+forceChange).toUpperCase()).toUpperCase()+"&lang="+Values.language;

                    final String url = Values.getUserLoginPath(Values.retryLogin) + user_info;
                    new Thread() {
                        @Override
                        public void run() {
                            login(url);
                            change = true;
                        }
                    }.start();
                    forceChange = 0;
                }
                else if(type.equals("hwid"))
                {
                    // For example "…&forceNewHWID=0&lang=cht" becomes "…&forceNewHWID=1&lang=cht".
                    // change is cleared so login handles the reply through its result branch.
                    user_info = user_info.replace("forceNewHWID=0","forceNewHWID=1");
                    change = false;
                    loginInBackground(Values.getUserLoginPath(Values.retryLogin) + user_info);
                }
                else
                {
                    onClickLogout();
                }

            }
        });
        // The progress dialog is closed before the prompt appears, so it cannot stay on top of it.
        closeProgressBar();
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type.equals("create"))
                {
                    showDialog(DIALOG_CBN_CUSTOM);
                }
                else {
                    onClickLogout();
                    change = false;
                }
            }
        });
        alertDialog.show();
    }

    public void showProgressBar() {
                progressBar.show();
    }

    public void closeProgressBar() {
        progressBar.cancel();
    }

    /**
     * Managed dialogs: Android calls this once per id and then reuses the result, so each id gets
     * its own copy of the jinyung_social_reg layout with only the title differing; the fields are
     * set up each time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.jinyung_social_reg,  null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        switch (dialogId) {
            case DIALOG_REG:
                builder.setTitle(getString(R.string.reg));
                dialog = builder.create();
                break;
            case DIALOG_CBN:
                builder.setTitle(getString(R.string.combin_btn));
                dialog = builder.create();
                break;
            case DIALOG_CBN_CUSTOM:
                builder.setTitle(getString(R.string.combin_btn));
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Runs before every showing, so it clears the fields and re-attaches the listeners each time.
     * The cancel button logs out for all three ids.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        final AlertDialog alertDialog = (AlertDialog) dialog;
        alertDialog.setCancelable(false);
        Button logIn = (Button)alertDialog.findViewById(R.id.btn_login);
        Button cancel = (Button)alertDialog.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogout();
                alertDialog.dismiss();
            }
        });


        switch(dialogId)
        {
            // Registration checks run in order, and the first failure shows a toast and stops: the
            // password must be 6 to 16 characters, the email must contain "@", and the repeat must
            // match. A password "abc12" (5 characters) stops at the first check.
            case DIALOG_REG:
                EditText cus_name = (EditText)alertDialog.findViewById(R.id.txt_name);
                final EditText email = (EditText)alertDialog.findViewById(R.id.email);
                final EditText password = (EditText)alertDialog.findViewById(R.id.password);
                final EditText pw_check =(EditText)alertDialog.findViewById(R.id.re_password);

                cus_name.setVisibility(View.GONE);
                password.setVisibility(View.VISIBLE);
                pw_check.setVisibility(View.VISIBLE);
                email.setVisibility(View.VISIBLE);
                email.setEnabled(true);

                cus_name.setText("");
                password.setText("");
                pw_check.setText("");
                email.setText("");

                final String mem_id = Load.readTextFromFile(Values.DATA_PATH
                        + "/login_id.ddp");
                Load.readTextFromFile(Values.DATA_PATH
                        + "/email.ddp");
                logIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mem_pw = password.getText().toString();
                        String mem_em = email.getText().toString();

                        if(mem_pw.length() < 6)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.pwlength6),Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        else if(mem_pw.length() > 16)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.pwlength16),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(!email.getText().toString().contains("@") || email.getText().toString().equals(""))
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.email_warning), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(!pw_check.getText().toString().equals(password.getText().toString()))
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.password_warning), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // cc is the uppercase MD5 of the uppercase MD5 of a fixed prefix followed
                        // by email, password and id. It is computed from the raw values, while the
                        // email and password in the query are URL-encoded. The request thread
                        // starts before the files are rewritten.
                        user_info = "job="+login_type+"_register&id="+mem_id+"&use_HWID="+Values.HWID+"&email="+urlEncode(mem_em)+"&password="+urlEncode(mem_pw)+"&cc="+md5(md5("pmt"+mem_em+mem_pw+mem_id).toUpperCase()).toUpperCase()+"&lang="+Values.language;
                        loginInBackground(Values.getUserLoginPath(Values.retryLogin) + user_info);
                        Save.saveTextToFile(Values.DATA_PATH
                                + "/user.ddp", mem_pw);
                        Save.saveTextToFile(Values.DATA_PATH
                                + "/email.ddp", mem_em);
                        alertDialog.dismiss();
                    }
                });
                break;
            case DIALOG_CBN_CUSTOM:

                // Link with a typed email and password and no repeat field. Both values are
                // written to the files before the connect request, whose digest also includes
                // forceChange.
                EditText cus_name_c = (EditText)alertDialog.findViewById(R.id.txt_name);
                final EditText password_c = (EditText)alertDialog.findViewById(R.id.password);
                final EditText email_c = (EditText)alertDialog.findViewById(R.id.email);
                EditText pw_check_c =(EditText)alertDialog.findViewById(R.id.re_password);
                cus_name_c.setVisibility(View.GONE);
                password_c.setVisibility(View.VISIBLE);
                email_c.setVisibility(View.VISIBLE);
                pw_check_c.setVisibility(View.GONE);

                cus_name_c.setText("");
                password_c.setText("");
                email_c.setText("");
                email_c.setEnabled(true);

                final String mem_id_c = Load.readTextFromFile(Values.DATA_PATH
                        + "/login_id.ddp");
                logIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Save.saveTextToFile(Values.DATA_PATH
                                + "/user.ddp", password_c.getText().toString());
                        Save.saveTextToFile(Values.DATA_PATH
                                + "/email.ddp", email_c.getText().toString());

                        user_info = "job="+login_type+"_connect&id="+mem_id_c+"&use_HWID="+Values.HWID+"&email="+urlEncode(email_c.getText().toString())+"&password="+urlEncode(password_c.getText().toString())+"&forceChange="+forceChange+"&cc="+md5(md5("pmt"+email_c.getText().toString()+password_c.getText().toString()+mem_id_c+forceChange).toUpperCase()).toUpperCase()+"&lang="+Values.language;
                        loginInBackground(Values.getUserLoginPath(Values.retryLogin) + user_info);
                        alertDialog.dismiss();
                    }
                });

                break;
            case DIALOG_CBN:
                // Link to the account whose email is already stored: the email field shows
                // email.ddp and is disabled, so only the password is typed and saved to user.ddp.
                EditText cus_name1 = (EditText)alertDialog.findViewById(R.id.txt_name);
                final EditText password1 = (EditText)alertDialog.findViewById(R.id.password);
                EditText pw_check1 =(EditText)alertDialog.findViewById(R.id.re_password);
                EditText email1 = (EditText)alertDialog.findViewById(R.id.email);

                cus_name1.setVisibility(View.GONE);
                password1.setVisibility(View.VISIBLE);
                pw_check1.setVisibility(View.GONE);
                email1.setVisibility(View.VISIBLE);
                email1.setEnabled(false);

                cus_name1.setText("");
                password1.setText("");

                final String mem_id1 = Load.readTextFromFile(Values.DATA_PATH
                        + "/login_id.ddp");
                final String mem_email1 = Load.readTextFromFile(Values.DATA_PATH
                        + "/email.ddp");
                email1.setText(mem_email1);
                logIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mem_password = password1.getText().toString();
                        Save.saveTextToFile(Values.DATA_PATH
                                + "/user.ddp", mem_password);

                        user_info = "job="+login_type+"_connect&id="+mem_id1+"&use_HWID="+Values.HWID+"&email="+urlEncode(mem_email1)+"&password="+urlEncode(mem_password)+"&forceChange="+forceChange+"&cc="+md5(md5("pmt"+mem_email1+mem_password+mem_id1+forceChange).toUpperCase()).toUpperCase()+"&lang="+Values.language;

                        loginInBackground(Values.getUserLoginPath(Values.retryLogin) + user_info);
                        alertDialog.dismiss();
                    }
                });
                break;
        }
    }

    // Escapes a user-supplied value for use as a query parameter.
    private static String urlEncode(String value) {
        // A null value stays null and becomes "null" when concatenated; otherwise "a b@c" encodes
        // to "a+b%40c".
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, two for each of the
     * 16 digest bytes; callers uppercase the result where needed.
     */
    public static String md5(String str) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte is masked to 0–255 and padded, because Integer.toHexString drops leading
            // zeros: byte 0x0A gives "0a" and byte -1 gives "ff".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    private void startLoad()
    {
    }

    private Handler loginHandler = new Handler();
    // Polls the global login state and resets the buttons once a logout is detected.
    private Runnable scheduleCheckLogin = new Runnable()
    {
        public void run()
        {
            // Only a change from logged in to logged out triggers resetbtn: polls reading true,
            // then false reset once, and later false polls do nothing.
            if (!Values.isLogined)
            {
                if (pageLoginStatus == true)
                {
                    Log.d("debug_pmt", "Found Logged out");
                    resetbtn();
                }
            }

            pageLoginStatus = Values.isLogined;

            // Reschedules itself every Values.UPDATE_LOGIN_PERIOD until onStop removes it.
            loginHandler.postDelayed(this, Values.UPDATE_LOGIN_PERIOD);
        }
    };


    /**
     * Formats the Weibo token and its expiry (getExpiresTime as milliseconds) into mTokenText,
     * with an extra first line when the token was already stored.
     */
    private void updateTokenView(boolean hasExisted) {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(mAccessToken.getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        mTokenText.setText(String.format(format, mAccessToken.getToken(), date));

        String message = String.format(format, mAccessToken.getToken(), date);
        if (hasExisted) {
            message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
        mTokenText.setText(message);

    }
    Runnable mTicker = new Runnable() {
        public void run() {
           showProgressBar();
        }
    };

    /**
     * Runs the server check for a freshly stored social login. onPreExecute shows the progress
     * dialog on the main thread, doInBackground builds the _check request from the id and email
     * files and calls login synchronously, and onPostExecute refreshes the buttons and hides the
     * progress dialog.
     */
    class LoginTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {

          showProgressBar();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String mem_id = Load.readTextFromFile(Values.DATA_PATH
                    + "/login_id.ddp");
            String mem_email = Load.readTextFromFile(Values.DATA_PATH
                    + "/email.ddp");


            try {
                // For Facebook this gives
                // "job=fb_check&id=…&email=…&use_HWID=…&forceNewHWID=0&lang=…", which contains
                // "_check&", so login does not start chckLogin itself; that happens only through
                // the id_exist branch of the reply.
                user_info = "job="+login_type+"_check&id="+ URLEncoder.encode(mem_id, "UTF-8") +"&email="+URLEncoder.encode(mem_email, "UTF-8" )+"&use_HWID="+Values.HWID+"&forceNewHWID=0&lang="+Values.language;
                login(Values.getUserLoginPath(Values.retryLogin) + user_info);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Only an encoding failure reports false; server errors are handled inside login,
                // and onPostExecute ignores the result either way.
                return  false;
            }
            return true;


        }

        @Override
        protected void onPostExecute(Boolean result) {
            updateView();
            closeProgressBar();
        }


    }

    private class SelfWbAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {

            // Switches to the main thread because savelogin starts an AsyncTask and its work
            // touches views.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;

                    if (mAccessToken.isSessionValid()) {

                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);

                        Long uid = Long.parseLong(mAccessToken.getUid());

                        savelogin("sina",uid+"@sina.com",uid+"");

                    } else {
                        String code = "000";
                        String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                        if (!TextUtils.isEmpty(code)) {
                            message = message + "\nObtained the code: " + code;
                        }
                    }
                }
            });
        }
        @Override
        public void cancel() {
            // A cancelled Weibo authorization only shows a toast; stored login state is left as it
            // was.
            Toast.makeText(LoginActivity.this,R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();

       }
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(LoginActivity.this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Handles the reply of a Weibo logout request: a JSON result of "true", in any letter case,
     * clears the stored token and the local login. A Weibo exception removes the local login as
     * well, while a reply that is not JSON is only logged.
     */
    private class LogOutRequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    final String value = obj.getString("result");

                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(LoginActivity.this);
                        mAccessToken = null;

                        LoginRemove();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mAccessToken = null;

            LoginRemove();
        }
    }
}
