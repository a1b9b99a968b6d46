/*
 * Event naming a MIB file and the directory to unpack it into.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

public class DecompressIssueEvent {
    public String mMIBFilePath;
    public String mDestinationDirectory;
}
