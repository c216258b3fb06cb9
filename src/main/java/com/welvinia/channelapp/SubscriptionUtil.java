/*
 * Answers the subscription question through the PromiseFuture type: Store.isSubscribed is
 * evaluated on the calling thread and its result, mapped to a Status, is passed to
 * SimplePromiseFuture.resolve.
 */
package com.welvinia.channelapp;

import com.welvinia.channelapp.func.PromiseFuture;
import com.welvinia.channelapp.func.SimplePromiseFuture;

import stubs.Store;

public class SubscriptionUtil {
    public enum Status {
        SUBSCRIBED, NOT_SUBSCRIBED
    }

    /** Asks the store whether the user holds a subscription. */
    public static PromiseFuture<Status> hasSubscription() {
        return SimplePromiseFuture.resolve(Store.isSubscribed() ? Status.SUBSCRIBED : Status.NOT_SUBSCRIBED);
    }
}
