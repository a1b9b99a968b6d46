/*
 * Builds the Library list from the shared FulfillmentService: every issue the server answers with,
 * one subscribe row when a subscription is previewed, or one download row for a previewed issue.
 * Labels go into the adapter and click actions into a parallel list, both cleared together by
 * load, so a row's position selects its own action. A sticky IssuePreviewEvent may arrive before
 * the view exists; it is then only stored, and the load call in fill applies it.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.whitelabelapplication.AppServiceManager;
import com.alvavex.svenbenny.whitelabelapplication.Product;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import reklamotiv.moscow_planner_en.R;

/**
 * The Library: the server's issues to download, or only the product of the sticky IssuePreviewEvent.
 * Empty without the shared fulfillment binding (subscriber-only and demo mode).
 */
public class IssuesFragment extends ScreenFragment {
    /**
     * add appends to this list and the adapter in one step, so action i always belongs to row i.
     */
    private final List<Runnable> actions = new ArrayList<Runnable>();
    private ArrayAdapter<String> adapter;
    private ProductInfo preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered sticky in onCreate so a preview posted before this fragment existed is
        // delivered at once.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void fill(View view) {
        showButton(view, R.string.archive_title, v -> EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.archiveTitle)));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> actions.get(position).run());
        load();
    }

    public void onEventMainThread(IssuePreviewEvent event) {
        // Removing the sticky event means it is delivered only once, and a later Library instance
        // starts with preview null, showing every issue.
        EventBus.getDefault().removeStickyEvent(event);
        preview = event.mOnlyThisProduct ? event.mProduct : null;
        // Before onCreateView the adapter is still null, so the preview is only stored here and
        // fill loads it afterwards.
        if (getView() != null) {
            load();
        }
    }

    private void load() {
        adapter.clear();
        actions.clear();
        FulfillmentService service = AppServiceManager.getInstance().fulfillmentService;
        if (service == null) {
            return;
        } else if (preview == null) {
            service.requestIssues(this::addDownload);
        } else if (preview.productType == 1) {
            // productType 1 needs no server lookup: a single row that posts
            // SubscriptionPopupEvent.
            add(getString(R.string.subscribe), () -> EventBus.getDefault().post(new SubscriptionPopupEvent()));
        } else {
            service.requestProduct(preview.productId, 0, this::addDownload);
        }
    }

    private void addDownload(long pubId, int mibId, Product product) {
        // A null product adds nothing, and an answer arriving after the fragment is detached is
        // dropped, since getString needs an attached fragment.
        if (product != null && isAdded()) {
            add(getString(R.string.download) + " " + product.title, () -> AppServiceManager.getInstance().download(pubId));
        }
    }

    private void add(String label, Runnable action) {
        actions.add(action);
        adapter.add(label);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
