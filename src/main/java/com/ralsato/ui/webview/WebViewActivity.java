/*
 * Opens a single page in an embedded web view under a toolbar whose up button closes the activity.
 * The address is read from the intent once in onCreate and loaded straight away.
 */
package com.ralsato.ui.webview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsato.R;
import com.ralsato.ui.BaseActivity;

import timber.log.Timber;

/**
 * Shows the page whose address comes in EXTRA_URL, for example an in-app announcement.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Key of the intent extra that carries the page address.
     */
    public static final String EXTRA_URL = "app.webview.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String url = getIntent().getStringExtra(EXTRA_URL);
        // The whole address, query included, goes into the log.
        Timber.i("WebViewActivity loads " + url);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links followed from the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity rather than moving back inside the web page's
        // history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
