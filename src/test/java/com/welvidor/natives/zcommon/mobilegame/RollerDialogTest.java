package com.welvidor.natives.zcommon.mobilegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The lucky wheel as the main page's task view opens it (tv_roller). */
@RunWith(RobolectricTestRunner.class)
public class RollerDialogTest {

    private static final int[] SLOTS = {R.id.ll_roller_gift_1, R.id.ll_roller_gift_2, R.id.ll_roller_gift_3,
            R.id.ll_roller_gift_4, R.id.ll_roller_gift_5, R.id.ll_roller_gift_6, R.id.ll_roller_gift_7,
            R.id.ll_roller_gift_8, R.id.ll_roller_gift_9, R.id.ll_roller_gift_10, R.id.ll_roller_gift_11,
            R.id.ll_roller_gift_12, R.id.ll_roller_gift_13, R.id.ll_roller_gift_14};

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void aSpinTakesOneSlotAndWithoutSpinsItsMessageShows() {
        // A new account's wheel gives one spin.
        Accounts.signInOpenId("wheel-spin", "Kit");
        IvpMainActivity main = openMain();
        Dialog wheel = openWheel(main);
        assertEquals("1", ((TextView) wheel.findViewById(R.id.tv_roller_time_tip)).getText().toString());
        String[] before = slotTexts(wheel);

        wheel.findViewById(R.id.ib_roller_start).performClick();
        StandIn.waitFor(() -> wonSlot(wheel) >= 0);
        int won = wonSlot(wheel);
        String[] after = slotTexts(wheel);
        assertEquals("", after[won]);
        assertNotEquals("", before[won]);
        after[won] = before[won];
        assertArrayEquals(before, after);

        // The server took the same slot: a wheel opened again shows it empty.
        wheel.findViewById(R.id.ib_roller_close).performClick();
        Dialog again = openWheel(main);
        String[] reopened = slotTexts(again);
        assertEquals("", reopened[won]);
        reopened[won] = before[won];
        assertArrayEquals(before, reopened);

        again.findViewById(R.id.ib_roller_start).performClick();
        TextView prompt = again.findViewById(R.id.tv_roller_reset_text_prompt);
        StandIn.waitFor(prompt::isShown);
        assertEquals(main.getString(R.string.imi_roller_getprize_prompt), prompt.getText().toString());
        assertEquals(-1, wonSlot(again));
    }

    @Test
    public void aRefreshCostsDoubleEachTimeAndNeedsTheGold() {
        Accounts.signIn("alice", "alice123");
        IvpMainActivity main = openMain();
        Dialog wheel = openWheel(main);
        TextView resets = wheel.findViewById(R.id.tv_roller_reset_times);
        TextView cost = wheel.findViewById(R.id.tv_roller_refresh_coins);
        assertEquals("6", resets.getText().toString());
        long gold = balance();

        wheel.findViewById(R.id.ib_roller_reset).performClick();
        assertEquals(main.getString(R.string.imi_roller_refresh_coins, 2000), cost.getText().toString());
        wheel.findViewById(R.id.btn_roller_ok).performClick();
        StandIn.waitFor(() -> "5".equals(((TextView) wheel.findViewById(R.id.tv_roller_reset_times)).getText().toString()));
        assertEquals(gold - 2000, balance());
        wheel.findViewById(R.id.ib_roller_reset).performClick();
        assertEquals(main.getString(R.string.imi_roller_refresh_coins, 4000),
                ((TextView) wheel.findViewById(R.id.tv_roller_refresh_coins)).getText().toString());
        wheel.findViewById(R.id.btn_roller_cancel).performClick();

        // A new account has no gold for a refresh: the charge prompt, and the wheel stays.
        Accounts.signInOpenId("wheel-no-gold", "Tam");
        Dialog poorWheel = openWheel(main);
        poorWheel.findViewById(R.id.ib_roller_reset).performClick();
        poorWheel.findViewById(R.id.btn_roller_ok).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.imi_roller_charge), shadowOf(charge).getMessage().toString());
        assertEquals("6", ((TextView) poorWheel.findViewById(R.id.tv_roller_reset_times)).getText().toString());
    }

    private static IvpMainActivity openMain() {
        Context ctx = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(IvpMainActivity.class, new Intent(ctx, IvpMainActivity.class)).setup().get();
    }

    /** Taps the wheel entry of the task view and waits for the wheel's prizes. */
    private static Dialog openWheel(IvpMainActivity main) {
        main.findViewById(R.id.tv_roller).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertEquals(RollerDialog.class, wheel.getClass());
        TextView resets = wheel.findViewById(R.id.tv_roller_reset_times);
        StandIn.waitFor(() -> resets.length() > 0);
        return wheel;
    }

    private static String[] slotTexts(Dialog wheel) {
        String[] texts = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            View slot = wheel.findViewById(SLOTS[i]);
            texts[i] = ((TextView) slot.findViewById(R.id.tv_roller_text_content)).getText().toString();
        }
        return texts;
    }

    /** The slot marked as won (its hide mark shown), or -1. */
    private static int wonSlot(Dialog wheel) {
        for (int i = 0; i < SLOTS.length; i++) {
            if (wheel.findViewById(SLOTS[i]).findViewById(R.id.iv_roller_hide).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** The user's gold as the balance request (1033) reports it. */
    private static long balance() {
        return Accounts.ask(1033, ProtocolUtils.buildTypeJson(CommonData.getCurrentUid())).optLong("jdnumber");
    }
}
