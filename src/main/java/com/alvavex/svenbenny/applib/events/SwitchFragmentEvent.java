package com.alvavex.svenbenny.applib.events;

/** Switches the navigation activity to the screen with this title. */
public class SwitchFragmentEvent {
    public final String fragment;

    public SwitchFragmentEvent(String fragment) {
        this.fragment = fragment;
    }
}
