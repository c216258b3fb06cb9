/*
 * Hosts the about screen: the intent's "label" and "description" extras become the title and text
 * of an AboutFragment.
 */
package com.welvinia.channelapp;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class AboutActivity extends FragmentHostActivity {
    @Override
    Fragment createFragment(Intent intent) {
        return AboutFragment.newInstance(intent.getStringExtra("label"), intent.getStringExtra("description"));
    }
}
