/*
 * Tracker that logs events under the tag Flurry with the given key.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

public class FlurryTracker extends AnalyticsTracker {
    public FlurryTracker(Context context, String key) {
        super("Flurry", key);
    }
}
