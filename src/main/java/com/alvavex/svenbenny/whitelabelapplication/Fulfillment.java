/*
 * Gives the status value 1 a name, marking a download as complete.
 */
package com.alvavex.svenbenny.whitelabelapplication;

public final class Fulfillment {
    public static final int DOWNLOAD_COMPLETE = 1;
}
