/*
 * Lists categories in activatable rows, so a chosen row can stay highlighted; each row's text
 * comes from the Category's toString.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A row per category, showing its title. */
public class CategoryListAdapter extends ArrayAdapter<Category> {
    public CategoryListAdapter(Context context, List<Category> categories) {
        super(context, android.R.layout.simple_list_item_activated_1, categories);
    }
}
