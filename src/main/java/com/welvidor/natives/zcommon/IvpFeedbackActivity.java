/*
 * Checks that the typed feedback is not blank, sends it with the user's uid as a feedback request,
 * and closes the screen once the server answers with code 200.
 */
package com.welvidor.natives.zcommon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;

/**
 * Sends the user's feedback (with the app and system versions) to the server.
 */
public class IvpFeedbackActivity extends BaseActivity {

	/**
	 * Request code of a feedback message; its body is ProtocolUtils.buildVersionInfoJson.
	 */
	static final int ACID_FEEDBACK = 1010;

	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_h7a_feedback);
		setTitle(getString(R.string.l3_setting_feedback));
		contentEdit = (EditText) findViewById(R.id.et_feedback);
		Button sendButton = (Button) findViewById(R.id.btn_feedback_send);
		// The activity itself is the listener, so onClick runs only for this button.
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = contentEdit.getText().toString().trim();
		// The content is trimmed first, so whitespace alone counts as empty and no request is
		// sent.
		if (content.isEmpty()) {
			showToast(R.string.h7a_feedback_empty);
			return;
		}
		JSONObject json = ProtocolUtils.buildVersionInfoJson(CommonData.getUid(this), content);
		RequestSender.getInstance(this).setShowLoading(true).sendRequest(
				ProtocolUtils.getOpenUrl(ACID_FEEDBACK), json.toString(),
				new RequestSender.ResponseCallback() {
					@Override
					public int onNetworkError() {
						// Returns the resource id of the text for a failed connection rather than
						// showing it here.
						return R.string.toast_common_net_error;
					}

					@Override
					public void onSuccess(JSONObject result) {
						// optString turns a numeric code into text, so both 200 and "200" count as
						// success; any other code keeps the screen open with the server's message.
						if ("200".equals(result.optString("code"))) {
							showToast(R.string.h7a_feedback_sent);
							finish();
						} else {
							showToast(result.optString("message"));
						}
					}
				});
	}
}
