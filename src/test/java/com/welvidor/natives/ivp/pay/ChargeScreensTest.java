package com.welvidor.natives.ivp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.yunfan.wxapi.WXPayEntryActivity;
import com.welvidor.natives.zcommon.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** First charge -> choose amount -> Alipay / WeChat / card; the billing stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        PayTask.setPaid(false);
        StandInWXAPI.setPaid(false);
        UserSteps.signOut();
        UserSteps.logIn("bob", "bob12345");
    }

    @Test
    public void firstChargeLeadsToChooseAmount() {
        Intent intent = new Intent(app, IvpFirstChargeActivity.class).putExtra("roomId", "20001");
        IvpFirstChargeActivity first = Robolectric.buildActivity(IvpFirstChargeActivity.class, intent).setup().get();
        first.findViewById(R.id.h6_first_charge_btn).performClick();

        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(IvpChooseAmountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", next.getStringExtra("roomId"));
    }

    @Test
    public void alipayChargeGetsAnOrderButStaysUnpaid() {
        long goldBefore = UserSteps.serverProfile().optLong("virtualCurrency");
        String lastOrder = StandIn.server().lastOrderId();

        IvpChooseAmountActivity choose = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        choose.findViewById(R.id.rl_pay_50).performClick();
        choose.findViewById(R.id.btn_charge_immediate).performClick();
        Intent payIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(IvpPayZhifubaoActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(50, payIntent.getIntExtra("money", 0));

        IvpPayZhifubaoActivity pay = Robolectric.buildActivity(IvpPayZhifubaoActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.toast_charge_charge_fail), ShadowToast.getTextOfLatestToast());
        assertNotEquals(lastOrder, StandIn.server().lastOrderId());
        assertFalse(pay.isFinishing());
        assertEquals(0, CommonData.getUserInfo(app).hasRecharged);
        assertEquals(goldBefore, UserSteps.serverProfile().optLong("virtualCurrency"));
    }

    @Test
    public void wechatChargeIsRememberedAndStaysUnpaid() {
        String lastOrder = StandIn.server().lastOrderId();
        IvpChooseAmountActivity choose = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        choose.findViewById(R.id.tv_select_payway).performClick();
        ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(ways).performItemClick(2);
        choose.findViewById(R.id.btn_charge_immediate).performClick();
        Intent payIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(IvpPayWeiXinActivity.class.getName(), payIntent.getComponent().getClassName());

        // The next visit starts on WeChat again.
        IvpChooseAmountActivity again = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        assertEquals(2, again.getLastPaywayIndex());

        IvpPayWeiXinActivity pay = Robolectric.buildActivity(IvpPayWeiXinActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.btn_ok).performClick();
        // WeChat answers by starting the app's pay entry screen.
        Intent[] answer = new Intent[1];
        StandIn.waitFor(() -> (answer[0] = shadowOf(pay).getNextStartedActivity()) != null
                && answer[0].getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
        assertNotEquals(lastOrder, StandIn.server().lastOrderId());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
        assertTrue(entry.isFinishing());
        assertFalse(IvpPayWeiXinActivity.paymentDone);
        assertEquals(0, CommonData.getUserInfo(app).hasRecharged);
    }

    @Test
    public void aPaidWechatChargeReturnsToTheChargeScreenAndLeavesNoDialogBehind() {
        StandInWXAPI.setPaid(true);
        IvpChooseAmountActivity choose = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        choose.findViewById(R.id.tv_select_payway).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
        choose.findViewById(R.id.btn_charge_immediate).performClick();
        Intent payIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        ActivityController<IvpPayWeiXinActivity> pay = Robolectric.buildActivity(IvpPayWeiXinActivity.class, payIntent).setup();
        pay.get().findViewById(R.id.btn_ok).performClick();
        Intent[] answer = new Intent[1];
        StandIn.waitFor(() -> (answer[0] = shadowOf(pay.get()).getNextStartedActivity()) != null
                && answer[0].getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));

        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
        assertTrue(entry.get().isFinishing());
        pay.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(pay.get()).getResultCode());
        // The finished entry screen is gone a second later, and no dialog is left to show on it.
        Dialog shown = ShadowDialog.getLatestDialog();
        entry.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardChargeStaysUnpaidUntilItsOrderIsPaidThenGivesTheGoldTheScreenNamed() {
        Activity register = UserSteps.register(UserSteps.newMobile(), "Carder", "carder123");
        StandIn.waitFor(register::isFinishing);
        IvpChooseAmountActivity choose = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        choose.findViewById(R.id.tv_select_payway).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        choose.findViewById(R.id.rl_pay_50).performClick();
        choose.findViewById(R.id.btn_charge_immediate).performClick();
        Intent payIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(IvpPayShenzhoufuActivity.class.getName(), payIntent.getComponent().getClassName());

        IvpPayShenzhoufuActivity pay = Robolectric.buildActivity(IvpPayShenzhoufuActivity.class, payIntent).setup().get();
        String promised = ((TextView) pay.findViewById(R.id.tv_gold_num)).getText().toString().replace(",", "");
        UserSteps.type(pay, R.id.et_cardnum, "8800123456789");
        UserSteps.type(pay, R.id.et_cardpws, "card-pass-42");
        String lastOrder = StandIn.server().lastOrderId();
        pay.findViewById(R.id.btn_ok).performClick();

        // Unpaid: the screen shows the failure with the new order and stays.
        String[] order = new String[1];
        StandIn.waitFor(() -> !(order[0] = String.valueOf(StandIn.server().lastOrderId())).equals(lastOrder)
                && String.valueOf(ShadowToast.getTextOfLatestToast()).contains(order[0]));
        assertFalse(pay.isFinishing());
        assertEquals(0, CommonData.getUserInfo(app).hasRecharged);
        assertEquals(0, UserSteps.serverProfile().optLong("virtualCurrency"));

        // The order paid, the same card goes through and brings the gold the screen named.
        assertTrue(StandIn.server().markPaid(order[0]));
        pay.findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(pay::isFinishing);
        assertEquals(app.getString(R.string.toast_charge_charge_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CommonData.getUserInfo(app).hasRecharged);
        assertEquals(Long.parseLong(promised), UserSteps.serverProfile().optLong("virtualCurrency"));

        // The same card again, from a new card screen: refused, and no more gold.
        IvpPayShenzhoufuActivity again = Robolectric.buildActivity(IvpPayShenzhoufuActivity.class, payIntent).setup().get();
        UserSteps.type(again, R.id.et_cardnum, "8800123456789");
        UserSteps.type(again, R.id.et_cardpws, "card-pass-42");
        again.findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(order[0]));
        assertFalse(again.isFinishing());
        assertEquals(Long.parseLong(promised), UserSteps.serverProfile().optLong("virtualCurrency"));
    }

    @Test
    public void customAmountBelowTenIsRefused() {
        IvpChooseAmountActivity choose = Robolectric.buildActivity(IvpChooseAmountActivity.class).setup().get();
        choose.findViewById(R.id.rl_pay_edit).performClick();
        ((EditText) choose.findViewById(R.id.et_money)).setText("5");
        choose.findViewById(R.id.btn_charge_immediate).performClick();

        assertEquals(app.getString(R.string.toast_charge_chooseamount_nomoney_not_enough),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(choose).getNextStartedActivityForResult());
    }
}
