package com.alvavex.svenbenny.serviceplus.pojos;

import org.json.JSONObject;

/** The app config that the fulfillment server sends as JSON. A key it leaves out reads as null. */
public class AppConfig {
    private final JSONObject json;

    public AppConfig(JSONObject json) {
        this.json = json;
    }

    private String string(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getLocalyticsKey() {
        return string("localyticsKey");
    }

    public String getOmnitureKey() {
        return string("omnitureKey");
    }

    public String getOmnitureTrackingServer() {
        return string("omnitureTrackingServer");
    }

    public String getFlurryKey() {
        return string("flurryKey");
    }

    public String getGoogleAnalyticsKey() {
        return string("googleAnalyticsKey");
    }

    public long getInclusiveIssueId() {
        return json.optLong("inclusiveIssueId");
    }

    public String getSubscriptionApiState() {
        return string("subscriptionApiState");
    }

    public boolean isTestDevice() {
        return json.optBoolean("testDevice");
    }

    public boolean isSharingEnabled() {
        return json.optBoolean("sharingEnabled");
    }
}
