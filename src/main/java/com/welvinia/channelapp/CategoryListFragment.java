/*
 * Downloads and parses the category list off the UI thread, can append a login entry for users
 * without a subscription, then binds the list to the ListView and forwards clicks to the host
 * activity. The steps run as one promise chain: asyncTask fetches and parses, thenAwait does the
 * subscription check, and then does the UI work. onAttach requires the host to implement
 * OnCategorySelectedListener. In dual pane with an empty video frame, it also picks and selects a
 * starting category.
 */
package com.welvinia.channelapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvinia.channelapp.func.PromiseFuture;
import com.welvinia.channelapp.func.SimplePromiseFuture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CategoryListFragment extends Fragment {

    private boolean mDualPane = false;
    /**
     * Row of the last checked item that was not a search entry, or -1 when none has been checked
     * yet.
     */
    int mPriorSelection = -1;

    public interface OnCategorySelectedListener {
        public void onCategorySelected(Category category);
    }

    OnCategorySelectedListener mListener;
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_list_fragment, container, false);

        mListView = view.findViewById(R.id.categoryList);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // mDualPane is still false here; onActivityCreated sets it, and only the chain's last step
        // reads it.
        loadCategories();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View videoListFrame = getActivity().findViewById(R.id.videoListFrame);

        if (videoListFrame != null && videoListFrame.getVisibility() == View.VISIBLE) {
            mDualPane = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            // Replaces the bare cast failure with one that names the required interface.
            throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
        }
    }

    public void loadCategories() {
        String baseUrl = getString(R.string.baseUrl);
        // The request URL is the base URL from resources plus cmd=getCategories and the account
        // id.
        final String urlString = baseUrl + "?cmd=getCategories&AccountID=" + getString(R.string.accountID);
        PromiseFuture.asyncTask(v -> {
            List<Category> list = new ArrayList<>();

            InputStream stream = null;
            CategoryXmlParser parser = new CategoryXmlParser();

            try {
                stream = XmlDownloader.getStream(urlString);
                list = parser.parse(stream);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return list;
        }).thenAwait(list -> {
            // An empty login label turns the feature off and skips the subscription check
            // entirely.
            final String loginText = getString(R.string.explicitLoginLabel);
            if (!loginText.isEmpty()) {
                return SubscriptionUtil.hasSubscription().then(status -> {
                    if (status != SubscriptionUtil.Status.SUBSCRIBED) {
                        // The login row goes at the end of the list, after the server categories.
                        list.add(new Category.Builder().title(loginText).type(Category.Type.LOGIN).create());
                    }
                    return list;
                });
            }
            return SimplePromiseFuture.resolve(list);
        }).then(list -> {
            mListView.setAdapter(new CategoryListAdapter(getActivity(), list));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match list indices because the adapter was built from this same
                    // list.
                    Category c = list.get(position);
                    if (c.getType() == Category.Type.SEARCH) {
                        // Search opens a dialog; keep the previous selection checked.
                        mListView.setItemChecked(position, false);
                        if (mPriorSelection != -1) {
                            mListView.setItemChecked(mPriorSelection, true);
                        }
                    } else {
                        mPriorSelection = position;
                    }
                    mListener.onCategorySelected(list.get(position));
                }
            });

            // Auto-selection runs only when the frame has no fragment yet, so an existing one is
            // not replaced. It skips search, HLS and scheduled categories. For example, with
            // [Search, Live with an HLS URL, News], News at index 2 is checked and selected.
            if (mDualPane) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity.getSupportFragmentManager().findFragmentById(R.id.videoListFrame) == null) {
                    for (int i = 0; i < list.size(); ++i) {
                        Category c = list.get(i);
                        if (c.getType() != Category.Type.SEARCH && c.getHLSUrl().equals("") && c.getScheduleId() == 0L) {
                            mListView.setItemChecked(i, true);
                            mPriorSelection = i;
                            mListener.onCategorySelected(c);
                            break;
                        }
                    }
                }
            }
            // The last step produces no value.
            return null;
        });
    }
}
