/*
 * Lets the user set a new password, which must be at least 6 characters and entered twice
 * identically. It sends the new password with an empty old-password field to open URL 2176. When
 * the server returns 200, the handler stores the password with CommonData and shows a dialog.
 * Confirming the dialog sends request 1038 through the listener form of RequestSender.
 * onFetchResult handles that reply with a toast and then finishes the activity with RESULT_OK.
 * That reply is the only path that calls finish.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpSetPasswordActivity extends BaseActivity implements View.OnClickListener, RequestSender.ResponseListener {
	private ClearEditText newPswEdit;
	private ClearEditText ackPswEdit;
	private TextView newPswTip;
	private TextView ackPswTip;
	private String newPsw;
	private String ackPsw;
	private Activity activity;

	/**
	 * what 1 carries the response JSON text and what 0 means a network or empty-response failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 解析JSON
				String result = (String) msg.obj;
				DebugLog.debug("IvpSetPasswordActivity", "result = " + result);
				try {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code");
					if (code.equals("200")) {
						showToast(getString(R.string.toast_set_psw_success));
						// The password is saved locally only after the server has answered with
						// 200.
						CommonData.setPassword(activity, newPsw);
						
						new DialogBuilder.Builder(activity).setTitle(R.string.imi_const_tip_tip).setMessage(R.string.imi_modify_profile_binded)
								.setPositiveButton(R.string.imi_new_mission_get_must, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String actJson = ProtocolUtils.buildMissionJson(CommonData.getUserInfo(activity).uid, 6).toString();
								RequestSender.getInstance(activity, IvpSetPasswordActivity.this).sendRequest(1038, actJson,
										0, null);
							}
						}).create().show();
					}else if(code.equals("201")){
						showToast(getString(R.string.toast_old_psw_error));
					}else if(code.equals("501") || code.equals("701")){
						showToast(getString(R.string.toast_common_server_error));
					}else if(code.equals("401") || code.equals("10032")){
						showToast(getString(R.string.toast_common_session_error));
						doLogin();
					}else {
						showToast(response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				showToast(getString(R.string.toast_common_net_error));
				break;
			default:
				break;
			}
		};
	};

	private void requestSetPassword() {
		// The empty string goes in the old-password slot, so only uid and newPsw carry values.
		final JSONObject actJson = ProtocolUtils.buildChangePwdJson(CommonData.getUserInfo(this).uid, "", newPsw);
		DebugLog.info("IvpSetPasswordActivity", "AAA actJson built");
		RequestSender.getInstance(this).setShowLoading(true).sendRequest(ProtocolUtils.getOpenUrl(2176),
				actJson.toString(), new RequestSender.ResponseCallback() {

					@Override
					public int onNetworkError() {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
						return super.onNetworkError();
					}

					@Override
					public void onSuccess(JSONObject response) {
						String result = response.toString();
						Message message = new Message();
						// An empty response string is treated the same as a network error.
						if (TextUtils.isEmpty(result)) {
							message.what = 0;
						} else {
							message.what = 1;
							message.obj = result;
						}
						handler.sendMessage(message);
					}

					@Override
					public void onSessionInvalid(JSONObject response) {
						super.onSessionInvalid(response);
						doLogin();
					}

				});
	}

	/**
	 * Checks the first field before the second. For example, "abc12" (5 characters) shows only the
	 * first tip, and "abcdef" with "abcdeg" shows the mismatch tip. The request is sent only when
	 * both fields are equal and at least 6 characters long.
	 */
	public void btnOkOnClick(View view) {
		newPsw = newPswEdit.getText().toString();
		ackPsw = ackPswEdit.getText().toString();
		if (newPsw.length() < 6) {
			newPswTip.setVisibility(View.VISIBLE);
			newPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
		} else {
			newPswTip.setVisibility(View.INVISIBLE);
			if (ackPsw.length() < 6) {
				ackPswTip.setVisibility(View.VISIBLE);
				ackPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
			} else if (!newPsw.equals(ackPsw)) {
				ackPswTip.setVisibility(View.VISIBLE);
				ackPswTip.setText(getString(R.string.imi_modify_password_act_psw_error_tip));
			} else {
				ackPswTip.setVisibility(View.INVISIBLE);
				requestSetPassword();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			btnOkOnClick(v);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_set_password);
		setTitle(R.string.imi_set_password);
		activity = this;
		newPswEdit = (ClearEditText) findViewById(R.id.et_newpsw);
		newPswTip = (TextView) findViewById(R.id.tv_newPswTip);
		ackPswEdit = (ClearEditText) findViewById(R.id.et_acknewpsw);
		ackPswTip = (TextView) findViewById(R.id.tv_acknewPswTip);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		// Turns off long-press on both fields, so the text selection actions cannot be opened
		// there.
		newPswEdit.setLongClickable(false);
		ackPswEdit.setLongClickable(false);
	}

	@Override
	public void onFetchResult(Message msg) {
		// Ignores a null message or what 0; only the reply to request 1038 is acted on.
		if (null != msg && msg.what != 0) {

			try {
				JSONObject body = new JSONObject(msg.obj.toString());
				if (msg.what == 1038) {
					// optInt yields 0 when "code" is absent. The else branch then reads "message",
					// and if that key is also missing, the JSONException skips setResult and
					// finish.
					if(body.optInt("code") == 200){
						showToast(R.string.ivp_common_bind_newmissonprized);
					}else{
						showToast(body.getString("message"));
					}
					
					setResult(RESULT_OK);
					finish();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
