package com.appboy;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Appboy SDK: it records purchases, sending nothing. */
public class Appboy {
    private static final Appboy INSTANCE = new Appboy();
    public final List<String> purchases = new ArrayList<String>();

    /**
     * The context is ignored here; the Appboy SDK sets itself up from it.
     */
    public static Appboy getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logPurchase(String productId, String currency, BigDecimal price) {
        String purchase = productId + " " + price + " " + currency;
        purchases.add(purchase);
        Log.i("Appboy", "purchase " + purchase);
    }
}
