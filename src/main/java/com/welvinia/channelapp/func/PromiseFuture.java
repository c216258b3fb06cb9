/*
 * Extends Future with promise-style chaining. The abstract then is the single step that the
 * default methods build on for pass-through, recovery, side effects, cleanup and outcome
 * inspection. Handlers that return futures go through unwrap, which waits for the inner future and
 * settles a new promise with its outcome. ensure treats a null future as one fulfilled with null.
 * asyncTask runs work on an AsyncTask background thread and settles the returned promise from
 * onPostExecute.
 */
package com.welvinia.channelapp.func;

import android.os.AsyncTask;

import java.util.concurrent.Future;

public interface PromiseFuture<V> extends Future<V> {

    /**
     * Outcome snapshot from reflect: exactly one of isFulfilled and isRejected is true, and
     * reading the other side throws IllegalStateException.
     */
    interface Reflected<V> {
        boolean isFulfilled();
        boolean isRejected();
        V value();
        Exception reason();
    }

    <R> PromiseFuture<R> then(PromiseHandler<R, V> onSuccess,
                              PromiseHandler<R, Exception> onError);


    default <R> PromiseFuture<R> then(PromiseHandler<R, V> onSuccess) {
        return then(onSuccess, null);
    }

    default PromiseFuture<V> catchError(PromiseHandler<V, Exception> onError) {
        // The identity success handler passes values through unchanged, so only a rejection
        // reaches onError.
        return then(x -> x, onError);
    }

    default <R> PromiseFuture<R> thenAwait(PromiseHandler<PromiseFuture<R>, V> onSuccess,
                                           PromiseHandler<PromiseFuture<R>, Exception> onError) {
        return unwrap(then(onSuccess, onError));
    }

    default <R> PromiseFuture<R> thenAwait(PromiseHandler<PromiseFuture<R>, V> onSuccess) {
        return thenAwait(onSuccess, null);
    }

    default PromiseFuture<V> catchErrorAwait(PromiseHandler<PromiseFuture<V>, Exception> onError) {
        // resolve rewraps a fulfilled value as a future to fit thenAwait, so the value passes
        // through unchanged.
        return thenAwait(SimplePromiseFuture::resolve, onError);
    }

    /**
     * The original value is kept. If onSuccess throws, the result rejects with that exception, and
     * a rejection of this promise passes through.
     */
    default <R> PromiseFuture<V> tap(PromiseHandler<R, V> onSuccess) {
        if (onSuccess == null) return this;
        return then(x -> {
            onSuccess.run(x);
            return x;
        }, null);
    }

    default <R> PromiseFuture<V> tapAwait(PromiseHandler<PromiseFuture<R>, V> onSuccess) {
        if (onSuccess == null) return this;
        // Waits for the future that onSuccess returns (null counts as done) before yielding x; if
        // that future rejects, the rejection replaces x.
        return unwrap(then(x -> ensure(onSuccess.run(x)).then(
                y -> x)));
    }

    default <R> PromiseFuture<V> doFinally(PromiseFinallyHandler<R> onFinally) {
        if (onFinally == null) return this;
        // Each branch runs onFinally and then restores the original outcome; if onFinally throws,
        // that exception rejects the result instead.
        return unwrap(then(
                x -> { onFinally.run(); return SimplePromiseFuture.resolve(x); },
                e -> { onFinally.run(); return SimplePromiseFuture.reject(e); }));
    }

    default <R> PromiseFuture<V> doFinallyAwait(PromiseFinallyHandler<PromiseFuture<R>> onFinally) {
        if (onFinally == null) return this;
        // Both branches wait for the cleanup future before restoring the original value or error;
        // a rejected cleanup future overrides either outcome.
        return unwrap(then(
                x -> ensure(onFinally.run()).then(y -> x),
                e -> ensure(onFinally.run()).thenAwait(y -> SimplePromiseFuture.reject(e))
        ));
    }

    /**
     * Turns both outcomes into a fulfilled promise, so a caller can inspect a failure without an
     * error handler.
     */
    default PromiseFuture<Reflected<V>> reflect() {
        return then(x -> new Reflected<V>() {
            @Override public boolean isFulfilled() { return true; }
            @Override public boolean isRejected() { return false; }
            @Override public V value() { return x; }
            @Override public Exception reason() {
                throw new IllegalStateException("Reflected promise is not rejected");
            }
        }, e -> new Reflected<V>() {
            @Override public boolean isFulfilled() { return false; }
            @Override public boolean isRejected() { return true; }
            @Override public V value() {
                throw new IllegalStateException("Reflected promise is not fulfilled");
            }
            @Override public Exception reason() { return e; }
        });
    }

    static <V> PromiseFuture<V> ensure(PromiseFuture<V> existing) {
        if (existing == null) existing = SimplePromiseFuture.resolve(null);
        return existing;
    }

    /**
     * The outer success handler subscribes to the inner future and forwards its value or error,
     * and the last handler forwards a rejection of the outer future. A null at either level
     * becomes a null value.
     */
    static <V> PromiseFuture<V> unwrap(PromiseFuture<PromiseFuture<V>> uncertain) {
        return SimplePromiseFuture.exec((success, error) ->
                ensure(uncertain).then(future -> ensure(future).then(
                        out -> { success.run(out); return null; },
                        ex -> { error.run(ex); return null; }),
                        ex -> { error.run(ex); return null; }));
    }

    /**
     * onThread gets null as input. Its result or exception is wrapped in doInBackground and
     * adopted in onPostExecute, which AsyncTask runs on the main thread, so callbacks already
     * registered run there.
     */
    static <V> PromiseFuture<V> asyncTask(PromiseHandler<V, Void> onThread) {
        final SimplePromiseFuture<V> promise = new SimplePromiseFuture<>();
        new AsyncTask<Void, Void, PromiseFuture<V>>() {
            @Override
            protected PromiseFuture<V> doInBackground(Void... params) {
                try { return SimplePromiseFuture.resolve(onThread.run(null)); }
                catch (Exception e) { return SimplePromiseFuture.reject(e); }
            }

            @Override
            protected void onPostExecute(PromiseFuture<V> future) {
                promise.adopt(future);
            }
        }.execute();
        return promise;
    }

}
