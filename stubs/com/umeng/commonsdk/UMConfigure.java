// Stand-in for the Umeng SDK's com.umeng.commonsdk.UMConfigure: keeps the init state and log flag;
// sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean sInit;
    private static int sDeviceType;
    private static boolean sLogEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        sInit = true;
        sDeviceType = deviceType;
    }

    public static boolean isInit() {
        return sInit;
    }

    public static int getDeviceType() {
        return sDeviceType;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }
}
