package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedFragment;

/** The Alerts screen: the Appboy news feed. */
public class AlertsFragment extends AppboyFeedFragment {
}
