// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.Logger: keeps the logger it is given.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    public static LoggerInterface getLogger() {
        return sLogger;
    }
}
