// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient: keeps the app id and key it
// is registered with; it contacts no push server.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String sAppId;
    private static String sAppKey;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
