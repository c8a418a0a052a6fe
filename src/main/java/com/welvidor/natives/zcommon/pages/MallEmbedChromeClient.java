/*
 * Only watches load progress for the VIP tab's web view and logs each step; its script dialogs
 * keep the web view's default handling.
 */
package com.welvidor.natives.zcommon.pages;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welvidor.natives.zcommon.util.DebugLog;

/**
 * Closes the page's loading dialog once the VIP tab has loaded.
 */
public class MallEmbedChromeClient extends WebChromeClient {

    private final MallPage page;

    public MallEmbedChromeClient(MallPage page) {
        this.page = page;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        DebugLog.debug(MallPage.TAG, "newProgress = " + newProgress);
        // Null when the page has no loading dialog.
        if (newProgress == 100 && page.loadingDialog != null) {
            page.loadingDialog.dismiss();
        }
    }
}
