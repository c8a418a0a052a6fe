package com.welvidor.natives.zcommon;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the extra "actUrl" under the title of the extra "title".
 */
public class IvpWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initContentView() {
        webView = new WebView(this);
        // JavaScript is on for the pages loaded from "actUrl".
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    @Override
    protected void handleLaunchIntent() {
        String title = getIntent().getStringExtra("title");
        // Without a title the activity keeps its default title; without a url the page stays
        // blank.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("actUrl");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity, and it must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
