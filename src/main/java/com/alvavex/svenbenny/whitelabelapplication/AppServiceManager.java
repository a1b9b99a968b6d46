/*
 * Process-wide holder for the app's service links: a Messenger each to the favourites and download
 * services and a direct object reference to FulfillmentService. Each ServiceConnection fills its
 * field on connect and clears it on disconnect, so the fields stay null until binding completes.
 * The connections are public so callers bind with them; download needs both fulfillmentService and
 * downloadMessenger connected.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import java.util.ArrayList;
import java.util.List;

/** The shared service bindings, made once per process. */
public class AppServiceManager {
    public static final String TAG = AppServiceManager.class.getSimpleName();
    private static final AppServiceManager INSTANCE = new AppServiceManager();
    public Context context;
    public boolean bound;
    public ProductStore productStore;
    public Messenger favoritesMessenger;
    public Messenger downloadMessenger;
    public FulfillmentService fulfillmentService;
    /**
     * Starts empty and is replaced as a whole by each favourites answer.
     */
    public List<String> favorites = new ArrayList<String>();

    public final Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        // Any incoming message replaces the list whatever its what; if the Bundle lacks the key,
        // favorites becomes null.
        favorites = msg.getData().getStringArrayList("favorites");
        return true;
    }));

    public final ServiceConnection favoritesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            favoritesMessenger = new Messenger(service);
            // Registers with message 1 and replyTo set, which makes FavoritesService answer with
            // the current list into clientMessenger.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = clientMessenger;
            try {
                favoritesMessenger.send(msg);
            } catch (RemoteException e) {
                MibLogger.error(TAG, "Unable to register for favorites", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            favoritesMessenger = null;
        }
    };

    public final ServiceConnection fulfillmentConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because FulfillmentService returns a FulfillmentBinder and the
            // binding is in-process.
            fulfillmentService = ((FulfillmentBinder) service).service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fulfillmentService = null;
        }
    };

    public final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadMessenger = null;
        }
    };

    public static AppServiceManager getInstance() {
        return INSTANCE;
    }

    /** Downloads the issue through MIBDownloadService when the server grants it. */
    public void download(long issueId) {
        // The issue id is sent as pubId with mibId 0; the callback runs on the main thread and
        // does nothing when the server gave no product.
        fulfillmentService.requestProduct(issueId, 0, (hostRef, mibId, product) -> {
            if (product != null) {
                Message msg = Message.obtain(null, MIBDownloadService.MSG_DOWNLOAD);
                Bundle data = new Bundle();
                // The download is keyed by product.pubId, so MIBDownloadService saves <pubId>.mib
                // and <pubId>_downloadID, matching the folder name in the product's mibPath.
                data.putString("issueID", String.valueOf(product.pubId));
                data.putInt("mibID", product.mibId);
                data.putString("url", product.downloadUrl);
                msg.setData(data);
                try {
                    downloadMessenger.send(msg);
                } catch (RemoteException e) {
                    MibLogger.error(TAG, "Unable to start download", e);
                }
            }
        });
    }
}
