// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: keeps the page collection
// mode and the page resume/pause counts; sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode sPageMode = PageMode.AUTO;
    private static int sResumeCount;
    private static int sPauseCount;

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static PageMode getPageCollectionMode() {
        return sPageMode;
    }

    public static synchronized void onResume(Context context) {
        sResumeCount++;
    }

    public static synchronized void onPause(Context context) {
        sPauseCount++;
    }

    public static synchronized int getResumeCount() {
        return sResumeCount;
    }

    public static synchronized int getPauseCount() {
        return sPauseCount;
    }
}
