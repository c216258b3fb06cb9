/*
 * Lists the videos of one category, or the results of a search when the category ID is "search".
 * onCreate reads the arguments and URL-encodes the query. onCreateView builds the request URL,
 * shows the spinner and starts a background download. When the parsed list arrives, the task waits
 * for the subscription status, removes videos hidden for that status, and installs the adapter and
 * click listener. It then shows either the list or the empty label. The subscription lookup is
 * created once per fragment and reused.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvinia.channelapp.func.PromiseFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class VideoListFragment extends Fragment {

    private String mLabel = "";
    private String mCategoryId = "";
    private String mSearchQuery = "";
    private boolean mFocus = false;
    private ListView mListView;
	Context mContext;
	private ProgressBar mProgressBar;
    private TextView mEmptyLabel;
    private PromiseFuture<SubscriptionUtil.Status> hasSubscriptionPromise;

    /**
     * Created on first use only; later calls return the same promise instead of starting another
     * lookup.
     */
    private PromiseFuture<SubscriptionUtil.Status> hasSubscription() {
	    if (hasSubscriptionPromise == null) {
            hasSubscriptionPromise = SubscriptionUtil.hasSubscription();
        }

        return hasSubscriptionPromise;
    }

    static VideoListFragment newInstance(String label, String categoryId, String searchQuery, boolean focus) {
        VideoListFragment f = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("categoryId", categoryId);
        args.putString("searchQuery", searchQuery);
        args.putBoolean("focus", focus);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mLabel = args.getString("label");
            mCategoryId = args.getString("categoryId");
            mFocus = args.getBoolean("focus");
            try {
                // URL encoding makes the query safe to append: "cats & dogs" becomes
                // "cats+%26+dogs". If encoding fails, the empty default remains.
                mSearchQuery = URLEncoder.encode(args.getString("searchQuery"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static void visible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private enum State {
        LOADING, LOADED, EMPTY
    }

    /**
     * Exactly one of the spinner, the list and the empty label is visible for each state.
     */
    private void setState(State state) {
        visible(mProgressBar, state == State.LOADING);
        visible(mListView, state == State.LOADED);
        visible(mEmptyLabel, state == State.EMPTY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_list_fragment, container, false);

        mListView = view.findViewById(R.id.videoList);
        mProgressBar = view.findViewById(R.id.progressBar);
        mEmptyLabel = view.findViewById(R.id.emptyCategoryLabel);
        setState(State.LOADING);
        String queryUrl = getString(R.string.baseUrl) + "?";
        String videosUrl = queryUrl + "cmd=getVideos&";
        String urlString = "";
        // Only the search request carries the AccountID; a category request sends just the
        // unencoded CategoryID.
        if (mCategoryId.equals("search")) {
            urlString = videosUrl + "Search=" + mSearchQuery + "&AccountID=" + getString(R.string.accountID);
        } else {
            urlString = videosUrl + "CategoryID=" + mCategoryId;
        }
        new DownloadXmlTask().execute(urlString);

        TextView titleView = view.findViewById(R.id.categoryLabel);
        titleView.setText(mLabel);
        mContext = getActivity().getApplicationContext();

        return view;
    }

    class DownloadXmlTask extends AsyncTask<String, Void, List<Video>> {
        private DownloadXmlTask() {
        }

        @Override
        protected List<Video> doInBackground(String... urls) {
            InputStream stream = null;
            VideoXmlParser videoXmlParser = new VideoXmlParser();
            List<Video> videos = new ArrayList<Video>();

            // Download or parse errors are logged, and the empty list is returned; after filtering
            // it leads to the EMPTY state.
            try {
                stream = XmlDownloader.getStream(urls[0]);
                videos = videoXmlParser.parse(stream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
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

            return videos;
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            // The list is built only once the subscription status is known, because visibility
            // depends on it.
            hasSubscription().then(status -> {
                // A video stays only if its access under the current status is not HIDE; the
                // adapter and the click listener share this filtered list.
                final List<Video> filteredVideos = Util.filterList(result, video -> video.getAccess(status) != Video.Access.HIDE);

                VideoListAdapter adapter = new VideoListAdapter(mContext, filteredVideos);
                mListView.setAdapter(adapter);

                if (mFocus) {
                    mListView.requestFocus();
                }

                // Inside this lambda, this refers to the enclosing DownloadXmlTask, not the
                // fragment.
                mListView.setOnItemClickListener(new VideoListItemClickListener(this, filteredVideos));

                // The empty label replaces the spinner when filtering removed every video or none
                // arrived.
                setState(filteredVideos.isEmpty() ? State.EMPTY : State.LOADED);
                return null;
            });
        }
    }

}
