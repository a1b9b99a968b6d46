/*
 * Shows the account text and a Subscribe button; a tap posts SubscriptionPopupEvent, so the popup
 * is opened by whoever handles that event, never by this fragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import de.greenrobot.event.EventBus;

import reklamotiv.moscow_planner_en.R;

public class MyAccountFragment extends ScreenFragment {
    @Override
    protected void fill(View view) {
        ((TextView) view.findViewById(R.id.text)).setText(R.string.account_text);
        showButton(view, R.string.subscribe, v -> EventBus.getDefault().post(new SubscriptionPopupEvent()));
    }
}
