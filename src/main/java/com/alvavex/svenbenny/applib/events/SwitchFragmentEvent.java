/*
 * Request to show the screen whose title is held in fragment.
 */
package com.alvavex.svenbenny.applib.events;

public class SwitchFragmentEvent {
    public final String fragment;

    public SwitchFragmentEvent(String fragment) {
        this.fragment = fragment;
    }
}
