/*
 * Starts the category list only when no live activity has been recorded through setLaunched, then
 * always finishes itself, so a second launch does not stack another list.
 */
package com.welvinia.channelapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** The launcher: opens the category list unless it is already running. */
public class LaunchActivity extends Activity {
    /**
     * Weak so the recorded activity can still be garbage collected; it starts empty, so the first
     * launch always opens the list.
     */
    private static WeakReference<Activity> sLaunched = new WeakReference<>(null);

    public static void setLaunched(Activity activity) {
        sLaunched = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity launched = sLaunched.get();
        // A finishing activity counts as gone.
        if (launched == null || launched.isFinishing()) {
            startActivity(new Intent(this, CategoryListActivity.class));
        }
        finish();
    }
}
