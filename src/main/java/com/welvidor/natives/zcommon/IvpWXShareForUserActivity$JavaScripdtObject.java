package com.welvidor.natives.zcommon;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.SharePopupWindow;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

/**
 * Bridge exposed to page script under the name "android"; the page calls onShare with a code to
 * open the share popup.
 */
public class IvpWXShareForUserActivity$JavaScripdtObject {
    final IvpWXShareForUserActivity activity;

    public IvpWXShareForUserActivity$JavaScripdtObject(
            IvpWXShareForUserActivity mContext) {
        this.activity = mContext;
    }

    /**
     * Called from JavaScript on a WebView thread rather than the UI thread, so the popup is made
     * and shown on the UI thread.
     */
    @JavascriptInterface
    public void onShare(final String code) {
        Log.e("IvpWXShareForUserActivity", "webshareurl**="
                + ProtocolUtils.viewCardUrl + code);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSharePopup(code);
            }
        });
    }

    private void showSharePopup(String code) {
        // The share link is viewCardUrl with the page-supplied code appended; toUser and
        // subjectId come from the fields set when the activity was created.
        SharePopupWindow share = new SharePopupWindow(
                activity.context,
                activity.context.getResources()
                        .getDimensionPixelOffset(R.dimen.charm_pop_width),
                activity.context.getResources()
                        .getDimensionPixelOffset(R.dimen.charm_pop_height),
                ProtocolUtils.viewCardUrl + code,
                activity.toUser, activity.subjectId);

        share.showPopup();
    }
}
