/*
 * Receives WeChat SDK callbacks. onCreate, and onNewIntent for later launches, pass the intent to
 * the API object, which then calls onResp or onReq. A successful sign-in response stores its code
 * in CommonData.wxAuthCode, and every response closes the activity.
 */
package com.welvidor.natives.ivp.yunfan.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvidor.natives.zcommon.CommonData;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private Context context;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXEntryActivity", "BaseResp, errCode = " + resp.errCode);

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only a SendAuth response carries a code, so the cast runs only after the type check.
			if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
				CommonData.wxAuthCode = ((SendAuth.Resp) resp).code;
				Log.d("WXEntryActivity", "BaseResp, code = " + ((SendAuth.Resp) resp).code);
			}
			break;
		}
		// Reached for errors and cancellations too, so the activity never stays on screen after a
		// response.
		finish();
	}

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		api.registerApp("WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Uses the api created in onCreate, which must have run before any new intent arrives.
		api.handleIntent(intent, this);
	}
}
