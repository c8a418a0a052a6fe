package com.welvidor.natives.ivp.login;

import static com.welvidor.natives.ivp.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.yunfan.wxapi.WXEntryActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The welcome, login and register screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        UserSteps.signOut();
    }

    @Test
    public void welcomeButtonsOpenLoginRegisterAndMainAsGuest() {
        IvpWelcomeActivity welcome = Robolectric.buildActivity(IvpWelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.login_by_imi_btn).performClick();
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IvpLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("from_welcome", false));

        welcome.findViewById(R.id.register_by_email_btn).performClick();
        assertEquals(IvpRegisterActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivityForResult().intent.getComponent().getClassName());

        welcome.findViewById(R.id.look_around_tv).performClick();
        assertEquals(IvpMainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, CommonData.getCurrentUid());
    }

    @Test
    public void loginFromWelcomeStoresTheUserAndOpensMain() {
        Intent intent = new Intent(app, IvpLoginActivity.class).putExtra("from_welcome", true);
        IvpLoginActivity login = Robolectric.buildActivity(IvpLoginActivity.class, intent).setup().get();
        type(login, R.id.account_edt, "alice");
        type(login, R.id.pwd_edt, "alice123");
        login.findViewById(R.id.user_login_btn).performClick();
        StandIn.waitFor(login::isFinishing);

        assertEquals(10001, CommonData.getCurrentUid());
        assertEquals("Alice", CommonData.getUserInfo(app).nickName);
        assertEquals(IvpMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.welvidor.natives.zcommon.LOGIN_SUCCESS".equals(i.getAction())));
    }

    @Test
    public void qqSignInFromWelcomeKeepsTheServerZone() {
        ProtocolUtils.serverLevel = 1;
        IvpWelcomeActivity welcome = Robolectric.buildActivity(IvpWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.login_by_qq_btn).performClick();
        StandIn.waitFor(() -> CommonData.getCurrentUid() > 0);

        assertEquals(1, ProtocolUtils.serverLevel);
        assertEquals(IvpMainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsFailureAndStoresNothing() {
        IvpLoginActivity login = Robolectric.buildActivity(IvpLoginActivity.class).setup().get();
        type(login, R.id.account_edt, "alice");
        type(login, R.id.pwd_edt, "wrong-password");
        login.findViewById(R.id.user_login_btn).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.imi_login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, CommonData.getCurrentUid());
        assertEquals("", CommonData.getUserInfo(app).sessionId);
        assertFalse(login.isFinishing());
    }

    @Test
    public void mobileLoginStoresAMobileAccountAndChecksTheNumber() {
        IvpLoginActivity login = Robolectric.buildActivity(IvpLoginActivity.class).setup().get();
        login.findViewById(R.id.login_switch_hint_tv).performClick();

        // Not 11 digits: refused on the screen, no request.
        type(login, R.id.account_edt, "1380000");
        type(login, R.id.pwd_edt, "bob12345");
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals(app.getString(R.string.ivp_common_need_correct_num),
                String.valueOf(((EditText) login.findViewById(R.id.account_edt)).getError()));

        type(login, R.id.account_edt, "13800000002");
        login.findViewById(R.id.user_login_btn).performClick();
        StandIn.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(10002, CommonData.getCurrentUid());
        assertEquals(2, CommonData.getUserInfo(app).accType);
    }

    @Test
    public void weChatSignInReachesTheSameAccountAgain() {
        int uid = signInWithWeChat();
        assertTrue(uid > 0);

        UserSteps.signOut();
        assertEquals(uid, signInWithWeChat());
    }

    /** Taps WeChat on the login screen; WeChat answers through the app's entry screen. */
    private static int signInWithWeChat() {
        ActivityController<IvpLoginActivity> controller = Robolectric.buildActivity(IvpLoginActivity.class).setup();
        IvpLoginActivity login = controller.get();
        login.findViewById(R.id.login_by_microMsg_btn).performClick();
        Intent answer = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        controller.resume();
        StandIn.waitFor(login::isFinishing);
        return CommonData.getCurrentUid();
    }

    @Test
    public void registeredAccountCanLogInWithItsPassword() {
        String mobile = UserSteps.newMobile();
        IvpRegisterActivity register = UserSteps.register(mobile, "Newbie", "fresh123");
        StandIn.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        int uid = CommonData.getCurrentUid();
        assertTrue(uid > 0);
        assertEquals("Newbie", CommonData.getUserInfo(app).nickName);

        UserSteps.signOut();
        UserSteps.logIn(mobile, "fresh123");
        assertEquals(uid, CommonData.getCurrentUid());
    }

    @Test
    public void registeringFromALoginOpenedForAResultReturnsTheNewUser() {
        IvpLoginActivity login = Robolectric.buildActivity(IvpLoginActivity.class).setup().get();
        login.findViewById(R.id.register_benefit_hint_tv).performClick();
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        IvpRegisterActivity register = UserSteps.register(UserSteps.newMobile(), "Joiner", "joiner123");
        StandIn.waitFor(register::isFinishing);
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(CommonData.getCurrentUid(), shadowOf(login).getResultIntent().getIntExtra("userId", 0));
    }

    @Test
    public void registerRefusesAWrongCodeAndANumberTakenBefore() {
        String mobile = UserSteps.newMobile();
        IvpRegisterActivity register = Robolectric.buildActivity(IvpRegisterActivity.class).setup().get();
        type(register, R.id.mobile_edt, mobile);
        register.findViewById(R.id.send_verify_code_btn).performClick();
        StandIn.waitFor(() -> StandIn.server().smsCode(mobile) != null);
        String code = StandIn.server().smsCode(mobile);
        type(register, R.id.verify_code_edt, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.user_nickname, "Newbie");
        type(register, R.id.pwd_edt, "fresh123");
        register.findViewById(R.id.register_by_email_btn).performClick();
        StandIn.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals(-1, CommonData.getCurrentUid());

        // The mobile number of an existing account cannot register again.
        type(register, R.id.mobile_edt, "13800000001");
        register.findViewById(R.id.register_by_email_btn).performClick();
        StandIn.waitFor(() -> "This mobile number is registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
