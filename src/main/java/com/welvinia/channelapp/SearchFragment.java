/*
 * Search screen with a query field and a button that opens CategoryListActivity with an
 * ACTION_SEARCH intent carrying the typed text. The button click and the keyboard's search action
 * both go through startSearch, and startSearch does nothing while hasQueryText is false. A text
 * watcher keeps the button enabled only while the field has text. If the arguments set "mFocus",
 * the next onResume focuses the field and asks for the soft keyboard. It then clears the flag, so
 * focus is requested once.
 */
package com.welvinia.channelapp;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import video.gideo.pminternational.R;

public class SearchFragment extends Fragment {
    public static final int initialValue = 0;
    /**
     * Set from arguments in onCreate and read in onResume. It is cleared after a single attempt.
     */
    public boolean focusPending;
    public EditText queryInput;
    public Button searchButton;

    class SearchClickListener implements View.OnClickListener {
        SearchClickListener() {
        }

        @Override
        public void onClick(View v) {
            SearchFragment.startSearch(SearchFragment.this);
        }
    }

    class QueryEditorActionListener implements TextView.OnEditorActionListener {
        QueryEditorActionListener() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves other editor actions, and a search on an empty field, to the
            // default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || !SearchFragment.this.hasQueryText()) {
                return false;
            }
            SearchFragment.startSearch(SearchFragment.this);
            return true;
        }
    }

    class QueryTextWatcher implements TextWatcher {
        QueryTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher fires only on changes, so onCreateView also sets the initial enabled
            // state.
            SearchFragment.this.searchButton.setEnabled(SearchFragment.this.hasQueryText());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class ShowKeyboardRunnable implements Runnable {
        ShowKeyboardRunnable() {
        }

        @Override
        public void run() {
            // Runs after requestFocus, from the field's message queue. It does nothing if the
            // input method service is unavailable.
            InputMethodManager imm = (InputMethodManager) SearchFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(SearchFragment.this.queryInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public SearchFragment() {
        this.focusPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.focusPending = arguments.getBoolean("mFocus", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_fragment, container, false);
        this.searchButton = root.findViewById(R.id.searchButton);
        this.queryInput = root.findViewById(R.id.searchQuery);
        this.searchButton.setOnClickListener(new SearchClickListener());
        this.queryInput.setOnEditorActionListener(new QueryEditorActionListener());
        this.queryInput.addTextChangedListener(new QueryTextWatcher());
        // Sets the button state before any typing, because the watcher has not fired yet.
        this.searchButton.setEnabled(hasQueryText());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // queryInput is bound in onCreateView, which runs before onResume.
        if (this.focusPending) {
            this.queryInput.setFocusableInTouchMode(true);
            if (this.queryInput.requestFocus()) {
                // The keyboard request is posted rather than called directly, so it runs after the
                // focus change has been handled. No request is made if the field refused focus.
                this.queryInput.post(new ShowKeyboardRunnable());
            }
            // Cleared even if focus failed, so later resumes never retry.
            this.focusPending = false;
        }
    }

    public final boolean hasQueryText() {
        // Only the empty string counts as no text. A query of just spaces enables the button and
        // can be searched.
        return !"".equals(this.queryInput.getText().toString());
    }

    /**
     * Static helper called by both listeners. It needs the fragment's view to exist, since it
     * reads the window token from getView().
     */
    public static void startSearch(SearchFragment sf) {
        if (sf.hasQueryText()) {
            Context c = sf.getContext();
            IBinder windowToken = sf.getView().getWindowToken();
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides the keyboard before switching activities, using the fragment view's window
                // token.
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setComponent(new ComponentName(sf.getContext(), CategoryListActivity.class));
            // The query is sent exactly as typed, without trimming, under SearchManager.QUERY.
            intent.putExtra(SearchManager.QUERY, sf.queryInput.getText().toString());
            sf.startActivity(intent);
        }
    }
}
