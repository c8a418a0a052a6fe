/*
 * Sends a web-page link with a title, summary and optional image to QQ, Qzone or WeChat through
 * the Tencent SDKs. The QQ and Qzone methods each build a fresh Tencent instance and a Bundle of
 * share parameters and hand the caller's IUiListener to the SDK for the result. The two public
 * WeChat methods only choose the scene and whether a thumbnail must be downloaded, then delegate
 * to shareToWeChat, which builds a WXWebpageObject message and sends it either at once or after
 * the image loads.
 */
package com.welvidor.natives.zcommon.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.PushActions;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

public class ShareHelper {

    /**
     * Uses req_type 1 for the link share; imageUrl is put only when imgUrl is non-empty, so a
     * share without an image carries no such entry.
     */
    public static void shareToQq(Activity activity, String url, String title, String summary,
            String imgUrl, IUiListener listener) {
        Tencent tencent = Tencent.createInstance(PushActions.getQqAppId(), activity);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        if (!TextUtils.isEmpty(imgUrl)) {
            params.putString("imageUrl", imgUrl);
        }
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * @param sendTimeline 0:发给朋友，1,发给朋友圈
     * @param resId 大于 0 时用应用图标作缩略图，否则从 imgUrl 加载缩略图
     */
    private static void shareToWeChat(final Context context, final int sendTimeline, final String url,
                                      final String title, int resId, String imgUrl, final String summary) {
        // Only the sign of resId matters here: any positive value takes this synchronous path, and
        // the thumbnail is decoded from the app icon drawable.
        if (resId > 0) {
            IWXAPI WXapi = WXAPIFactory.createWXAPI(context, PushActions.getWeChatAppId(), true);
            WXapi.registerApp(PushActions.getWeChatAppId());

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(webPage);
            wxMediaMessage.title = title;
            wxMediaMessage.description = summary;
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ivp_common_app_icon);
            wxMediaMessage.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = sendTimeline;
            WXapi.sendReq(req);
        } else {
            // With resId 0 and an empty imgUrl nothing is sent; the public wrappers never pass
            // that pair, since they supply the icon id whenever imgUrl is empty.
            if (!TextUtils.isEmpty(imgUrl)) {
                // The image loads asynchronously with center-crop scaling, and the request is
                // built only in onSuccess, so the share happens after this method has returned.
                ImageLoader.loadDrawable(imgUrl, new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build(), new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        IWXAPI WXapi = WXAPIFactory.createWXAPI(context, PushActions.getWeChatAppId(), true);
                        WXapi.registerApp(PushActions.getWeChatAppId());

                        WXWebpageObject webPage = new WXWebpageObject();
                        webPage.webpageUrl = url;
                        WXMediaMessage wxMediaMessage = new WXMediaMessage(webPage);
                        wxMediaMessage.title = title;
                        wxMediaMessage.description = summary;
                        // The loaded Drawable is cast to BitmapDrawable to get the Bitmap used as
                        // the thumbnail.
                        Bitmap thumb = ((BitmapDrawable) result).getBitmap();
                        wxMediaMessage.setThumbImage(thumb);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = wxMediaMessage;
                        req.scene = sendTimeline;
                        WXapi.sendReq(req);
                    }

                    // Errors and cancellation are ignored, so a failed image load sends no share
                    // request and the caller gets no notice.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    public static void shareToWeChatSession(Context context, String url, String title, String summary, String imgUrl) {
        // Scene 0 sends to a chat; an empty imgUrl passes the app icon id so the icon is used at
        // once, while a non-empty one passes 0 so the thumbnail is downloaded first.
        shareToWeChat(context, 0, url, title, TextUtils.isEmpty(imgUrl) ? R.drawable.ivp_common_app_icon : 0, imgUrl, summary);
    }

    public static void shareToQzone(Activity activity, String url, String title, String siteTitle, String imgUrl, IUiListener listener) {
        Tencent tencent = Tencent.createInstance(PushActions.getQqAppId(), activity);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        // Qzone takes siteTitle as its summary text.
        params.putString("summary", siteTitle);
        params.putString("targetUrl", url);
        if (!TextUtils.isEmpty(imgUrl)) {
            // Qzone expects imageUrl as a string list, so the single URL is wrapped in a
            // one-element list.
            ArrayList<String> imagelist = new ArrayList<String>();
            imagelist.add(imgUrl);
            params.putStringArrayList("imageUrl", imagelist);
        }
        tencent.shareToQzone(activity, params, listener);
    }

    public static void shareToWeChatTimeline(Context context, String url, String title, String summary, String imgUrl) {
        // Same as the session share but with scene 1, the WeChat timeline.
        shareToWeChat(context, 1, url, title, TextUtils.isEmpty(imgUrl) ? R.drawable.ivp_common_app_icon : 0, imgUrl, summary);
    }


}
