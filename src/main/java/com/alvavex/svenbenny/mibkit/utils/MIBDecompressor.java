/*
 * Each decompress call starts its own thread, so calls run in parallel and their events may arrive
 * in any order. The event is posted from that background thread; BaseNavigationActivity takes it
 * on the main thread through onEventMainThread.
 */
package com.alvavex.svenbenny.mibkit.utils;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks a MIB file (a zip) off the main thread and posts one DecompressEvent. */
public class MIBDecompressor {
    static final String TAG = MIBDecompressor.class.getSimpleName();

    /** Into destinationDir or, when null, a folder beside the file named as it without extension. */
    public void decompress(String mibFile, String destinationDir) {
        new Thread(() -> {
            DecompressEvent event = new DecompressEvent();
            try (ZipFile zip = new ZipFile(mibFile)) {
                // The regex drops only the last extension of the final path segment, so
                // /cache/brand.mib gives /cache/brand and a name without a dot stays whole;
                // because it is set after the zip opens, a file that cannot be opened leaves the
                // path null.
                event.mDecompressPath = destinationDir != null ? destinationDir : mibFile.replaceFirst("\\.[^./]*$", "");
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(event.mDecompressPath, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are created because an entry may come without its directory
                    // entries.
                    file.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), new FileOutputStream(file));
                }
                // Reached only when every entry was written; any failure leaves result false but
                // keeps the files already extracted.
                event.result = true;
            } catch (Exception e) {
                MibLogger.error(TAG, "Unable to decompress " + mibFile, e);
            }
            // Set on both paths, so exactly one event is posted per call.
            event.isDone = true;
            EventBus.getDefault().post(event);
        }).start();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed here, even on failure, so the caller hands over ownership of
        // them.
        try (in; out) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
