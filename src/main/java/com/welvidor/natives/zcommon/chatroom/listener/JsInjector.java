/*
 * Contract for adding script to a WebView, given an index.
 */
package com.welvidor.natives.zcommon.chatroom.listener;

import android.webkit.WebView;

public interface JsInjector {
    public void addJs(WebView webView, int index);
}
