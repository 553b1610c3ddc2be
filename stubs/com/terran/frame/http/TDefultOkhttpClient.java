// Stand-in for the terran framework's com.terran.frame.http.TDefultOkhttpClient: the client handed to
// T.http(); nothing reads it back, so it keeps nothing.
package com.terran.frame.http;

import android.content.Context;

public class TDefultOkhttpClient {
    public TDefultOkhttpClient(Context context) {
    }

    /** Connect timeout in seconds. */
    public void setmConnectTimeout(int seconds) {
    }
}
