package com.welvidor.natives.ivp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;

/**
 * Responsible for login account, such as different login way and register.
 */
public class IvpLoginActivity extends BaseLoginActivity {
    private EditText accountEdt;

    private EditText pwdEdt;

    private TextView switchHintTv;

    private boolean mobileMode;

    /**
     * Flips between name login and mobile login; doEvent and the switch hint click are the only
     * callers, so mobileMode always matches the hint, input type and filters shown.
     */
    private void toggleLoginMode() {
        if (mobileMode) {
            mobileMode = false;
            accountEdt.setHint(R.string.user_login_account_hint);
            accountEdt.setInputType(InputType.TYPE_CLASS_TEXT);
            // An empty filter array drops the 11-character cap that mobile mode installs, so long
            // account names can be typed again.
            accountEdt.setFilters(new InputFilter[0]);
            switchHintTv.setText(R.string.login_switch_to_mobile_hint);
        } else {
            mobileMode = true;
            accountEdt.setHint(R.string.user_login_mobile_hint);
            // Mobile numbers here are exactly 11 digits, matching isMobileLength and
            // isPhoneNumber; the cap stops a 12th digit from being entered.
            accountEdt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
            switchHintTv.setText(R.string.login_switch_to_name_hint);
            accountEdt.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Checks run in order (empty account, empty password, account format, password length), and
     * only the first failure is shown, with focus moved to that field.
     */
    private void attemptLogin() {
        String account = accountEdt.getText().toString().trim();
        final String pwd = pwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            accountEdt.requestFocus();
            accountEdt.setError(getString(R.string.input_correct_email_format_hint));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            pwdEdt.requestFocus();
            pwdEdt.setError(getString(R.string.input_correct_pwd_hint));
            return;
        }
        if (!mobileMode) {
            if (!isValidAccountName(account)) {
                accountEdt.setError(getString(R.string.input_correct_email_format_hint));
                accountEdt.requestFocus();
                return;
            }
        } else {
            // The length check comes first, so isPhoneNumber only sees 11-character input;
            // together they require exactly 11 ASCII digits.
            if (!isMobileLength(account) || !isPhoneNumber(account)) {
                accountEdt.setError(getString(R.string.ivp_common_need_correct_num));
                accountEdt.requestFocus();
                return;
            }
        }

        // A short password sets an error but, unlike the other checks, does not move focus to the
        // field.
        if (pwd.length() < 6) {
            pwdEdt.setError(getString(R.string.input_correct_pwd_hint));
        } else {
            // The device token may be absent, in which case null is passed into the request body.
            String deviceToken = getSharedPreferences("DEV_TOKEN", Context.MODE_PRIVATE).getString(
                    "DEV_TOKEN", null);

            DebugLog.info("ThirdPartLoginSupportActivity", "dev_token:" + deviceToken);

            String url;
            JSONObject data;

            // The login goes to the current server level unless a platform was chosen, as for
            // QQ and WeChat logins.
            if (loginPlatform == 0) {
                loginPlatform = ProtocolUtils.serverLevel;
            }

            // Mobile mode and name mode use different request codes and payload builders; the same
            // mode decides the login type passed back (2 for mobile, 1 for name).
            if (mobileMode) {
                url = ProtocolUtils.getOpenUrl(2174, loginPlatform);
                data = ProtocolUtils.buildMobileLoginJson(account, pwd, "", deviceToken);
            } else {
                url = ProtocolUtils.getOpenUrl(1002, loginPlatform);
                data = ProtocolUtils.buildRegisterJson(account, pwd, deviceToken);
            }

            RequestSender.getInstance(this).setShowLoading(true).sendRequest(url, data.toString(),
                    new RequestSender.ResponseCallback() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // This runs after the request returns, so it reads mobileMode at that
                            // moment, not when the request was sent.
                            handleLoginResult(response, account, pwd, mobileMode ? 2 : 1);
                        }

                        @Override
                        public int onFailure(JSONObject response) {
                            return R.string.imi_login_fail;
                        }
                    });
        }
    }

    @Override
    public void inflateLayout() {
        setContentView(R.layout.ivp_activity_user_login);
    }

    @Override
    public void initViews() {
        findViewById(R.id.register_benefit_hint_tv).setOnClickListener(this);
        switchHintTv = (TextView) findViewById(R.id.login_switch_hint_tv);
        switchHintTv.setOnClickListener(this);
        findViewById(R.id.user_login_btn).setOnClickListener(this);
        findViewById(R.id.login_by_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_by_microMsg_btn).setOnClickListener(this);

        accountEdt = (EditText) findViewById(R.id.account_edt);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
    }

    @Override
    public void doEvent() {
        // The welcome page sets this extra so that a later successful login broadcasts
        // LOGIN_SUCCESS and opens the main page instead of returning a result.
        fromWelcome = getIntent().getBooleanExtra("from_welcome", false);

        // Clears any stored session before a new login: uid -1, and empty session id and open id.
        openId = "";
        CommonData.setUid(this, -1);
        CommonData.setSessionId(this, "");
        CommonData.setOpenId(this, openId);

        // If the saved account is 11 characters long it is treated as a mobile number, and the
        // page starts in mobile mode before the account is filled in.
        if (isMobileLength(CommonData.getUserInfo(this).email)) {
            toggleLoginMode();
        }
        accountEdt.setText(CommonData.getUserInfo(this).email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 513 is the register request code used below; a successful registration is handled
            // like a login.
            case 513:
                if (resultCode == Activity.RESULT_OK) {
                    if (fromWelcome) {
                        sendBroadcast(new Intent("com.welvidor.natives.zcommon.LOGIN_SUCCESS"));
                        openMainPage();
                    } else {
                        returnLoginResult(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_by_qq_btn:
                startLogin();
                break;
            case R.id.login_by_microMsg_btn:
                startWxLogin();
                break;
            case R.id.user_login_btn:
                attemptLogin();
                break;
            case R.id.login_switch_hint_tv:
                // The field is cleared first so text from one mode is not reused under the other
                // mode's input type and length cap.
                accountEdt.setText("");
                toggleLoginMode();
                break;
            case R.id.register_benefit_hint_tv:
                Bundle bundle = new Bundle();
                bundle.putBoolean("divideEnable", true);
                startTargetActivity(IvpRegisterActivity.class, bundle, 513);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
