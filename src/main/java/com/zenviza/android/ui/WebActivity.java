package com.zenviza.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import unnamed.HypeRenderer;

/**
 * Shows the page of a followed link or indicator: the "url" extra, in a WebView.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The view becomes the content before loading, so it is the content's first child.
        setContentView(webView);
        HypeRenderer.loadWebView(webView, getIntent().getStringExtra("url"));
    }
}
