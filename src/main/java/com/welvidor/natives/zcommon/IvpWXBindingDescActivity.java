/*
 * Shows a fixed help page in a WebView from the ivp_common_dimension_desc layout; the page address
 * is held in url and is loaded once, in onCreate.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welvidor.natives.ivp.R;

public class IvpWXBindingDescActivity extends BaseActivity {
	private WebView webView;
	private String url = "http://bind.example/bind_help2.jsp";

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.ivp_common_dimension_desc);
		webView = (WebView) findViewById(R.id.wv_desc);
		webView.loadUrl(url);
	}

}
