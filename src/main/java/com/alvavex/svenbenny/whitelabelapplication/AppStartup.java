package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-start work: analytics on the event bus, and on first run the brand MIB from the assets
 * unpacked to the brand MIB path.
 */
public final class AppStartup {
    static final String TAG = AppStartup.class.getSimpleName();
    static final String BRAND_MIB = "brand.mib";

    public static void run(Context context) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(AnalyticsManager.getInstance())) {
            bus.register(AnalyticsManager.getInstance());
        }
        File brand = new File(context.getFilesDir(), "brand");
        if (!brand.exists()) {
            File mibFile = new File(context.getCacheDir(), BRAND_MIB);
            try (InputStream in = context.getAssets().open(BRAND_MIB); OutputStream out = new FileOutputStream(mibFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                MibLogger.error(TAG, "Unable to copy the brand MIB", e);
                return;
            }
            DecompressIssueEvent event = new DecompressIssueEvent();
            event.mMIBFilePath = mibFile.getPath();
            event.mDestinationDirectory = brand.getPath();
            bus.post(event);
        }
    }
}
