package com.alvavex.svenbenny.mibkit.events;

/** Hides ("off") or shows ("on") the reader's page scrubber. */
public class ScrubberEvent {
    public String mAction;
}
