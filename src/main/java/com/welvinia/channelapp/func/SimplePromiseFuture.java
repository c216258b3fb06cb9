/*
 * Settable promise that is fulfilled once with a value or rejected once with an exception, and
 * that runs callbacks registered through then when it settles. State changes are guarded by
 * monitor, while done is volatile so isDone, get and thenImpl can read it without the lock.
 * Settling queues callbacks on the current thread's Trampoline, so long chains run in a loop
 * rather than as nested calls. The factories and then return the secured view, which hides set,
 * fail and adopt.
 */
package com.welvinia.channelapp.func;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SimplePromiseFuture<V> implements PromiseFuture<V> {

    /**
     * Receives the settle functions from exec; only the first call of either one takes effect.
     */
    public interface PromiseExecutor<V> {
        void run(Action<V> resolve, Action<Exception> reject);
    }

    /**
     * One Trampoline per thread, created on first use, so callbacks queue only behind others
     * settled on the same thread.
     */
    private static ThreadLocal<Trampoline> threadTrampoline =
            new ThreadLocal<Trampoline>() {
                @Override
                protected Trampoline initialValue() {
                    return new Trampoline();
                }
            };
    private final Object monitor = new Object();
    private volatile boolean done;
    /**
     * True once set, fail or adopt has claimed the promise; after adopt it is true while done is
     * still false, which blocks set and fail during the wait.
     */
    private boolean isFateSealed;
    private V value;
    private Exception error;

    private final ArrayList<Action<V>> successCallbacks
            = new ArrayList<>();
    private final ArrayList<Action<Exception>> errorCallbacks
            = new ArrayList<>();
    /**
     * Delegating view without the settle methods; default methods such as tap and reflect work
     * through its then.
     */
    private final PromiseFuture<V> secured = new PromiseFuture<V>() {
        @Override
        public boolean cancel(boolean b) {
            return SimplePromiseFuture.this.cancel(b);
        }

        @Override
        public boolean isCancelled() {
            return SimplePromiseFuture.this.isCancelled();
        }

        @Override
        public boolean isDone() {
            return SimplePromiseFuture.this.isDone();
        }

        @Override
        public V get() throws ExecutionException, InterruptedException {
            return SimplePromiseFuture.this.get();
        }

        @Override
        public V get(long time, TimeUnit timeUnit) throws ExecutionException, InterruptedException, TimeoutException {
            return SimplePromiseFuture.this.get(time, timeUnit);
        }

        @Override
        public <R> PromiseFuture<R> then(PromiseHandler<R, V> onSuccess,
                                         PromiseHandler<R, Exception> onError) {
            return SimplePromiseFuture.this.then(onSuccess, onError);
        }
    };

    public static <V> PromiseFuture<V> resolve(V value) {
        SimplePromiseFuture<V> result = new SimplePromiseFuture<>();
        result.set(value);
        return result;
    }

    public static <V> PromiseFuture<V> reject(Exception error) {
        SimplePromiseFuture<V> result = new SimplePromiseFuture<>();
        result.fail(error);
        return result;
    }

    /**
     * The executor gets setSafe and failSafe, which ignore calls after the first outcome; an
     * exception thrown before settling rejects the promise.
     */
    public static <V> PromiseFuture<V> exec(PromiseExecutor<V> callback) {
        SimplePromiseFuture<V> result = new SimplePromiseFuture<>();
        try {
            callback.run(result::setSafe, result::failSafe);
        } catch (Exception ex) {
            result.fail(ex);
        }
        return result.getSecured();
    }

    @Override
    public boolean cancel(boolean b) {
        // Cancellation is unsupported: the state never changes here.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * A non-null error becomes an ExecutionException. fail(null) leaves error null, so that
     * promise reads as fulfilled with null here and in drainAllCallbacks.
     */
    private V getImpl() throws ExecutionException {
        if (error != null) throw new ExecutionException("Future is failed", error);
        return value;
    }

    @Override
    public V get() throws ExecutionException, InterruptedException {
        // done is read first without the lock. The wait loop under monitor absorbs spurious
        // wakeups and is woken by notifyAll in finalFulfill or finalReject.
        if (!done) {
            synchronized (monitor) {
                while (!done) monitor.wait();
            }
        }
        return getImpl();
    }

    @Override
    public V get(long l, TimeUnit timeUnit) throws ExecutionException, InterruptedException, TimeoutException {
        if (!done) {
            synchronized (monitor) {
                // The deadline is fixed once and the remaining time is recomputed after each
                // wakeup. For 2 seconds, left starts at 2,000,000,000 ns and shrinks until the
                // promise is done or time runs out, which throws TimeoutException.
                long left = timeUnit.toNanos(l), end = System.nanoTime() + left;
                while (!done && left > 0) {
                    TimeUnit.NANOSECONDS.timedWait(monitor, left);
                    left = end - System.nanoTime();
                }
                if (!done) throw new TimeoutException("Timed out waiting for future");
            }
        }
        return getImpl();
    }

    private void throwIfFateSealed(boolean status) throws IllegalStateException {
        if (!status) {
            throw new IllegalStateException("This future is already committed");
        }
    }

    /**
     * Callers must hold monitor because notifyAll needs it. Only done is checked, not
     * isFateSealed, so adopt's callbacks can settle a promise that adopt has already sealed.
     */
    private void finalFulfill(V result) {
        if (!done) {
            this.value = result;
            done = true;
            isFateSealed = true;
            drainAllCallbacks();
            monitor.notifyAll();
        }
    }

    private void finalReject(Exception ex) {
        if (!done) {
            this.error = ex;
            done = true;
            isFateSealed = true;
            drainAllCallbacks();
            monitor.notifyAll();
        }
    }

    /**
     * Returns false instead of throwing when already claimed; fail turns that false into
     * IllegalStateException.
     */
    private boolean failSafe(Exception ex) {
        synchronized (monitor) {
            if (isFateSealed) return false;
            finalReject(ex);
            return true;
        }
    }

    public void fail(Exception ex) throws IllegalStateException {
        throwIfFateSealed(failSafe(ex));
    }

    private boolean setSafe(V result) {
        synchronized(monitor) {
            if(isFateSealed) return false;
            finalFulfill(result);
            return true;
        }
    }

    public void set(V result) {
        throwIfFateSealed(setSafe(result));
    }

    /**
     * Only the list matching the outcome runs, then both lists are cleared so no closures are
     * kept.
     */
    private void drainAllCallbacks() {
        if (error != null) {
            for (Action<Exception> action : errorCallbacks) {
                applyCallback(null, action);
            }
        } else {
            for (Action<V> action : successCallbacks) {
                applyCallback(action, null);
            }
        }
        errorCallbacks.clear();
        successCallbacks.clear();
    }

    public PromiseFuture<V> getSecured() {
        return secured;
    }

    /**
     * Queues the callback on this thread's Trampoline, which runs it at once unless a drain is
     * already active on this thread. Exceptions escaping that call are logged with tag Future and
     * not thrown to the caller that settled the promise.
     */
    private void applyCallback(final Action<V> onSuccess, final Action<Exception> onError) {
        try {
            if(error != null) {
                if(onError != null) threadTrampoline.get().enqueue(
                        () -> onError.run(error));
            } else if(onSuccess != null) {
                threadTrampoline.get().enqueue(
                        () -> onSuccess.run(value));
            }
        } catch (Exception ex) {
            Log.e("Future", "Exception while processing future callback: " + ex.toString());
        }
    }

    /**
     * Claims this promise at once, so later set, fail or adopt calls throw IllegalStateException,
     * and then settles it with whatever outcome other reaches.
     */
    public void adopt(PromiseFuture<V> other) {
        synchronized (monitor) {
            if (isFateSealed) {
                throwIfFateSealed(false);
            }
            isFateSealed = true;
        }
        other.then(v -> {
            synchronized (monitor) {
                finalFulfill(v);
                return null;
            }
            },
            ex -> {
                synchronized(monitor) {
                    finalReject(ex);
                    return null;
                }});
    }

    /**
     * Settles this promise with the handler's return value or thrown exception; a returned future
     * is stored as a plain value, which is why the await methods use unwrap.
     */
    private <TIn> Action<TIn> callbackResolver(PromiseHandler<V, TIn> handler) {
        return x -> {
            try { set(handler.run(x)); }
            catch (Exception error) { fail(error); }
        };
    }

    @Override
    public <R> PromiseFuture<R> then(PromiseHandler<R, V> onSuccess,
                                     PromiseHandler<R, Exception> onError) {
        SimplePromiseFuture<R> result = new SimplePromiseFuture<>();
        // A missing success handler fulfills the result with null and drops the value; a missing
        // error handler rejects it with the same exception.
        Action<V> success = onSuccess == null ? (
                x -> result.set(null)
        ) : result.callbackResolver(onSuccess);
        Action<Exception> error = onError == null ? result::fail :
                result.callbackResolver(onError);
        thenImpl(success, error);
        return result.getSecured();
    }

    private void thenImpl(Action<V> success, Action<Exception> error) {
        // Unlocked fast path for settled promises. The recheck under monitor covers a settle
        // between the first check and the lock, which would otherwise register the callback after
        // its list was drained.
        if (done) applyCallback(success, error);
        else {
            synchronized (monitor) {
                if (done) applyCallback(success, error);
                else {
                    if(success != null) successCallbacks.add(success);
                    if(error != null) errorCallbacks.add(error);
                }
            }
        }
    }


    /**
     * Per-thread queue for nested settles: when a callback settles another promise, the new
     * callbacks are appended instead of run inside the current one. For a chain of 1000 then
     * calls, the first enqueue runs the loop and each later enqueue adds one item and returns, so
     * stack depth stays constant.
     */
    private static class Trampoline {
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        private boolean isRunning = false;

        public void enqueue(Runnable r) {
            synchronized (queue) {
                queue.addLast(r);
                if (isRunning) return;
                isRunning = true;
            }

            run();
        }

        private void run() {
            while (true) {
                Runnable next;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        isRunning = false;
                        return;
                    }
                    next = queue.removeFirst();
                }
                next.run();
            }
        }
    }

}
