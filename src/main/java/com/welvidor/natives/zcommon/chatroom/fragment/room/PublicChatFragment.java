/*
 * Shows public chat in a WebView running the same local chat page as private chat, plus a gift
 * track view that starts hidden. The host must implement JsInjector. When it is also a
 * RoomLayoutInitActivity, it is given the track view. refresh() hides the track again. Setup runs
 * in onActivityCreated, after onCreateView has inflated rootView.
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
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.chatroom.listener.Refreshable;
import com.welvidor.natives.zcommon.widget.GiftTrackView;

@SuppressLint("SetJavaScriptEnabled")
public class PublicChatFragment extends Fragment implements Refreshable {

    private Context context;
    private View rootView; // 根视图
    private JsInjector host;

    /**
     * 公聊聊天内容(WebView)
     */
    private WebView chatWebView;

    private GiftTrackView giftTrackView;
    private RoomLayoutInitActivity activity;

    /**
     * 初始化webview
     */
    public void initWebView() {
        chatWebView = (WebView) rootView.findViewById(R.id.pubmsg_webview);
        WebSettings webSettings = chatWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Channel 0 marks public chat; PrimaryChatFragment passes 1 for the same page.
        host.addJs(chatWebView, 0);
        chatWebView.loadUrl("file:///android_asset/imifun/chat.html");
        if (Build.VERSION.SDK_INT >= 11) {
            chatWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // WebView不获取焦点
        chatWebView.setFocusable(false);

        //礼物彩虹跑道
        giftTrackView = (GiftTrackView) rootView.findViewById(R.id.ivp_rank_gift_track);
        // The track starts hidden; this fragment is handed to it as its action target.
        giftTrackView.setVisibility(View.GONE);
        giftTrackView.setGiftTrackViewAciton(this);
        // Only a RoomLayoutInitActivity host receives the track view; with any other host the
        // activity field stays null.
        if (context instanceof RoomLayoutInitActivity) {
            activity = (RoomLayoutInitActivity) context;
            activity.setGiftTrackView(giftTrackView); // activity 持有view引用
        }

    }

    @Override
    public void refresh() {
        // Hides the gift track again; refresh() does nothing else.
        giftTrackView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWebView();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the instanceof check in initWebView, which runs later, in onActivityCreated.
        this.context = context;
        host = (JsInjector) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ivp_common_room_chat_public, container, false);
        return rootView;
    }

}
