/*
 * Lists the brand's subscription plans and buys the one picked through StoreBillingActivity.
 * Titles, SKUs and prices are separate resource arrays read by the same index, so they must match
 * in length and order. purchase registers a REQUEST_PURCHASE callback with
 * ActivityResultDispatcher before starting the store, and that callback posts a
 * ProductPurchasedEvent for the product it built.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.callbacks.ActivityResultDispatcher;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

import billing.StoreBillingActivity;
import de.greenrobot.event.EventBus;

import reklamotiv.moscow_planner_en.R;

/** A pick buys the subscription and posts a ProductPurchasedEvent (mResult 1 when paid). */
public class SubscriptionsPopupFragment extends DialogFragment {
    /**
     * The same code starts the store and keys the dispatcher callback; they must agree for the
     * result to reach it.
     */
    public static final int REQUEST_PURCHASE = 1001;

    public static SubscriptionsPopupFragment newInstance() {
        return new SubscriptionsPopupFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.subscribe)
                .setItems(getResources().getStringArray(R.array.brand_subscription_titles), (dialog, which) -> purchase(which))
                .create();
    }

    private void purchase(int which) {
        Activity activity = getActivity();
        Resources resources = activity.getResources();
        // A fresh ProductInfo per pick, captured by the callback below so the event reports what
        // was bought.
        ProductInfo product = new ProductInfo(activity);
        product.productType = 1;
        product.sku = resources.getStringArray(R.array.brand_subscription_skus)[which];
        product.title = resources.getStringArray(R.array.brand_subscription_titles)[which];
        product.currency = resources.getString(R.string.brand_currency);
        // Prices are stored as micros, e.g. 19990000 for 19.99; an entry that is not a whole
        // number throws NumberFormatException.
        product.priceMicros = Long.parseLong(resources.getStringArray(R.array.brand_subscription_prices)[which]);
        ActivityResultDispatcher.register(REQUEST_PURCHASE, (resultCode, data) -> {
            ProductPurchasedEvent event = new ProductPurchasedEvent();
            // RESULT_OK gives 1; cancel or any other code gives 0.
            event.mResult = resultCode == Activity.RESULT_OK ? 1 : 0;
            event.mProduct = product;
            EventBus.getDefault().post(event);
        });
        activity.startActivityForResult(new Intent(activity, StoreBillingActivity.class).putExtra("sku", product.sku),
                                        REQUEST_PURCHASE);
    }
}
