/*
 * Local binder that gives clients in the same process the FulfillmentService instance itself.
 */
package com.alvavex.svenbenny.serviceplus;

import android.os.Binder;

public class FulfillmentBinder extends Binder {
    public final FulfillmentService service;

    FulfillmentBinder(FulfillmentService service) {
        this.service = service;
    }
}
