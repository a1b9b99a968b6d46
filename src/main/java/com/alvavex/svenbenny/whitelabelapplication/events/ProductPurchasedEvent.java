/*
 * Purchase outcome; SubscriptionsPopupFragment sets mResult 0 for any store answer except
 * RESULT_OK.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/** The outcome of a purchase: mResult 1 when paid. */
public class ProductPurchasedEvent {
    public int mResult;
    public ProductInfo mProduct;
}
