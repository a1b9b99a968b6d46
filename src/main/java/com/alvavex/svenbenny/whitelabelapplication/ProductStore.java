/*
 * Reads and writes per-issue entries in the download service's preferences file, each stored under
 * the issue id followed by a suffix. getProduct reports an issue only once its _MibId key exists,
 * which saveMibVersion writes together with the version.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

/** The issues this device has started to download, as MIBDownloadService keeps them. */
public class ProductStore {
    private final Context context;
    private final SharedPreferences preferences;

    public ProductStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(MIBDownloadService.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for an unknown id; an id with only _MibId stored, e.g. 13, comes back with a
     * null mibPath and downloadState 0.
     */
    public ProductInfo getProduct(long id, int type) {
        if (!preferences.contains(id + "_MibId")) {
            return null;
        }
        ProductInfo info = new ProductInfo(context);
        info.productId = id;
        info.productType = type;
        info.mibPath = preferences.getString(id + "_mibPath", null);
        info.downloadState = preferences.getInt(id + "_state", 0);
        return info;
    }

    public void saveMibVersion(String issueId, int mibId, int mibVersion) {
        preferences.edit()
                   .putInt(issueId + "_MibId", mibId)
                   .putInt(issueId + "_mibVersion", mibVersion)
                   .apply();
    }
}
