/*
 * Lists each subdirectory of the app's external files directory by name, e.g. 12 for unpacked
 * issue 12, skipping plain files; a tap posts LoadNewMIBEvent with that directory's path.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments.archive;

import android.view.View;
import android.widget.ArrayAdapter;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.ScreenFragment;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ArchiveFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        File[] issues = getActivity().getExternalFilesDir(null).listFiles(File::isDirectory);
        String[] names = new String[issues.length];
        for (int i = 0; i < issues.length; i++) {
            names[i] = issues[i].getName();
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        // The handler indexes the same issues array the names came from, so row i opens directory
        // i.
        list.setOnItemClickListener((parent, row, position, id) -> {
            LoadNewMIBEvent event = new LoadNewMIBEvent();
            event.mMIBPath = issues[position].getPath();
            EventBus.getDefault().post(event);
        });
    }
}
