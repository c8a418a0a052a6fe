/*
 * Runs a WeChat Pay charge. onCreate shows the coins and price from the intent and wires the OK
 * button to requestPayOrder, which asks the server for a signed order. On a 200 reply the order
 * fields are copied into this activity's fields, and sendPayRequest packs them into a PayReq for
 * the WeChat API. The outcome is not read here: onResume closes the screen with RESULT_OK once the
 * public static paymentDone flag has been set, then clears it.
 */
package com.welvidor.natives.ivp.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class IvpPayWeiXinActivity extends BaseActivity {

	private TextView goldNumView;
	private TextView moneyView;

	private int money;
	private int ratio;
	private EmptyView emptyView;
	
	private DecimalFormat amountFormat;
	
	private String roomId;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
	/**
	 * Filled from the order reply just before sendPayRequest runs, which reads them; they hold
	 * nothing before a 200 reply.
	 */
	private String prepayId;
	private String packageValue;
	private String timestamp;
	private String nonceStr;
	private String sign;
	private int partnerId;
	private String appId;
	/**
	 * Static, so it outlives this activity instance and can be set from anywhere in the process;
	 * onResume resets it after use.
	 */
	public static boolean paymentDone = false;
		
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ivp_pay_money_wx);
		setTitle(R.string.imi_pay_wx_title);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		
		// Missing extras default to 0, so a bare intent shows 0 coins and .00.
		money = getIntent().getIntExtra("money", 0);
		ratio = getIntent().getIntExtra("ratio", 0);
		goldNumView = (TextView) this.findViewById(R.id.tv_gold_num);
		moneyView = (TextView) this.findViewById(R.id.tv_money);
		emptyView = (EmptyView) this.findViewById(R.id.empty);
		amountFormat = new DecimalFormat(",###.00");
		goldNumView.setText(RewardUtils.formatNumber(money*ratio));
		moneyView.setText(amountFormat.format(money));
		roomId = getIntent().getStringExtra("roomId");
		if (roomId == null) {
			roomId = "";
		}
		
		
		Button b = (Button) findViewById(R.id.btn_ok);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestPayOrder();
			}
		});
	}
	
	private void requestPayOrder() {
		// The progress bar inside emptyView is made visible before showLoading; onFinish and the
		// success path both hide it again.
		emptyView.findViewById(R.id.pb_empty).setVisibility(View.VISIBLE);
		emptyView.showLoading();
		DebugLog.info("IvpPayWeiXinActivity", "money= "+ money);
		// The amount is sent as money times 100, e.g. 6 becomes 600.
		JSONObject prePayJson = ProtocolUtils.buildPayOrderJson(CommonData.getUserInfo(this).uid, money * 100, ProtocolUtils.fromType, roomId, null);
		String urlTest = ProtocolUtils.getOpenUrl(2166);
		RequestSender.getInstance(this).sendRequest(urlTest, prePayJson.toString(),new RequestSender.ResponseCallback() {
					@Override
					public void onFinish() {
						// The request has ended, whatever its outcome: the spinner goes.
						emptyView.hideAll();
						super.onFinish();
					}

					public void onSuccess(JSONObject jsonObject) {
						try {
							DebugLog.info("IvpPayWeiXinActivity", "***"+ jsonObject);
							// org.json getString turns a numeric code into its text, so both 200
							// and "200" match. Any other code just hides the spinner with no
							// message.
							if (jsonObject.getString("code").equals("200")) {
								JSONObject dataObject = jsonObject.getJSONObject("data");
								appId = dataObject.getString("appId");
								// getInt throws if partnerId is not numeric. Like any missing
								// field, that lands in the catch below, so no payment request is
								// sent and nothing is shown.
								partnerId = dataObject.getInt("partnerId");
								prepayId = dataObject.getString("prepayId");
								nonceStr = dataObject.getString("nonceStr");
								timestamp = dataObject.getString("timestamp");
								packageValue = dataObject.getString("packageValue");
								sign = dataObject.getString("sign");
								sendPayRequest();
							} 
							emptyView.hideAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void sendPayRequest() {
		PayReq req = new PayReq();
		req.appId = appId;
		// PayReq takes text, so the int is turned back into a string.
		req.partnerId = partnerId+"";
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		// The app is registered with the WeChat API right before each request.
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// sendReq reports only whether the request was handed over; the value is logged and not
		// otherwise used.
		boolean pop = wxApi.sendReq(req);
		DebugLog.info("IvpPayWeiXinActivity", "execute sendPayReq="+pop);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on returning from WeChat. finish() is called before the flag is
		// cleared, and a false flag leaves the screen open.
		if (paymentDone) {
			setResult(RESULT_OK);
			finish();
			paymentDone=false;
		}
	}
}
