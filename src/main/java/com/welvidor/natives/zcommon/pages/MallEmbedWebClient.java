package com.welvidor.natives.zcommon.pages;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The VIP tab's links open in the same web view.
 */
public class MallEmbedWebClient extends WebViewClient {

    public MallEmbedWebClient(MallPage page) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loaded here and true returned, so links stay in this web view.
        view.loadUrl(url);
        return true;
    }
}
