/*
 * Runs a change-password screen that checks three password fields locally, then sends the old and
 * new password to the server and reacts to the returned code. A click on the OK button reaches
 * btnOkOnClick through onClick, and submitNewPassword is called only once every local check has
 * passed. The request callback never touches views directly. It posts a Message to handler, and
 * handler shows the toast, stores the new password and closes the screen. The entered passwords
 * are kept in fields so the handler can save newPassword after the request has already returned.
 */
package com.welvidor.natives.zcommon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three inputs, in order: current password, new password, and a repeat of the new
     * password.
     */
    private ClearEditText oldPswEdit, newPswEdit, ackPswEdit;
    /**
     * Error labels, each paired with the input of the same position; each is shown under its field
     * when that field fails a check.
     */
    private TextView oldPswTip, newPswTip, ackPswTip;
    /**
     * Snapshots of the field text taken on each OK click; newPassword is read again later in
     * handler once the server accepts the change.
     */
    private String oldPassword, newPassword, ackPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ivp_common_activity_modify_password);
        setTitle(R.string.imi_modify_password_title);

        oldPswEdit = (ClearEditText) findViewById(R.id.et_oldpsw);
        oldPswTip = (TextView) findViewById(R.id.tv_oldPswTip);
        newPswEdit = (ClearEditText) findViewById(R.id.et_newpsw);
        newPswTip = (TextView) findViewById(R.id.tv_newPswTip);
        ackPswEdit = (ClearEditText) findViewById(R.id.et_acknewpsw);
        ackPswTip = (TextView) findViewById(R.id.tv_acknewPswTip);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Turning off long-press on the password inputs blocks the text-selection menu, so their
        // contents can't be copied or pasted through it.
        oldPswEdit.setLongClickable(false);
        newPswEdit.setLongClickable(false);
        ackPswEdit.setLongClickable(false);
    }

    private void submitNewPassword() {

        // The body carries the current uid with the old and new password, and is sent to the URL
        // that ProtocolUtils builds for 1063.
        JSONObject actJson = ProtocolUtils.buildChangePwdJson(
                CommonData.getUserInfo(this).uid, oldPassword, newPassword);

        RequestSender.getInstance(this).setShowLoading(true).sendRequest(ProtocolUtils.getOpenUrl(1063), actJson.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // what=1 hands the response text to handler; what=0 makes handler show the
                        // network-error toast.
                        String result = data.toString();
                        Message msg = new Message();
                        if (TextUtils.isEmpty(result)) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                            msg.obj = result;
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public int onFailure() {
                        // A failed request is reported the same way as an empty success, through
                        // what=0, and then the default failure handling still runs.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return super.onFailure();
                    }

                });

    }

    public void btnOkOnClick(View v) {
        oldPassword = oldPswEdit.getText().toString();
        newPassword = newPswEdit.getText().toString();
        ackPassword = ackPswEdit.getText().toString();
        // Checks run in field order and stop at the first failure, so only one tip is updated per
        // click. Tips of later fields keep whatever state they had. Example: old "abc" (3 chars)
        // shows the old-password tip and nothing is sent.
        if (oldPswEdit.length() < 6) {
            oldPswTip.setVisibility(View.VISIBLE);
            oldPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
        } else {
            oldPswTip.setVisibility(View.INVISIBLE);
            if (newPassword.length() < 6) {
                newPswTip.setVisibility(View.VISIBLE);
                newPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
            } else {
                newPswTip.setVisibility(View.INVISIBLE);
                if (ackPassword.length() < 6) {
                    ackPswTip.setVisibility(View.VISIBLE);
                    ackPswTip.setText(getString(R.string.imi_modify_password_psw_limit_tip));
                } else if (!newPassword.equals(ackPassword)) {
                    ackPswTip.setVisibility(View.VISIBLE);
                    ackPswTip.setText(getString(R.string.imi_modify_password_act_psw_error_tip));
                } else {
                    ackPswTip.setVisibility(View.INVISIBLE);
                    submitNewPassword();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            btnOkOnClick(v);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, which is the UI thread. That lets it call showToast and finish safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(getString(R.string.toast_common_net_error));
                    break;
                case 1:
                    String result = (String) msg.obj;
                    DebugLog.debug("IvpModifyPasswordActivity", "result = " + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        // On 200 the new password is saved locally before the screen closes. 201
                        // means the old password was rejected, and 401/10032 send the user to log
                        // in again. Any other code shows the server's own "message" text.
                        if (code.equals("200")) {
                            showToast(getString(R.string.toast_modify_psw_success));
                            CommonData.setPassword(IvpModifyPasswordActivity.this, newPassword);
                            finish();
                        } else if (code.equals("201")) {
                            showToast(getString(R.string.toast_old_psw_error));
                        } else if (code.equals("501") || code.equals("701")) {
                            showToast(getString(R.string.toast_common_server_error));
                        } else if (code.equals("401") || code.equals("10032")) {
                            showToast(getString(R.string.toast_common_session_error));
                            doLogin();
                        } else {
                            showToast(resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
