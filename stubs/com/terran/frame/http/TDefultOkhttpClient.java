// Stand-in for the terran framework's com.terran.frame.http.TDefultOkhttpClient: keeps the connect
// timeout and builds a plain OkHttpClient with it when asked.
package com.terran.frame.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TDefultOkhttpClient {
    private final Context context;
    private int mConnectTimeout = 10;

    public TDefultOkhttpClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** Connect timeout in seconds. */
    public void setmConnectTimeout(int seconds) {
        this.mConnectTimeout = seconds;
    }

    public int getmConnectTimeout() {
        return mConnectTimeout;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .build();
    }
}
