/*
 * Shows the app name and version, joined by a space, in the text view the empty list keeps
 * visible.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;
import android.widget.TextView;

import reklamotiv.moscow_planner_en.R;

public class AboutFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        ((TextView) view.findViewById(R.id.text)).setText(getString(R.string.app_name) + " " + getString(R.string.app_version));
    }
}
