/*
 * Shows a title and a description in two text views. newInstance stores both values in the
 * argument bundle, and onCreateView reads them back from it when the view is built.
 */
package com.welvinia.channelapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    /**
     * Passing the values as arguments rather than fields lets them survive the system recreating
     * the fragment.
     */
    static AboutFragment newInstance(String title, String description) {
        AboutFragment f = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        // Expects a fragment made by newInstance; without arguments this is null and the next line
        // throws.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.aboutTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.aboutDescription)).setText(args.getString("description"));
        return view;
    }
}
