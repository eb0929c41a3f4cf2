package com.symetor.jinyong.json;

import android.os.Handler;

/**
 * 检查更新的json数据
 */
public class CheckUpdateJson {

    static Handler handler = new Handler();

    /**
     * 检查更新
     *
     * @param versionCode 程序的当前版本号
     * @param url         版本信息访问的路径
     * @return 总是返回 false
     */
    public static boolean checkPatch(int versionCode, String url) {
        // Both arguments are ignored; every call returns false.
        return false;
    }

}
