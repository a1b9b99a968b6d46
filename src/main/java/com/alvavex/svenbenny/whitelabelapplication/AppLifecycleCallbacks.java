/*
 * Counts started activities, so isActive tells whether any activity of the app is between onStart
 * and onStop. Only the start and stop callbacks change the count, and it counts only once this
 * instance is registered with the Application.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleCallbacks INSTANCE = new AppLifecycleCallbacks();
    /**
     * Up on start, down on stop: with two activities started and one stopped it is 1, so isActive
     * is true.
     */
    private int started;

    public static AppLifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
