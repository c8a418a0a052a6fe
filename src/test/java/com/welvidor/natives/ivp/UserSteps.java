package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.login.IvpRegisterActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/**
 * Test steps shared by the screen tests: sign out, log in through the login screen, register a
 * new mobile account through the register screen (each leaves the user stored as the app stores
 * it), and read the current user's profile back from the server.
 */
public final class UserSteps {

    private static final Random RANDOM = new Random();

    private UserSteps() {
    }

    /** Forgets any user a previous test stored (the splash's own sign-out). */
    public static void signOut() {
        // A null uid with empty strings is what the app stores for no user.
        CommonData.saveUserInfo(RuntimeEnvironment.getApplication(), null, "", "", "");
    }

    /** Logs in with account name and password on the login screen; asserts it succeeded. */
    public static void logIn(String account, String password) {
        IvpLoginActivity login = Robolectric.buildActivity(IvpLoginActivity.class).setup().get();
        type(login, R.id.account_edt, account);
        type(login, R.id.pwd_edt, password);
        login.findViewById(R.id.user_login_btn).performClick();
        // The login screen finishes on success. If it never does, waitFor fails after two minutes.
        StandIn.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** A mobile number no account has yet. */
    public static String newMobile() {
        // "136" and eight zero-padded digits make 11 digits, for example 13600004217. A random
        // number makes a clash with an earlier run unlikely.
        return "136" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers the mobile number with the password on the register screen (stores the user). */
    public static IvpRegisterActivity register(String mobile, String nickname, String password) {
        IvpRegisterActivity register = Robolectric.buildActivity(IvpRegisterActivity.class).setup().get();
        type(register, R.id.mobile_edt, mobile);
        register.findViewById(R.id.send_verify_code_btn).performClick();
        StandIn.waitFor(() -> StandIn.server().smsCode(mobile) != null);
        type(register, R.id.verify_code_edt, StandIn.server().smsCode(mobile));
        type(register, R.id.user_nickname, nickname);
        type(register, R.id.pwd_edt, password);
        register.findViewById(R.id.register_by_email_btn).performClick();
        // Returns once the form is submitted, before the reply arrives; callers wait on
        // isFinishing.
        return register;
    }

    /** The server's profile of the current user (request 1020, as the mine tab asks for it). */
    public static JSONObject serverProfile() {
        // An array so the callback can write the reply that this thread then reads.
        JSONObject[] reply = new JSONObject[1];
        RequestSender.getInstance(RuntimeEnvironment.getApplication()).sendRequest(ProtocolUtils.getOpenUrl(1020),
                ProtocolUtils.buildUidJson2(CommonData.getCurrentUid()).toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        reply[0] = json;
                    }
                });
        StandIn.waitFor(() -> reply[0] != null);
        // Null when the reply has no data object. Only onSuccess fills reply, so any other outcome
        // ends in the two-minute timeout.
        return reply[0].optJSONObject("data");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asserts that the chat input bar lies at the bottom of the window, below the chat pager. */
    public static void assertChatBarAtBottom(Activity activity) {
        // The parent of fly_msg_btn is taken as the bar.
        View bar = (View) activity.findViewById(R.id.fly_msg_btn).getParent();
        View pager = activity.findViewById(R.id.viewpager);
        int[] barAt = new int[2];
        int[] pagerAt = new int[2];
        bar.getLocationInWindow(barAt);
        pager.getLocationInWindow(pagerAt);
        // The bar's bottom edge matches the window's height.
        assertEquals(activity.getWindow().getDecorView().getHeight(), barAt[1] + bar.getHeight());
        assertTrue(barAt[1] >= pagerAt[1] + pager.getHeight());
    }
}
