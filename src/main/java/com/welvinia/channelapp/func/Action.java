/*
 * A one-value callback that returns nothing.
 */
package com.welvinia.channelapp.func;

public interface Action<V> {
    void run(V value);
}
