/*
 * Reuses the category rows unchanged for subcategories, which are Category objects too.
 */
package com.welvinia.channelapp;

import android.content.Context;

import java.util.List;

public class SubcategoryListAdapter extends CategoryListAdapter {
    public SubcategoryListAdapter(Context context, List<Category> subcategories) {
        super(context, subcategories);
    }
}
