/*
 * Shows a greeting-card web page in a WebView and lets the page's JavaScript open a native share
 * popup. onCreate turns on JavaScript and registers the bridge object under the name "android"
 * before any page loads. It then reads the intent and loads one of two URLs: with no listCardId it
 * builds a create-card URL from the extras, otherwise it opens the view page for that card. toUser
 * and subjectId are kept in package-visible fields so the bridge can read them when the page calls
 * onShare. onDestroy detaches the WebView and destroys it.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

/**
 * 向用户微信分享页面
 */
public class IvpWXShareForUserActivity extends BaseActivity {
    private final String TAG = "IvpWXShareForUserActivity";
    private WebView webView;
    /**
     * Package-visible so the bridge can build the popup from it; it is set to this activity in
     * onCreate.
     */
    Context context;
    private RelativeLayout rootLayout;
    /**
     * toUser and subjectId are assigned only on the create-card path; on the view-card path they
     * stay 0 when the bridge reads them.
     */
    int toUser;
    int subjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_wx_share_user);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        getSupportActionBar().setTitle(getResources().getString(R.string.imi_popup_overflow_greeting_card));
        // Must be set before the userId default below, which reads user info through context.
        context = this;
        webView = (WebView) findViewById(R.id.wx_share_user);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registered before loadUrl so the interface exists by the time the page's scripts run.
        webView.addJavascriptInterface(new IvpWXShareForUserActivity$JavaScripdtObject(this), "android");
        webView.setWebViewClient(new WxShareWebViewClient(this));
        Intent intent = getIntent();
        String listCardId = intent.getStringExtra("listCardId");
        String listFromType = intent.getStringExtra("listFromType");
        // When the extra is absent, userId falls back to the current user's uid and fromType falls
        // back to ProtocolUtils.fromType.
        int userId = intent.getIntExtra("userId", CommonData.getUserInfo(context).uid);
        int fromType = intent.getIntExtra("fromType", ProtocolUtils.fromType);
        Log.e(TAG, "listCardId=" + listCardId);
        // A null or empty listCardId selects the create-card page; any other value selects viewing
        // that card.
        if (listCardId == null || listCardId.equals("")) {
            //进入向该用户分享的页面
            int templateId = intent.getIntExtra("templateId", 1);
            // Missing extras default to toUser 1, templateId 1 and subjectId 0.
            toUser = intent.getIntExtra("toUser", 1);
            String nickname = intent.getStringExtra("nickname");
            String receiverName = intent.getStringExtra("receiverName");
            String avatar = intent.getStringExtra("avatar");
            subjectId = intent.getIntExtra("subjectId", 0);
            String voiceLabel = intent.getStringExtra("voiceLabel");

            Log.e(TAG, "receiverName=" + receiverName + "   fromType=" + fromType + "   templateId=" + templateId +
                    "   toUser=" + toUser + "   nickname=" + nickname + "   avatar=" + avatar + "   subjectId=" + subjectId
                    + "   voiceLabel=" + voiceLabel + "   userId=" + userId);

            // The nickname, avatar and receiver name are URL encoded before they are joined into
            // the query, so reserved characters in them do not change the parameters the page sees.
            webView.loadUrl(ProtocolUtils.createCardUrl + "?fromType=" + fromType + "&templateId=" + templateId + "&subjectId=" +
                    subjectId + "&nickname=" + Uri.encode(nickname) + "&userId=" + userId + "&voiceLabel=" + voiceLabel
                    + "&toUser=" + toUser + "&avatar=" + Uri.encode(avatar) + "&receiverName=" + Uri.encode(receiverName) + "&sessionId="
                    + CommonData.getUserInfo(context).sessionId);
            // This logged URL shows the raw, unencoded values and leaves out sessionId, so it
            // differs from the URL actually loaded.
            Log.e(TAG, "shareurl=" + ProtocolUtils.createCardUrl + "?fromType=" + fromType + "&templateId=" + templateId +
                    "&subjectId=" + subjectId + "&nickname=" + nickname + "&userId=" + userId + "&voiceLabel=" + voiceLabel
                    + "&toUser=" + toUser + "&avatar=" + avatar + "&receiverName=" + receiverName);
        } else {
            //进入查看用户收到的贺卡分享页面
            webView.loadUrl(ProtocolUtils.viewCardUrl + listCardId + "&userId=" + userId + "&fromType=" + fromType);
            // listCardId is joined directly after viewCardUrl, and the later parameters start with
            // "&", so this code adds no "?" of its own.
            Log.e(TAG, "webShareUrl=" + ProtocolUtils.viewCardUrl + listCardId + "&userId=" + userId + "&fromType=" + fromType);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of rootLayout before destroy(), so it is no longer attached to
        // the view tree when destroyed.
        rootLayout.removeView(webView);
        webView.destroy();
    }

}
