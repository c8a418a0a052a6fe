package com.welvidor.natives.ivp.yunfan.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvidor.natives.ivp.pay.IvpPayWeiXinActivity;
import com.welvidor.natives.ivp.yunfan.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private Context context;

	@Override
	public void onReq(BaseReq req) {
		DebugLog.error("gaoxin", "req" + req.openId + "\n" + "req.transaction" + req.transaction + "\n"
				+ "req.getType" + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugLog.error("gaoxin", "BaseResp=" + resp);
		DebugLog.error("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode + "\n" + "resp.str"
				+ resp.errStr + "\n" + resp.openId);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				CommonData.getUserInfo(context).hasRecharged = 1;
				Toast.makeText(context, getResources().getString(R.string.toast_charge_charge_sucess), 0).show();
				IvpPayWeiXinActivity.paymentDone = true;
				finish();
				handler.sendEmptyMessageDelayed(closeWhat, 1000);
			} else {
				finish();
			}
		}
	}

	private IWXAPI api;
	private LoadingDialog loadingDialog;
	private final int closeWhat = 102;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		api.registerApp("WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(closeWhat);
		super.onDestroy();
	}
}
