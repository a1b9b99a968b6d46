/*
 * Base for the simple screens: onCreateView inflates the shared screen layout, makes its text view
 * the list's empty view, then calls fill, so list is already set when a subclass uses it.
 * showButton, called from fill, is what makes the button visible and wires its click.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import reklamotiv.moscow_planner_en.R;

public abstract class ScreenFragment extends Fragment {
    protected ListView list;

    protected abstract void fill(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen, container, false);
        list = (ListView) view.findViewById(R.id.list);
        // With no adapter or an empty one, the list hides and this text shows instead.
        list.setEmptyView(view.findViewById(R.id.text));
        fill(view);
        return view;
    }

    protected void showButton(View view, int text, View.OnClickListener listener) {
        Button button = (Button) view.findViewById(R.id.button);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
