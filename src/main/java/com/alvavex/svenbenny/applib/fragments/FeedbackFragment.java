/*
 * Drawer screen that is the Appboy feedback fragment, unchanged.
 */
package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedbackFragment;

public class FeedbackFragment extends AppboyFeedbackFragment {
}
