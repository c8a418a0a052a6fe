/*
 * Lets the user share an app download page to WeChat, either to the circle or to a friend, through
 * the WeChat SDK. onCreate registers the SDK client with the app id before wiring the two buttons,
 * and each click builds a web page message with title, text and thumbnail and sends it.
 */
package com.welvidor.natives.zcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.welvidor.natives.ivp.R;

public class IvpHallPageShareActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout shareCircleButton;
	private LinearLayout shareFriendButton;
	private IWXAPI wxApi;

	/**
	 * 分享
	 */
	private void shareWebpage(int scene, int fromType) {
		WXWebpageObject webpage = new WXWebpageObject();

		// The page link and the description text both switch on the same ProtocolUtils.fromType
		// value.
		if (ProtocolUtils.fromType == 1114){
			webpage.webpageUrl = "http://cdn.partner.example/m_down.html";
		} else {
			webpage.webpageUrl = "http://static.app.example/m_down.html";
		}

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = this.getResources().getString(R.string.app_name);

		if (ProtocolUtils.fromType == 1114){
			// The logged-in user's uid is appended to the resource text.
			msg.description = getString(com.welvidor.natives.ivp.R.string.ivp_wechat_yunfan_invitecode) + CommonData.getUserInfo(context).uid;
		} else {
			msg.description = getString(com.welvidor.natives.ivp.R.string.ivp_wechat_imi_invitecode) + CommonData.getUserInfo(context).uid;
		}

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), com.welvidor.natives.ivp.R.drawable.ivp_common_app_icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any nonzero scene is sent as 1, so only the friend button, which passes 0, sends with
		// scene 0.
		req.scene = scene == 0 ? 0 : 1;
		// The send result is only logged; a false return shows the user nothing.
		boolean result = wxApi.sendReq(req);
		DebugLog.error("ShareLog", "result>>" + result);
	}

	/**
	 * Must run before any share because shareWebpage uses wxApi; onCreate calls it before the
	 * click listeners are set.
	 */
	private void registerWxApi(String appKey){
		wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
		wxApi.registerApp(appKey);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.welvidor.natives.ivp.R.id.shareToWxCircle) { // 分享到微信朋友圈
			shareWebpage(1, ProtocolUtils.fromType);
		} else if (v.getId() == com.welvidor.natives.ivp.R.id.shareToWxFriend) { // 分享到微信好友
			shareWebpage(0, ProtocolUtils.fromType);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.welvidor.natives.ivp.R.layout.ivp_common_share_hallpage);
		context = this;

		getSupportActionBar().setTitle(getResources().getString(com.welvidor.natives.ivp.R.string.imi_popup_overflow_share_wx));

		registerWxApi(PushActions.getWeChatAppId());

		shareCircleButton = (LinearLayout) findViewById(com.welvidor.natives.ivp.R.id.shareToWxCircle);
		shareCircleButton.setOnClickListener(this);
		shareFriendButton = (LinearLayout) findViewById(com.welvidor.natives.ivp.R.id.shareToWxFriend);
		shareFriendButton.setOnClickListener(this);
	}
}
