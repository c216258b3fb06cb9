/*
 * Hosts the category list and routes a chosen category to a player, a web link, login, search, an
 * about page, a subcategory list or a video list. When the layout shows the video list frame,
 * content is placed in that frame by replacing its fragment; otherwise a separate activity is
 * started with "label" and "categoryId" extras. Search intents that arrive through onNewIntent
 * take the same video list path, using "search" as the category id. A receiver registered in
 * onCreate and unregistered in onDestroy ends the activity when the device locale changes.
 */
package com.welvinia.channelapp;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CategoryListActivity extends FragmentActivity implements CategoryListFragment.OnCategorySelectedListener {
    /**
     * Set once in onCreate and read by every routing method to choose between the in-frame
     * fragment and a new activity.
     */
    boolean mDualPane = false;
    private BroadcastReceiver mLocaleReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.category_list_activity);

        LaunchActivity.setLaunched(this);

        // Dual pane when the layout shows the video list frame.
        View videoListFrame = findViewById(R.id.videoListFrame);
        if (videoListFrame != null && videoListFrame.getVisibility() == View.VISIBLE) {
            mDualPane = true;
        }

        // Warn when there is no connection, but keep running.
        if (!Connectivity.isConnected(getApplicationContext())) {
            Toast t = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.setText("Internet connection not found.");
            t.show();
        }

        // The receiver is kept in a field so that onDestroy unregisters the same instance that was
        // registered here.
        registerReceiver(mLocaleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("locale", "locale changed, terminating");
                finish();
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLocaleReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents with other actions are ignored. For a query of cats, the title becomes Search
        // Results - "cats" and the category id is "search".
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String title = "Search Results - \"" + query + "\"";

            updateVideoList(title, "search", query);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    private void replaceVideoList(Fragment list) {
        FragmentManager manager = getSupportFragmentManager();

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. Together with
        // disallowAddToBackStack, the frame holds one fragment that Back cannot return to a
        // previous list.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.videoListFrame, list);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }

    /**
     * keys and values are parallel arrays matched by index, and the first key equal to the title
     * wins over the category's own web URL. values needs at least as many entries as keys, or a
     * match past its end throws.
     */
    private String getCategoryWebUrl(Category category) {
        final String[] keys = this.getResources().getStringArray(R.array.category_link_title_keys);
        final String[] values = this.getResources().getStringArray(R.array.category_link_title_values);
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i].equals(category.getTitle())) {
                return values[i];
            }
        }
        return category.getWebUrl();
    }

    @Override
    public void onCategorySelected(Category category) {
        String hlsUrl = category.getHLSUrl();
        String webUrl = getCategoryWebUrl(category);

        if (!hlsUrl.equals("")) {
            String prerollUrl = category.getHLSPreRoll();
            // Every live item uses the fixed id "live"; the pre-roll may be "" when the category
            // has none.
            Video video = new Video.Builder().id("live").title(category.getTitle()).url(hlsUrl).preRoll(prerollUrl).create();
            startActivity(VideoPlayerActivity.createIntentForVideo(getApplicationContext(), video, false));
            return;
        } else if (!webUrl.equals("")) {
            WebLinkActivity.goToLink(this, webUrl);
        } else if (category.getScheduleId() != 0L) {
            Video video = new Video.Builder().id("live")
                    .title(category.getTitle())
                    .livePlayoutScheduleId(category.getScheduleId())
                    .create();
            startActivity(VideoPlayerActivity.createIntentForVideo(getApplicationContext(), video, false));
            return;
        } else if (category.getType() == Category.Type.LOGIN) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else if (category.getType() == Category.Type.SEARCH) {
            // A submitted query comes back through onNewIntent as ACTION_SEARCH.
            onSearchRequested();
        } else if (category.getType() == Category.Type.ABOUT) {
            if (mDualPane) {
                replaceVideoList(AboutFragment.newInstance(category.getTitle(), category.getDescription()));
            } else {
                Intent i = new Intent();
                i.setClass(this, AboutActivity.class);
                i.putExtra("label", category.getTitle());
                i.putExtra("description", category.getDescription());
                startActivity(i);
            }
        } else if (category.hasSubcategories()) {
            updateSubcategoryList(category.getTitle(), category.getId());
        } else {
            updateVideoList(category.getTitle(), category.getId(), "");
        }
    }

    /**
     * searchQuery is "" for ordinary categories and holds the query text for search results.
     */
    public void updateVideoList(String label, String categoryId, String searchQuery) {
        if (mDualPane) {
            replaceVideoList(VideoListFragment.newInstance(label, categoryId, searchQuery, false));
        } else {
            Intent i = new Intent();
            i.setClass(this, VideoListActivity.class);
            i.putExtra("label", label);
            i.putExtra("categoryId", categoryId);
            i.putExtra("searchQuery", searchQuery);
            startActivity(i);
        }
    }

    public void updateSubcategoryList(String label, String categoryId) {
        if (mDualPane) {
            replaceVideoList(SubcategoryListFragment.newInstance(label, categoryId, false));
        } else {
            Intent i = new Intent();
            i.setClass(this, SubcategoryListActivity.class);
            i.putExtra("label", label);
            i.putExtra("categoryId", categoryId);
            startActivity(i);
        }
    }

}
