// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Umeng's PageMode also has AUTO; this stub has only MANUAL.
     */
    public enum PageMode {
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
