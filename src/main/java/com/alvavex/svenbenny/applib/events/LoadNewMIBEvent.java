package com.alvavex.svenbenny.applib.events;

/** Opens a MIB in the Now Reading reader, optionally at a vertical and block. */
public class LoadNewMIBEvent {
    public String mMIBPath;
    public String mStartVerticalId;
    public String mStartBlockId;
}
