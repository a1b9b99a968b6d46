/*
 * Tracker that logs events under the tag GoogleAnalytics with the given key.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker extends AnalyticsTracker {
    public GoogleAnalyticsTracker(Context context, String key) {
        super("GoogleAnalytics", key);
    }
}
