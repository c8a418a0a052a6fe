/*
 * Runs a UnionPay charge. The screen shows the coins and price from its intent, and a tap on OK
 * asks the server for a transaction number, which is handed to the UnionPay plugin. The server
 * reply reaches resultHandler as a string message, so parsing, toasts and the plugin launch happen
 * on that handler's thread rather than in the request callback. The plugin's outcome comes back
 * through onActivityResult: success marks the user as recharged and returns RESULT_OK, while an
 * expired session returns 101 after sending the user to log in. doEvent must run after initViews,
 * since it fills the views and creates the handler and message that later steps use.
 */
package com.welvidor.natives.ivp.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpPayUnionPayActivity extends AbsSupportActivity {

	private TextView goldNumView;
	private TextView moneyView;
	private Button okButton;

	private int money;
	private int ratio;
	
	DecimalFormat amountFormat;
	
	private String roomId;
	
	/**
	 * Passed to the plugin as its server mode argument; it is not sent to the server.
	 */
	private final String payType = "01";
	
	/**
	 * Created in doEvent and reused: onActivityResult sets its what to 67 and sends it delayed to
	 * successHandler.
	 */
	private Message successMessage;
	
	private Handler resultHandler;
	/**
	 * Bound to the thread that constructs the activity, so its messages are handled there; only
	 * what 67 does anything.
	 */
	Handler successHandler = new Handler() {  
	    public void handleMessage(Message msg) { 
	    	super.handleMessage(msg);  
	        switch (msg.what) {  
	        case 67:  
	            // The success path has already finished the screen; no dialog on a finished activity.
	            if (isFinishing()) break;
	            progressDialog=new LoadingDialog(IvpPayUnionPayActivity.this);
	            progressDialog.show();
	            break;  
	        }  
	    }  
	};
	private LoadingDialog progressDialog;
	
	@Override
	public void setupLayout() {
		this.setContentView(R.layout.ivp_pay_activity_unionpay);
	}
	
	/**
	 * 
	 * 调起银联支付插件，插件不存在或需要升级时提示安装
	 * @param tn	服务端返回的交易流水号
	 * @param serverMode	支付模式
	 */
	public void checkUnionPayPlugin(Activity context, String tn, String serverMode) {
		// Return values 2 and -1 are handled as a missing or outdated plugin. For any other value
		// nothing happens here, and the payment outcome arrives later in onActivityResult.
		int ret = com.unionpay.UPPayAssistEx.startPay(this, null, null, tn, serverMode);
		if (ret == 2 || ret == -1) {
			DebugLog.error("IvpPayUnionPayActivity", " plugin not found or need upgrade!!!");
			
			DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(this);
			dialogBuilder.setTitle(R.string.imi_const_tip_tip);
			dialogBuilder.setMessage(R.string.imi_pay_unionpay_need_install);
			dialogBuilder.setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialogBuilder.setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the install is started; nothing retries the payment, so the user has to
					// tap OK again afterwards.
					com.unionpay.UPPayAssistEx.installUPPayPlugin(IvpPayUnionPayActivity.this);
					dialog.dismiss();
				}
			});
			dialogBuilder.create().show();
		}
	}
	
	@Override
	public void initViews() {
		goldNumView = (TextView) this.findViewById(R.id.tv_gold_num);
		moneyView = (TextView) this.findViewById(R.id.tv_money);
		okButton = (Button) this.findViewById(R.id.btn_ok);
		
		okButton.setOnClickListener(this);
	}

	@Override
	public void doEvent() {
		// Missing extras default to 0, and roomId defaults to empty, so a bare intent shows 0
		// coins and the request still gets a non-null room id.
		money = getIntent().getIntExtra("money", 0);
		ratio = getIntent().getIntExtra("ratio", 0);
		roomId = getIntent().getStringExtra("roomId");
		if (roomId == null) {
			roomId = "";
		}
	
		// With this pattern 1234 shows as 1,234.00 and 0 as .00, since # digits print nothing for
		// zero.
		amountFormat = new DecimalFormat(",###.00");
		
		// Coins are money times ratio in int arithmetic, e.g. 6 and 100 give 600.
		goldNumView.setText(RewardUtils.formatNumber(money*ratio));
		moneyView.setText(amountFormat.format(money));
		
		successMessage = new Message();
		
		resultHandler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				switch(msg.what) {
				case 0:
					try {
						JSONObject json = new JSONObject(result);
						int resCode = json.getInt("code");
						// 200 carries the order, and 401 and 10032 both mean the session is gone;
						// any other code only gets a server-error toast.
						switch(resCode) {
						case 200:{
							// The data field holds JSON as text, so it is parsed a second time to
							// read tn.
							JSONObject data = new JSONObject(json.getString("data"));
							String tn = data.getString("tn");
							checkUnionPayPlugin(IvpPayUnionPayActivity.this, tn, payType);
							break;
							}
						case 401:
						case 10032:
							showToast(R.string.toast_common_session_error);
							doLogin();
							// Result 101 marks this exit as a session failure, distinct from
							// RESULT_OK.
							setResult(101);
							finish();
							break;
						default:
							showToast(R.string.toast_common_server_error);
							break;
						}
						
					} catch (JSONException e) {
						// A malformed reply, or one missing the code, data or tn field, ends here
						// and shows the network-error toast.
						e.printStackTrace();
						showToast(R.string.toast_common_net_error);
					}
					break;
				}
			}
		};

	}
	
	public void okOnClick(View view) {

		// The amount sent is money times 100, e.g. 6 becomes 600, where money is the value shown
		// on screen.
		JSONObject prePayJson = ProtocolUtils.buildPayJson(CommonData.getUserInfo(this).uid, money*100, roomId);

		RequestSender sender = RequestSender.getInstance(this).setShowLoading(true);
		sender.sendRequest(ProtocolUtils.getOpenUrl(2119), prePayJson.toString(), new RequestSender.ResponseCallback() {
			public void onSuccess(JSONObject jsonObject) {
				//转成字符串交给 resultHandler 解析
				String resultJson = jsonObject.toString();
				DebugLog.info("IvpPayUnionPayActivity", "==> Get info Success:" + resultJson);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = resultJson;
				
				resultHandler.sendMessage(msg);
			}

			@Override
			public void onSessionInvalid(JSONObject jsonObject) {
				// Same exit as codes 401 and 10032 in resultHandler, without the toast.
				super.onSessionInvalid(jsonObject);
				doLogin();
				setResult(101);
				finish();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored; the pay_result extra is read whenever data is present.
		if (data != null) {
			String result = data.getExtras().getString("pay_result");
			// Compared ignoring case; any value other than success or fail shows nothing and
			// leaves the screen open.
			if( result.equalsIgnoreCase("success") ) {
				// Setting this makes ChargeRouter open the amount-choice screen instead of the
				// first-charge one next time.
				CommonData.getUserInfo(IvpPayUnionPayActivity.this).hasRecharged = 1;
				showToast(R.string.toast_charge_charge_sucess);
				successMessage.what = 67;
				// finish() runs right after, so when message 67 arrives a second later,
				// isFinishing() is normally true and no dialog is shown.
				successHandler.sendMessageDelayed(successMessage, 1000);
				setResult(RESULT_OK);
				finish();
			} else if( result.equalsIgnoreCase("fail") ) {
				showToast(R.string.toast_charge_charge_fail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Only the OK button is routed; it is the one view given this listener in initViews.
		case R.id.btn_ok:
			this.okOnClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setTitle(R.string.imi_pay_unionpay_title);
	}

}
