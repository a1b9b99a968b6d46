package com.alvavex.svenbenny.whitelabelapplication.events;

/** Shows the subscriptions popup. */
public class SubscriptionPopupEvent {
}
