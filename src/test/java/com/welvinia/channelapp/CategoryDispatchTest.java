/*
 * Each test launches the app, taps a category by title, and checks where it leads. On a phone it
 * takes the intent the activity started next, checks its target class, and builds that activity.
 * On a large screen it waits for the right fragment in videoListFrame. Titles and texts are the
 * data that ChannelServer serves.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each kind of category opens its screen: as an activity on a phone, in the right-hand frame on a large screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDispatchTest {

    /**
     * Fails unless the next started activity has the expected class. setup then takes the new
     * activity through create, start and resume.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static ListView loadedList(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.videoList);
        // The list counts as loaded once it has an adapter.
        App.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static FragmentActivity clickCategory(String title) throws Exception {
        CategoryListActivity activity = App.launch().get();
        App.click(App.categoryList(activity), title);
        return activity;
    }

    @Test
    public void aCategoryOpensItsVideosLessHiddenOnes() throws Exception {
        VideoListActivity videos = open(clickCategory("Sermons"), VideoListActivity.class);
        // Exactly these three titles, in this order. The category's title also appears as the
        // label.
        assertEquals(Arrays.asList("Grace Abounds", "Walking in Hope", "Members' Teaching"), App.titles(loadedList(videos)));
        assertEquals("Sermons", ((TextView) videos.findViewById(R.id.categoryLabel)).getText().toString());
    }

    @Test
    public void aCategoryWithNoVideosShowsTheEmptyLabel() throws Exception {
        VideoListActivity videos = open(clickCategory("Coming Soon"), VideoListActivity.class);
        View empty = videos.findViewById(R.id.emptyCategoryLabel);
        App.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // An empty category shows the empty label and removes the list from the layout.
        assertEquals(View.GONE, videos.findViewById(R.id.videoList).getVisibility());
    }

    @Test
    public void subcategoriesDispatchAgain() throws Exception {
        SubcategoryListActivity series = open(clickCategory("Series"), SubcategoryListActivity.class);
        ListView list = loadedList(series);
        assertEquals(Arrays.asList("Faith", "More Series"), App.titles(list));

        App.click(list, "More Series");
        // getNextStartedActivity removes each intent as it returns it, so each click on the same
        // list is checked before the next click.
        assertEquals(Arrays.asList("Hope"), App.titles(loadedList(open(series, SubcategoryListActivity.class))));

        App.click(list, "Faith");
        assertEquals(Arrays.asList("Faith That Works"), App.titles(loadedList(open(series, VideoListActivity.class))));
    }

    @Test
    public void aboutShowsTitleAndDescription() throws Exception {
        AboutActivity about = open(clickCategory("About Us"), AboutActivity.class);
        assertEquals("About Us", ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());
        assertEquals("A church family on the air since 1998.",
                ((TextView) about.findViewById(R.id.aboutDescription)).getText().toString());
    }

    @Test
    public void webLinksOpenTheWebScreen() throws Exception {
        WebLinkActivity web = open(clickCategory("Website"), WebLinkActivity.class);
        // The WebView is the first child of the content frame. Its shadow records the last URL
        // loaded.
        assertEquals("http://localhost:8089/site", shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl());
    }

    @Test
    public void loginRefusesAnEmptyFieldThenTheSignInRefuses() throws Exception {
        LoginActivity login = open(clickCategory("Login"), LoginActivity.class);
        TextView message = login.findViewById(R.id.loginMessage);
        ((TextView) login.findViewById(R.id.loginEmail)).setText("ann@example.com");
        login.findViewById(R.id.loginButton).performClick();
        // With only the email filled in, the button shows the loginEmpty message.
        assertEquals(login.getString(R.string.loginEmpty), message.getText().toString());

        ((TextView) login.findViewById(R.id.loginPassword)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        // With both fields filled in, the sign-in is refused, and the activity stays open.
        assertEquals(login.getString(R.string.loginRefused), message.getText().toString());
        assertTrue(!login.isFinishing());
    }

    private static Fragment frame(FragmentActivity activity) {
        // The large layout has videoListFrame, and the fragment placed in it is found by that
        // container id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.videoListFrame);
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenOpensEachInTheFrame() throws Exception {
        CategoryListActivity activity = App.launch().get();
        // On a large screen the first category's videos load into the frame without any click.
        App.waitFor(() -> frame(activity) instanceof VideoListFragment);
        assertEquals(Arrays.asList("Grace Abounds", "Walking in Hope", "Members' Teaching"), App.titles(loadedList(activity)));

        ListView categories = App.categoryList(activity);
        App.click(categories, "About Us");
        App.waitFor(() -> frame(activity) instanceof AboutFragment);
        assertEquals("About Us", ((TextView) activity.findViewById(R.id.aboutTitle)).getText().toString());

        App.click(categories, "Series");
        App.waitFor(() -> frame(activity) instanceof SubcategoryListFragment);
        App.click(loadedList(activity), "Faith");
        App.waitFor(() -> frame(activity) instanceof VideoListFragment);
        assertEquals(Arrays.asList("Faith That Works"), App.titles(loadedList(activity)));

        App.click(categories, "Give");
        // Give opens no fragment. It starts an activity that carries the URL in its "url" extra.
        assertEquals("http://localhost:8089/give", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
