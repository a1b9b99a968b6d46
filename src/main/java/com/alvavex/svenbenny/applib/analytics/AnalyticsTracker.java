package com.alvavex.svenbenny.applib.analytics;

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;

/**
 * A tracker of one analytics service. The services are not reachable here, so it logs, under the
 * service's name, what it would send with its key.
 */
public abstract class AnalyticsTracker {
    final String service;
    final String key;

    AnalyticsTracker(String service, String key) {
        this.service = service;
        this.key = key;
    }

    public void track(AnalyticsEvent event) {
        MibLogger.debug(service, key + ": " + (event.mScreenTag != null ? "screen " + event.mScreenTag
                : event.mEventDescription + " " + event.mParameters));
    }
}
