/*
 * Base tracker that logs each event with the service name as log tag and the key as prefix.
 */
package com.alvavex.svenbenny.applib.analytics;

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;

/** The analytics services are not reachable here: a tracker logs what it would send. */
public abstract class AnalyticsTracker {
    final String service;
    final String key;

    AnalyticsTracker(String service, String key) {
        this.service = service;
        this.key = key;
    }

    public void track(AnalyticsEvent event) {
        // A screen tag takes precedence: with mScreenTag "Home" the line is "key: screen Home",
        // otherwise it is the description followed by the parameter map.
        MibLogger.debug(service, key + ": " + (event.mScreenTag != null ? "screen " + event.mScreenTag
                : event.mEventDescription + " " + event.mParameters));
    }
}
