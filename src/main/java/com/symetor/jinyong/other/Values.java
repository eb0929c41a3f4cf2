package com.symetor.jinyong.other;

import android.content.Context;
import android.os.Environment;

import com.symetor.jinyong.download.BookDownload;

import java.util.HashMap;

/** The app's shared paths, server addresses, flags and session state. */
public class Values {
    // Local data: the "jinyung" folder that the readers name too; it ends with "/".
    public static String DATA_PATH = "/data/data/com.symetor.jinyung/.cache/";
    public static String SDCARD_APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/symetor";
    public static String SDCARD_PATH = SDCARD_APP_PATH + "/jinyong";
    public static String bookmark = "bookmark";
    public static String PACKAGE_NAME;

    // Member server. The retry path is plain http, for old SDKs that fail the https handshake.
    public static String USER_LOGIN_PATH_TS = "https://member.example/jmbookstore/connecter/login_jy.php?";
    public static String USER_LOGIN_PATH_TS_retry = "http://member.example/jmbookstore/connecter/login_jy.php?";
    public static String LOGIN_ID = "email=";
    public static String LOGIN_PASSWORD = "password=";
    public static String FORGOT_PASSWORD = "https://member.example/jmbookstore/connecter/forgot_password.php?";
    public static String CREATE_USER = "https://member.example/jmbookstore/register.php?hwid=";
    public static String TECH_SUPPORT_PATH = "https://member.example/jmbookstore/support.php?email=";
    public static int loginRetrySDK = 19;
    public static boolean retryLogin = false;

    public static String getUserLoginPath(boolean retry) {
        return retry ? USER_LOGIN_PATH_TS_retry : USER_LOGIN_PATH_TS;
    }

    public static long CHECK_LOGIN_PERIOD = 30 * 60 * 1000;
    public static long UPDATE_LOGIN_PERIOD = 30 * 60 * 1000;

    public static boolean isLogined = false;
    public static boolean isConnected = false;
    public static boolean isDL_Connecter = false;
    public static boolean menu = false;
    public static boolean scroll = false;
    public static boolean is_loop = false;

    public static String language = "cht";
    public static String HWID = "";
    public static String v1or2 = "v1";
    public static String main_type = "BOOK";
    public static Context context;
    public static int screen_width;
    public static int screen_height;

    public static BookDownload bookDownload = new BookDownload();

    // The catalogue, 13 entries of v1 then 13 of v2 (FileBookData).
    public static HashMap<String, String> map = new HashMap<>();
    public static String[] book_data_v, book_id, book_file, book_path, book_img, book_password,
            book_price_usd, book_price_rmb;

    // Product codes in raw/bookbase order; [12] is the set of all twelve books.
    public static String[] book_md5_v1 = {"jy_v1_01", "jy_v1_02", "jy_v1_03", "jy_v1_04",
            "jy_v1_05", "jy_v1_06", "jy_v1_07", "jy_v1_08", "jy_v1_09", "jy_v1_10", "jy_v1_11",
            "jy_v1_12", "jy_v1_all"};
    public static String[] book_md5_v2 = {"jy_v2_01", "jy_v2_02", "jy_v2_03", "jy_v2_04",
            "jy_v2_05", "jy_v2_06", "jy_v2_07", "jy_v2_08", "jy_v2_09", "jy_v2_10", "jy_v2_11",
            "jy_v2_12", "jy_v2_all"};
}
