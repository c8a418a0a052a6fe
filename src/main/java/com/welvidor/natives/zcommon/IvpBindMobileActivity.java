/*
 * Binds a mobile number to the user's account, with this activity as RequestSender's listener. The
 * send button validates the number and requests a code (2170), and a 60-second countdown locks the
 * button. The bind button sends the number and code (2171). After a successful bind, users with a
 * non-empty openId go to IvpSetPasswordActivity for result 2335, and the rest get a dialog that
 * claims a mission reward (1038). Both paths end by returning mobileNo with RESULT_OK.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RequestSender.ResponseListener;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpBindMobileActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener {
	private Button sendVerifyButton, bindButton;
	private ClearEditText mobileEdit, verifyEdit;
	private Activity activity;

	private String mobileNo, verifyCode;

	/**
	 * Seconds left before the send button unlocks; requestVerifyCode puts it back to 60 only once
	 * it has reached 0.
	 */
	private int countdown = 60;

	private Handler countdownHandler = new Handler();
	/**
	 * Set once request 2171 succeeds, so the back key also reports the bound number.
	 */
	private boolean bindSuccess = false;
	
	/**
	 * Reposts itself every second while countdown is above 0. From 60 the first tick shows 59 and
	 * the sixtieth shows 0. The next tick restores the red button about 60.1 s after the request.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdown > 0) {
				--countdown;
				countdownHandler.postDelayed(countdownRunnable, 1000);
				sendVerifyButton.setClickable(false);
				sendVerifyButton.setText(getString(R.string.ivp_common_verify_code_repeat, countdown));
			} else {
				sendVerifyButton.setClickable(true);
				countdownHandler.removeCallbacks(countdownRunnable);
				sendVerifyButton.setBackgroundResource(R.drawable.ivp_common_red_btn);
				sendVerifyButton.setText(R.string.ivp_common_activity_bind_send_verify);
			}
		}
	};
	private Dialog dialog;

	public void requestVerifyCode() {
		// The grey, unclickable look lasts until the runnable's final tick puts back the red
		// drawable.
		sendVerifyButton.setBackgroundResource(0);
		sendVerifyButton.setBackgroundColor(getResources().getColor(R.color.ivp_common_bind_gray));
		String json = ProtocolUtils.buildMobileBindJson(CommonData.getUserInfo(activity).uid,
				mobileNo).toString();
		RequestSender.getInstance(activity, this).sendRequest(2170, json, 0, null);

		countdownHandler.postDelayed(countdownRunnable, 100);
		// Safe after posting, because the first tick runs 100 ms later and so sees the value reset
		// to 60.
		if (countdown == 0)
			countdown = 60;
	}

	public boolean isValidMobile(String mobiles) {
		// Whole-string match: a 1, one character from the class [3,4,5,7,8], then nine digits. For
		// example, 13812345678 passes and 12812345678 fails.
		Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		Log.i("IvpBindMobileActivity", m.matches() + "---");
		return m.matches();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The result is set on back presses after a successful bind, and the default handling then
		// closes the screen carrying it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(bindSuccess){
				Intent intent = new Intent();
				intent.putExtra("mobileNo", mobileNo);
				setResult(RESULT_OK, intent);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// Only the set-password screen's RESULT_OK returns the number and finishes; any other
			// result leaves this screen open.
			case 2335:
				Intent intent = new Intent();
				intent.putExtra("mobileNo", mobileNo);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_send_verify) {
			// Kept in a field: the bind request and the returned result use the number from the
			// last send click, not the field's current text.
			mobileNo = mobileEdit.getText().toString();
			if (!isValidMobile(mobileNo)) {
				showToast(R.string.ivp_common_need_correct_num);
			} else {
				requestVerifyCode();
			}
		} else if (v.getId() == R.id.btn_bind_mobile) {
			verifyCode = verifyEdit.getText().toString();
			// Only an empty field is refused; spaces pass and go to the server.
			if (verifyCode.equalsIgnoreCase("")) {
				showToast(R.string.ivp_common_need_verify_num);
			} else {
				String json = ProtocolUtils.buildMobileCodeJson(
						CommonData.getUserInfo(activity).uid, mobileNo, verifyCode).toString();
				RequestSender.getInstance(activity, this).sendRequest(2171, json, 0, null);

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.ivp_common_activity_bind_mobile);
		setTitle(R.string.ivp_common_activity_bind_mobile);
		sendVerifyButton = (Button) findViewById(R.id.btn_send_verify);
		sendVerifyButton.setOnClickListener(this);

		bindButton = (Button) findViewById(R.id.btn_bind_mobile);
		bindButton.setOnClickListener(this);

		mobileEdit = (ClearEditText) findViewById(R.id.et_mobilenum);
		verifyEdit = (ClearEditText) findViewById(R.id.et_verification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any queued tick so the runnable does not touch the button after the activity is
		// destroyed.
		if (countdownHandler != null)
			countdownHandler.removeCallbacks(countdownRunnable);
	}

	@Override
	public void onFetchResult(Message msg) {
		// msg.what 0 is ignored; the other branches match msg.what against the request numbers
		// passed to sendRequest.
		if (msg != null && msg.what != 0) {
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				if (msg.what == 2170) {
					// For 2170 only code 200 shows the check toast; other codes say nothing.
					if (json.optInt("code") == 200) {
						showToast(getString(R.string.ivp_common_activity_bind_check, mobileNo));
					}

				}
				if (msg.what == 2171) {
					if (json.optInt("code") == 200) {
						bindSuccess = true;
						CommonData.getUserInfo(activity).mobileNo = mobileNo;
						// A non-empty openId leads to setting a password; an empty one leads to
						// the reward dialog.
						if (!CommonData.getUserInfo(activity).openId.equalsIgnoreCase("")) {
							showToast(R.string.ivp_common_bind_setpsw);

							Intent intent = new Intent(activity, IvpSetPasswordActivity.class);
							startActivityForResult(intent, 2335);
						} else {
							dialog = new DialogBuilder.Builder(activity).setTitle(R.string.imi_const_tip_tip)
									.setMessage(R.string.imi_modify_profile_binded)
									.setPositiveButton(R.string.imi_new_mission_get_must,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											// Mission 6 is requested for the current uid, and its
											// answer arrives as 1038 in this method.
											String json = ProtocolUtils
													.buildMissionJson(
															CommonData.getUserInfo(activity).uid,
															6).toString();
											RequestSender.getInstance(activity,
													IvpBindMobileActivity.this).sendRequest(
													1038, json, 0, null);
										}
									}).create();
							dialog.show();
						}
					} else if (json.optInt("code") == 500) {
						showToast(json.optString("message"));
					}
				}
				if (msg.what == 1038) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (json.optInt("code") == 200) {
						showToast(R.string.ivp_common_bind_newmissonprized);
					} else {
						showToast(json.optString("message"));
					}
					// Reached whatever code 1038 returns, so the reward attempt always ends by
					// returning the number and finishing.
					Intent intent = new Intent();
					intent.putExtra("mobileNo", mobileNo);
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
