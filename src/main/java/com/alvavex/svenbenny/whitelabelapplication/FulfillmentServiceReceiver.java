package com.alvavex.svenbenny.whitelabelapplication;

/** Answer of FulfillmentService.updateDownloadState, on the main thread. */
public interface FulfillmentServiceReceiver {
    void onResult(int status, Product product, String error);
}
