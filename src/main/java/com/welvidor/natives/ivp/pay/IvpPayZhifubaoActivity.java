/*
 * Runs an Alipay charge in two rounds through payHandler. A tap on OK sends the coin description,
 * amount and room id to the server. The reply comes back to payHandler as message 102, which on
 * code 200 rebuilds the signed order string and starts a worker thread for PayTask.pay. That
 * thread posts the SDK's result string back as message 1, where PayResult splits it and
 * resultStatus decides between success, pending and failure. Success marks the user as recharged
 * and returns RESULT_OK; an expired session returns 101 after sending the user to log in. doEvent
 * must run after initViews and before any tap, since it fills the views and creates payHandler.
 */
package com.welvidor.natives.ivp.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpPayZhifubaoActivity extends AbsSupportActivity {

	private TextView goldNumView;
	private TextView moneyView;

	private int money;
	private int ratio;

	/**
	 * Created in doEvent; the success branch sets its what to 67 and sends it delayed.
	 */
	private Message successMessage;
	DecimalFormat amountFormat;
	DecimalFormat displayFormat;

	/**
	 * Receives both the order reply and the SDK result. It is created in doEvent on that method's
	 * thread, so the worker thread's result is handled there.
	 */
	private Handler payHandler;

	private String roomId;

	Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 67:
				// The success path has already finished the screen; no dialog on a finished activity.
				if (isFinishing()) break;
				progressDialog = new LoadingDialog(IvpPayZhifubaoActivity.this);
				progressDialog.show();
				break;
			}
		}
	};
	private LoadingDialog progressDialog;

	@Override
	public void setupLayout() {

		this.setContentView(R.layout.ivp_pay_activity_zhifubao);

	}

	@Override
	public void initViews() {

		goldNumView = (TextView) this.findViewById(R.id.tv_gold_num);
		moneyView = (TextView) this.findViewById(R.id.tv_money);

		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void doEvent() {
		setTitle(R.string.imi_pay_zfb_title);

		money = getIntent().getIntExtra("money", 0);
		ratio = getIntent().getIntExtra("ratio", 0);
		roomId = getIntent().getStringExtra("roomId");
		if (roomId == null) {
			roomId = "";
		}
		// amountFormat feeds the request, e.g. 30 becomes 30.00; displayFormat is for the screen,
		// e.g. 1234 becomes 1,234.00.
		amountFormat = new DecimalFormat("0.00");

		displayFormat = new DecimalFormat(",###.00");

		goldNumView.setText(RewardUtils.formatNumber(money * ratio));
		moneyView.setText(displayFormat.format(money));

		successMessage = new Message();

		payHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					DebugLog.error("IvpPayZhifubaoActivity", result);
					try {
						// A result lacking resultStatus leaves it null, which matches neither 9000
						// nor 8000 and is shown as failure.
						PayResult payResult = new PayResult(
								(String) msg.obj);

						String resultStatus = payResult.resultStatus;

						// 判断resultStatus 为“9000”则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							CommonData.getUserInfo(IvpPayZhifubaoActivity.this).hasRecharged = 1;
							showToast(R.string.toast_charge_charge_sucess);
							successMessage.what = 67;
							successHandler.sendMessageDelayed(successMessage,
									1000);
							setResult(RESULT_OK);
							// finish() runs at once, so when message 67 arrives a second later,
							// the isFinishing() check normally skips the dialog.
							finish();
						} else {
							// “8000”代表支付结果还在等待确认，其余视为支付失败
							if (TextUtils.equals(resultStatus, "8000")) {
								showToast(R.string.toast_charge_charge_wait);
							} else {
								showToast(R.string.toast_charge_charge_fail);
							}
						}

					} catch (Exception e) {
						// Errors here are only logged; no toast is shown.
						e.printStackTrace();
						DebugLog.error("IvpPayZhifubaoActivity", result);
					}

					break;
				}
				case 102:
					try {
						JSONObject json = new JSONObject(result);
						int resCode = json.getInt("code");
						// 200 carries the order, and 401 and 10032 both mean the session is gone;
						// anything else gets a server-error toast.
						switch (resCode) {
						case 200: {

							// The data field holds JSON as text and is parsed again.
							JSONObject dataJson = new JSONObject(
									json.getString("data"));
							String orderInfo =
									dataJson.getString("orderInfo");
							// orderInfo arrives URL-encoded and is decoded before the signature is
							// attached; the one-argument decode uses the platform default charset.
							orderInfo = URLDecoder.decode(orderInfo);

							String sign = dataJson.getString("sign");
							String sign_type = dataJson.getString("signType");

							// Builds the string handed to PayTask, e.g. orderInfo a=1 with sign S
							// and type T gives a=1&sign="S"&sign_type="T".
							final String payInfo = orderInfo
									+ "&sign=\"" + sign
									+ "\"&sign_type=\"" + sign_type + "\"";
							DebugLog.error("zfbpay", "orderInfo=" + orderInfo
									+ "   sign=" + sign + "   sign_type="
									+ sign_type);
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(
											IvpPayZhifubaoActivity.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo);

									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									// The result string goes back as message 1, so parsing and
									// toasts happen on payHandler's thread, not on this worker.
									payHandler.sendMessage(msg);
								}
							};

							// 在子线程中调用支付接口
							Thread payThread = new Thread(payRunnable);
							payThread.start();

							break;
						}
						case 401:
						case 10032:
							showToast(R.string.toast_common_session_error);
							doLogin();
							setResult(101);
							finish();
							break;
						default:
							showToast(R.string.toast_common_server_error);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply or a missing field ends here with the network-error
						// toast.
						showToast(R.string.toast_common_net_error);
					}
					break;
				}
			}
		};

	}

	public void okOnClick(View view) {

		AnalyticsUtils.trackCustomEvent(this, "ivp_zfb_cli_confirm");

		// The description is a format string filled with the coin count, money times ratio.
		String productIntroduce = getResources().getString(
				R.string.imi_pay_zfb_product_introduce, money * ratio);
		DebugLog.debug("IvpPayZhifubaoActivity", productIntroduce);
		// The amount is sent as amountFormat text such as 30.00, unlike the UnionPay and WeChat
		// screens, which send money times 100.
		JSONObject prePayJson = ProtocolUtils.buildSubjectPayJson(
				CommonData.getUserInfo(this).uid, productIntroduce,
				amountFormat.format(money), roomId);

		RequestSender sender = RequestSender.getInstance(this)
				.setShowLoading(true);
		sender.sendRequest(ProtocolUtils
				.getOpenUrl(2127),
				prePayJson.toString(),
				new RequestSender.ResponseCallback() {

					@Override
					public void onFinish() {
						Message msg = new Message();
						msg.what = 103;
						payHandler.sendMessage(msg);
						super.onFinish();
					}

					public void onSuccess(JSONObject jsonObject) {
						// 转成字符串交给 payHandler 解析
						String resultJson = jsonObject.toString();
						Message msg = new Message();
						msg.what = 102;
						msg.obj = resultJson;
						payHandler.sendMessage(msg);
					}

					@Override
					public void onSessionInvalid(JSONObject jsonObject) {
						// Same exit as codes 401 and 10032, without the toast.
						super.onSessionInvalid(jsonObject);
						doLogin();
						setResult(101);
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the OK button routes here.
		case R.id.btn_ok:
			this.okOnClick(v);
		}
	}

	/**
	 * Parses the SDK result, a list of key={value} parts joined by semicolons, into three fields;
	 * absent keys stay null.
	 */
	class PayResult {

		String resultStatus;
		String memo;
		String result;

		public PayResult(String rawResult) {

			try {
				// Any exception during parsing, such as a part without the expected prefix, is
				// caught below and leaves the remaining fields unset.
				String[] resultParams = rawResult.split(";");
				for (String resultParam : resultParams) {
					if (resultParam.startsWith("resultStatus")) {
						resultStatus = extractValue(resultParam,
								"resultStatus");
					}
					if (resultParam.startsWith("result")) {
						result = extractValue(resultParam, "result");
					}
					if (resultParam.startsWith("memo")) {
						memo = extractValue(resultParam, "memo");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Takes the text between key={ and the last closing brace. For resultStatus={9000} the
		 * prefix is 14 characters long at index 0 and the brace is at index 18, giving 9000.
		 */
		private String extractValue(String temp, String key) {
			String prefix = key + "={";
			int fromIndex = temp.indexOf(prefix);
			return temp.substring(prefix.length() + fromIndex,
					temp.lastIndexOf("}"));
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}
	}
}
