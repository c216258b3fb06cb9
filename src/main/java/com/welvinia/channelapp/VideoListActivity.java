package com.welvinia.channelapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class VideoListActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, VideoListFragment.newInstance(intent.getStringExtra("label"),
                            intent.getStringExtra("categoryId"), intent.getStringExtra("searchQuery"), true))
                    .commit();
        }
    }
}
