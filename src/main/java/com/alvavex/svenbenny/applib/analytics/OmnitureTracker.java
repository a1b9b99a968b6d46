/*
 * Tracker logging under the tag Omniture, its key joined to the server as key@server.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

public class OmnitureTracker extends AnalyticsTracker {
    public OmnitureTracker(Context context, String key, String server) {
        super("Omniture", key + "@" + server);
    }
}
