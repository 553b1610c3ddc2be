/*
 * Tells whether any of the app's activities is visible by counting onActivityStarted calls against
 * onActivityStopped calls; the other callbacks do nothing.
 */
package com.fennovel.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities: the app is in the foreground while at least one is started.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private int mStarted;

    public boolean isApplicationInForeground() {
        return mStarted > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count never goes below zero, so a stop without a matching start cannot make it
        // negative.
        if (mStarted > 0) {
            mStarted--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
