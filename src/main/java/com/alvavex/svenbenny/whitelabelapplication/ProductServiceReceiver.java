package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Answer of FulfillmentService.requestProduct, on the main thread; product is null when the server
 * has none or cannot be reached.
 */
public interface ProductServiceReceiver {
    void onProductReceived(long hostRef, int issueNum, Product product);
}
