/*
 * Array adapter that renders each Pair of drawable resource id and title as a drawer row from
 * R.layout.nav_drawer_item, reusing rows the list hands back.
 */
package com.alvavex.svenbenny.applib;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import reklamotiv.moscow_planner_en.R;

/** Drawer rows: icon, title and a new-items badge (hidden). Each row's tag is its title. */
public class IconTitleAdapter extends ArrayAdapter<Pair<Integer, String>> {
    private final Activity activity;

    public IconTitleAdapter(Context context, Activity activity, int resource, List<Pair<Integer, String>> items) {
        super(context, resource, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the icon and title views, so only new rows are inflated;
        // every row is fully rebound below either way.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.nav_drawer_item, parent, false);
        Pair<Integer, String> item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.first);
        ((TextView) row.findViewById(R.id.title)).setText(item.second);
        // The title doubles as the row's tag, so code holding only the row view can tell which
        // entry it shows.
        row.setTag(item.second);
        return row;
    }
}
