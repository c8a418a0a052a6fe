/*
 * Entry page offering registration, account login, QQ and WeChat login, or browsing without an
 * account. Registration runs for request code 513, and a RESULT_OK replaces this page with the
 * main page. Account login opens IvpLoginActivity with from_welcome set and leaves this page open.
 * A successful login that started here broadcasts LOGIN_SUCCESS, which LoginSuccessReceiver turns
 * into finish(), so this page closes whichever screen completed the login. The receiver is
 * registered in doEvent and unregistered in onDestroy.
 */
package com.welvidor.natives.ivp.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;

/**
 * Welcome page with register and login entries.
 */
public class IvpWelcomeActivity extends BaseLoginActivity {
    /**
     * Created with the activity, so the same instance is registered in doEvent and unregistered in
     * onDestroy.
     */
    LoginSuccessReceiver receiver = new LoginSuccessReceiver();

    @Override
    public void inflateLayout() {
        setContentView(R.layout.ivp_activity_welcome);
    }

    @Override
    public void initViews() {
        findViewById(R.id.register_by_email_btn).setOnClickListener(this);
        findViewById(R.id.login_by_imi_btn).setOnClickListener(this);
        findViewById(R.id.login_by_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_by_microMsg_btn).setOnClickListener(this);
        findViewById(R.id.look_around_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.near_by_hint_tv)).setText(
                Html.fromHtml(getString(R.string.near_by_hint)));
    }

    @Override
    public void doEvent() {
        // Registered as not exported, so broadcasts from other apps do not reach it.
        registerReceiver(receiver, new IntentFilter("com.welvidor.natives.zcommon.LOGIN_SUCCESS"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 513:
                if (Activity.RESULT_OK == resultCode) {
                    startTargetActivity(IvpMainActivity.class, null, -1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_by_email_btn:
                Bundle bundle = new Bundle();
                bundle.putBoolean("divideEnable", true);
                startTargetActivity(IvpRegisterActivity.class, bundle, 513);
                break;
            case R.id.login_by_imi_btn:
                bundle = new Bundle();
                bundle.putBoolean("from_welcome", true);
                bundle.putBoolean("divideEnable", true);
                startTargetActivity(IvpLoginActivity.class, bundle, 0);
                break;
            case R.id.login_by_qq_btn:
                // Setting fromWelcome before the third-party flow makes a successful reply open
                // the main page instead of returning a result.
                fromWelcome = true;
                startLogin();
                break;
            case R.id.login_by_microMsg_btn:
                fromWelcome = true;
                startWxLogin();
                break;
            case R.id.look_around_tv:
                // Request code -1 starts the main page and finishes this one, so browsing without
                // a login leaves no welcome page behind.
                startTargetActivity(IvpMainActivity.class, null, -1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, because Android accepts feature
        // requests only before content is added to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Finishing here closes the welcome page that is still open under the login page once
            // that page has logged in.
            if (action.equals("com.welvidor.natives.zcommon.LOGIN_SUCCESS")) {
                finish();
            }
        }
    }
}
