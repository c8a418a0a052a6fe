/*
 * Tests the lucky-wheel dialog that IvpMainActivity's tv_roller view opens: spins, paid refreshes,
 * the task list and card prizes, for several signed-in accounts. Helpers read the dialog's views:
 * slotTexts and slotNames give one entry per slot in SLOTS order, wonSlot finds the slot whose
 * hide mark is visible, and openTasks opens the task list and waits for a given row count. What
 * the server kept is checked by direct requests through Accounts.ask: 1033 for gold, 1101 for bag
 * items and 2127 to place a charge. Every wait goes through StandIn.waitFor, since the dialog's
 * replies come later.
 */
package com.welvidor.natives.zcommon.mobilegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The lucky wheel as the main page's task view opens it (tv_roller). */
@RunWith(RobolectricTestRunner.class)
public class RollerDialogTest {

    /**
     * The order here fixes the slot indexes that slotTexts, slotNames and wonSlot share; only
     * these 14 slots are read.
     */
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
        // tv_roller_time_tip holds the spins left, and a new account expects exactly "1".
        assertEquals("1", ((TextView) wheel.findViewById(R.id.tv_roller_time_tip)).getText().toString());
        String[] before = slotTexts(wheel);

        wheel.findViewById(R.id.ib_roller_start).performClick();
        // wonSlot stays -1 until a hide mark shows, so this waits for the spin to land.
        StandIn.waitFor(() -> wonSlot(wheel) >= 0);
        int won = wonSlot(wheel);
        String[] after = slotTexts(wheel);
        // The won slot's text is emptied; copying its old text back lets assertArrayEquals prove
        // the other 13 slots did not change.
        assertEquals("", after[won]);
        assertNotEquals("", before[won]);
        after[won] = before[won];
        assertArrayEquals(before, after);

        // The server took the same slot: a wheel opened again shows it empty.
        wheel.findViewById(R.id.ib_roller_close).performClick();
        // A newly opened dialog loads its slots again, so an empty won slot here shows the server
        // kept the result.
        Dialog again = openWheel(main);
        String[] reopened = slotTexts(again);
        assertEquals("", reopened[won]);
        reopened[won] = before[won];
        assertArrayEquals(before, reopened);

        // A second spin with no spins left shows the prompt text and marks no slot.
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
        // Alice's wheel starts with 6 refreshes left.
        assertEquals("6", resets.getText().toString());
        long gold = balance();

        wheel.findViewById(R.id.ib_roller_reset).performClick();
        // The cost shown before confirming: 2000 for the first refresh, then 4000 after one, so
        // each refresh doubles it.
        assertEquals(main.getString(R.string.imi_roller_refresh_coins, 2000), cost.getText().toString());
        wheel.findViewById(R.id.btn_roller_ok).performClick();
        // The view is looked up again on each poll and the wait ends when the count drops from 6
        // to 5.
        StandIn.waitFor(() -> "5".equals(((TextView) wheel.findViewById(R.id.tv_roller_reset_times)).getText().toString()));
        // The balance fell by exactly the 2000 shown, read back through request 1033.
        assertEquals(gold - 2000, balance());
        wheel.findViewById(R.id.ib_roller_reset).performClick();
        assertEquals(main.getString(R.string.imi_roller_refresh_coins, 4000),
                ((TextView) wheel.findViewById(R.id.tv_roller_refresh_coins)).getText().toString());
        // Cancelling the second prompt keeps the charge to the single refresh above.
        wheel.findViewById(R.id.btn_roller_cancel).performClick();

        // A new account has no gold for a refresh: the charge prompt, and the wheel stays.
        Accounts.signInOpenId("wheel-no-gold", "Tam");
        // The same main activity is reused after the account switch; opening the wheel again loads
        // the new account's data.
        Dialog poorWheel = openWheel(main);
        poorWheel.findViewById(R.id.ib_roller_reset).performClick();
        poorWheel.findViewById(R.id.btn_roller_ok).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.imi_roller_charge), shadowOf(charge).getMessage().toString());
        // The refused refresh leaves the count at 6.
        assertEquals("6", ((TextView) poorWheel.findViewById(R.id.tv_roller_reset_times)).getText().toString());
    }

    @Test
    public void theTasksReadTheirTargetsAndAWonCardGoesIntoTheBag() {
        Accounts.signInOpenId("wheel-tasks", "Ada");
        IvpMainActivity main = openMain();
        Dialog wheel = openWheel(main);
        ListView tasks = openTasks(wheel, 2);
        // Row 0's text joins the charge label, the target 1 and the coins unit; row 1 joins the
        // VIP label and "V2".
        assertEquals(main.getString(R.string.imi_roller_today_charge) + 1 + main.getString(R.string.imi_coins_desc),
                taskText(tasks, 0));
        assertEquals(main.getString(R.string.imi_roller_today_vip_up) + "V2", taskText(tasks, 1));
        // Nothing charged today and no VIP level: neither task is reached.
        assertEquals("0", ((TextView) row(tasks, 0).findViewById(R.id.tv_ling_finishcoin)).getText().toString());
        assertEquals(View.VISIBLE, row(tasks, 0).findViewById(R.id.ll_ling_chong).getVisibility());
        assertEquals(View.VISIBLE, row(tasks, 1).findViewById(R.id.tv_ling_unfinish).getVisibility());
        // Closes the task list before the spins below.
        wheel.findViewById(R.id.ib_ling_hidden).performClick();

        // New accounts spin until one wins a card (8 of the 14 slots hold one); the bag then holds
        // the item the app maps the card to.
        Map<String, Integer> cards = Map.of("Fortune card", 8001, "Wealth card", 8002, "Luck card", 8003,
                "Star card", 8004);
        // Each pass spends the one spin of a fresh account; n counts them and the assert below
        // fails the test after the 10th pass with no card.
        for (int n = 1; ; n++) {
            // An effectively final copy for the lambdas, since wheel is reassigned at the end of
            // each pass.
            Dialog spun = wheel;
            // Names are read before the spin because the won slot's text is emptied afterwards.
            String[] names = slotNames(spun);
            spun.findViewById(R.id.ib_roller_start).performClick();
            StandIn.waitFor(() -> wonSlot(spun) >= 0);
            // null when the won prize's name is none of the four card names.
            Integer card = cards.get(names[wonSlot(spun)]);
            if (card != null) {
                // A new account's bag must hold exactly one of the mapped item and nothing else.
                assertEquals(Map.of(card, 1), bag());
                return;
            }
            assertTrue("no card won in 10 spins", n < 10);
            spun.findViewById(R.id.ib_roller_close).performClick();
            Accounts.signInOpenId("wheel-card-" + n, "Ada");
            wheel = openWheel(main);
        }
    }

    @Test
    public void aTaskIsClaimableOnceReachedAndGivesOneSpinOnce() {
        // Carol is VIP 2 and has charged nothing today.
        Accounts.signIn("carol", "carol123");
        IvpMainActivity main = openMain();
        ListView tasks = openTasks(openWheel(main), 2);
        // For Carol the charge task is unreached and shows its charge area, while the VIP task
        // shows its claim button.
        assertEquals(View.VISIBLE, row(tasks, 0).findViewById(R.id.ll_ling_chong).getVisibility());
        assertEquals(View.VISIBLE, row(tasks, 1).findViewById(R.id.btn_ling).getVisibility());
        int spins = spins(tasks);
        row(tasks, 1).findViewById(R.id.btn_ling).performClick();
        // The claimed task leaves the list, taking it from 2 rows to 1.
        StandIn.waitFor(() -> tasks.getAdapter().getCount() == 1);
        assertEquals(spins + 1, spins(tasks));
        // Claimed once: a wheel opened again lists only the charge task.
        openTasks(openWheel(main), 1);

        // A new user who charges 10 yuan (10,000 gold) today reaches the charge task.
        Activity register = UserSteps.register(UserSteps.newMobile(), "Wheeler", "wheeler123");
        // Waits for the register screen to finish before using the new uid for the charge request.
        StandIn.waitFor(register::isFinishing);
        // Request 2127 places an order for "10" of Gold for the current uid; markPaid on that last
        // order must report success.
        Accounts.ask(2127, ProtocolUtils.buildSubjectPayJson(CommonData.getCurrentUid(), "Gold", "10", ""));
        assertTrue(StandIn.server().markPaid(StandIn.server().lastOrderId()));
        ListView charged = openTasks(openWheel(main), 2);
        // After the charge the charge task is claimable, while the VIP task stays unreached for
        // this account.
        assertEquals(View.VISIBLE, row(charged, 0).findViewById(R.id.btn_ling).getVisibility());
        assertEquals(View.VISIBLE, row(charged, 1).findViewById(R.id.tv_ling_unfinish).getVisibility());
    }

    /** Opens the wheel's task list and waits for its rows. */
    private static ListView openTasks(Dialog wheel, int rows) {
        wheel.findViewById(R.id.ib_roller_gettime).performClick();
        ListView tasks = wheel.findViewById(R.id.lv_roller_ling);
        // Waits until the adapter exists and has exactly the given number of rows.
        StandIn.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == rows);
        return tasks;
    }

    private static View row(ListView tasks, int row) {
        // Builds a fresh row from the adapter with no view to reuse, so rows can be read whether
        // or not they are laid out.
        return tasks.getAdapter().getView(row, null, tasks);
    }

    /** The spins left, as the task list shows them. */
    private static int spins(ListView tasks) {
        // The remaining-spins text is not in the list rows, so it is found from the dialog's root
        // view.
        return Integer.parseInt(((TextView) tasks.getRootView().findViewById(R.id.tv_ling_remain_time)).getText().toString());
    }

    private static IvpMainActivity openMain() {
        Context ctx = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(IvpMainActivity.class, new Intent(ctx, IvpMainActivity.class)).setup().get();
    }

    /** Taps the wheel entry of the task view and waits for the wheel's prizes. */
    private static Dialog openWheel(IvpMainActivity main) {
        main.findViewById(R.id.tv_roller).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // An exact class match, so a dialog of another class, a subclass included, fails here.
        assertEquals(RollerDialog.class, wheel.getClass());
        TextView resets = wheel.findViewById(R.id.tv_roller_reset_times);
        // The reset count being filled marks the wheel's data as loaded.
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

    /** The prize names, as a tap on each slot shows them. */
    private static String[] slotNames(Dialog wheel) {
        String[] names = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            // Each tap fills the shared description view with that slot's prize name, which is
            // read before the next tap.
            wheel.findViewById(SLOTS[i]).performClick();
            names[i] = ((TextView) wheel.findViewById(R.id.tv_roller_gift_desc_1)).getText().toString();
        }
        return names;
    }

    private static String taskText(ListView tasks, int row) {
        return ((TextView) row(tasks, row).findViewById(R.id.tv_ling_item_hint1)).getText().toString();
    }

    /** The signed-in user's bag items and counts, by the room's bag request (1101). */
    private static Map<Integer, Integer> bag() {
        JSONArray stuff = Accounts.ask(1101, ProtocolUtils.buildUidJson3(CommonData.getCurrentUid()))
                .optJSONObject("data").optJSONArray("stuffList");
        Map<Integer, Integer> bag = new HashMap<Integer, Integer>();
        for (int i = 0; i < stuff.length(); i++) {
            // A repeated stuffSn keeps the count of its last entry.
            bag.put(stuff.optJSONObject(i).optInt("stuffSn"), stuff.optJSONObject(i).optInt("stuffNums"));
        }
        return bag;
    }

    /** The slot marked as won (its hide mark shown), or -1. */
    private static int wonSlot(Dialog wheel) {
        for (int i = 0; i < SLOTS.length; i++) {
            // Returns the lowest index whose hide mark is visible.
            if (wheel.findViewById(SLOTS[i]).findViewById(R.id.iv_roller_hide).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** The user's gold as the balance request (1033) reports it. */
    private static long balance() {
        // optLong gives 0 if the reply has no jdnumber field.
        return Accounts.ask(1033, ProtocolUtils.buildTypeJson(CommonData.getCurrentUid())).optLong("jdnumber");
    }
}
