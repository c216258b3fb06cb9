/*
 * Test helpers that drive the app through Robolectric. launch starts ChannelServer, runs the
 * package's launcher activity, then builds CategoryListActivity from the intent the launcher
 * started, and returns once the category list has an adapter. click and titles find rows by their
 * title. waitFor and waitInRealTime run the main looper until a condition holds, and fail after 20
 * s of wall time.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ChannelServer;

/** Starts the app as a user does, against the channel server replacement, and waits on it. */
final class App {
    static ActivityController<CategoryListActivity> launch() throws Exception {
        ChannelServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package's launch intent, so this follows whichever
        // activity the app declares as its launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launched = Robolectric.buildActivity(launcher, intent).setup().get();
        ActivityController<CategoryListActivity> controller =
                Robolectric.buildActivity(CategoryListActivity.class, shadowOf(launched).getNextStartedActivity()).setup();
        ListView list = categoryList(controller.get());
        waitFor(() -> list.getAdapter() != null);
        return controller;
    }

    static ListView categoryList(CategoryListActivity activity) {
        // Relies on the fragment being added under the tag "categoryListFragment" and on its
        // mListView field.
        return ((CategoryListFragment) activity.getSupportFragmentManager().findFragmentByTag("categoryListFragment")).mListView;
    }

    /** Clicks the row with this title, as a user taps it. */
    static void click(ListView list, String title) {
        int position = titles(list).indexOf(title);
        // indexOf returns the first row with this title. If no row has it, the test fails with the
        // title as the message.
        assertTrue(title, position >= 0);
        // No row view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    /** Runs the main looper, with time passing in small steps, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        // The limit is measured in wall time. Each step moves the looper's clock on by 20 ms, and
        // the 2 ms sleep gives other threads, such as downloads, time to progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() - start < 20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until the condition holds, its time kept in step with the time of day. */
    static void waitInRealTime(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        long passed = 0;
        while (!condition.getAsBoolean() && passed < 20000) {
            Thread.sleep(5);
            long now = System.currentTimeMillis() - start;
            // The looper's clock moves on by exactly the wall time passed since the last step.
            // Delays posted on the main thread therefore fire in step with
            // System.currentTimeMillis.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A Video row contributes its title, and any other row its toString.
            titles.add(adapter.getItem(i) instanceof Video ? ((Video) adapter.getItem(i)).getTitle() : adapter.getItem(i).toString());
        }
        return titles;
    }

    private App() {
    }
}
