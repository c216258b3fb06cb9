/*
 * goToLink starts this activity with the link in its "url" extra, and onCreate loads that link
 * into a full-screen WebView built in code.
 */
package com.welvinia.channelapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The app's web screen: shows the page of a link. */
public class WebLinkActivity extends Activity {
    public static void goToLink(Activity activity, String url) {
        Intent intent = new Intent(activity, WebLinkActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a plain WebViewClient set, links followed on the page load inside this view instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
