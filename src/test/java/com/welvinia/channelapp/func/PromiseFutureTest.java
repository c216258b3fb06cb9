/*
 * Checks the settling and chaining rules of PromiseFuture and SimplePromiseFuture with JUnit under
 * Robolectric, which lets a test drive the Android main Looper by hand. Most tests build futures
 * that are already settled, through resolve, reject or exec, and read them at once through the
 * value and reason helpers. The log list records which handlers ran and in what order, and JUnit
 * makes a fresh instance for each test. The one shared boom exception is compared with assertSame,
 * so a test can tell boom itself from a wrapper around it.
 */
package com.welvinia.channelapp.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromiseFutureTest {
    private final List<String> log = new ArrayList<>();
    private final Exception boom = new Exception("boom");

    /**
     * Asserts isDone before calling get, so a chain that did not settle at once fails the test
     * instead of blocking it.
     */
    private static <V> V value(PromiseFuture<V> future) throws Exception {
        assertTrue(future.isDone());
        return future.get();
    }

    /**
     * Returns the cause that get wraps in ExecutionException. A future that fulfils falls through
     * to the AssertionError. Unlike value, it calls get without checking isDone first.
     */
    private static Throwable reason(PromiseFuture<?> future) throws Exception {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("not rejected");
    }

    @Test
    public void asyncTaskRunsOffTheMainThreadAndSettlesOnIt() throws Exception {
        Thread main = Thread.currentThread();
        List<Thread> ran = new ArrayList<>();
        PromiseFuture<String> ok = PromiseFuture.asyncTask(v -> {
            ran.add(Thread.currentThread());
            return "done";
        });
        PromiseFuture<String> failed = PromiseFuture.<String>asyncTask(v -> {
            throw boom;
        }).then(x -> x, e -> "caught " + e.getMessage());
        // Robolectric runs work posted to the main Looper only when that Looper is idled. The loop
        // idles it again and again and sleeps briefly so the background tasks can finish. Any
        // settlement posted to the main thread would otherwise never run, and the loop would not
        // end.
        while (!ok.isDone() || !failed.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertNotEquals(main, ran.get(0));
        assertEquals("done", ok.get());
        assertEquals("caught boom", failed.get());
    }

    @Test
    public void thenPassesValuesAndErrorsSkipToTheNextHandler() throws Exception {
        // Two x + 1 steps take 1 to 2 and then to 3.
        assertEquals(Integer.valueOf(3), value(SimplePromiseFuture.resolve(1).then(x -> x + 1).then(x -> x + 1)));

        PromiseFuture<Integer> failed = SimplePromiseFuture.<Integer>resolve(1).<Integer>then(x -> {
            throw boom;
        }).then(x -> {
            log.add("skipped");
            return x;
        });
        // The throw in the first handler skips the second handler, which is why log stays empty.
        // The rejection carries boom itself.
        assertSame(boom, reason(failed));
        // catchError turns the rejection into the fulfilled value 7.
        assertEquals(Integer.valueOf(7), value(failed.catchError(e -> 7)));
        assertTrue(log.isEmpty());

        // A null handler given to then is expected to fulfil with null, not to pass 1 through.
        assertEquals(null, value(SimplePromiseFuture.resolve(1).then(null)));
    }

    @Test
    public void thenAwaitWaitsForTheReturnedFuture() throws Exception {
        SimplePromiseFuture<String> inner = new SimplePromiseFuture<>();
        PromiseFuture<String> outer = SimplePromiseFuture.resolve(1).thenAwait(x -> inner);
        // outer stays pending until inner is set, because thenAwait follows the future its handler
        // returns.
        assertFalse(outer.isDone());
        inner.set("inner");
        assertEquals("inner", value(outer));

        assertSame(boom, reason(SimplePromiseFuture.resolve(1).thenAwait(x -> SimplePromiseFuture.reject(boom))));
        // A handler that returns null instead of a future gives null as the value.
        assertEquals(null, value(SimplePromiseFuture.resolve(1).thenAwait(x -> null)));
        assertEquals("again", value(SimplePromiseFuture.<String>reject(boom).catchErrorAwait(e -> SimplePromiseFuture.resolve("again"))));
        // catchErrorAwait does not call its handler on a fulfilled future, so "kept" passes
        // through.
        assertEquals("kept", value(SimplePromiseFuture.resolve("kept").catchErrorAwait(e -> SimplePromiseFuture.resolve("again"))));
    }

    @Test
    public void tapAndDoFinallyKeepTheOutcome() throws Exception {
        assertEquals("v", value(SimplePromiseFuture.resolve("v").tap(x -> log.add("tap " + x))));
        // Only a throw from the tap handler replaces the outcome; otherwise tap and doFinally pass
        // the original value or rejection on.
        assertSame(boom, reason(SimplePromiseFuture.resolve("v").tap(x -> {
            throw boom;
        })));
        assertEquals("v", value(SimplePromiseFuture.resolve("v").doFinally(() -> log.add("finally ok"))));
        assertSame(boom, reason(SimplePromiseFuture.reject(boom).doFinally(() -> log.add("finally failed"))));
        // The value of the future returned to tapAwait or doFinallyAwait is dropped, and the
        // original outcome is kept.
        assertEquals("v", value(SimplePromiseFuture.resolve("v").tapAwait(x -> SimplePromiseFuture.resolve("ignored"))));
        assertSame(boom, reason(SimplePromiseFuture.reject(boom).doFinallyAwait(() -> SimplePromiseFuture.resolve(null))));
        // Only the three handlers that add to log appear, in call order, because every chain above
        // settles synchronously.
        assertEquals(Arrays.asList("tap v", "finally ok", "finally failed"), log);
    }

    @Test
    public void reflectTurnsTheOutcomeIntoAValue() throws Exception {
        PromiseFuture.Reflected<String> fulfilled = value(SimplePromiseFuture.resolve("v").reflect());
        assertTrue(fulfilled.isFulfilled());
        assertEquals("v", fulfilled.value());
        PromiseFuture.Reflected<String> rejected = value(SimplePromiseFuture.<String>reject(boom).reflect());
        assertTrue(rejected.isRejected());
        assertSame(boom, rejected.reason());
        // value() on a rejected Reflected must throw IllegalStateException; fail() catches the
        // case where it returns instead.
        try {
            rejected.value();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aFutureSettlesOnce() throws Exception {
        // Only the first settling call counts. The later resolve and reject inside exec are
        // ignored without an exception.
        assertEquals("first", value(SimplePromiseFuture.exec((resolve, reject) -> {
            resolve.run("first");
            resolve.run("second");
            reject.run(boom);
        })));
        // A throw inside exec rejects the future, and a throw inside catchError then replaces that
        // rejection with boom.
        assertSame(boom, reason(SimplePromiseFuture.exec((resolve, reject) -> {
            throw new IllegalArgumentException();
        }).catchError(e -> {
            throw boom;
        })));
        SimplePromiseFuture<String> future = new SimplePromiseFuture<>();
        future.set("v");
        // Calling set and then fail directly on a SimplePromiseFuture throws
        // IllegalStateException, unlike the repeated calls made through exec.
        try {
            future.fail(boom);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void callbacksRunInTheOrderTheyWereAddedAndAtOnceWhenSettled() throws Exception {
        SimplePromiseFuture<String> future = new SimplePromiseFuture<>();
        future.then(x -> log.add("first"));
        future.then(x -> log.add("second"));
        // Handlers added before settlement wait until then. set runs them in the order they were
        // added, and a handler added after settlement runs during the then call itself.
        assertTrue(log.isEmpty());
        future.set("v");
        future.then(x -> log.add("late"));
        assertEquals(Arrays.asList("first", "second", "late"), log);
    }
}
