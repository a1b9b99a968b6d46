/*
 * Bound service that hands the stored favourites list to clients over a Messenger whose handler
 * runs on the main looper. A client registers by sending message 1 with replyTo set and gets back
 * a message 1 whose Bundle holds the list under "favorites", read from the Favorites shared
 * preferences. AppServiceManager's favoritesConnection is such a client.
 */
package com.alvavex.svenbenny.applib.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alvavex.svenbenny.mibkit.utils.MibLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Message 1 registers replyTo and answers it the favourites; message 2 unregisters it. */
public class FavoritesService extends Service {
    static final String TAG = FavoritesService.class.getSimpleName();
    public final List<Messenger> clients = new ArrayList<Messenger>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            // A client stays in clients until it sends message 2; the same replyTo registered
            // twice is stored twice and needs two removals.
            clients.add(msg.replyTo);
            Message answer = Message.obtain(null, 1);
            Bundle data = new Bundle();
            // The preference set is copied into a new ArrayList in the set's iteration order, and
            // a missing set gives an empty list.
            data.putStringArrayList("favorites", new ArrayList<String>(
                    getSharedPreferences("Favorites", MODE_PRIVATE).getStringSet("favorites", new HashSet<String>())));
            answer.setData(data);
            try {
                msg.replyTo.send(answer);
            } catch (RemoteException e) {
                MibLogger.error(TAG, "Unable to send favorites", e);
            }
        } else if (msg.what == 2) {
            clients.remove(msg.replyTo);
        }
        // Every message, including unknown codes, counts as handled.
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
