/*
 * Shows the help text; the list has no adapter, so that text stays visible as its empty view.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;
import android.widget.TextView;

import reklamotiv.moscow_planner_en.R;

public class HelpFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        ((TextView) view.findViewById(R.id.text)).setText(R.string.help_text);
    }
}
