/*
 * A WebViewClient that loads every link inside the same WebView and keeps one loading dialog up
 * from a page's start until it finishes.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvidor.natives.zcommon.ui.LoadingDialog;

/**
 * Keeps the greeting card pages in the share screen's WebView and shows a loading dialog while a
 * page loads.
 */
public class WxShareWebViewClient extends WebViewClient {

	private Activity activity;
	private LoadingDialog loadingDialog;

	public WxShareWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl tells the WebView the navigation is already handled here.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// At most one dialog exists at a time, and none is made for a finishing activity, whose
		// window can no longer show one.
		if (loadingDialog == null && !activity.isFinishing()) {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Cleared so the next page start creates a fresh dialog.
			loadingDialog = null;
		}
	}
}
