package com.welvinia.channelapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** An activity that shows one fragment, made from the extras of its intent. */
public abstract class FragmentHostActivity extends FragmentActivity {
    abstract Fragment createFragment(Intent intent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment(getIntent()))
                    .commit();
        }
    }
}
