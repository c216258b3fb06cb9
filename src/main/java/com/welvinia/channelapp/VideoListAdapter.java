/*
 * Lists videos in one-line text rows; the base adapter builds or recycles each row, and getView
 * only replaces its text.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A row per video, showing its title. */
public class VideoListAdapter extends ArrayAdapter<Video> {
    public VideoListAdapter(Context context, List<Video> videos) {
        super(context, android.R.layout.simple_list_item_1, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1's root is a TextView; the base call's toString
        // text is overwritten below with the title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
