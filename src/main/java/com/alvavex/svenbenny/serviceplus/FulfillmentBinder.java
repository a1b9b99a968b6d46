package com.alvavex.svenbenny.serviceplus;

import android.os.Binder;

/** The local binder of FulfillmentService. */
public class FulfillmentBinder extends Binder {
    public final FulfillmentService service;

    FulfillmentBinder(FulfillmentService service) {
        this.service = service;
    }
}
