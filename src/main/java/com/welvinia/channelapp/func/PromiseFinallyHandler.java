/*
 * No-argument cleanup callback that may return a value or throw.
 */
package com.welvinia.channelapp.func;

public interface PromiseFinallyHandler<TOutput> {
    TOutput run() throws Exception;
}
