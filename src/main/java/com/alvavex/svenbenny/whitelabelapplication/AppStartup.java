/*
 * Startup step run with an application context. It registers AnalyticsManager on the default
 * EventBus, guarded so repeated runs register it only once. If filesDir/brand does not exist yet,
 * it copies the bundled brand.mib asset into the cache dir and posts a DecompressIssueEvent naming
 * that copy and the brand folder as destination.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.mibkit.utils.MIBDecompressor;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Analytics on the bus; on first run, the brand MIB from the assets is unpacked. */
public final class AppStartup {
    static final String TAG = AppStartup.class.getSimpleName();
    static final String BRAND_MIB = "brand.mib";

    public static void run(Context context) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(AnalyticsManager.getInstance())) {
            bus.register(AnalyticsManager.getInstance());
        }
        File brand = new File(context.getFilesDir(), "brand");
        // Only the folder's existence is checked, not its contents.
        if (!brand.exists()) {
            File mibFile = new File(context.getCacheDir(), BRAND_MIB);
            try {
                // copy closes both the asset stream and the file stream itself.
                MIBDecompressor.copy(context.getAssets().open(BRAND_MIB), new FileOutputStream(mibFile));
            } catch (IOException e) {
                MibLogger.error(TAG, "Unable to copy the brand MIB", e);
                // On a failed copy no event is posted, so the next run tries again because the
                // brand folder still does not exist.
                return;
            }
            DecompressIssueEvent event = new DecompressIssueEvent();
            event.mMIBFilePath = mibFile.getPath();
            event.mDestinationDirectory = brand.getPath();
            bus.post(event);
        }
    }
}
