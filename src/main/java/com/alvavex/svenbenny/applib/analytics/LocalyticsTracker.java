/*
 * Tracker that logs events under the tag Localytics with the given key.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

public class LocalyticsTracker extends AnalyticsTracker {
    public LocalyticsTracker(Context context, String key) {
        super("Localytics", key);
    }
}
