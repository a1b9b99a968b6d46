/*
 * Request to open a MIB file in the reader at a given vertical and block.
 */
package com.alvavex.svenbenny.applib.events;

public class LoadNewMIBEvent {
    public String mMIBPath;
    public String mStartVerticalId;
    public String mStartBlockId;
}
