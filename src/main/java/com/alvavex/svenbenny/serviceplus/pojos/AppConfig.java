/*
 * Read-only view over the config JSON that reads each field on demand from the stored object.
 * Besides null for missing strings, getInclusiveIssueId returns 0 and the boolean getters return
 * false when their key is absent.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

/** The app config that the fulfillment server sends as JSON. A key it leaves out reads as null. */
public class AppConfig {
    private final JSONObject json;

    public AppConfig(JSONObject json) {
        this.json = json;
    }

    public String getLocalyticsKey() {
        return json.optString("localyticsKey", null);
    }

    public String getOmnitureKey() {
        return json.optString("omnitureKey", null);
    }

    public String getOmnitureTrackingServer() {
        return json.optString("omnitureTrackingServer", null);
    }

    public String getFlurryKey() {
        return json.optString("flurryKey", null);
    }

    public String getGoogleAnalyticsKey() {
        return json.optString("googleAnalyticsKey", null);
    }

    public long getInclusiveIssueId() {
        // A missing or non-numeric value gives 0.
        return json.optLong("inclusiveIssueId");
    }

    public String getSubscriptionApiState() {
        return json.optString("subscriptionApiState", null);
    }

    public boolean isTestDevice() {
        // A missing or unparseable value gives false.
        return json.optBoolean("testDevice");
    }

    public boolean isSharingEnabled() {
        return json.optBoolean("sharingEnabled");
    }
}
