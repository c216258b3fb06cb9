/*
 * Single-step callback mapping one input to an output; may throw.
 */
package com.welvinia.channelapp.func;

public interface PromiseHandler<TOutput, TInput> {
    TOutput run(TInput input) throws Exception;
}
