/*
 * Launch screen that gates entry into IndexActivity. onCreate checks the two storage permissions,
 * asking for them if needed, and then createNext runs an ImeiChecking pass: a failed check sends
 * the user to the home screen and exits the process. A passed check builds a splash image with a
 * hidden intro video and, after a short delay, starts the login check and either plays or skips
 * the video. The shared flags josn_finish (login side done) and video_finish (video ended or
 * skipped) are set on the main thread, and whichever is set second calls goToMainActivity. Before
 * opening IndexActivity, that method checks for network access or a saved state file.
 */
package com.symetor.jinyong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.VideoView;

import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.DialogConstants;
import com.symetor.jinyong.other.ImageBitmap;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.PMTSharedPreferences;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;
import com.solvitix.jy_tc.VersionLanguage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Splash bitmap decoded from R.raw.splash; it is recycled and nulled in goToMainActivity or
     * after an OutOfMemoryError while decoding.
     */
    private Bitmap bm;
    VideoView video;
    private ImageView img;
    private Button skip_btn;
    /**
     * Both flags start false in onCreate; navigation happens only once both are true, so the video
     * and the background login check can finish in either order.
     */
    boolean josn_finish, video_finish;
    FrameLayout videoFrameLayout;
    Bundle tmpBundle;
    private Handler handler = new Handler();
    /**
     * Playback position in milliseconds, saved in onPause and used by onResume only when it is
     * nonzero.
     */
    int stopPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before createNext, which builds the imei file path from it.
        Values.PACKAGE_NAME = this.getPackageName();

        // Set language by product
        if (VersionLanguage.language.equals("cht")){
            Values.language = "cht";
        }else{
            Values.language = "chs";
        }

        // The thread policy only logs disk and network use on the main thread, but the VM policy
        // kills the process when a leaked SQLite object is detected.
        if (strictModeEnabled) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());

        }
        Values.context = this;

        // Stops at the first permission that is not granted; one missing permission is enough to
        // trigger the request.
        boolean permissionBool = true;
		for (String pm : permissionsNeeded) {
			if (ActivityCompat.checkSelfPermission(this, pm) != PackageManager.PERMISSION_GRANTED) {
				permissionBool = false;
				break;
			}
		}

        // Window features must be requested before any content view is set; setContentView is only
        // called later, in createSplashScreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        josn_finish = false;
        video_finish = false;
        if (permissionBool == false) {
        	tmpBundle = savedInstanceState;
            // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION; nothing
            // else starts until then.
            ActivityCompat.requestPermissions(this, permissionsNeeded, REQUEST_PERMISSION);
        }else{
        	createNext();
        }
    }
    /**
     * Registers the listener before calling ImeiCheck, so the result is handled whenever the check
     * reports back. A valid result builds the splash 500 ms later; an invalid result ends the app.
     */
    private void createNext(){
        ImeiChecking imeiCheck = new ImeiChecking();
        imeiCheck.setOnImeiListener(new ImeiChecking.OnImeiListener() {
            @Override
            public void onData(boolean imeiValid, String imei) {
                if(imeiValid){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createSplashScreen();
                        }
                    }, 500);
                }else{
                    // Failed check: go back to the home screen and quit
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Kills the whole process right after starting the home intent, so no
                            // lifecycle callbacks such as onPause cleanup are guaranteed to run.
                            System.exit(0);
                        }
                    });
                }
            }
        });
        imeiCheck.ImeiCheck(MainActivity.this,"/data/data/" + Values.PACKAGE_NAME + "/imei",true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	// Re-reads each permission with checkSelfPermission instead of trusting grantResults; if
    	// any one is still denied, the activity finishes without showing the splash.
    	if(requestCode == REQUEST_PERMISSION){
    		boolean isPermissionGranted = true;
    		for (String permission : permissionsNeeded) {
    			if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
    				isPermissionGranted = false; 
    				break;
    			}
    		}
    		if(isPermissionGranted){
    	        createNext();
    		}else{
    			finish();
    		}
    	}
    }
    
    
    
    /**
     * Clears the splash image to a black background, reveals the video frame that
     * createSplashScreen left GONE, and starts playback. On completion it marks the video side
     * done and moves on only if the login side has already finished.
     */
    private void goToVideo(){    	
		img.setBackgroundColor(Color.BLACK);
        img.setImageBitmap(null);
		videoFrameLayout.setVisibility(View.VISIBLE);
		video.start();
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
            public void onCompletion(MediaPlayer player) {
				video_finish = true;
				if(josn_finish)
					goToMainActivity();
			}
		});
    }
    

    @Override
    public void onPause() {
        super.onPause();
        // video stays null until createSplashScreen runs, so pausing before the splash exists does
        // nothing.
        if (video != null) {
            stopPosition = video.getCurrentPosition();
            video.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (video != null) {
            // Seeks back only for a nonzero saved position while the video is visible; start() is
            // still called in every case once video exists.
            if (stopPosition != 0 && video.getVisibility() == View.VISIBLE) {
                video.seekTo(stopPosition);
            }
            video.start();
        }
    }
    
    /**
     * Seeds the language file with "cht" if it is missing. Without network and without the state
     * file, it shows the exit-only alert; otherwise it opens IndexActivity, releases the splash
     * bitmap and finishes.
     */
    private void goToMainActivity(){
        File language = new File(Values.DATA_PATH+"/language");
        if(!language.exists()){
            Save.saveTextToFile(Values.DATA_PATH+"/language", "cht");
        }
        // This name lacks the "123" suffix of the file that chckLogin writes and LoginRemove
        // deletes, so it is a separate marker.
        File state = new File(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E");
        if(!Check.checkNetwork() && !state.exists()){
        	checkNetworkAlert();
        }else{
            Intent intent = new Intent();
            intent.setClass(MainActivity.this,IndexActivity.class);
            startActivity(intent);
            if(img!=null)
            	img.setImageBitmap(null);
            // The ImageView is cleared first so it never draws a recycled bitmap.
            if(bm!=null && !bm.isRecycled()){
                bm.recycle();
                bm = null;
            }
            finish();
        }
    }
    
    /**
     * Builds the whole view tree in code: a black root with the splash image, and above it a
     * hidden video frame holding the VideoView and the skip button. After 500 ms it starts the
     * login check and the video or skip path.
     */
    private void createSplashScreen(){    	
    	DeviceInfo.getDeviceSize(this);
        FrameLayout fl = new FrameLayout(this);
        videoFrameLayout = new FrameLayout(this);
        fl.setBackgroundColor(Color.BLACK);
        skip_btn = new Button(this);
        img = new ImageView(this);
        img.setScaleType(ScaleType.FIT_XY);   
        // Keeps the splash at a 960:1600 width:height ratio, bottom-centred. For a 1080x2160
        // screen, 2.0 > 1.667, so the image fills the width and gets a height of 1080*1600/960 =
        // 1800 px. For a 1200x1920 screen, 1.6 is smaller, so it fills the height with a width of
        // 1920*960/1600 = 1152 px.
        if((float)DeviceInfo.SCREEN_HEIGHT/(float)DeviceInfo.SCREEN_WIDTH > 1600f/960f){
        	fl.addView(img, new LayoutParams(LayoutParams.FILL_PARENT, (int)((float)(DeviceInfo.SCREEN_WIDTH)*1600f/960f) , Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));
        }else{
        	fl.addView(img, new LayoutParams((int)((float)(DeviceInfo.SCREEN_HEIGHT)*960f/1600f), LayoutParams.FILL_PARENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));
        }

        // Any decoding failure leaves bm null, and the image view then just shows the black
        // background.
        try {
            bm = ImageBitmap.getBitmapFromRaw(this, R.raw.splash);
        } catch (final OutOfMemoryError e) {
            if(bm!=null && !bm.isRecycled()){
                bm.recycle();
                bm = null;
            }
        } catch (Exception e) {
        }
        img.setImageBitmap(bm);
        setContentView(fl, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		video = new VideoView(this);  
		String videopath ="android.resource://" +  getPackageName() + "/raw/videoview"; 
		video.setVideoURI(Uri.parse(videopath));
		// Sizes follow screen width. At 1080 px, the button is 135 px wide and (int)(135/1.5) = 90
		// px tall, the text size is 135/4 = 33 and the top and right margins are 135/3 = 45 px.
		int deviceViewWidth = (int)(DeviceInfo.SCREEN_WIDTH / 8);
		int skipButtonTextSize = (int)(deviceViewWidth/4);
		int margin = (int)(deviceViewWidth/3);
		FrameLayout.LayoutParams skip_layout = new FrameLayout.LayoutParams(deviceViewWidth, (int)(deviceViewWidth/1.5), Gravity.TOP | Gravity.END);
		skip_layout.setMargins(0, margin, margin, 0);
    	videoFrameLayout.addView(video, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,Gravity.CENTER));
    	videoFrameLayout.addView(skip_btn, skip_layout);
    	fl.addView(videoFrameLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	// Stays hidden while the splash shows; only goToVideo makes it visible.
    	videoFrameLayout.setVisibility(View.GONE);

    	  // Pauses playback and asks the user. Both answers call skipVideo, but only the first
    	  // stores the preference, so later launches skip the video without asking.
    	  skip_btn.setOnClickListener(
    	            new OnClickListener() {
    	                @Override
    	                public void onClick(View view) {
    	                    video.pause();
    	                    DialogConstants.showVideoDialog(view.getContext(), new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(DialogInterface dialog, int which) {
    	                            skipVideo();
    	                            //save skip video
    	                            PMTSharedPreferences.getInstance(view.getContext()).saveSkipVideo(true);
    	                        }
    	                    }, new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(DialogInterface dialog, int which) {
    	                            skipVideo();
    	                        }
    	                    });

    	                }
    	            }
    	    );
    	  
    	  	skip_btn.setText(R.string.skip);
            skip_btn.setBackgroundResource(R.drawable.skip_border);
            skip_btn.setTextColor(Color.BLACK);
            skip_btn.getPaint().setTextSize(skipButtonTextSize);
    	  
        // checkLogin runs before the video decision so the login check is already under way while
        // the video plays.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLogin();
                if(PMTSharedPreferences.getInstance(MainActivity.this).getSkipVideo()) {
                    skipVideo();
                }else{
                    goToVideo();
                }
            }
        },500);
    }

    /**
     * Same hand-off as video completion: the video side is marked done, and navigation waits for
     * the login side if it is still running.
     */
    private void skipVideo(){
        video_finish = true;
        if(josn_finish)
            goToMainActivity();
    }
    
    /**
     * Device size, folders, default files and HWID are set up first because the login files read
     * below and the HWID sent by chckLogin depend on them.
     */
    private void checkLogin(){
    	DeviceInfo.getDeviceSize(this);
    	DeviceInfo.getPx(this,DeviceInfo.SCREEN_WIDTH);
    	createFiles();
    	getHWID();

  		String type = Load.readTextFromFile(Values.DATA_PATH+"/login_type.ddp");
        Log.d("debug_johnny", "MainActivtiy::type::" + type);
		// The three social types always try to log in again; "hhc" does so only when autologin.ddp
		// contains "ON". Every other case, including the seeded "none", is treated as logged out.
		if(type.equals("facebook") || type.equals("qq") || type.equals("sina") ||(type.equals("hhc") && Load.readTextFromFile(Values.DATA_PATH+"/autologin.ddp").contains("ON"))){
            Values.isLogined = true;
			chckLogin();
		}else{
			// With no background check to wait for, the login side is done at once, so video
			// completion or skip alone leads on to IndexActivity.
			josn_finish = true;
			Values.isLogined = false;
          File cache = new File(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E123");
          cache.delete();
		  File login = new File(Values.DATA_PATH+"/login.ddp");
		  login.delete();
		}
    	
    }
    
    
	/**
	 * Each directory and default value file is created only when it is missing, so existing user
	 * values survive across launches. update.ddp is the exception and is rewritten to "true" on
	 * every run.
	 */
	private void createFiles(){
			//create folder
			File fold = new File(Values.DATA_PATH+"dpa.jinyongsc");
			// mkdir creates a single directory level and its result is not checked.
			if(!fold.exists())
				fold.mkdir();
			
			fold = new File(Values.DATA_PATH);
			if(!fold.exists())
				fold.mkdir();		
			
			fold = new File(Values.DATA_PATH+"/"+Values.bookmark);
        	if(!fold.exists())
        	fold.mkdir();
        	
        	fold = new File(Values.SDCARD_APP_PATH);

			if(!fold.exists()) 
			   fold.mkdir();
			
			fold = new File(Values.SDCARD_PATH);
			if(!fold.exists()) 
			   fold.mkdir();

			fold = new File("/sdcard/dpa.jinyongsc");
			if(!fold.exists()) 
			   fold.mkdir();

			fold = new File(Values.SDCARD_PATH+"/comic_sound");
			if(!fold.exists())
			   fold.mkdir();

			fold = new File(Values.SDCARD_PATH+"/help");
			if(!fold.exists())
			   fold.mkdir();
			
			fold = new File(Values.SDCARD_PATH+"/.thumb");
			if(!fold.exists())
			   fold.mkdir();

			fold = new File(Values.SDCARD_PATH+"/.cache");
			if(!fold.exists())
			   fold.mkdir();

			//create font file
			File file = new File(Values.DATA_PATH+"/font_size.ddp");
			if(!file.exists()){
				Save.saveTextToFile(Values.DATA_PATH+"/font_size.ddp", "3");
			}
			
			file = new File(Values.DATA_PATH+"/channel_hot.ddp");
	        if(!file.exists()){
	        	Save.saveTextToFile(Values.DATA_PATH+"/channel_hot.ddp", "0");
	        }
			
			//create update file
			String updatePath = Values.DATA_PATH+"dpa.jinyongsc";
			// Written unconditionally, unlike the other files here.
			Save.SaveTextToFile("update.ddp", updatePath, "true");
			
			file = new File(Values.DATA_PATH+"/login_type.ddp");
			// Seeding "none" makes checkLogin and chckLogin treat a fresh install as logged out.
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/login_type.ddp", "none");
			
			file = new File(Values.DATA_PATH+"/login_uid.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/login_uid.ddp", "none");
			file = new File(Values.DATA_PATH+"/login_id.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/login_id.ddp", "");
			
			file = new File(Values.DATA_PATH+"/token.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/token.ddp", "");
			
			file = new File(Values.DATA_PATH+"/expires.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/expires.ddp", "");
			
			
			file = new File(Values.DATA_PATH+"/open_id.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/open_id.ddp", "");
			
			file = new File(Values.DATA_PATH+"/email.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/email.ddp", "");
			
			file = new File(Values.DATA_PATH+"/user.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/user.ddp", "");
			
			file = new File(Values.DATA_PATH+"/autologin.ddp");
			if(!file.exists())
				Save.saveTextToFile(Values.DATA_PATH+"/autologin.ddp", "OFF");		
			
			
	}
	/**
	 * Values.HWID is appended to every login request that chckLogin builds.
	 */
	public void getHWID(){
		Values.HWID = InstallationIdentifier.id(this);
	}
	
	 /**
	  * Its single button exits the process; there is no path to continue offline from here.
	  */
	 private void checkNetworkAlert(){
	    	AlertDialog alert = new AlertDialog.Builder(this).create();
	        alert.setMessage(getString(R.string.connect_msg));
	        alert.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.tc_ok), new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int i) {
	     			System.exit(0);
	                 }
	             });
	        alert.show();	
	    }

    /**
     * Runs on a worker thread. It reads the stored credentials and, when online, posts a login
     * request whose result either clears the login files or caches the response. In every case it
     * ends by posting back to the main thread so josn_finish is set and the flags are checked
     * there.
     */
    void chckLogin() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String strreturn = "";
                    File logined = new File(Values.DATA_PATH + "/login_type.ddp");
                    File email = new File(Values.DATA_PATH + "/email.ddp");
                    File user = new File(Values.DATA_PATH + "/user.ddp");
                    String type = Load.readTextFromFile(Values.DATA_PATH + "/login_type.ddp");
                    // Any missing credential file, or a type containing "none", marks the user
                    // logged out and skips the request.
                    if (!email.exists() || !user.exists() || !logined.exists() || type.contains("none")) {
                        Values.isLogined = false;
                    } else {
                        Log.d("debug_johnny", "login chckLogin logined::");
                        Values.isLogined = true;
                        String uid = Load.readTextFromFile(Values.DATA_PATH + "/login_id.ddp");
                        String mEmail = Load.readTextFromFile(Values.DATA_PATH + "/email.ddp");
                        String password = Load.readTextFromFile(Values.DATA_PATH + "/user.ddp");

                        // Offline, isLogined stays true based on the stored files alone and no
                        // request is sent.
                        if (Check.checkNetwork()) {
                            String postData = "";
                            try {
                                // Only the email and password are URL-encoded; uid, HWID and
                                // language are appended as they are. A type outside these four
                                // leaves postData empty.
                                if (type.equals("hhc"))
                                    postData = Values.LOGIN_ID + URLEncoder.encode(mEmail, "UTF-8") + "&" + Values.LOGIN_PASSWORD + URLEncoder.encode(password, "UTF-8") + "&use_HWID=" + Values.HWID + "&forceNewHWID=0" + "&lang=" + Values.language;
                                else if (type.equals("facebook"))
                                    postData = "job=fb_login&id=" + uid + "&use_HWID=" + Values.HWID + "&forceNewHWID=0" + "&lang=" + Values.language;
                                else if (type.equals("sina"))
                                    postData = "job=wb_login&id=" + uid + "&use_HWID=" + Values.HWID + "&forceNewHWID=0" + "&lang=" + Values.language;
                                else if (type.equals("qq"))
                                    postData = "job=qq_login&id=" + uid + "&use_HWID=" + Values.HWID + "&forceNewHWID=0" + "&lang=" + Values.language;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // Values.retryLogin selects which login path the query string is
                            // appended to.
                            String url = Values.getUserLoginPath(Values.retryLogin) + postData;

                            strreturn = Load.postJSONData(url);
                            Log.d("debug_pmt", "login chckLogin json::");
                            JSONObject json = null;
                            try {
                                // An unparsable response is caught and logged, leaving isLogined
                                // true from the step above.
                                json = new JSONObject(strreturn.toString());
                                try {
                                    // A login_result other than "true" or "false" changes nothing;
                                    // "false" clears the stored login so the next launch starts
                                    // logged out.
                                    if (json.getString("login_result").equals("false")) {
                                        json.getString("error_message");
                                        Values.isLogined = false;
                                        //remove login files
                                        LoginRemove();
                                    } else if (json.getString("login_result").equals("true")) {
                                        Values.isLogined = true;
                                        Save.saveTextToFile(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123", strreturn);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                Log.d("debug_johnny", "chckLogin Values.isLogined:: " + Values.isLogined + " json::" + json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Posting keeps both flags on the main thread, where onCompletion and
                    // skipVideo also read and write them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            josn_finish = true;
                            if (video_finish)
                                goToMainActivity();
                        }
                    });
                }
            }).start();
    }
    
    /**
     * Deletes the cached login response, xlogin.ddp, login.ddp and every DATA_PATH file whose name
     * starts with "dateCache_". It then resets login_type and login_uid to "none", so the next
     * checkLogin takes the logged-out branch.
     */
    public static void LoginRemove(){
        File cache = new File(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E123");
        cache.delete();
        cache = new File(Values.DATA_PATH+"/xlogin.ddp");
        cache.delete();
        Values.isLogined = false;
        File login = new File(Values.DATA_PATH+"/login.ddp");
        login.delete();
        // listFiles returns null when DATA_PATH is not a readable directory, which the check below
        // guards against.
        File[] ddp = new File(Values.DATA_PATH).listFiles();
        if(ddp!=null && ddp != null){		
        	for(int i=0;i<ddp.length;i++){
        		if(ddp[i].getName().startsWith("dateCache_"))
        			ddp[i].delete();
        	}
        }
        Save.saveTextToFile(Values.DATA_PATH+"/login_type.ddp", "none");
        Save.saveTextToFile(Values.DATA_PATH+"/login_uid.ddp", "none");
    }
    
         /**
          * Both storage permissions are needed before createFiles makes the external storage
          * folders.
          */
         private String[] permissionsNeeded = new String[]{
           Manifest.permission.WRITE_EXTERNAL_STORAGE,  
           Manifest.permission.READ_EXTERNAL_STORAGE,
           }; 
         /**
          * Matched in onRequestPermissionsResult to pick out this request's answer.
          */
         int REQUEST_PERMISSION = 357;
         /**
          * Read once in onCreate, before Values.context is set.
          */
         protected boolean strictModeEnabled = true;
    
}
