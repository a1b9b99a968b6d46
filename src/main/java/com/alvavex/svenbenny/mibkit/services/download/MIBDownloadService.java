/*
 * Bound service that takes requests over a Messenger handled on the main looper and records each
 * issue's progress in the AlvaVexStoreItemViewStates preferences, keyed by issue id. Download
 * requests go to the system DownloadManager; the service only stores the returned download id and
 * MIB id and does not follow the download itself.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.io.File;

/** Message 1 downloads "<issueID>.mib"; message 6 marks the unpacked issue available (state 4). */
public class MIBDownloadService extends Service {
    public static final int MSG_DOWNLOAD = 1;
    public static final String PREFS = "AlvaVexStoreItemViewStates";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        Bundle data = msg.getData();
        String issueId = data.getString("issueID");
        if (msg.what == MSG_DOWNLOAD) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getString("url")))
                    .setDestinationInExternalFilesDir(this, null, issueId + ".mib");
            long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                                                     .putLong(issueId + "_downloadID", downloadId)
                                                     .putInt(issueId + "_MibId", data.getInt("mibID"))
                                                     .apply();
        } else if (msg.what == 6 && data.getBoolean("isAvailable")) {
            // issueID is a path here and its last segment is the key: /x/files/42 stores 42_state
            // and keeps the full path in 42_mibPath.
            String id = new File(issueId).getName();
            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                                                     .putInt(id + "_state", 4)
                                                     .putString(id + "_mibPath", issueId)
                                                     .apply();
        }
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
