/*
 * Event carrying an in-app link destination, which the navigation activity only logs.
 */
package com.alvavex.svenbenny.mibkit.events;

/** A link inside the app, e.g. "issue/12/v3/b7", without its "internal://" scheme. */
public class InternalLinkEvent {
    public String mDestination;
}
