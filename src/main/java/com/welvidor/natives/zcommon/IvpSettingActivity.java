/*
 * Builds the settings screen and routes each row tap to a sub-screen, a version check or logout.
 * onCreate hides the account rows unless a cached uid is positive, and sets the zone label from
 * ProtocolUtils fields. A version check goes from requestCheckUpdate through RequestSender to the
 * handler, then to handleUpdateResponse, which opens managed dialog 1 or 0 via showDialog. The
 * downloadUrl field is written during parsing and read later by the dialog's download button.
 */
package com.welvidor.natives.zcommon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpSettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionText;
	private LinearLayout checkUpdateLayout;
	private LinearLayout aboutLayout;
	
	private LinearLayout exchangeLayout;
	private LinearLayout logoutLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout modifyPasswordLayout;
	
	private TextView divideText;
	
	/**
	 * Only fires a broadcast built from PushActions' remove-alias action; it does not wait for any
	 * receiver, so logout continues at once.
	 */
	private void unregisterAlias() {
		Intent intentAlias =new Intent(PushActions.getRemoveAliasAction(IvpSettingActivity.this));
        this.sendBroadcast(intentAlias);
        DebugLog.info("IvpSettingActivity", "sendUnregisterAliasBroadcast");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivp_common_activity_setting);
		setTitle(R.string.imi_setting_title);
		versionText =  (TextView) findViewById(R.id.tv_version);
		checkUpdateLayout = (LinearLayout) findViewById(R.id.ll_check_update);
		aboutLayout =  (LinearLayout) findViewById(R.id.ll_about);
		logoutLayout =  (LinearLayout) findViewById(R.id.ll_logout);
		// 兑换码层级的layout
		exchangeLayout = (LinearLayout) findViewById(R.id.ll_exchange);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
		modifyPasswordLayout = (LinearLayout) findViewById(R.id.ll_modify_password);
		
		divideText = (TextView) findViewById(R.id.tv_divide);
		// 设置 version name
		versionText.setText(RewardUtils.getAppVersionName(this));
		
		modifyPasswordLayout.setOnClickListener(this);
		exchangeLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		// 检查是否有缓存uid，有的话，显示logout displaylogout
		// 显示exchange
		// 显示feedback
		// 否则，不显示logout
		if (CommonData.getUid(this) <= 0) {
			exchangeLayout.setVisibility(View.GONE);
			modifyPasswordLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
		} else {
			// A non-empty openId hides the password row, e.g. openId "abc" gives GONE and "" gives
			// VISIBLE.
			if (CommonData.getUserInfo(this).openId.length() > 0) {
				modifyPasswordLayout.setVisibility(View.GONE);
			} else {
				modifyPasswordLayout.setVisibility(View.VISIBLE);
			}
			exchangeLayout.setVisibility(View.VISIBLE);
			feedbackLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.VISIBLE);
		}
		
		// For fromType 1114 the zone label is INVISIBLE, so it keeps its space in the layout, and
		// its text is never set.
		if (ProtocolUtils.fromType == 1114) {
			divideText.setVisibility(View.INVISIBLE);
		} else {
			// Only serverLevel 2 picks the two-zone string; any other value falls back to the
			// one-zone string.
			if (ProtocolUtils.serverLevel == 2) {
				divideText.setText(getString(R.string.imi_setting_divide , getString(R.string.imi_login_divide_2zone)));
			} else {
				divideText.setText(getString(R.string.imi_setting_divide , getString(R.string.imi_login_divide_1zone)));
			}
		}
	}
	
	/**
	 * 处理检查更新回复 
	 */
	private String downloadUrl = "";
	/**
	 * Code "200" with message "success" stores file_path and opens dialog 1 with new_version and
	 * version_message. Code "200" with any other message opens dialog 0, e.g.
	 * {"code":"200","message":"latest"}. Codes "501" and "701" show the generic server error. Any
	 * other code toasts the server's own message.
	 */
	private void handleUpdateResponse(String result){

		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject(result);
			String statusCode = jsonObject.getString("code");
			if (statusCode.equals("200")) {
				String message = jsonObject.getString("message");
				if (message.equals("success")) {
					// 显示update info
					downloadUrl = jsonObject.getString("file_path");
					Bundle nameValuePair = new Bundle();
					nameValuePair.putString("newVersion", jsonObject.getString("new_version"));
					nameValuePair.putString("versionMessage", jsonObject.getString("version_message"));
					showDialog(1, nameValuePair);
					
				} else {
					showDialog(0, null);
				}
			} else if (statusCode.equals("501") || statusCode.equals("701")) {
				showToast(getString(R.string.toast_common_server_error));
			} else {
				showToast(jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			DebugLog.debug("IvpSettingActivity", "[notifyUserActivity] json exception!");
			e.printStackTrace();
		}
	}
	
	// 检查更新请求
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				result = (String) msg.obj;
				DebugLog.debug("IvpSettingActivity", "result = " + result);
				handleUpdateResponse(result);
				break;
			case 0:
				showToast(getString(R.string.toast_common_net_error));
				break;
			}
		};
	};
	/**
	 * Sends the uid and current version name to the endpoint returned by getOpenUrl(1009), with
	 * the loading indicator on.
	 */
	private void requestCheckUpdate() {
		
		JSONObject params = ProtocolUtils
				.buildVersionCheckJson(CommonData.getUserInfo(this).uid, RewardUtils.getAppVersionName(this));
		RequestSender.getInstance(this).setShowLoading(true).sendRequest(
				ProtocolUtils.getOpenUrl(1009),
				params.toString(), new RequestSender.ResponseCallback() {

					@Override
					public int onFailure() {
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);// 回调handler
						// Posts the failure first, then returns the base class result unchanged.
						return super.onFailure();
					}

					@Override
					public void onSuccess(JSONObject obj) {
						String result = obj.toString();
						Message msg = new Message();
						// An empty response string is handled like a network failure, as message
						// 0.
						if (TextUtils.isEmpty(result)) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj = result;
						}
						handler.sendMessage(msg);
					}

				});
		
	}

	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		Dialog dialog = null;
		switch (id) {
		
		// 有新版本
		case 1: {
                dialog = new DialogBuilder.Builder(this)
                        .setTitle(getString(R.string.imi_setting_update_title, bundle.getString("newVersion")))
                        .setMessage(getString(R.string.imi_setting_update_msg, bundle.getString("versionMessage")))
                        .setPositiveButton(R.string.imi_common_button_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(1);
								// downloadUrl is read when the button is tapped, so it holds the
								// file_path from the most recent successful check.
								RewardUtils.openDownloadUrl(IvpSettingActivity.this, downloadUrl);
                            }
                        }).setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeDialog(1);
                    }
                }).create();

                // Cancelling with back also discards the cached dialog, the same as the buttons
                // do.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeDialog(1);
                    }
                });
                return dialog;
        }
		// 没有新版本
		case 0:
            dialog = new DialogBuilder.Builder(this)
                    .setTitle(R.string.imi_setting_update_no_title)
                    .setMessage(R.string.imi_setting_update_no_msg)
                    .setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeDialog(0);
                        }
                    }).create();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    removeDialog(0);
                }
            });
            return dialog;
			
        // Any other id gives null, so showDialog with an unknown id shows nothing.
        default:
            break;
		}

		return dialog;
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.ll_exchange:
			startActivity(new Intent(IvpSettingActivity.this, ExchangeCodeActivity.class));
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(IvpSettingActivity.this, IvpFeedbackActivity.class));
			break;
		case R.id.ll_check_update:
            // The analytics event is logged before the request, so it counts taps, not completed
            // checks.
            AnalyticsUtils.trackCustomEvent(this, "ivp_sett_click_checkver");
			// 检查更新
			requestCheckUpdate();
			break;
		case R.id.ll_about:
            AnalyticsUtils.trackCustomEvent(this, "ivp_sett_click_about");
			startActivity(new Intent(IvpSettingActivity.this, IvpAboutActivity.class));
			break;
		case R.id.ll_logout:
			// Logout broadcasts alias removal, clears the cached user info, then closes this
			// screen. The next screen therefore sees a logged-out state.
			unregisterAlias();
			CommonData.clearUserInfo(IvpSettingActivity.this);
			finish();
			break;
		case R.id.ll_modify_password:
			startActivity(new Intent(IvpSettingActivity.this, IvpModifyPasswordActivity.class));
			break;
		default:
			break;
		}
	}
}
