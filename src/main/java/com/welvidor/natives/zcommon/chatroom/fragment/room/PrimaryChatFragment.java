/*
 * Shows private chat in a WebView that loads a local chat page from the app assets with JavaScript
 * enabled. The host activity must implement JsInjector; it adds its script support to the view
 * with channel 1 before the page loads. Setup runs in onActivityCreated, after onCreateView has
 * inflated the layout that holds the WebView.
 */
package com.welvidor.natives.zcommon.chatroom.fragment.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;

@SuppressLint("SetJavaScriptEnabled")
public class PrimaryChatFragment extends Fragment {
	private View rootView;	//根视图
	private JsInjector host;
    /**
     * 聊天内容（WebView）
     */
    private WebView chatWebView;
	
	/**
	 * Description :加载webview
	 */
	public void initWebView() {
        chatWebView = (WebView) rootView.findViewById(R.id.primsg_webview);
        WebSettings localWebSettings = chatWebView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setDefaultTextEncodingName("utf-8");
        // Called before loadUrl, so whatever addJs sets up is in place when the page loads.
        // PublicChatFragment loads the same page but passes 0.
        host.addJs(chatWebView, 1);
        chatWebView.loadUrl("file:///android_asset/imifun/chat.html");
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists only from API 11, hence the version check.
            chatWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // WebView不获取焦点
        chatWebView.setFocusable(false);   	
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initWebView();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast means the host must implement JsInjector.
		host = (JsInjector) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ivp_common_room_chat_primary, container, false);
		
		return rootView;
	}
	
	
}
