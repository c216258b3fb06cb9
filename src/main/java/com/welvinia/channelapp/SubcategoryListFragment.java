/*
 * Shows the child categories of one category and turns each tap into the matching action: live
 * playback, a web link, search, an about page, a deeper category list or a video list. newInstance
 * stores the label, category ID and focus flag as arguments, and onCreate reads them back.
 * onCreateView shows the spinner and starts a background download. Its onPostExecute fills the
 * list, installs the click handler and hides the spinner. onActivityCreated sets mDualPane when
 * the host activity has a visible videoListFrame; in that mode, navigation replaces that frame
 * instead of starting a new activity.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SubcategoryListFragment extends Fragment {

    private String mLabel = "";
    private String mCategoryId = "";
    /**
     * mFocus makes the list request focus once it is filled; mDualPane stays false until
     * onActivityCreated finds a visible videoListFrame.
     */
    private boolean mFocus = false, mDualPane = false;
    private ListView mListView;
    private Context mContext;
    private ProgressBar mProgressBar;

    /**
     * The values travel as fragment arguments, which the framework keeps when it recreates the
     * fragment; onCreate reads them under the same three keys.
     */
    static SubcategoryListFragment newInstance(String label, String categoryId, boolean focus) {
        SubcategoryListFragment f = new SubcategoryListFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("categoryId", categoryId);
        args.putBoolean("focus", focus);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the empty-string and false defaults above stay in place.
        Bundle args = getArguments();
        if (args != null) {
            mLabel = args.getString("label");
            mCategoryId = args.getString("categoryId");
            mFocus = args.getBoolean("focus");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The spinner and the list are always shown alternately, never together.
     */
    private void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mListView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_list_fragment, container, false);

        mListView = view.findViewById(R.id.videoList);
        mProgressBar = view.findViewById(R.id.progressBar);
        setLoading(true);

        // The category ID is appended without encoding, so for ID 12 the query ends in
        // "&CategoryID=12".
        String urlString = getString(R.string.baseUrl) + "?cmd=getCategories&AccountID=" + getString(R.string.accountID) + "&CategoryID=" + mCategoryId;
        new DownloadXmlTask().execute(urlString);

        TextView titleView = view.findViewById(R.id.categoryLabel);
        titleView.setText(mLabel);

        // Assigning mContext after execute still works: onPostExecute runs on the main thread, so
        // it can only run after this method has returned.
        mContext = getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A visible videoListFrame in the activity layout is what marks the two-pane arrangement;
        // if it is absent or hidden, navigation falls back to new activities.
        View videoListFrame = getActivity().findViewById(R.id.videoListFrame);
        if (videoListFrame != null && videoListFrame.getVisibility() == View.VISIBLE) {
            mDualPane = true;
        }
    }

    /**
     * In dual-pane mode the video list replaces videoListFrame and goes on the back stack, so Back
     * brings back the previous pane content. Otherwise VideoListActivity receives the same label
     * and ID with an empty search query.
     */
    public void updateVideoList(String title, String categoryId) {
        if (mDualPane) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.videoListFrame, VideoListFragment.newInstance(title, categoryId, "", true));
            ft.addToBackStack(null);
            ft.commit();
        }else{
            Intent intent = new Intent();
            intent.setClass(mContext, VideoListActivity.class);
            intent.putExtra("label", title);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("searchQuery", "");
            startActivity(intent);
        }
    }

    /**
     * Opens a nested category list the same way as updateVideoList: in the frame with focus set,
     * or as SubcategoryListActivity.
     */
    public void updateSubcategoryList(String title, String categoryId) {
        if (mDualPane) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.videoListFrame, SubcategoryListFragment.newInstance(title, categoryId, true));
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, SubcategoryListActivity.class);
            intent.putExtra("label", title);
            intent.putExtra("categoryId", categoryId);
            startActivity(intent);
        }
    }

    private class DownloadXmlTask extends AsyncTask<String, Void, List<Category>> {

        @Override
        protected List<Category> doInBackground(String... urls) {
            InputStream stream = null;
            CategoryXmlParser categoryXmlParser = new CategoryXmlParser();
            List<Category> categories = new ArrayList<Category>();

            try {
                stream = XmlDownloader.getStream(urls[0]);
                categories = categoryXmlParser.parse(stream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, including after a parse error; a failure to
                // close is only logged.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return categories;
        }

        @Override
        protected void onPostExecute(final List<Category> subcategories) {
            // The listener below indexes into this same list, so a row's position maps directly to
            // its Category.
            SubcategoryListAdapter adapter = new SubcategoryListAdapter(mContext, subcategories);
            mListView.setAdapter(adapter);

            if (mFocus) {
                mListView.requestFocus();
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Category category = subcategories.get(position);

                    String liveHLSUrl = category.getHLSUrl();
                    String webUrl = category.getWebUrl();

                    // The checks run in a fixed order, and the first match wins. A category with
                    // both an HLS URL and a web URL plays the stream; one with neither but a
                    // non-zero schedule ID plays that schedule. Only after those does the category
                    // type decide.
                    if (!liveHLSUrl.equals("")) {
                        String livePreroll = category.getHLSPreRoll();

                        Intent intent = VideoPlayerActivity.createIntentForVideo(mContext, new Video.Builder()
                                .id("live")
                                .title(category.getTitle())
                                .url(liveHLSUrl)
                                .preRoll(livePreroll)
                                .create(), false);
                        startActivity(intent);
                    }
                    else if (!webUrl.equals("")) {
                        WebLinkActivity.goToLink(getActivity(), webUrl);
                    }
                    else if (category.getScheduleId() != 0) {
                        Intent intent = VideoPlayerActivity.createIntentForVideo(mContext, new Video.Builder()
                                .id("live")
                                .title(category.getTitle())
                                .livePlayoutScheduleId(category.getScheduleId())
                                .create(), false);
                        startActivity(intent);
                    }
                    else if (category.getType() == Category.Type.SEARCH) {
                        getActivity().onSearchRequested();
                    } else if (category.getType() == Category.Type.ABOUT) {
                        // Unlike the two update methods, this replacement is not added to the back
                        // stack, so Back does not restore the earlier pane content.
                        if (mDualPane) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.videoListFrame, AboutFragment.newInstance(category.getTitle(), category.getDescription()));
                            ft.commit();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(mContext, AboutActivity.class);
                            intent.putExtra("label", category.getTitle());
                            intent.putExtra("description", category.getDescription());
                            startActivity(intent);
                        }
                    } else if (category.hasSubcategories()) {
                        // A category with children opens another instance of this list; a category
                        // without children opens its videos.
                        updateSubcategoryList(category.getTitle(), category.getId());
                    } else {
                        updateVideoList(category.getTitle(), category.getId());
                    }
                }
            });

            // The spinner is hidden only after the adapter and listener are in place.
            setLoading(false);
        }
    }
}
