/*
 * Reads a product from a fulfillment JSON object; absent keys become 0 or an empty string, and
 * mibPath is never set here, so it stays null until a caller fills it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import org.json.JSONObject;

/** A product as the fulfillment server answers it; mibPath is where its MIB is unpacked here. */
public class Product {
    public long pubId;
    public int mibId;
    public int mibVersion;
    public String title;
    public String downloadUrl;
    public String mibPath;

    public Product(JSONObject json) {
        pubId = json.optLong("pubId");
        mibId = json.optInt("mibId");
        mibVersion = json.optInt("mibVersion");
        title = json.optString("title");
        downloadUrl = json.optString("downloadUrl");
    }
}
