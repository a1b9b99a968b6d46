/*
 * Gives the shared AppServiceManager its ProductStore as the process starts, before any activity
 * is created.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Application;

public class WhiteLabelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppServiceManager.getInstance().productStore = new ProductStore(this);
    }
}
