package com.welvidor.natives.zcommon.mobilegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * The fruit game as FoundFragment opens it. Its rounds run on the fruit server's clock (30 s of
 * betting, 10 s waiting, 8 s drawing), so each test first waits for the phase it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class IvpFruitActivityTest {

    /**
     * Indexed by fruitId - 1: fruitId 1 is the apple, 6 the banana.
     */
    private static final int[] FRUITS = {R.drawable.ivp_game_fruit_apple, R.drawable.ivp_game_fruit_grape,
            R.drawable.ivp_game_fruit_orange, R.drawable.ivp_game_fruit_strawberry,
            R.drawable.ivp_game_fruit_pineapple, R.drawable.ivp_game_fruit_banana};
    /**
     * The history icons in view order, index 0 being the newest result.
     */
    private static final int[] HISTORY = {R.id.iv_prize_fruit0, R.id.iv_prize_fruit1, R.id.iv_prize_fruit2,
            R.id.iv_prize_fruit3, R.id.iv_prize_fruit4, R.id.iv_prize_fruit5};

    /**
     * This is static so the slow first start is paid once for the whole class, not once per test.
     */
    private static boolean warm;

    private ActivityController<IvpFruitActivity> controller;

    @Before
    public void setUp() {
        StandIn.server();
    }

    @After
    public void tearDown() {
        closeGame();
    }

    @Test
    public void aBetLowersTheCoinsAndABetWithoutGoldIsRefused() throws Exception {
        Accounts.signIn("alice", "alice123");
        // The round is in betting with at least 16 s left, so the bet below lands inside the
        // betting time.
        IvpFruitActivity game = openGameWhen(1, 16);
        JSONObject round = fruitInitData();
        TextView coins = game.findViewById(R.id.tv_coins_num);
        // A set newest history icon shows the init data has reached the screen.
        StandIn.waitFor(() -> coins.length() > 0 && historyOf(game)[0] != 0);
        // The game has no action bar: its chat and audience pager keeps the room below the board,
        // and the chat bar lies below them at the bottom.
        assertTrue(game.findViewById(R.id.viewpager).getHeight() > 0);
        UserSteps.assertChatBarAtBottom(game);

        // The init data: this round's number and the six newest results, newest first.
        assertEquals(game.getString(R.string.imi_fruit_roundnum, round.getString("serialId").substring(6)),
                ((TextView) game.findViewById(R.id.tv_fruit_round)).getText().toString());
        JSONArray history = round.getJSONArray("historyLotteryInfo");
        for (int i = 0; i < 6; i++) {
            // The server lists results oldest first, so index length - 1 - i is the i-th newest.
            int fruitId = history.getJSONObject(history.length() - 1 - i).getInt("fruitId");
            assertEquals(FRUITS[fruitId - 1], historyOf(game)[i]);
        }

        // Slot 0 is the strawberry; the first coin bets 1000.
        long before = Long.parseLong(coins.getText().toString());
        TextView strawberry = game.findViewById(R.id.tv_strawberry_info);
        // Coin 0 of the chooser is the 1000 bet.
        bet(game, 0);
        // The balance must fall by exactly the bet, for example 50000 to 49000.
        StandIn.waitFor(() -> coins.getText().toString().equals(String.valueOf(before - 1000)));
        TextView status = game.findViewById(R.id.tv_betStatus);
        assertTrue(status.getText().toString().endsWith(game.getString(R.string.imi_fruit_bet_success)));
        assertTrue(strawberry.length() > 0);
        // The game is closed before the account changes so only one game activity is alive.
        closeGame();

        // A new account has no gold: the charge prompt, and nothing is bet.
        Accounts.signInOpenId("fruit-no-gold", "Pip");
        IvpFruitActivity poorGame = openGame();
        TextView poorCoins = poorGame.findViewById(R.id.tv_coins_num);
        // This game opens without waiting for a phase, so the bet waits for the bet timer to show.
        StandIn.waitFor(() -> poorCoins.length() > 0 && poorGame.findViewById(R.id.fl_bet_timer).isShown());
        String poorBefore = poorCoins.getText().toString();
        bet(poorGame, 0);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(poorGame.getString(R.string.imi_const_tip_charge), shadowOf(prompt).getMessage().toString());
        // The strawberry info stays empty because no bet was recorded.
        assertEquals(0, ((TextView) poorGame.findViewById(R.id.tv_strawberry_info)).length());
        assertEquals(poorBefore, poorCoins.getText().toString());
    }

    @Test
    public void aRoundShowsItsResultAndTheRoundStatusStartsTheNext() throws Exception {
        Accounts.signIn("alice", "alice123");
        // Opened while waiting for the draw, so the draw and the next round's status both come
        // while the test watches.
        IvpFruitActivity game = openGameWhen(2, 12);
        StandIn.waitFor(() -> historyOf(game)[0] != 0);
        int[] before = historyOf(game);

        // The draw ends with the round's fruit added to the history; the round status (303) then
        // starts the free countdown to the next round.
        View timer = game.findViewById(R.id.fl_bet_timer);
        View prompt = game.findViewById(R.id.iv_text_prompt);
        StandIn.waitFor(() -> timer.isShown() && prompt.isShown()
                && shadowOf(prompt.getBackground()).getCreatedFromResId() == R.drawable.ivp_game_fruit_free);
        int[] after = historyOf(game);
        // The history moved down by one: the old newest is now at index 1, and the old sixth
        // dropped off.
        for (int i = 0; i < 5; i++) {
            assertEquals(before[i], after[i + 1]);
        }
        assertNotEquals(0, after[0]);
    }

    @Test
    public void tappingAChatNameWithABarOpensThatUsersCard() {
        // The name holds the same bar that separates the name from the uid in the click string
        // below. The card must still show the whole name.
        int tom = Accounts.signInOpenId("fruit-seed", "Tom|Cat");
        // Tom's account only has to exist; the game is opened as alice.
        Accounts.signIn("alice", "alice123");
        IvpFruitActivity game = openGame();
        // As the chat page (assets/imifun/chat.html) reports a tap on a sender's name.
        game.onWebViewClick("imifun_seed:Tom|Cat|" + tom);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_userinfo_nickname) != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_userinfo_nickname);
        assertEquals("Tom|Cat", name.getText().toString());
    }

    /**
     * Opens the game once the fruit server's round is in the given status (1 betting, 2 waiting
     * for the draw) with at least minLeft seconds of remainingTime. The first start of the screen
     * in a JVM takes several seconds, so that one is made before the wait.
     */
    private IvpFruitActivity openGameWhen(int status, int minLeft) throws Exception {
        if (!warm) {
            openGame();
            closeGame();
            warm = true;
        }
        // The wait comes after the warm-up so the slow first start does not eat into the phase's
        // remaining time.
        awaitFruitServer(status, minLeft);
        return openGame();
    }

    private IvpFruitActivity openGame() {
        // As FoundFragment.openFruitGame builds it.
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, IvpFruitActivity.class);
        // The extras come from whichever account is signed in at this moment.
        intent.putExtra("uid", CommonData.getUserInfo(ctx).uid);
        intent.putExtra("nickname", CommonData.getUserInfo(ctx).nickName);
        controller = Robolectric.buildActivity(IvpFruitActivity.class, intent).setup();
        return controller.get();
    }

    private void closeGame() {
        if (controller != null) {
            // The whole lifecycle is run down. Clearing the field makes the tearDown after an
            // explicit close do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Touches a fruit slot, then taps a coin of the chooser that opens. */
    private static void bet(IvpFruitActivity game, int coin) {
        // The slot is the first child of the row holding fruit icon 1, the strawberry.
        View slot = ((ViewGroup) game.findViewById(R.id.iv_fruit_1_icon).getParent()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The slot reacts to touch events rather than clicks, so a down then an up at (1, 1) stand
        // for a tap.
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ViewGroup chooser = game.findViewById(R.id.ll_bet_choose);
        // The coin index means nothing unless the chooser opened on the touch.
        assertTrue(chooser.isShown());
        chooser.getChildAt(coin).performClick();
    }

    /** The drawables of the six history icons, newest first (0 where none is set). */
    private static int[] historyOf(IvpFruitActivity game) {
        int[] ids = new int[6];
        for (int i = 0; i < 6; i++) {
            View icon = game.findViewById(HISTORY[i]);
            ids[i] = icon.getBackground() == null ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
        }
        return ids;
    }

    private static void awaitFruitServer(int status, int minLeft) throws Exception {
        // 60 s is more than one full round of 48 s (30 + 10 + 8), so every phase comes up before
        // the limit.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            JSONObject data = fruitInitData();
            // remainingTime is compared in seconds, the unit minLeft is given in.
            if (data.getInt("currentStatus") == status && data.getInt("remainingTime") >= minLeft) {
                return;
            }
            // Fails the test once 60 s pass without the wanted phase.
            assertTrue("fruit server phase", System.currentTimeMillis() < end);
            Thread.sleep(1000);
        }
    }

    private static JSONObject fruitInitData() {
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CommonData.getUserInfo(ctx).uid));
        // A one-element array lets the callback set the result, since a captured local cannot be
        // reassigned.
        final JSONObject[] reply = {null};
        RequestSender.getInstance(ctx).setUrl(ProtocolUtils.getFruitUrl(300)).setParams(params)
                .sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A reply without a data object leaves reply[0] null, and the wait below
                        // goes on.
                        reply[0] = json.optJSONObject("data");
                    }
                });
        StandIn.waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
