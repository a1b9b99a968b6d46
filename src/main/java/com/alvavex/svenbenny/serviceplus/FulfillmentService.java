/*
 * Talks to the fulfillment server with plain GET requests, each on a new thread, and delivers
 * results to receivers on the main thread through mainHandler. onCreate starts loading the app
 * config for this device; clients get the service object through FulfillmentBinder and call the
 * request methods directly. Products are built from the server's JSON and given a local mibPath
 * under the external files dir.
 */
package com.alvavex.svenbenny.serviceplus;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.alvavex.svenbenny.mibkit.utils.MibLogger;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.FulfillmentServiceReceiver;
import com.alvavex.svenbenny.whitelabelapplication.Product;
import com.alvavex.svenbenny.whitelabelapplication.ProductServiceReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import reklamotiv.moscow_planner_en.R;

/** Asks the server at R.string.fulfillment_url off the main thread; answers on it. */
public class FulfillmentService extends Service {
    static final String TAG = FulfillmentService.class.getSimpleName();
    /**
     * Written by the loader thread and volatile, so the main thread sees the new object.
     */
    public volatile AppConfig appConfig;
    /**
     * Set only after appConfig is assigned, so a reader that sees true also sees the config; it
     * stays false when loading fails.
     */
    public volatile boolean configLoaded;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(() -> {
            try {
                appConfig = new AppConfig(new JSONObject(get("config?device=" + device)));
                configLoaded = true;
            } catch (Exception e) {
                MibLogger.error(TAG, "Unable to load the app config", e);
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FulfillmentBinder(this);
    }

    public void requestProduct(long pubId, int mibId, ProductServiceReceiver receiver) {
        new Thread(() -> {
            Product product = null;
            try {
                // A failed request or parse leaves product null.
                product = product(new JSONObject(get("product?pubId=" + pubId + "&mibId=" + mibId)));
            } catch (Exception e) {
                MibLogger.error(TAG, "Unable to request product " + pubId, e);
            }
            Product answer = product;
            // The receiver is always called back, with null when the request failed; copying to
            // answer gives the lambda an effectively final value.
            mainHandler.post(() -> receiver.onProductReceived(pubId, mibId, answer));
        }).start();
    }

    public void requestIssues(ProductServiceReceiver receiver) {
        new Thread(() -> {
            try {
                JSONArray issues = new JSONArray(get("issues"));
                for (int i = 0; i < issues.length(); i++) {
                    Product product = product(issues.getJSONObject(i));
                    // One callback per issue, posted as soon as it is parsed; a failure partway
                    // ends the loop with no callback, after earlier issues were already delivered.
                    mainHandler.post(() -> receiver.onProductReceived(product.pubId, product.mibId, product));
                }
            } catch (Exception e) {
                MibLogger.error(TAG, "Unable to request issues", e);
            }
        }).start();
    }

    public void updateDownloadState(Product product, FulfillmentServiceReceiver receiver, int state) {
        new Thread(() -> {
            try {
                int status = new JSONObject(get("state?pubId=" + product.pubId + "&mibId=" + product.mibId + "&state=" + state))
                        .getInt("status");
                // Hands the server's status field to the receiver with no message.
                mainHandler.post(() -> receiver.onResult(status, product, null));
            } catch (Exception e) {
                // Any failure reports status -1, a null product and the exception text.
                mainHandler.post(() -> receiver.onResult(-1, null, e.toString()));
            }
        }).start();
    }

    private Product product(JSONObject json) {
        Product product = new Product(json);
        // The local path is the external files dir plus the pubId, so pubId 42 gives .../42.
        product.mibPath = new File(getExternalFilesDir(null), String.valueOf(product.pubId)).getPath();
        return product;
    }

    private String get(String path) throws IOException {
        // path is appended as-is, so the fulfillment_url resource has to end where the query paths
        // begin, for example with a slash.
        try (InputStream in = new URL(getString(R.string.fulfillment_url) + path).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw,
            // which each caller catches as a failure.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
