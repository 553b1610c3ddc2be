// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.Logger: the stand-in SDK writes no log, so
// the logger it is given is not kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
