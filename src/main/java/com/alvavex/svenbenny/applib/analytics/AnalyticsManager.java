/*
 * Process-wide fan-out of AnalyticsEvents: once registered on the EventBus, as AppStartup does,
 * each posted event goes to every tracker in list order on the posting thread.
 */
package com.alvavex.svenbenny.applib.analytics;

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    /**
     * Copy-on-write, so trackers can be added or removed while an event is being delivered.
     */
    public final List<AnalyticsTracker> trackers = new CopyOnWriteArrayList<AnalyticsTracker>();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(AnalyticsEvent event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.track(event);
        }
    }
}
