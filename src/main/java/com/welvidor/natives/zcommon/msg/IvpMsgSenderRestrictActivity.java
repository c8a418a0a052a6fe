/*
 * A settings screen that lets the user turn three message-sender restrictions (fans, VIP, focus)
 * on or off, under a master msgLimit flag. onCreate reads the four flags from preferences and
 * draws the switches. Tapping a row flips that flag in memory and sends all four flags to the
 * server through updateLimit. onPostResult then either saves the flags to preferences and redraws,
 * or reloads them from preferences to undo the flip. The action-bar icon shows the stored
 * msgLimit, and its clicks go to SenderLimitClickListener.
 */
package com.welvidor.natives.zcommon.msg;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.HttpRequester;
import com.welvidor.natives.zcommon.util.HttpResultListener;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.ui.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户权限设置
 * 
 */
public class IvpMsgSenderRestrictActivity extends BaseActivity implements
		OnClickListener, HttpResultListener {

	/**
	 * Created in initViews with this activity as its result listener, so every reply comes back
	 * through onPostResult.
	 */
	private HttpRequester requester;
	private LoadingDialog loadingDialog;

	private ImageView fansSwitch, vipSwitch, focusSwitch;
	private ImageView actionIcon;

	/**
	 * Each flag counts as off when 0 and on for any other value. They hold the pending state
	 * between a click and the server's reply.
	 */
	private int fansLimit, vipLimit, focusLimit;
	/**
	 * Master flag: while it is 0, onClick ignores all three rows and updateSwitches draws every
	 * switch as off.
	 */
	int msgLimit;

	/**
	 * 更改权限设置
	 * 
	 * @param what
	 *            0 单项权限修改
	 */
	void updateLimit(int what) {
		// Shown before the request is sent; onPostResult dismisses it whatever the outcome.
		loadingDialog.show();
		loadingDialog.applyDimWindow();
		// Sends the user's uid with all four current flags, not just the one that changed. 2101 is
		// the value onPostResult compares msg.what against before saving.
		requester.request(
				ApiHelper.getMsgLimitUrl(CommonData
						.getUserInfo(IvpMsgSenderRestrictActivity.this).uid, msgLimit,
						fansLimit, focusLimit, vipLimit), 2101, what, null);
	}

	private void initViews() {
		setTitle(getString(R.string.msg_limit_sender_setup));
		fansSwitch = (ImageView) findViewById(R.id.iv_senderSwitchFans);
		vipSwitch = (ImageView) findViewById(R.id.iv_senderSwitchVip);
		focusSwitch = (ImageView) findViewById(R.id.iv_senderSwitchFocuse);

		// Listeners go on the whole row layouts, not on the switch images, so onClick matches the
		// row ids.
		findViewById(R.id.rl_senderLimitFans).setOnClickListener(this);
		findViewById(R.id.rl_senderLimitVip).setOnClickListener(this);
		findViewById(R.id.rl_senderLimitFocuse).setOnClickListener(this);

		requester = new HttpRequester(this, this);
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * Reads the stored msgLimit rather than the field, so the icon changes only after saveLocal. A
	 * stored value other than 0 or 1 leaves the image as it was, and nothing happens before
	 * onCreateOptionsMenu sets actionIcon.
	 */
	private void updateActionIcon() {
		if (actionIcon != null) {
			if (PrefsHelper.getInt("msgLimit", this) == 0) {
				actionIcon
						.setImageResource(R.drawable.ivp_common_msg_limit_off);
			} else if (PrefsHelper.getInt("msgLimit", this) == 1) {
				actionIcon.setImageResource(R.drawable.ivp_common_msg_limit_on);
			}
		}
	}

	private void updateSwitches() {
		if (msgLimit == 0) {
			fansSwitch
					.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
			focusSwitch
					.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
			vipSwitch
					.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
		} else {
			if (fansLimit == 0) {
				fansSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
			} else {
				fansSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_yes);
			}
			if (focusLimit == 0) {
				focusSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
			} else {
				focusSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_yes);
			}
			if (vipLimit == 0) {
				vipSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_no);
			} else {
				vipSwitch
						.setBackgroundResource(R.drawable.ivp_common_msg_limit_checkec_yes);
			}
		}
	}

	/**
	 * Called only after a reply with code 200, so preferences hold the last state the server
	 * accepted.
	 */
	private void saveLocal() {
		PrefsHelper.putInt("msgLimit", msgLimit, this);
		PrefsHelper.putInt("msgLimitFans", fansLimit, this);
		PrefsHelper.putInt("msgLimitFocuse", focusLimit, this);
		PrefsHelper.putInt("msgLimitVip", vipLimit, this);
	}

	/**
	 * Used both at startup and to roll back a flip that the server failed or refused.
	 */
	private void loadLocal() {
		msgLimit = PrefsHelper.getInt("msgLimit", this);
		fansLimit = PrefsHelper.getInt("msgLimitFans", this);
		focusLimit = PrefsHelper.getInt("msgLimitFocuse", this);
		vipLimit = PrefsHelper.getInt("msgLimitVip", this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.rl_senderLimitFans == vid) {
			if (msgLimit != 0) {
				// Toggles between off and on: 0 becomes 1, and any non-zero value (for example 2)
				// becomes 0.
				fansLimit = fansLimit == 0 ? 1 : 0;
				updateLimit(0);
			}
		} else if (R.id.rl_senderLimitVip == vid) {
			if (msgLimit != 0) {
				vipLimit = vipLimit == 0 ? 1 : 0;
				updateLimit(0);
			}
		} else if (R.id.rl_senderLimitFocuse == vid) {
			if (msgLimit != 0) {
				focusLimit = focusLimit == 0 ? 1 : 0;
				updateLimit(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_msg_sender_restrict);
		initViews();
		loadLocal();

		// Must run after loadLocal so the drawn switches match the stored flags.
		updateSwitches();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.msglimit_actionbar, menu);
		// Inflated with no parent and then installed as the menu item's action view, replacing the
		// item's default view.
		actionIcon = (ImageView) getLayoutInflater().inflate(
				R.layout.ivp_common_action_view, null);
		actionIcon
				.setOnClickListener(new SenderLimitClickListener(this));
		MenuItemCompat.setActionView(menu.findItem(R.id.menu_msglimit), actionIcon);
		updateActionIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPostResult(Message msg) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// A failed request (what 0) or a refused change puts the flags flipped before the request
		// back to the stored values, so the fields keep matching the switches. A JSON error is only
		// logged, and the dialog has already been dismissed.
		if (msg != null && msg.what == 0) {
			loadLocal();
		} else if (msg != null) {
			try {
				JSONObject jsonObj = new JSONObject(msg.obj.toString());
				switch (jsonObj.getInt("code")) {
				case 200:
					// The arg1 values 1 and 2 both save, refresh the action icon and redraw. The
					// arg1 0 path (a single-row change) leaves the icon alone, since only the
					// three row flags changed.
					if (msg.what == 2101) {
						if (msg.arg1 == 1) {
							saveLocal();
							updateActionIcon();
							updateSwitches();
						} else if (msg.arg1 == 2) {
							saveLocal();
							updateActionIcon();
							updateSwitches();
						} else { // 单项权限修改
							saveLocal();
							updateSwitches();
						}
					}
					break;
				default:
					// Any code other than 200 restores the flags from preferences and shows the
					// server's message.
					loadLocal();
					showToast(jsonObj.getString("message"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
