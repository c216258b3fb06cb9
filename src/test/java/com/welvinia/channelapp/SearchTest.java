/*
 * Delivers searches to a CategoryListActivity that is already running, through newIntent. On a
 * phone it must start VideoListActivity for the query, and on a large screen it must put a
 * VideoListFragment into videoListFrame. The tests check the results label, the titles that
 * ChannelServer matches, SearchActivity's button state, and both ways of submitting from it.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A search, from Android's search dialog or from SearchActivity, reaches the running category list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The results list that the category list opens for a search intent delivered to it. */
    private static VideoListActivity results(ActivityController<CategoryListActivity> categories, Intent search) {
        // Delivers the intent to the running activity, then expects it to have started
        // VideoListActivity, which is built here.
        categories.newIntent(search);
        Intent opened = shadowOf(categories.get()).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(VideoListActivity.class, opened).setup().get();
    }

    private static List<String> titles(VideoListActivity results) throws InterruptedException {
        ListView list = results.findViewById(R.id.videoList);
        App.waitFor(() -> list.getAdapter() != null);
        return App.titles(list);
    }

    @Test
    public void theSearchCategoryThenTheDialogsQueryShowResults() throws Exception {
        ActivityController<CategoryListActivity> categories = App.launch();
        App.click(App.categoryList(categories.get()), "Search");
        // Tapping Search starts no activity. The query arrives afterwards as an ACTION_SEARCH
        // intent.
        assertNull(shadowOf(categories.get()).getNextStartedActivity());

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hope");
        VideoListActivity results = results(categories, search);
        // The label is "Search Results - " followed by the query in quotes.
        assertEquals("Search Results - \"hope\"", ((TextView) results.findViewById(R.id.categoryLabel)).getText().toString());
        assertEquals(Arrays.asList("Walking in Hope", "Hope Rising"), titles(results));
    }

    @Test
    public void searchActivitySendsItsQueryToTheCategoryList() throws Exception {
        ActivityController<CategoryListActivity> categories = App.launch();
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View button = searchActivity.findViewById(R.id.searchButton);
        EditText query = searchActivity.findViewById(R.id.searchQuery);
        // The button stays disabled while the query is empty, and is enabled once text is typed.
        assertFalse(button.isEnabled());

        query.setText("faith");
        assertTrue(button.isEnabled());
        button.performClick();
        // SearchActivity sends the query as an intent to CategoryListActivity. results passes that
        // intent on through newIntent.
        Intent search = shadowOf(searchActivity).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Arrays.asList("Faith That Works"), titles(results(categories, search)));

        query.setText("nothing like this");
        // The keyboard's search action submits just as the button does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VideoListActivity none = results(categories, shadowOf(searchActivity).getNextStartedActivity());
        View empty = none.findViewById(R.id.emptyCategoryLabel);
        // A query with no match ends with the empty label shown.
        App.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenShowsResultsInTheFrame() throws Exception {
        ActivityController<CategoryListActivity> categories = App.launch();
        categories.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "grace"));
        // Waits until the frame holds a VideoListFragment and its label names this query.
        App.waitFor(() -> categories.get().getSupportFragmentManager().findFragmentById(R.id.videoListFrame) instanceof VideoListFragment
                && "Search Results - \"grace\"".equals(((TextView) categories.get().findViewById(R.id.categoryLabel)).getText().toString()));
        ListView list = categories.get().findViewById(R.id.videoList);
        App.waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Grace Abounds"), App.titles(list));
    }
}
