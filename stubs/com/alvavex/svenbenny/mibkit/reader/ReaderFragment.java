package com.alvavex.svenbenny.mibkit.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;

import de.greenrobot.event.EventBus;

/** Stand-in for the MIB reader, without its renderer: the open MIB and a page scrubber. */
public class ReaderFragment extends Fragment {
    public TextView openMib;
    public SeekBar scrubber;
    private String shown = "";

    public void open(String mibPath, String startVerticalId, String startBlockId) {
        shown = mibPath + " " + startVerticalId + " " + startBlockId;
        if (openMib != null) {
            openMib.setText(shown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.LTGRAY);
        openMib = new TextView(getActivity());
        openMib.setText(shown);
        scrubber = new SeekBar(getActivity());
        layout.addView(openMib);
        layout.addView(scrubber);
        EventBus.getDefault().register(this);
        return layout;
    }

    public void onEventMainThread(ScrubberEvent event) {
        scrubber.setVisibility("off".equals(event.mAction) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
