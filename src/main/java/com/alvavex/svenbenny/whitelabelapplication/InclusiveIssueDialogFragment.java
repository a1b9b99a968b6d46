/*
 * Offers one issue for download in an alert dialog; newInstance stores the title and message
 * resource ids and the issue id in the arguments, which onCreateDialog reads back by the same
 * keys.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import reklamotiv.moscow_planner_en.R;

public class InclusiveIssueDialogFragment extends DialogFragment {
    /**
     * onCreateDialog has no defaults for these keys, so create instances only through this
     * factory.
     */
    public static InclusiveIssueDialogFragment newInstance(int titleRes, int textRes, long issueId) {
        InclusiveIssueDialogFragment fragment = new InclusiveIssueDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("text", textRes);
        args.putLong("issueId", issueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Positive hands the stored issue id to AppServiceManager; negative only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("text"))
                .setPositiveButton(R.string.download, (dialog, which) -> AppServiceManager.getInstance().download(args.getLong("issueId")))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
