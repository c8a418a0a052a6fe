/*
 * Sets itself up in its own onCreate after the base hooks and sends the change when the save
 * button is clicked. The server's reply decides whether the screen closes with the new name or
 * stays open showing the server's message.
 */
package com.welvidor.natives.zcommon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Changes the nickname (extra "nickname" is the current one) with request 1008 (type 1). On
 * success the new name is returned in the result extra "nickname", and today's date is stored as
 * "lastEditNick-<uid>", which the profile screen checks to allow one change a day.
 */
public class IvpEditNickActivity extends BaseActivity {

	private EditText nickEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_h7a_edit_nick);
		setTitle(getString(R.string.l3_profile_nick));
		nickEdit = (EditText) findViewById(R.id.et_nickname);
		String nickname = getIntent().getStringExtra("nickname");
		if (nickname != null) {
			nickEdit.setText(nickname);
			nickEdit.setSelection(nickname.length());
		}
		Button saveButton = (Button) findViewById(R.id.btn_nickname_save);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so a name of only spaces counts as empty and is refused before any request is
		// sent.
		final String nickname = nickEdit.getText().toString().trim();
		if (nickname.isEmpty()) {
			showToast(R.string.imi_login_register_input_nick_less_error);
			return;
		}
		final int uid = CommonData.getUserInfo(this).uid;
		JSONObject json = ProtocolUtils.buildInfoJson(uid, nickname, 1);
		RequestSender.getInstance(this).setShowLoading(true).sendRequest(
				ProtocolUtils.getOpenUrl(1008), json.toString(), new RequestSender.ResponseCallback() {
					@Override
					public int onNetworkError() {
						return R.string.toast_common_net_error;
					}

					@Override
					public void onSuccess(JSONObject result) {
						// optString turns a numeric code 200 into "200" as well, so either form of
						// the code counts as success.
						if ("200".equals(result.optString("code"))) {
							// The date uses the pattern yyyy-MM-dd in the device's default time
							// zone. The key includes the uid, so each account on the device keeps
							// its own last-change day.
							String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
							PrefsHelper.putString("lastEditNick-" + uid, today, IvpEditNickActivity.this);
							Intent data = new Intent();
							data.putExtra("nickname", nickname);
							setResult(RESULT_OK, data);
							finish();
						} else {
							showToast(result.optString("message"));
						}
					}

					@Override
					public void onSessionInvalid(JSONObject result) {
						// An invalid session opens the login screen on top of this one, which
						// stays open with the typed name.
						doLogin();
					}
				});
	}
}
