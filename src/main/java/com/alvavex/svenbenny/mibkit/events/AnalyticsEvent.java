/*
 * Analytics payload: a screen tag, or a description with string parameters.
 */
package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;

public class AnalyticsEvent {
    public String mEventDescription;
    public HashMap<String, String> mParameters = new HashMap<String, String>();
    public String mScreenTag;
}
