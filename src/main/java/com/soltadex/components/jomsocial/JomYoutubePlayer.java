/*
 * Builds a WebView in code, turns on JavaScript, gives it default chrome and view clients, makes
 * it the whole screen and loads the URL from the intent.
 */
package com.soltadex.components.jomsocial;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the YOUTUBE_VIDEO_URL extra in a web view.
 */
public class JomYoutubePlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is off by default in a WebView, and video pages depend on scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links load inside this WebView instead of opening another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("YOUTUBE_VIDEO_URL"));
    }
}
