/*
 * Callback handing back a product with the reference and issue number it was requested for.
 */
package com.alvavex.svenbenny.whitelabelapplication;

/** Answer of FulfillmentService.requestProduct, on the main thread; null when there is none. */
public interface ProductServiceReceiver {
    void onProductReceived(long hostRef, int issueNum, Product product);
}
