/*
 * Mobile-number registration screen. The send-code button validates the number, disables itself,
 * requests a verification code and starts the RegisterHandler countdown, which relabels the button
 * each second. The countdown re-enables the button at zero or as soon as the code request fails.
 * Submitting checks number, code, nickname and password in that order and sends the registration.
 * On success it saves the user as a mobile account, returns RESULT_OK without data and finishes.
 * The countdown state lives in countdownSeconds and the button's enabled flag, both shared by the
 * handler and resetVerifyButton.
 */
package com.welvidor.natives.ivp.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Responsible for register a new account.
 */
public class IvpRegisterActivity extends BaseLoginActivity {
    private EditText mobileEdt, verifyCodeEdt, nicknameEdt, pwdEdt;

    private ImageView headerBannerView;

    private Button sendCodeButton;

    private RegisterHandler handler;

    /**
     * Seconds left before a code can be requested again; the handler's delayed runnable decrements
     * it and resetVerifyButton restores 60.
     */
    private int countdownSeconds = 60;

    /**
     * Unlike handleLoginResult, this always finishes with RESULT_OK and never opens the main page
     * itself. Both callers use request code 513 and open the main page from onActivityResult.
     */
    private void onRegisterSuccess(JSONObject respObj, String account, String pwd) {
        // Account type 2: a mobile account, which auto-login sends to the mobile login.
        CommonData.saveUserInfo(this, respObj, account, pwd, "", 2);
        AnalyticsUtils.trackCustomEvent(this, "ivp_signup_succeed");
        DebugLog.debug("ThirdPartLoginSupportActivity", "register success: = " + respObj);
        // Set before finish so the caller's onActivityResult sees RESULT_OK; no extras are
        // attached.
        setResult(Activity.RESULT_OK);

        // Same server switch as after a login: a chosen platform other than serverLevel becomes
        // the global level with test mode on.
        if (loginPlatform != ProtocolUtils.serverLevel) {
            ProtocolUtils.serverLevel = loginPlatform;
            ProtocolUtils.testMode = true;
            CommonData.setDivideInfo(this, loginPlatform);
        }

        sendPushRegisterBroadcast();
        finish();
    }

    /**
     * Sends the mobile number and the current uid through buildMobileBindJson to getOpenUrl code
     * 2170. The countdown is started by the caller, not here.
     */
    private void requestVerifyCode(String mobile) {
        // Requests go to the current server level unless a platform was chosen.
        if (loginPlatform == 0) {
            loginPlatform = ProtocolUtils.serverLevel;
        }
        String url = ProtocolUtils.getOpenUrl(2170, loginPlatform);
        JSONObject data = ProtocolUtils.buildMobileBindJson(getUid(), mobile);

        RequestSender.getInstance(this).setShowLoading(true).sendRequest(url, data.toString(),
                new RequestSender.ResponseCallback() {

                    @Override
                    public int onNetworkError() {
                        // A request that got no reply, like a failed one, re-enables the button
                        // and stops the countdown; after a sent code the countdown runs on.
                        resetVerifyButton();
                        return super.onNetworkError();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Success only shows a toast; the running countdown keeps the button
                        // disabled until it reaches zero.
                        showToast(R.string.send_verify_code_success);
                    }

                    @Override
                    public int onFailure(JSONObject response) {
                        // Re-enabling the button also ends the countdown, because the handler's
                        // next tick finds it enabled and resets again.
                        resetVerifyButton();
                        return super.onFailure(response);
                    }
                });
    }

    /**
     * Checks length only: an empty entry gets the enter-number hint and any length other than 11
     * gets the correct-number error. For example, "12345" fails while 11 characters pass, and
     * callers move focus when this returns false.
     */
    private boolean validateMobile(String account) {
        if (account.length() == 0) {
            mobileEdt.setError(getString(R.string.register_mobile_hint));
            return false;
        } else if (!isMobileLength(account)) {
            mobileEdt.setError(getString(R.string.ivp_common_need_correct_num));
            return false;
        }
        return true;
    }

    /**
     * The trimmed nickname must be 2 to 10 characters inclusive: "a" is too short and an
     * 11-character name is too long, and each case has its own message.
     */
    private boolean validateNickname(String nickname) {
        if (nickname.length() < 2) {
            nicknameEdt.setError(getString(R.string.imi_login_register_input_nick_less_error));
            return false;
        } else if (nickname.length() > 10) {
            nicknameEdt.setError(getString(R.string.imi_login_register_input_nick_more_error));
            return false;
        }
        return true;
    }

    /**
     * The password must be 6 to 16 characters inclusive, and each bound has its own error message.
     */
    private boolean validatePassword(String pwd) {
        if (pwd.length() < 6) {
            pwdEdt.setError(getString(R.string.imi_login_register_input_pswd_less_error));
            return false;
        } else if (pwd.length() > 16) {
            pwdEdt.setError(getString(R.string.imi_login_register_input_pswd_more_error));
            return false;
        }
        return true;
    }

    /**
     * Called by the handler at zero and by the request callbacks on failure; restoring 60 readies
     * the next countdown.
     */
    private void resetVerifyButton() {
        sendCodeButton.setEnabled(true);
        countdownSeconds = 60;
        sendCodeButton.setText(getString(R.string.send_verify_code));
    }

    /**
     * Fields are trimmed and checked in screen order; the first failing field gets focus and
     * nothing is sent.
     */
    private void submitRegister() {
        final String account = mobileEdt.getText().toString().trim();
        final String nickname = nicknameEdt.getText().toString().trim();
        String verifyCode = verifyCodeEdt.getText().toString().trim();
        final String pwd = pwdEdt.getText().toString().trim();

        if (!validateMobile(account)) {
            mobileEdt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCodeEdt.setError(getString(R.string.verify_code_hint));
            verifyCodeEdt.requestFocus();
            return;
        }
        if (!validateNickname(nickname)) {
            nicknameEdt.requestFocus();
            return;
        }
        if (!validatePassword(pwd)) {
            pwdEdt.requestFocus();
            return;
        }

        // A missing device token stays null and goes into the registration JSON as is.
        final String deviceToken = getSharedPreferences("DEV_TOKEN", Context.MODE_PRIVATE)
                .getString("DEV_TOKEN", null);

        DebugLog.info("ThirdPartLoginSupportActivity", "dev_token:" + deviceToken);

        // Same platform fallback as requestVerifyCode, so when no platform was chosen the code
        // request and the registration both go to the current server level.
        if (loginPlatform == 0) {
            loginPlatform = ProtocolUtils.serverLevel;
        }
        String url = ProtocolUtils.getOpenUrl(2173, loginPlatform);
        JSONObject data = ProtocolUtils.buildMobileRegisterJson(account, pwd, nickname,
                verifyCode, deviceToken);

        RequestSender.getInstance(this).setShowLoading(true).sendRequest(url, data.toString(),
                new RequestSender.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        onRegisterSuccess(response, account, pwd);
                    }

                    @Override
                    public int onFailure(JSONObject response) {
                        // A failed registration shows the server's message and registers nobody.
                        return super.onFailure(response);
                    }
                });
    }

    /**
     * An invalid number leaves the button enabled and starts nothing.
     */
    private void performVerifyCodeBtnEvent() {
        String mobile = mobileEdt.getText().toString().trim();
        if (!validateMobile(mobile)) {
            mobileEdt.requestFocus();
        } else {
            // Disabled before the countdown message is sent, because the handler keeps ticking
            // only while the button is disabled.
            sendCodeButton.setEnabled(false);
            requestVerifyCode(mobile);
            // Starts the countdown at once, so the button shows 60 before any reply arrives.
            handler.sendEmptyMessage(1280);
        }
    }

    @Override
    public void inflateLayout() {
        setContentView(R.layout.ivp_activity_register_account);
    }

    @Override
    public void initViews() {
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        nicknameEdt = (EditText) findViewById(R.id.user_nickname);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);

        headerBannerView = (ImageView) findViewById(R.id.header_banner_iv);
        // The banner spans the screen width at a 4:1 ratio; for example, 1080 px wide gives 270 px
        // tall, and integer division drops any remainder.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int bannerHeight = screenWidth / 4;
        headerBannerView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, bannerHeight));

        sendCodeButton = (Button) findViewById(R.id.send_verify_code_btn);

        findViewById(R.id.register_by_email_btn).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // The handler holds only a weak reference, and as a static nested class it keeps no hidden
        // reference to this activity.
        handler = new RegisterHandler(new WeakReference<>(this));
    }

    @Override
    public void doEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_by_email_btn:
                submitRegister();
                break;
            case R.id.send_verify_code_btn:
                performVerifyCodeBtnEvent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeMessages(1280) does not remove runnables already posted with postDelayed, so the
        // reference is cleared as well: a waiting runnable then finds no activity and schedules no
        // further tick.
        handler.removeMessages(1280);
        handler.activityRef.clear();
        handler = null;
    }

    /**
     * Counts down the verify code button once per second until it can be used again.
     */
    static class RegisterHandler extends Handler {
        /**
         * Cleared in onDestroy; every use checks both the reference and its target before touching
         * the activity.
         */
        private WeakReference<IvpRegisterActivity> activityRef;

        RegisterHandler(WeakReference<IvpRegisterActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick shows the remaining seconds, then either schedules the next tick one
                // second later or resets the button. Starting from 60, the labels run 60, 59 … 1,
                // and at 0 the formatted text is replaced at once by the reset label.
                case 1280:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().sendCodeButton
                                .setText(String.format(activityRef.get().getString(
                                                R.string.send_verify_code_again),
                                        activityRef.get().countdownSeconds)
                                );
                        // The countdown continues only while seconds remain and the button is
                        // still disabled. When a failure callback has re-enabled the button, the
                        // next tick resets it again, which also restores 60 after a decrement made
                        // by a runnable that was already waiting.
                        if (activityRef.get().countdownSeconds > 0
                                && !activityRef.get().sendCodeButton.isEnabled()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activityRef != null && activityRef.get() != null) {
                                        // The decrement happens inside the delayed runnable, so
                                        // each shown value stays for about one second.
                                        activityRef.get().countdownSeconds--;
                                        sendEmptyMessage(1280);
                                    }
                                }
                            }, 1000);
                        } else {
                            activityRef.get().resetVerifyButton();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
