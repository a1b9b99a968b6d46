package com.alvavex.svenbenny.mibkit.events;

/** Posted when a MIB file has been unpacked (result true) or could not be (result false). */
public class DecompressEvent {
    public boolean isDone;
    public boolean result;
    public String mDecompressPath;
}
