/*
 * Empty event that MyAccountFragment and IssuesFragment post to ask for the subscription popup.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

public class SubscriptionPopupEvent {
}
