// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient: it contacts no push server.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
