/*
 * Lists the shared AppServiceManager favorites as plain text rows, read once when the view is
 * built; with none, the layout's text shows as the empty view.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;
import android.widget.ArrayAdapter;

import com.alvavex.svenbenny.whitelabelapplication.AppServiceManager;

public class FavoritesFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                                                 AppServiceManager.getInstance().favorites));
    }
}
