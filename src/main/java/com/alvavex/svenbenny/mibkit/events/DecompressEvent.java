/*
 * Result of one decompress call: where the files went and whether it succeeded.
 */
package com.alvavex.svenbenny.mibkit.events;

public class DecompressEvent {
    public boolean isDone;
    public boolean result;
    public String mDecompressPath;
}
