package com.alvavex.svenbenny.whitelabelapplication;

/** Download states of the fulfillment server. */
public final class Fulfillment {
    public static final int DOWNLOAD_COMPLETE = 1;
}
