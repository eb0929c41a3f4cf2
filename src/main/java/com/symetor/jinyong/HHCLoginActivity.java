/*
 * Runs the member login screen: it builds the form from a layout, fills it from small text files
 * under Values.DATA_PATH, and logs the user in or out against a server. onCreate picks the label
 * strings, then init builds the views, restores the saved email, password and auto-login state,
 * and puts the buttons into login or logout mode by Values.isLogined. A login tap builds the
 * shared user_info query, then posts a progress dialog and a worker thread to the handler. login()
 * fetches or reads cached JSON and hands the result back to the main thread. LoginSave and
 * LoginRemove write and delete the files that keep a session.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HHCLoginActivity extends Activity {
	private LoginTopBar loginTopBar;
		  
    /**
     * Defaults kept when getInfo finds no "version" or "list" extra in the launching intent.
     */
    private String versionType = "0";
    private String listType = "0";
     
    private LanguageString str;
    	
    public TextView cant_access_acc_txt;
    public TextView app_version_txt;
    public TextView device_id_login_txt;
    public TextView free_space_login_txt;
    public Button auto_login_btn;
    public TextView go_to_login_txt;
    public TextView go_to_reset_txt;
    public TextView go_to_login_txt2;
    public TextView go_to_reset_txt2;
    public EditText email_login_edtxt;
    public EditText pw_login_edtxt;
    
    public ImageButton go_to_login_btn; 
    public ImageButton go_to_reset_btn; 
    public ImageButton create_acc_login_btn; 
    public ImageButton tech_support_login_btn; 
    public ImageButton go_to_login_btn2; 
    public ImageButton go_to_reset_btn2; 
    public ImageButton tech_support_login_btn2; 
    
    public ImageView login_btn_line; 
    
    /**
     * Static so the static convertToPx can read them; getScreenSize fills them, and until then dpi
     * is 0, which makes every conversion return 0.
     */
    static int screen_height;
    static int screen_width;
    static float dpi;
    
	FrameLayout login_bar;
	
	FrameLayout go_to_reset_btn_set1;
	FrameLayout go_to_reset_btn_set2;
	FrameLayout go_to_login_btn_set1;
	FrameLayout go_to_login_btn_set2;
	FrameLayout tech_support_login_set1;
	FrameLayout tech_support_login_set2;
    	
    TextView member_login_txt,email_login_txt,pw_login_txt,auto_login_txt;
	TextView create_acc_login_txt,tech_support_login_txt,tech_support_login_txt2,reset_login_txt;
	
	Context context;
	
	public boolean show_login_page=false;
	/**
	 * Mirrors autologin.ddp: settingLogin and showLoginPage set it from the file, goAutoLogin
	 * toggles it, and LoginSave writes it back as ON or OFF.
	 */
	public boolean isAutoLogined=true;
	/**
	 * Created while the activity is built on the main thread, so runnables that worker threads
	 * post here run on the UI thread; every view update after a network call goes through it.
	 */
	Handler handler = new Handler();
	int check_count = 0;
	
	String quit_txt,logout_txt,buy_book_msg_txt,hwid,del_msg_txt,type_all_book_txt,login_txt,reset_txt;
	String type_txt,book_name_txt,book_search_txt,dl_txt,shelf_txt,author_txt,xlogin_id,json;
    String login_member_txt,login_email_txt,login_pw_txt,login_autologin_txt,login_forgot_pw_txt,login_create_acc_txt;
    String login_tech_support_txt,login_device_id_txt,login_sdcard_size_txt,login_app_version_txt,login_reader_txt;
    String msg,loading_txt,main_txt,setting_txt;
    String ok_txt,no_txt,confirm_msg;

    public static String on_txt,off_txt;
    public static String main_comic_txt,main_ebook_txt,main_channel_txt,main_mag_txt;
  
    public ProgressDialog progressBar;	
	
	/**
	 * Both the down and up events of Enter are consumed so the key never reaches the text field,
	 * but only ACTION_DOWN calls loginAcc, giving one attempt per key press. imm must already be
	 * set, which addLoginPage does before it attaches this listener.
	 */
	View.OnKeyListener editTextEnterKey= new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
            	if (event.getAction() != KeyEvent.ACTION_DOWN) {
	                return true;
	            }
	            
            	loginAcc();
            	imm.hideSoftInputFromWindow(email_login_edtxt.getWindowToken(),  0);
            	imm.hideSoftInputFromWindow(pw_login_edtxt.getWindowToken(),  0);
            
            	return true;
            }
            
            return false;
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.jinyung_login_page);
		this.context=this;
		
		language();
		
		init();
	}

	@Override
    public void onResume() {
        super.onResume();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * Only "chs" selects the simplified-Chinese resources; every other value of Values.language,
	 * including "cht" and any English setting, falls to the traditional-Chinese set here, unlike
	 * the dialog helpers below, which have an English branch.
	 */
	public void language(){

        buy_book_msg_txt = getString(R.string.buy_info);
        
		if (Values.language.equals("chs")) {
			
			login_reader_txt = getString(R.string.sc_PleaseLoginFirst); 
			logout_txt = getString(R.string.sc_MemberLoginLogoutBtn);
			login_txt = getString(R.string.sc_MemberLoginLoginBtn);
			reset_txt = getString(R.string.sc_MemberLoginReset);
			shelf_txt = getString(R.string.sc_MidBarTitle5);
			del_msg_txt=getString(R.string.sc_ConfirmDel);
			quit_txt = getString(R.string.sc_quit); 
			dl_txt=getString(R.string.sc_DownloadWarning);
			ok_txt = getString(R.string.sc_ok);
			no_txt = getString(R.string.sc_no);
			
			login_member_txt	= getString(R.string.sc_MemberLogin); 
		    login_email_txt		= getString(R.string.sc_MemberEmail); 
		    login_pw_txt			= getString(R.string.sc_MemberPassword); 
		    login_autologin_txt	= getString(R.string.sc_MemberAutoLogin); 
		    login_forgot_pw_txt	= getString(R.string.sc_MemberLoginForgotPassBtn); 
		    login_create_acc_txt	= getString(R.string.sc_MemberLoginCreateNewBtn); 
		    login_tech_support_txt=getString(R.string.sc_MemberLoginTechnicalSupport); 
		    login_device_id_txt	= getString(R.string.sc_MemberLoginDeviceInfo); 		    
		    login_sdcard_size_txt= getString(R.string.sc_MemberLoginDeviceInfo2); 
		    login_app_version_txt= getString(R.string.sc_MemberLoginDeviceInfo3); 
		    
		    on_txt = getString(R.string.sc_ON); 
		    off_txt = getString(R.string.sc_OFF); 
		    loading_txt= getString(R.string.sc_loading_msg);
	        main_txt = getString(R.string.sc_Main);
	        
		} else {
			
			login_reader_txt = getString(R.string.tc_PleaseLoginFirst); 
			logout_txt = getString(R.string.tc_MemberLoginLogoutBtn);
			login_txt = getString(R.string.tc_MemberLoginLoginBtn);
			reset_txt = getString(R.string.tc_MemberLoginReset);
			shelf_txt = getString(R.string.tc_MidBarTitle5);
			del_msg_txt=getString(R.string.tc_ConfirmDel);
			quit_txt = getString(R.string.tc_quit); 
			dl_txt=getString(R.string.tc_DownloadWarning);
			ok_txt = getString(R.string.tc_ok);
			no_txt = getString(R.string.tc_no);
			
			login_member_txt	= getString(R.string.tc_MemberLogin); 
			login_email_txt		= getString(R.string.tc_MemberEmail); 
			login_pw_txt			= getString(R.string.tc_MemberPassword); 
			login_autologin_txt	= getString(R.string.tc_MemberAutoLogin); 
			login_forgot_pw_txt	= getString(R.string.tc_MemberLoginForgotPassBtn); 
			login_create_acc_txt	= getString(R.string.tc_MemberLoginCreateNewBtn); 
		    login_tech_support_txt=getString(R.string.tc_MemberLoginTechnicalSupport); 
		    login_device_id_txt	= getString(R.string.tc_MemberLoginDeviceInfo); 		    
		    login_sdcard_size_txt= getString(R.string.tc_MemberLoginDeviceInfo2); 
		    login_app_version_txt= getString(R.string.tc_MemberLoginDeviceInfo3); 
		    
		    on_txt = getString(R.string.tc_ON); 
		    off_txt = getString(R.string.tc_OFF); 
		    loading_txt= getString(R.string.tc_loading_msg);
	        main_txt = getString(R.string.tc_Main);
			
		}

	}
	
	/**
	 * Runs the version check, then the whole UI build in field(), then a network check; loginAcc,
	 * createAcc and forgotPW each call Check.checkNetwork again before reading Values.isConnected.
	 */
	public void init(){
        Check.check_version();
		field();

        Check.checkNetwork();
	}
	
	/**
	 * Order matters: getScreenSize sets dpi before addLoginPage sizes text through convertToPx,
	 * and addLoginPage binds the views that showLoginPage then enables or relabels.
	 */
	public void field(){
        progressBar=new ProgressDialog(this);        
        progressBar.setMessage(loading_txt);
        
        getScreenSize();
        addLoginPage();
        showLoginPage();
    }
	
	/**
	 * Forces one line, zero padding and vertical centring, and sets the paint's text size in
	 * pixels from a dp value; callers that need a left inset set the padding again afterwards.
	 */
	private void textSetting(TextView tv, int font_size) {
        tv.setSingleLine();
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.getPaint().setTextSize(convertToPx(font_size));
    }
    
    /**
     * Same as above, but takes the padding as {left, top, right, bottom} and passes it on as raw
     * pixels, not dp.
     */
    private void textSetting(TextView tv, int font_size, int[] left_padding) {
        tv.setSingleLine();
        tv.setPadding(left_padding[0], left_padding[1],
                left_padding[2], left_padding[3]);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.getPaint().setTextSize(convertToPx(font_size));
    }
    
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: with dpi 1.5, 35 dp gives 52.5 +
     * 0.5 = 53 px. It uses scaledDensity, so the user's font-size setting also scales these
     * values.
     */
    public static int convertToPx(int dp)
    {
        // converts a dp value to pixels with the screen's scaled density
        return (int) (dp * dpi + 0.5f);
    }
    
    /**
     * Reads the default display's pixel size and scaled density into the static fields, so a later
     * instance overwrites what an earlier one stored.
     */
    public void getScreenSize() {
    	     	
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screen_height = metrics.heightPixels;// 螢幕高
		screen_width = metrics.widthPixels;// 螢幕寬
		dpi = metrics.scaledDensity;
		
    }
	
	/**
	 * Binds every view from the inflated layout, applies sizes and paddings, fills the static
	 * labels and wires all click and key listeners, then ends with settingLogin, which reads label
	 * text set here. loginPage is reset to false so orientation changes do nothing until
	 * showLoginPage finishes setup.
	 */
	public void addLoginPage() {
    	// The 25 goes to setPadding as pixels, unlike the 35-dp insets below, which go through
    	// convertToPx.
    	int left_padding[] = {25, 0, 0, 0};
        loginPage = false;
        
        // set login_bar
        loginTopBar = new LoginTopBar(this);
        // The top bar spans the width and is DeviceInfo.size(110) high; lp is the layout used when
        // it is added to login_bar.
        LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                DeviceInfo.size(110),
                Gravity.TOP
        );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                DeviceInfo.size(110),
                Gravity.TOP
        );
        login_bar=(FrameLayout)findViewById(R.id.login_bar);
        login_bar.addView(loginTopBar,lp);
        // Only the "back" title closes the screen; the listener ignores other titles from the bar.
        loginTopBar.setOnLoginTopBarListener(new LoginTopBar.OnLoginTopBarListener() {
            @Override
            public void onData(String data, String title) {
                if(title.equals("back")) {
                	closeLogin();
                }                
                
            }
            
        });

        pw_login_edtxt=(EditText)findViewById(R.id.pw_login_edtxt);
        textSetting(pw_login_edtxt, 18, left_padding);
        pw_login_edtxt.setTransformationMethod(
                PasswordTransformationMethod.getInstance());

        email_login_edtxt = (EditText) findViewById(R.id.email_login_edtxt);
        textSetting(email_login_edtxt, 18, left_padding);
        
        cant_access_acc_txt = (TextView) findViewById(R.id.cant_access_acc_txt);
        textSetting(cant_access_acc_txt, 12);
        
        app_version_txt = (TextView) findViewById(R.id.app_version_txt);
        textSetting(app_version_txt, 12);
        
        device_id_login_txt = (TextView) findViewById(R.id.device_id_login_txt);
        textSetting(device_id_login_txt, 12);
        
        free_space_login_txt = (TextView) findViewById(R.id.free_space_login_txt);
        textSetting(free_space_login_txt, 12);
        // Cleared after textSetting so the free-space line, which holds both the free and the
        // total size, may wrap.
        free_space_login_txt.setSingleLine(false);
        
        auto_login_btn = (Button)findViewById(R.id.auto_login_btn);
        // The 35-dp left inset is applied after textSetting because textSetting zeroes the
        // padding.
        textSetting(auto_login_btn, 18);
        auto_login_btn.setPadding(convertToPx(35), 0, 0, 0);

        go_to_login_btn = (ImageButton)findViewById(R.id.go_to_login_btn);
        go_to_login_txt = (TextView) findViewById(R.id.go_to_login_txt);
        textSetting(go_to_login_txt, 18);
        go_to_login_txt.setPadding(convertToPx(35), 0, 0, 0);

        go_to_reset_btn = (ImageButton)findViewById(R.id.go_to_reset_btn);
        go_to_reset_txt = (TextView) findViewById(R.id.go_to_reset_txt);
        textSetting(go_to_reset_txt, 18);
        go_to_reset_txt.setPadding(convertToPx(35), 0, 0, 0);

        create_acc_login_btn = (ImageButton)findViewById(R.id.create_acc_login_btn);
        tech_support_login_btn = (ImageButton)findViewById(R.id.tech_support_login_btn);
                
        go_to_login_txt2 = (TextView) findViewById(R.id.go_to_login_txt2);
        textSetting(go_to_login_txt2, 18);
        go_to_login_txt2.setPadding(convertToPx(35), 0, 0, 0);  

        go_to_login_btn2 = (ImageButton)findViewById(R.id.go_to_login_btn2);

        go_to_reset_txt2 = (TextView) findViewById(R.id.go_to_reset_txt2);
        textSetting(go_to_reset_txt2, 18);
        go_to_reset_txt2.setPadding(convertToPx(35), 0, 0, 0);  

        go_to_reset_btn2 = (ImageButton)findViewById(R.id.go_to_reset_btn2);
        tech_support_login_btn2 = (ImageButton)findViewById(R.id.tech_support_login_btn2);
        
        // Each action exists twice in the layout: set1 is shown in portrait and set2 in landscape,
        // switched by showLoginPage and onConfigurationChanged.
        go_to_login_btn_set1= (FrameLayout)findViewById(R.id.go_to_login_btn_set1);
        go_to_login_btn_set2= (FrameLayout)findViewById(R.id.go_to_login_btn_set2);

        go_to_reset_btn_set1= (FrameLayout)findViewById(R.id.go_to_reset_btn_set1);
        go_to_reset_btn_set2= (FrameLayout)findViewById(R.id.go_to_reset_btn_set2);

        tech_support_login_set1= (FrameLayout)findViewById(R.id.tech_support_login_set1);
        tech_support_login_set2= (FrameLayout)findViewById(R.id.tech_support_login_set2);
        
        member_login_txt = (TextView)findViewById(R.id.member_login_txt);    
        textSetting(member_login_txt, 20);
        member_login_txt.setGravity(Gravity.CENTER_HORIZONTAL);
        
        email_login_txt=(TextView)findViewById(R.id.email_login_txt);    
        textSetting(email_login_txt, 18);
        email_login_txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        pw_login_txt=(TextView)findViewById(R.id.pw_login_txt);    
        textSetting(pw_login_txt, 18);
        pw_login_txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL); 
        
        auto_login_txt=(TextView)findViewById(R.id.auto_login_txt);    
        textSetting(auto_login_txt, 18);
        auto_login_txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        
        create_acc_login_txt=(TextView)findViewById(R.id.create_acc_login_txt);
        textSetting(create_acc_login_txt, 18);
        create_acc_login_txt.setPadding(convertToPx(35), 0, 0, 0);

        tech_support_login_txt=(TextView)findViewById(R.id.tech_support_login_txt); 
        textSetting(tech_support_login_txt, 18);
        tech_support_login_txt.setPadding(convertToPx(35), 0, 0, 0);

        tech_support_login_txt2=(TextView)findViewById(R.id.tech_support_login_txt2); 
        textSetting(tech_support_login_txt2, 18);
        tech_support_login_txt2.setPadding(convertToPx(35), 0, 0, 0);

        cant_access_acc_txt.setText(login_forgot_pw_txt);
        member_login_txt.setText(login_member_txt);
        email_login_txt.setText(login_email_txt);
        pw_login_txt.setText(login_pw_txt);
        auto_login_txt.setText(login_autologin_txt);
        create_acc_login_txt.setText(login_create_acc_txt);
        tech_support_login_txt.setText(login_tech_support_txt);
        tech_support_login_txt2.setText(login_tech_support_txt);
        
        // imm is created once here and reused by the Enter-key listener and closeKeyboard, so
        // neither may run before addLoginPage.
        if(imm == null) imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email_login_edtxt.getWindowToken(),  0);
    	imm.hideSoftInputFromWindow(pw_login_edtxt.getWindowToken(),  0);
    	
    	email_login_edtxt.setOnKeyListener(editTextEnterKey);
    	pw_login_edtxt.setOnKeyListener(editTextEnterKey);
    	
    	// Both copies of the login, reset and support buttons share one listener each, so the
    	// portrait and landscape groups behave alike.
    	go_to_login_btn.setOnClickListener(goLogin);
    	create_acc_login_btn.setOnClickListener(createAcc);
    	tech_support_login_btn.setOnClickListener(goTechSupport);
    	auto_login_btn.setOnClickListener(goAutoLogin);

        cant_access_acc_txt.setOnClickListener(forgotPw);
        go_to_login_txt2 = (TextView) findViewById(R.id.go_to_login_txt2);
        go_to_login_btn2.setOnClickListener(goLogin);
        tech_support_login_btn2.setOnClickListener(goTechSupport);
        
        go_to_reset_btn.setOnClickListener(goResetLogin);
        go_to_reset_btn2.setOnClickListener(goResetLogin);
        
        // Must come after the labels are set, because settingLogin reads cant_access_acc_txt's
        // text to underline it.
        settingLogin();
    }
    
    /**
     * Gates the portrait/landscape switch; false from addLoginPage until showLoginPage sets it
     * true.
     */
    boolean loginPage=false;
    public InputMethodManager imm;
    
    /**
     * Puts the form into logout or login mode from Values.isLogined, syncs the auto-login button,
     * then shows the set1 or set2 button groups for the current orientation.
     */
    public void showLoginPage() {
        File email = null;
        File pw = null;
        File yes = null;
        
        String logintype = Load.readTextFromFile(Values.DATA_PATH + "/login_type.ddp");

        // A stored login type of facebook, sina, qq or none wipes the session and rewrites "none";
        // any other value, such as the "hhc" written after a server login, keeps it. Because
        // LoginRemove clears Values.isLogined, those types always land in the logged-out branch
        // below.
        if (!(logintype.equals("facebook")) && !(logintype.equals("sina")) && !(logintype.equals("qq")) && !(logintype.equals("none"))) {
        } else {
            LoginRemove();
            Save.saveTextToFile(Values.DATA_PATH+"/login_type.ddp",  "none");
        }
        
    	loginPage = true;
        email = new File(Values.DATA_PATH+"/email.ddp");
        pw = new File(Values.DATA_PATH+"/user.ddp");
        
    	yes=new File(Values.DATA_PATH+"/autologin.ddp");
        // Logged in: the fields show the saved email and password but are locked, reset and
        // create-account are disabled, and the main button reads as logout.
        if(Values.isLogined==true){
	        
	         email_login_edtxt.setText(Load.readTextFromFile(Values.DATA_PATH+"/email.ddp"));
		     pw_login_edtxt.setText(Load.readTextFromFile(Values.DATA_PATH+"/user.ddp"));
		     email_login_edtxt.setEnabled(false);
		     pw_login_edtxt.setEnabled(false);
		     
		     go_to_reset_btn.setEnabled(false);
		     go_to_reset_btn2.setEnabled(false);
		     
		     create_acc_login_btn.setEnabled(false);
		     go_to_login_txt.setText(logout_txt);
		     go_to_login_txt2.setText(logout_txt);
		     go_to_reset_txt.setText(reset_txt);
		     go_to_reset_txt2.setText(reset_txt);
		     
	     
        }else{
	        
	         email_login_edtxt.setEnabled(true);
		     pw_login_edtxt.setEnabled(true);
		     
		     go_to_reset_btn.setEnabled(true);
		     go_to_reset_btn2.setEnabled(true);
		     create_acc_login_btn.setEnabled(true);
		     go_to_login_txt.setText(login_txt);
		     go_to_login_txt2.setText(login_txt);
		     go_to_reset_txt.setText(reset_txt);
		     go_to_reset_txt2.setText(reset_txt);
        }
        
        // The button shows the label of the state a tap would switch to, so it reads off_txt while
        // auto-login is ON. Any file text containing "ON" counts as on, and a missing file counts
        // as off.
        if (yes.exists()&& Load.readTextFromFile(Values.DATA_PATH+"/autologin.ddp").contains("ON")) {
        	 isAutoLogined = true;
        	 auto_login_btn.setText(off_txt);
        	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_on);
        
        }else{
        	 isAutoLogined = false;
        	 auto_login_btn.setText(on_txt);
        	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_off);
        }
		      

        // loginPage was just set true, so one of these branches applies whenever the orientation
        // is portrait or landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            
            if (loginPage) { // portrait, 兩行文案
            	go_to_login_btn_set1.setVisibility(View.VISIBLE);            	
            	go_to_login_btn_set2.setVisibility(View.GONE);
            	            	
            	go_to_reset_btn_set1.setVisibility(View.VISIBLE);            	
            	go_to_reset_btn_set2.setVisibility(View.GONE);

            	tech_support_login_set1.setVisibility(View.VISIBLE);            	
            	tech_support_login_set2.setVisibility(View.GONE);
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
            if (loginPage) { // landscape, 兩列文案
            	go_to_login_btn_set1.setVisibility(View.GONE);            	
            	go_to_login_btn_set2.setVisibility(View.VISIBLE);
            	
            	go_to_reset_btn_set1.setVisibility(View.GONE);            	
            	go_to_reset_btn_set2.setVisibility(View.VISIBLE);
            	
            	tech_support_login_set1.setVisibility(View.GONE);            	
            	tech_support_login_set2.setVisibility(View.VISIBLE);            	
            }

        }
    }
    
    /**
     * Restores the saved auto-login state and the saved email and password into the fields,
     * underlines the forgot-password link, and fills the version, install id and storage lines.
     */
    public void settingLogin(){
    	
        File file = new File(Values.DATA_PATH+"/autologin.ddp");
        File emaill = new File(Values.DATA_PATH+"/email.ddp");
        if (file.exists()&& Load.readTextFromFile(Values.DATA_PATH+"/autologin.ddp").contains("ON")) {
        	 isAutoLogined = true;
        	 auto_login_btn.setText(off_txt);
        	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_on);
        }else{
        	 isAutoLogined = false;
        	 auto_login_btn.setText(on_txt);
        	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_off);
        }
    	
    	email_login_edtxt.setText(Load.readTextFromFile(Values.DATA_PATH+"/email.ddp"));
    	pw_login_edtxt.setText(Load.readTextFromFile(Values.DATA_PATH+"/user.ddp"));

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free and total bytes are block count times block size on external storage, divided
            // by 1024^3 and shown with two decimals: 5,000,000 free blocks of 4096 bytes give
            // 20,480,000,000 / 1,073,741,824 ≈ 19.07, shown as "19.07GB".
            double sdAvailSize = (double)stat.getAvailableBlocksLong()*(double)stat.getBlockSizeLong();
            String freeSpace = new DecimalFormat("0.00").format(sdAvailSize/(1024*1024*1024));// GB
            
            double sdTotalSize = (double)stat.getBlockSizeLong()* (double)stat.getBlockCountLong();
            String allSpace = new DecimalFormat("0.00").format(sdTotalSize/(1024*1024*1024));// GB
            
            String accessacc = "" + cant_access_acc_txt.getText().toString(); 
            String acc = "" + free_space_login_txt.getText().toString();

            // The underline span covers the whole text; the tap itself is wired to forgotPw in
            // addLoginPage.
            SpannableString acc_sstr = new SpannableString(accessacc);
            acc_sstr.setSpan(new UnderlineSpan(), 0, acc_sstr.length(), 0);
            cant_access_acc_txt.setText(acc_sstr);
            
            app_version_txt.setText(login_app_version_txt+" "+getVersionName(context));

            // getHWID also stores the id in hwid, which the user_info strings read later.
            device_id_login_txt.setText(login_device_id_txt +" "+ getHWID());

            free_space_login_txt.setText(login_sdcard_size_txt+" "+freeSpace+"GB/"+allSpace+"GB");
    }
    
    /**
     * Returns the package's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    public String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        String versionName = "";
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
	
	/**
	 * Loads a LanguageString for the progress message, records the device size and reads the
	 * "version" and "list" extras. With no extras, getExtras returns null, the first getString
	 * throws, the catch absorbs it, and both fields keep "0".
	 */
	private void getInfo() {
        str = new LanguageString();
        str.language(this);
        
        progressBar.setMessage(str.loading_txt);

        DeviceInfo.getDeviceSize(this);
        
        //intent data
        Bundle data;
        Intent intent = getIntent();
        data = intent.getExtras();
        try {
            versionType = data.getString("version");
            listType = data.getString("list");
        } catch(Exception e) {e.printStackTrace();}
    }
	
	/**
	 * Shared exit for the top bar's back action and the hardware Back key.
	 */
	public void closeLogin(){
		finish();
	}
	
	/**
	 * Opens HtmlReader with the URL under "path" and "type" set to "login".
	 */
	public void goHtmlReader(String uri_path) { 
        Intent intentHtml = new Intent();
        intentHtml.setClass( HHCLoginActivity.this, HtmlReader.class);        
        Bundle bHtml = new Bundle(); 
        bHtml.putString("path",""+uri_path);
        bHtml.putString("type","login"); //for login
        intentHtml.putExtras(bHtml); 
        startActivity(intentHtml);  
	}
	
	/**
	 * Back always closes the screen through closeLogin and is consumed; other keys keep their
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
            	closeLogin();
                   
            	return true;
            } else {
                    return super.onKeyDown(keyCode, event);
            }
    }
	
	/**
	 * Fetches the install id on each call and caches it in hwid. The login, reset and account URLs
	 * append hwid, so this must run before they are built; goLogin treats an empty id as a
	 * failure.
	 */
	public String getHWID() {
        hwid = InstallationIdentifier.id(this);
        return hwid;
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (loginPage) { // portrait, 兩行文案
            	go_to_login_btn_set1.setVisibility(View.VISIBLE);            	
            	go_to_login_btn_set2.setVisibility(View.GONE);
            	
            	go_to_reset_btn_set1.setVisibility(View.VISIBLE);            	
            	go_to_reset_btn_set2.setVisibility(View.GONE);
            	
            	tech_support_login_set1.setVisibility(View.VISIBLE);            	
            	tech_support_login_set2.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
            if (loginPage) { // landscape, 兩列文案
            	go_to_login_btn_set1.setVisibility(View.GONE);            	
            	go_to_login_btn_set2.setVisibility(View.VISIBLE);
            	
            	go_to_reset_btn_set1.setVisibility(View.GONE);            	
            	go_to_reset_btn_set2.setVisibility(View.VISIBLE);
            	
            	tech_support_login_set1.setVisibility(View.GONE);            	
            	tech_support_login_set2.setVisibility(View.VISIBLE);            	

            }
            
        } 

    }
	
	/**
	 * Hides the soft keyboard for both fields, since either one may hold focus.
	 */
	public void closeKeyboard(){
		imm.hideSoftInputFromWindow(email_login_edtxt.getWindowToken(),  0);
    	imm.hideSoftInputFromWindow(pw_login_edtxt.getWindowToken(),  0);
	}
	
	public OnClickListener goCloseKeyboard = new OnClickListener(){

		@Override
		public void onClick(View v) {                                           
			closeKeyboard();
		}
	};
	
	public OnClickListener forgotPw = new OnClickListener(){

		@Override
		public void onClick(View v) {                                          
			closeKeyboard();
			forgotPW();
		}
	};
	/**
	 * The one button toggles: when logged in it logs out, otherwise it starts a login.
	 */
	public OnClickListener goLogin = new OnClickListener(){

		@Override
		public void onClick(View v) {

            // Holds the login label shown once the button returns to login mode; it stays empty
            // for languages other than cht and chs.
            String final_logout_txt = "";
		    if(Values.isLogined==true){
		    	
		    	// Posted first so the progress dialog is up before mTicker4, posted last, closes
		    	// it from its worker thread.
		    	handler.post(mTicker);
		        
		        closeKeyboard();
		        
		        if (Values.language.equals("cht")) {
		        	final_logout_txt = context.getString(R.string.tc_MemberLoginLoginBtn);
		        } else if (Values.language.equals("chs")) {
		        	final_logout_txt = context.getString(R.string.sc_MemberLoginLoginBtn);
		        }
		        
		        Values.isLogined=false;
			     
			    email_login_edtxt.setEnabled(true);
			    pw_login_edtxt.setEnabled(true);
			     
			    go_to_reset_btn.setEnabled(true);
			    go_to_reset_btn2.setEnabled(true);
			     
			    create_acc_login_btn.setEnabled(true);
			    go_to_login_txt.setText(final_logout_txt);
			    go_to_login_txt2.setText(final_logout_txt);		     
                // Clears the session files and flags, then marks the login type "none" so
                // showLoginPage also treats the session as ended on the next start.
                LoginRemove();
			    Save.saveTextToFile(Values.DATA_PATH+"/login_type.ddp", "none");

			    handler.post( mTicker4);
		    } else {
                // An empty install id blocks login with a toast, because the request carries the
                // id.
                if (getHWID().isEmpty()) {
                    Toast toast = Toast.makeText(HHCLoginActivity.this, R.string.str_fail_get_install_id, Toast.LENGTH_LONG);
                    toast.show();
                } else
                    loginAcc();
            }
		}
	};
	
	/**
	 * Deletes the saved email and password files, which LoginRemove leaves alone, then clears the
	 * session and empties both fields.
	 */
	public OnClickListener goResetLogin = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			closeKeyboard();
			
			
			File xfile = new File(Values.DATA_PATH + "/email.ddp");
			xfile.delete();
			
			xfile = new File(Values.DATA_PATH + "/user.ddp");
			xfile.delete();
			
			LoginRemove();
			email_login_edtxt.setText("");
			pw_login_edtxt.setText("");

		}
	};

    public OnClickListener createAcc = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			closeKeyboard(); 
			
			createAcc();
		}
	};
	public OnClickListener goTechSupport = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			closeKeyboard(); 

			techSupport();
		}
	};
	/**
	 * Flips the flag, saves it at once to autologin.ddp, and swaps the text and background using
	 * the same label rule as showLoginPage.
	 */
	public OnClickListener goAutoLogin = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			closeKeyboard();
			 
		     if(isAutoLogined){
		    	 isAutoLogined = false;
		    	 Save.saveTextToFile(Values.DATA_PATH+"/autologin.ddp",  "OFF");
		    	 auto_login_btn.setText(on_txt);
		    	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_off);
		     }else{
		    	 isAutoLogined = true;
		    	 Save.saveTextToFile(Values.DATA_PATH+"/autologin.ddp",  "ON");
		    	 auto_login_btn.setText(off_txt);
		    	 auto_login_btn.setBackgroundResource(R.drawable.android_btn_on);
		     }
		}
	};
    /**
     * A separate main-thread handler, used only for the delayed login retry in login().
     */
    final Handler retryHandler = new Handler();
    /**
     * Query string shared by the login, retry and password-reset requests. getUserInfo, forgotPW,
     * mTicker1 and mTicker3 each rebuild it, and confirm_showAlert rewrites its forceNewHWID part,
     * so whichever ran last decides what is sent.
     */
    String user_info = "";
    /**
     * Runs on the main thread when posted; each flow posts it just before its worker-thread
     * runnable.
     */
    Runnable mTicker = new Runnable() {
	    public void run() {
	    	showProgressBar();
	    }
    };
    /**
     * Encodes both fields as UTF-8, so a space becomes + and @ becomes %40, then calls login from
     * a worker thread.
     */
    Runnable mTicker1 = new Runnable() {
	    public void run() {
	    	Thread thr = new Thread(){
		    	@Override
		    	public void run(){
		    		try {
						
		    			sleep(50);
		    			
					    user_info = Values.LOGIN_ID
                            +URLEncoder.encode(email_login_edtxt.getText().toString(), "UTF-8") + "&"
                            +Values.LOGIN_PASSWORD+
                            URLEncoder.encode(pw_login_edtxt.getText().toString(), "UTF-8")+"&hid="+hwid;
					    
				    	login(Values.FORGOT_PASSWORD+user_info);
				    	
				    	
					} catch (Exception e) {
						
						e.printStackTrace();
						
					}
				}
			};
			thr.start();
	    }
    };
    /**
     * run() only starts a thread, so the network call leaves the main thread. The path comes from
     * Values.getUserLoginPath with the current retryLogin flag. After login returns, chckLogin
     * runs and the dialog is closed, including when login returned early to schedule a retry.
     */
    Runnable mTicker2 = new Runnable() {
	    public void run() {
	    	Thread thr = new Thread(){
		    	@Override
		    	public void run(){
		    		try {
						sleep(50);
						login(Values.getUserLoginPath(Values.retryLogin)+user_info);
						
						IndexActivity.chckLogin();
						
				    	closeProgressBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
						}
			};
			thr.start();
       }
    };
    /**
     * Rebuilds user_info with an "&hid=" tail instead of getUserInfo's use_HWID form, and passes
     * it with the Values.FORGOT_PASSWORD prefix to forgotpw on a worker thread.
     */
    Runnable mTicker3 = new Runnable() {
	    public void run() {
	    	Thread thr = new Thread(){
		    	@Override
		    	public void run(){
		    		try {
						
		    			sleep(50);
		    			
					    user_info = Values.LOGIN_ID+
					    URLEncoder.encode(email_login_edtxt.getText().toString(), "UTF-8") + "&"
					    +Values.LOGIN_PASSWORD+
					    URLEncoder.encode(pw_login_edtxt.getText().toString(), "UTF-8")+"&hid="+hwid;
					    
				    	forgotpw(Values.FORGOT_PASSWORD+user_info);
				    	
				    	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thr.start();
	    }
    };
    
    /**
     * Logout follow-up: on a worker thread it calls IndexActivity.chckLogin and closes the dialog
     * that mTicker opened.
     */
    Runnable mTicker4 = new Runnable() {
	    public void run() {
	    	Thread thr = new Thread(){
		    	@Override
		    	public void run(){
		    		try {
						sleep(50);

						IndexActivity.chckLogin();
						
				    	closeProgressBar();
				} catch (Exception e) {
					e.printStackTrace();
					
				}
						}
			};
			thr.start();
       }
    };
	
	/**
	 * Runs on a worker thread and reaches the UI only through handler. A URL without http(s), or
	 * no network, gives the connect alert; otherwise the URL is posted and the reply parsed as
	 * JSON. Only a loginStatus of "false" shows the server's msg, any other value just closes the
	 * dialog, and a reply that is not JSON shows the connect alert.
	 */
	public void forgotpw(String url){
		String logout_txt= "";
		if (Values.language.equals("cht")) {
		     logout_txt = context.getString(R.string.tc_MemberLoginLogoutBtn);
	      } else if (Values.language.equals("chs")) {
	    	 logout_txt = context.getString(R.string.sc_MemberLoginLogoutBtn);
	      } else {
	    	  logout_txt = context.getString(R.string.en_MemberLoginLogoutBtn);
	      }
		  try {
			if(!(url.startsWith("http://") || url.startsWith("https://")) || !Check.checkNetwork()){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						closeProgressBar();
						showAlert(getString(R.string.pleaseconnect), getString(R.string.pleaseconnect));
					}
				});
				return;
			}
			json = Load.postJSONData(url);
			try {
				final JSONObject root = new JSONObject(json.toString());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						closeProgressBar();
						
						try {
							if(root.getString("loginStatus")!=null){
								if(root.getString("loginStatus").equals("false")){
									showAlert(root.getString("msg"), "");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						closeProgressBar();
						showAlert(getString(R.string.pleaseconnect), getString(R.string.pleaseconnect));
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Runs on a worker thread and posts every UI change to handler. Offline, or for a URL without
	 * http(s), it falls back to the cached reply saved by LoginSave, and only if the typed
	 * password equals the saved one; online, it posts the request. Either way the JSON then goes
	 * through the same result handling below.
	 */
	public void login(String url) {
		// Logout label applied on success; it stays empty for languages other than cht and chs.
		String logout_txt = "";
		if (Values.language.equals("cht")) {
		     logout_txt = context.getString(R.string.tc_MemberLoginLogoutBtn);
	      } else if (Values.language.equals("chs")) {
	    	 logout_txt = context.getString(R.string.sc_MemberLoginLogoutBtn);
	      } else {
	    	  //Don't have English
	      }
		 
	    try {
			if(!(url.startsWith("http://") || url.startsWith("https://")) || !Check.checkNetwork()){
				boolean isExists = false;
		    	// The cached copy of the last successful login reply, written by LoginSave and
		    	// deleted by LoginRemove; without it the offline path has nothing to fall back to.
		    	File temp = new File(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E123");
		    	isExists = temp.exists();
		    	if(isExists == false){
                    handler.post(new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				closeProgressBar();
		    				showAlert(getString(R.string.pleaseconnect), getString(R.string.pleaseconnect));
		    			}
		    		});
		    		
		    		return;
		    	}
		    	json = Load.readTextFromFile(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E123");
		    	String oldpw = Load.readTextFromFile(Values.DATA_PATH+"/user.ddp");
		    	// Offline check: the typed password must equal user.ddp exactly, or the cached
		    	// reply is not used.
		    	if(!oldpw.equals(pw_login_edtxt.getText().toString())){
                    handler.post(new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				closeProgressBar();
		    				showAlert(getString(R.string.wrongpw), getString(R.string.wrongpw));
		    			}
		    		});
		    		
		    		return;
		    	}
			}else{
				json = Load.postJSONData(url);
                Log.d("debug_pmt", "login json::");
                // One retry only: it happens when no retry is already flagged, the reply is empty
                // and the device SDK is at most Values.loginRetrySDK. The flag is set before
                // scheduling, so an empty reply during the retry does not schedule another.
                if(!Values.retryLogin && json.isEmpty() && Build.VERSION.SDK_INT <= Values.loginRetrySDK){
                    Log.d("debug_pmt", "login: Enable Retry");
                    Values.retryLogin = true;

                    // retry the login once after 500 ms
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTicker2.run( );
                        }
                    }, 500);
                    // Returning here skips result handling; mTicker2, which called this, still
                    // calls chckLogin and closes the dialog.
                    return;
                }
			}

		    try {
		        // Parsing happens on the worker thread; root is final so the posted runnable can
		        // read it on the main thread.
		        final JSONObject root = new JSONObject(json.toString());
		 
				final String final_logout_txt = logout_txt;
		         
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		                try {
                            // A "false" result clears the session and asks the user to confirm;
                            // the unique_address_changed value decides in confirm_showAlert
                            // whether confirming retries with forceNewHWID=1.
                            if(root.getString("login_result").equals("false")){
                                confirm_msg = root.getString("error_message");
                                LoginRemove();
                                confirm_showAlert(confirm_msg, root.getString("unique_address_changed"));
                            }else{
                            	// Only "true" saves the credentials and locks the form; any value
                            	// other than "false" still reaches the success alert and the
                            	// login_type and uid writes below.
                            	if (root.getString("login_result").equals("true")) {
    	                            // LoginSave reads the json field set earlier in this call to
    	                            // cache the reply.
    	                            LoginSave();

    	                            email_login_edtxt.setEnabled(false);
    	                            pw_login_edtxt.setEnabled(false);
    	                
    	                            go_to_reset_btn.setEnabled(false);
    	                            go_to_reset_btn2.setEnabled(false);
    	                
    	                            create_acc_login_btn.setEnabled(false);
    	                            go_to_login_txt.setText(final_logout_txt);
    	                            go_to_login_txt2.setText(final_logout_txt);
                                }
                                // The "login_good" tag makes OK on this alert open IndexActivity
                                // and close this screen.
                                showAlert(getString(R.string.loginss), "login_good");
    	                        
    	                        // Written as "hhc", a type that showLoginPage does not wipe. If
    	                        // the reply lacks "uid", getString throws on the next line and the
    	                        // catch skips only that write.
    	                        Save.saveTextToFile(Values.DATA_PATH + "/login_type.ddp", "hhc");
    	                        Save.saveTextToFile(Values.DATA_PATH + "/login_uid.ddp", root.getString("uid"));
    	                    } 
                            
                        } catch (JSONException e) {
		                    e.printStackTrace();
		                }			                 
		            }
		        });
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Must run on the main thread after login has set json. It caches the raw reply for offline
	 * login, sets Values.isLogined, and writes the login id, auto-login flag, email and password
	 * as text files under Values.DATA_PATH; user.ddp keeps the password as typed, which the
	 * offline check in login compares against.
	 */
	public void LoginSave() {

        Save.saveTextToFile(Values.DATA_PATH+"dpa.jinyongsc/3B611719EE950BCC74E123",  json);
		xlogin_id = email_login_edtxt.getText().toString();
		Values.isLogined=true;
		Save.saveTextToFile(Values.DATA_PATH+"/xlogin.ddp",  xlogin_id);
		
		if(isAutoLogined){

			Save.saveTextToFile(Values.DATA_PATH+"/autologin.ddp",  "ON");
		}else{

			Save.saveTextToFile(Values.DATA_PATH+"/autologin.ddp",  "OFF");
		}

		String email = email_login_edtxt.getText().toString();
		Save.saveTextToFile(Values.DATA_PATH+"/email.ddp",  email);
		Save.saveTextToFile(Values.DATA_PATH+"/user.ddp",  pw_login_edtxt.getText().toString());
	}


    /**
     * Deletes the cached reply and the xlogin, login and autologin files, clears Values.isLogined,
     * and removes every file in DATA_PATH whose name starts with dateCache_. The saved email and
     * password stay, so the form still fills on the next visit; goResetLogin deletes those.
     */
    public void LoginRemove() {
        File file = new File(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123");
        boolean isExists = file.exists();
        if (isExists) {
            file.delete();
        }
        file = new File(Values.DATA_PATH + "/xlogin.ddp");
        isExists = file.exists();
        if (isExists) {
            file.delete();
        }
        Values.isLogined = false;
        file = new File(Values.DATA_PATH + "/login.ddp");
        isExists = file.exists();
        if (isExists) {
            file.delete();
        }
        file = new File(Values.DATA_PATH + "/autologin.ddp");
        isExists = file.exists();
        if (isExists) {
            file.delete();
        }

        // remove cached dateCache_ files
        File[] fileDir = new File(Values.DATA_PATH).listFiles();
        if (fileDir != null) {
            if (fileDir != null) {
                for (int i = 0; i < fileDir.length; i++) {
                    String filenName = fileDir[i].getName();
                    if (filenName.startsWith("dateCache_")) {
                        fileDir[i].delete();
                    }
                }
            }

        }
    }

    public void showProgressBar() {
		      progressBar.show();
		  }
		  
	public void closeProgressBar() {
		  progressBar.cancel();
	}

    /**
     * Opens IndexActivity and finishes this screen, so Back does not return to the login form.
     */
    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), IndexActivity.class);

        startActivity(intent);
        finish();
    }
    
    /**
     * Yes shows the progress dialog and, on a worker thread, repeats the login with forceNewHWID=1
     * only when result is "true", then calls chckLogin and closes the dialog; No just closes the
     * dialog. For example, a user_info ending "&use_HWID=abc&forceNewHWID=0&lang=cht" is sent
     * ending "&forceNewHWID=1&lang=cht".
     */
    public void confirm_showAlert(String message, String result) {
        String yes_txt;
        String no_txt;

        if (Values.language.equals("cht")) {
        yes_txt = context.getString(R.string.tc_ok);
        no_txt = context.getString(R.string.tc_no);
        } else if (Values.language.equals("chs")) {
        	yes_txt = context.getString(R.string.sc_ok);
        	no_txt = context.getString(R.string.sc_no);
        } else {
        	yes_txt = context.getString(R.string.en_ok);
        	no_txt = context.getString(R.string.en_no);
        } 

        AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
        alertDialog.setMessage(message);
        
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yes_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post( mTicker);
                        final String final_result = result;
                        Thread thr = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    if (final_result.equals("true")) {
                                        login(Values.getUserLoginPath(Values.retryLogin)
                                            +user_info.replace("forceNewHWID=0", "forceNewHWID=1"));                         
                                    }
                                    IndexActivity.chckLogin();
                                    closeProgressBar();
                                } catch (Exception e) {e.printStackTrace();
                                }
                            }
                        };
                        thr.start();
                    }
                });
        
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, no_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	closeProgressBar();
            }
        });
            
        alertDialog.show();
    }
    
    /**
     * Single-button alert: the result "login_good" sends OK to goToMain, and any other tag just
     * dismisses. It builds a dialog, so it must run on the main thread, and worker code reaches it
     * only through handler.
     */
    public void showAlert(String message, final String result) {
    	String ok_txt="";
        if (Values.language.equals("cht")) {
        ok_txt = context.getString(R.string.tc_ok);
    } else if (Values.language.equals("chs")) {
    	ok_txt = context.getString(R.string.sc_ok);
    } else {
    	ok_txt = context.getString(R.string.en_ok);
    }
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok_txt,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if(result.equals("login_good")) {
	                    			goToMain();
							           }
                    }
                });
        alertDialog.show();
    }
    
    /**
     * Does nothing unless the device is online and getUserInfo accepts the fields. mTicker is
     * posted before mTicker2, so the handler shows the dialog before the login thread starts.
     */
    public void loginAcc() {
    	
    	Check.checkNetwork();
    	if(Values.isConnected && getUserInfo()){
    		handler.post( mTicker);
    		handler.post( mTicker2);
    	}
    	
    }
    
    /**
     * Opens the account page in HtmlReader with the install id appended; offline it does nothing.
     */
    public void createAcc() {
    	
    	Check.checkNetwork();
    	getHWID();

		if(Values.isConnected){
	        goHtmlReader(Values.CREATE_USER+hwid);
		}
    }
    
    /**
     * Needs a network and a non-empty email. It builds user_info with the "&hid=" tail, then
     * queues the progress dialog and mTicker3; an empty password is still encoded, as an empty
     * value.
     */
    public void forgotPW() {
    	
    	Check.checkNetwork();
    	if(Values.isConnected && checkEmail()){
    		getHWID();
    		
    	    String email = email_login_edtxt.getText().toString();
    		String password = pw_login_edtxt.getText().toString();
			try {
				user_info = Values.LOGIN_ID
						+URLEncoder.encode(email_login_edtxt.getText().toString(), "UTF-8") + "&"
						+Values.LOGIN_PASSWORD+
						URLEncoder.encode(pw_login_edtxt.getText().toString(), "UTF-8")+"&hid="+hwid;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		
    		handler.post( mTicker);
    		handler.post( mTicker3);
    	}
    	
    }
    
    
    /**
     * Only an empty email fails; the alert text follows Values.language, with English for any
     * value other than cht and chs.
     */
    public boolean checkEmail() {
    	String email = email_login_edtxt.getText().toString();
		if (email != null && !email.equals("")){
			return true;
		} else {
		    String no_email = "";
		              	        
	    	if (Values.language.equals("cht")) {
	    		no_email = context.getString(R.string.tc_PleaseEnterYourAccount);
	    	} else if (Values.language.equals("chs")) {
	    		no_email = context.getString(R.string.sc_PleaseEnterYourAccount);
	    	} else {
	    		no_email = context.getString(R.string.en_PleaseEnterYourAccount);
	    	}
	    	
			showAlert(no_email, "");
			return false;
		}
    }
    
    /**
     * Needs a typed email, which is appended to TECH_SUPPORT_PATH as typed, without URL encoding.
     */
    public void techSupport() {
    	String no_email = "";
    	             
    	if (Values.language.equals("cht")) {
    		no_email = context.getString(R.string.tc_PleaseEnterYourAccount);
    	} else if (Values.language.equals("chs")) {
    		no_email = context.getString(R.string.sc_PleaseEnterYourAccount);
    	} else {
    		no_email = context.getString(R.string.en_PleaseEnterYourAccount);
    	}
    	
		if(email_login_edtxt.getText().toString().equals("")){
			showAlert(no_email, "");
		} else {
			goHtmlReader(Values.TECH_SUPPORT_PATH + email_login_edtxt.getText().toString());			
    	}
    }
    /**
     * Checks the email, then the password, and at the first empty one shows an alert and returns
     * false; otherwise it fills user_info and returns true. It refreshes hwid first, because the
     * query ends with it.
     */
    private boolean getUserInfo(){
    	getHWID();
    	String no_user = "";
    	String no_email = "";
    	
    	if (Values.language.equals("cht")) {
    	no_user = context.getString(R.string.tc_PleaseEnterYourAccount);
    	no_email = context.getString(R.string.tc_PleaseEnterPassword);
      } else if (Values.language.equals("chs")) {
    	no_user = context.getString(R.string.sc_PleaseEnterYourAccount);
    	no_email = context.getString(R.string.sc_PleaseEnterPassword);
      } else {
    	no_user = context.getString(R.string.en_PleaseEnterYourAccount);
    	no_email = context.getString(R.string.en_PleaseEnterPassword);
      }
    	
    	if (email_login_edtxt.getText().toString().equals("")){
    		showAlert(no_user, "");
    		return false;
    	} 
    	if (pw_login_edtxt.getText().toString().equals("")){
    		showAlert(no_email, "");
    		return false;
    	}
	    	
	    String email = email_login_edtxt.getText().toString();
		String password = pw_login_edtxt.getText().toString();
		try {
			user_info = Values.LOGIN_ID
					+URLEncoder.encode(email, "UTF-8") + "&"
					+Values.LOGIN_PASSWORD+
					URLEncoder.encode(password, "UTF-8")+"&use_HWID="+hwid+"&forceNewHWID=0&lang="+Values.language;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    	return true;
    }

}
