/*
 * Checks the category list that launch shows from ChannelServer's data: the entries for a user
 * with no subscription, for a subscriber and for a TV, the toast when offline, and that a locale
 * change finishes the activity. Each test launches the app afresh, and the After method sets Store
 * back to unsubscribed.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {
    @After
    public void unsubscribe() {
        // Undoes subscribersGetNoLogin's setting, so the next test runs unsubscribed.
        Store.setSubscribed(false);
    }

    @Test
    public void showsTheServersCategoriesLessHiddenOnesWithLogin() throws Exception {
        assertEquals(Arrays.asList("Sermons", "Series", "About Us", "Website", "Give", "Live TV", "Channel 24/7",
                "Search", "Coming Soon", "Login"), App.titles(App.categoryList(App.launch().get())));
    }

    @Test
    public void subscribersGetNoLogin() throws Exception {
        Store.setSubscribed(true);
        // Only the last entry is checked: with a subscription, Login is gone and Coming Soon ends
        // the list.
        assertEquals("Coming Soon", last(App.titles(App.categoryList(App.launch().get()))));
    }

    @Test
    public void aTvLeavesSearchOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The UI mode is set before launch, so the activity already sees a TV when it builds its
        // list.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(Arrays.asList("Sermons", "Series", "About Us", "Website", "Give", "Live TV", "Channel 24/7",
                "Coming Soon", "Login"), App.titles(App.categoryList(App.launch().get())));
    }

    @Test
    public void warnsWithoutConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes Connectivity.isConnected return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.launch();
        assertEquals("Internet connection not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocaleChangeFinishes() throws Exception {
        CategoryListActivity activity = App.launch().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // waitFor runs the looper until the receiver has finished the activity.
        App.waitFor(activity::isFinishing);
    }

    private static String last(java.util.List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
