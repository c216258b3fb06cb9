/*
 * Hosts one SubcategoryListFragment built from the intent's "label" and "categoryId" extras, with
 * its last flag set to true.
 */
package com.welvinia.channelapp;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class SubcategoryListActivity extends FragmentHostActivity {
    @Override
    Fragment createFragment(Intent intent) {
        return SubcategoryListFragment.newInstance(intent.getStringExtra("label"), intent.getStringExtra("categoryId"), true);
    }
}
