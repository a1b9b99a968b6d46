/*
 * Drawer screen that is the Appboy news feed fragment, unchanged.
 */
package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedFragment;

public class AlertsFragment extends AppboyFeedFragment {
}
