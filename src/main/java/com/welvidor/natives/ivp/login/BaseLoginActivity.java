/*
 * Shared login logic for the login, register and welcome screens: static checks for mobile numbers
 * and account names, a helper that opens another screen in one of three ways, and the handling of
 * a server login reply. A reply with code 200 saves the user, may switch the global server level
 * to the chosen platform and broadcasts the push-registration action. It then either opens the
 * main page or returns the account to the caller, and the fromWelcome flag set by subclasses picks
 * between those two endings.
 */
package com.welvidor.natives.ivp.login;

import android.content.Intent;
import android.os.Bundle;

import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.PushActions;
import com.welvidor.natives.zcommon.ThirdPartLoginActivity;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Basic login activity, which contains general method about login.
 */
public abstract class BaseLoginActivity extends ThirdPartLoginActivity {
    /**
     * True when the flow began on the welcome page; then a successful login broadcasts
     * LOGIN_SUCCESS and opens the main page instead of returning a result.
     */
    protected boolean fromWelcome;

    /**
     * The pattern is anchored at both ends, so find() matches only a whole string of exactly 11
     * ASCII digits: "12345678901" passes, while "1234567890a" and any 12-digit string fail.
     */
    public static boolean isPhoneNumber(String phone) {
        Pattern p = Pattern.compile("^[0-9]{11}$");
        Matcher m = p.matcher(phone);
        return m.find();
    }

    /**
     * Counts characters only, so any 11-character text such as "abcdefghijk" passes; the login
     * page's mobile mode pairs it with isPhoneNumber to require digits.
     */
    public static boolean isMobileLength(String phone) {
        return phone.length() == 11;
    }

    public static boolean isValidAccountName(String name) {
        Pattern p = Pattern.compile("^(?:[a-zA-Z0-9]+[_\\-\\+\\.]?)*[a-zA-Z0-9]+$");
        Matcher m = p.matcher(name);
        return m.find();
    }

    /**
     * Request code -1 starts the target and finishes this page, 0 only starts it,
     * any other value starts it for a result.
     */
    protected void startTargetActivity(Class<?> cls, Bundle data, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(BaseLoginActivity.this, cls);

        if (data != null) {
            intent.putExtras(data);
        }

        if (requestCode == -1) {
            startActivity(intent);
            finish();
        } else if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onLoginResponse(JSONObject respObj, String account, String pwd) {
        handleLoginResult(respObj, account, pwd, 1);
    }

    /**
     * loginType is saved with the user info: onLoginResponse and account-name login pass 1, and
     * mobile login passes 2. Any reply other than code 200 leaves all state untouched and the
     * screen open.
     */
    protected void handleLoginResult(JSONObject respObj, String account, String pwd, int loginType) {
        String retCode = respObj.optString("code");
        // Only code 200 is a successful login; 10021, 10022 and any other code or a missing one
        // are not.
        if ("200".equals(retCode)) {
            CommonData.saveUserInfo(this, respObj, account, pwd, openId, loginType);
            AnalyticsUtils.trackCustomEvent(this, "ivp_log_succeed");

            // Logging in to a platform other than the current server level makes that platform the
            // global level, turns on test mode and stores the choice. When loginPlatform was
            // filled from serverLevel before the request, the two match and nothing changes.
            if (loginPlatform != ProtocolUtils.serverLevel) {
                ProtocolUtils.serverLevel = loginPlatform;
                ProtocolUtils.testMode = true;
                CommonData.setDivideInfo(this, loginPlatform);
            }

            sendPushRegisterBroadcast();

            if (fromWelcome) {
                // The welcome page listens for this broadcast and finishes itself, so it does not
                // stay under the main page.
                sendBroadcast(new Intent("com.welvidor.natives.zcommon.LOGIN_SUCCESS"));
                openMainPage();
            } else {
                returnLoginResult(true);
            }
        }
    }

    /**
     * On success the caller receives the stored user's nickname, token, id and authentication
     * flag, plus the current server level and fromType, with RESULT_OK. On false no result is set,
     * and the page finishes in both cases.
     */
    public void returnLoginResult(boolean success) {
        Intent intent = new Intent();
        if (success) {
            Bundle bundle = new Bundle();
            DebugLog.info("ThirdPartLoginSupportActivity",
                    "000 nickName: " + CommonData.getUserInfo(this).nickName);
            bundle.putString("nickName", CommonData.getUserInfo(this).nickName);
            bundle.putString("authToken", CommonData.getUserInfo(this).authToken);
            bundle.putInt("userId", CommonData.getUserInfo(this).uid);
            bundle.putInt("isAuthenticated", CommonData.getUserInfo(this).authen);
            bundle.putInt("divide", ProtocolUtils.serverLevel);
            bundle.putInt("fromType", ProtocolUtils.fromType);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Broadcasts the action that PushActions gives for this context; it is called after each
     * successful login or registration.
     */
    protected void sendPushRegisterBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PushActions.getRegisterAction(this));
        sendBroadcast(intent);
    }

    /**
     * Finishes after starting the main page, so Back from the main page does not return to this
     * screen.
     */
    protected void openMainPage() {
        Intent intent = new Intent(this, IvpMainActivity.class);
        startActivity(intent);
        finish();
    }
}
