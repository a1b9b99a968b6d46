/*
 * Describes an issue or subscription; callers use productType 1 for a subscription, and title
 * starts as the app name until replaced.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import reklamotiv.moscow_planner_en.R;

public class ProductInfo {
    public long productId;
    public int productType;
    public String mibPath;
    public int downloadState;
    public String sku;
    public String title;
    public String currency;
    public long priceMicros;

    public ProductInfo(Context context) {
        title = context.getString(R.string.app_name);
    }
}
