/*
 * Activity whose only work is to set its content to the search_activity layout. It adds no
 * behaviour of its own.
 */
package com.welvinia.channelapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import video.gideo.pminternational.R;

public class SearchActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.search_activity);
    }
}
