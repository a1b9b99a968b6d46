package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;

/** An action or a screen to track: a description with parameters, or a screen tag. */
public class AnalyticsEvent {
    public String mEventDescription;
    public HashMap<String, String> mParameters = new HashMap<String, String>();
    public String mScreenTag;
}
