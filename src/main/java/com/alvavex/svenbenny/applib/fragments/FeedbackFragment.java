package com.alvavex.svenbenny.applib.fragments;

import com.appboy.ui.AppboyFeedbackFragment;

/** The Feedback screen: the Appboy feedback form. */
public class FeedbackFragment extends AppboyFeedbackFragment {
}
