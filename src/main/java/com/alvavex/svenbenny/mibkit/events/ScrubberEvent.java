/*
 * Event carrying a single action string in mAction.
 */
package com.alvavex.svenbenny.mibkit.events;

public class ScrubberEvent {
    public String mAction;
}
