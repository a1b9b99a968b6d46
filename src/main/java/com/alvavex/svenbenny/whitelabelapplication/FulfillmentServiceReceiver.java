/*
 * Callback that receives a status code, a product and an error message.
 */
package com.alvavex.svenbenny.whitelabelapplication;

public interface FulfillmentServiceReceiver {
    void onResult(int status, Product product, String error);
}
