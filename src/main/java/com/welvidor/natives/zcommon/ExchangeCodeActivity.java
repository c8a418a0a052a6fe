/*
 * Lets the user redeem an exchange code. A click on btn_ok trims the code field and posts it to
 * open URL 2135 through RequestSender. The callback turns the response's "code" field into a
 * message number. The handler built in onCreate turns that number into a toast, then sets result
 * -1 (RESULT_OK) and finishes, whatever the outcome, including a network failure.
 */
package com.welvidor.natives.zcommon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseCallback;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import org.json.JSONObject;

public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "ExchangeCodeActivity";
	private Button okButton;
	private Handler handler;

	@Override
	public void onClick(View arg0) {

		if (arg0.getId() == R.id.rl_exchange_main) {
			setResult(-1);
			finish();
		} else if (arg0.getId() == R.id.btn_ok) {
			Editable e = ((ClearEditText) findViewById(R.id.ed_exchangecode)).getText();
			// A null text and an all-blank text both end in the same tip, and no request is sent.
			if (e == null) {
				showToast(R.string.imi_exchangecode_tip);
			} else {
				String code = e.toString().trim();
				if (code.isEmpty()) {
					showToast(R.string.imi_exchangecode_tip);
				} else {
					JSONObject json = ProtocolUtils.buildCodeAppJson(code);
					RequestSender.getInstance(this).setShowLoading(true)
							.sendRequest(ProtocolUtils.getOpenUrl(2135), json.toString(), new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							String responseString = json.toString();
							Message msg = new Message();
							
							if (TextUtils.isEmpty(responseString)) {
								msg.what = 2;
							} else {
								try {
									// getString throws if "code" is missing; the catch then leaves
									// msg.what at 0, so the user sees the network-error toast.
									String errorCode = json.getString("code");
									// Mapping: "200" gives 1 (success), "501" gives 3 (already
									// exchanged), "502" gives 4 and any other code gives 2; 4 and
									// 2 both show the failed text.
									if (errorCode.equals("200")) {
										msg.what = 1;
										msg.obj = responseString;
									} else if (errorCode.equals("501")) {
										msg.what = 3;
										msg.obj = responseString;
									} else if (errorCode.equals("502")) {
										msg.what = 4;
										msg.obj = responseString;
									} else {
										msg.what = 2;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The handler was created on the main thread in onCreate, so the toast
							// and finish run there whichever thread calls back.
							handler.sendMessage(msg);
						};

						@Override
						public int onFailure() {
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							// After queuing message 0, the value of the base onFailure is passed
							// through unchanged.
							return super.onFailure();
						};
					});

				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_exchangecode);

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		// Handles every case, including unknown numbers, by setting result -1 and finishing; the
		// cases differ only in their toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToast(R.string.toast_common_net_error);
					setResult(-1);
					finish();
					break;
				case 1:
					showToast(R.string.imi_exchangecode_success);
					setResult(-1);
					finish();
					break;
				case 2:
					showToast(R.string.imi_exchangecode_failed);
					setResult(-1);
					finish();
					break;
				case 3:
					showToast(R.string.imi_exchangecode_exchanged);
					setResult(-1);
					finish();
					break;
				case 4:
					showToast(R.string.imi_exchangecode_failed);
					setResult(-1);
					finish();
					break;
				default:
					setResult(-1);
					finish();
					break;
				}
			}
		};
	}
}
