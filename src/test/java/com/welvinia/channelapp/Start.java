package com.welvinia.channelapp;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Asserts nothing beyond a successful launch; it prints the category titles.
        ListView list = App.categoryList(App.launch().get());
        System.out.println("Categories:");
        for (String title : App.titles(list)) {
            System.out.println("  " + title);
        }
    }
}
