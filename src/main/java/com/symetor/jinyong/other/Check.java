package com.symetor.jinyong.other;

import com.symetor.jinyong.json.CheckUpdateJson;

/** Network and version checks against the app's current context. */
public class Check {
    /** Also leaves the answer in Values.isConnected. */
    public static boolean checkNetwork() {
        Values.isConnected = Values.context != null && DeviceInfo.checkNetwork(Values.context);
        return Values.isConnected;
    }

    /** No update address exists: CheckUpdateJson answers for the installed version alone. */
    public static boolean check_version() {
        try {
            int versionCode = Values.context.getPackageManager()
                    .getPackageInfo(Values.context.getPackageName(), 0).versionCode;
            return CheckUpdateJson.checkPatch(versionCode, "");
        } catch (Exception e) {
            return false;
        }
    }
}
