package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.utils.MibLogger;

import reklamotiv.moscow_planner_en.R;

/** The app's name and version. */
public class AboutFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        String about = getString(R.string.app_name);
        try {
            about += " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MibLogger.error("AboutFragment", "Unable to read the version", e);
        }
        ((TextView) view.findViewById(R.id.text)).setText(about);
    }
}
