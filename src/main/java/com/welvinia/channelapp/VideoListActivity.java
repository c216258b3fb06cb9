/*
 * Hosts one VideoListFragment built from the intent's "label", "categoryId" and "searchQuery"
 * extras, with its last flag set to true.
 */
package com.welvinia.channelapp;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class VideoListActivity extends FragmentHostActivity {
    @Override
    Fragment createFragment(Intent intent) {
        return VideoListFragment.newInstance(intent.getStringExtra("label"), intent.getStringExtra("categoryId"),
                intent.getStringExtra("searchQuery"), true);
    }
}
