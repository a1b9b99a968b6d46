package com.alvavex.svenbenny.whitelabelapplication.events;

/** Asks for the MIB file to be unpacked into the destination directory. */
public class DecompressIssueEvent {
    public String mMIBFilePath;
    public String mDestinationDirectory;
}
