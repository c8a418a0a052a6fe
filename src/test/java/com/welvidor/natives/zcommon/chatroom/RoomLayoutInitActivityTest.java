package com.welvidor.natives.zcommon.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room as its callers open it, against the stand-in server and the stand-in chat relay
 * (stubs/native/rtmpwrapper.c). Chat text holds no '@' or backtick (the emoji tables are blank)
 * and at most 7 Latin letters (the room refuses longer text).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLayoutInitActivityTest {

    private static final String LILY_ROOM = "20001";

    private ActivityController<RoomLayoutInitActivity> controller;

    @Before
    public void setUp() {
        StandIn.server();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Accounts.signOut();
    }

    @Test
    public void enteringLoadsTheHostAndConnectsTheChat() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterRoom(LILY_ROOM);

        // 1004 answered: the host strip shows the host.
        TextView hostNick = room.findViewById(R.id.tv_host_info_nick);
        StandIn.waitFor(() -> "Lily".contentEquals(hostNick.getText()));
        UserSteps.assertChatBarAtBottom(room);
        // The relay connected (chatfms_conn_callback), answered the stream info on its read loop,
        // the video started and the entrance line reached the public chat.
        StandIn.waitFor(() -> lastChatScript(room).contains("uid=\"10001\">Alice</a>"));
    }

    @Test
    public void chatMessageGoesThroughTheRelayAndShowsInTheRoom() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);

        EditText input = room.findViewById(R.id.editText_input);
        input.setText("Hi 123");
        room.findViewById(R.id.input_chat_send_button).performClick();

        assertEquals("", input.getText().toString());
        StandIn.waitFor(() -> lastChatScript(room).contains(": Hi 123"));
        assertTrue(lastChatScript(room).startsWith("javascript:appendSeed('"));
    }

    @Test
    public void chatWorksAgainAfterTheFruitGame() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);

        // The shake panel's first item is the fruit game while its switch (1091) is on.
        StandIn.waitFor(() -> CommonData.isFruitSwitchOn(room));
        room.findViewById(R.id.ib_shake).performClick();
        room.findViewById(R.id.iv_shake_active_0).performClick();
        ShadowActivity.IntentForResult fruit = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(1260, fruit.requestCode);
        controller.pause().stop();

        // Two backs leave the game with its result; the room comes back and restarts its chat.
        ActivityController<IvpFruitActivity> game = Robolectric.buildActivity(IvpFruitActivity.class, fruit.intent).setup();
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.get().isFinishing());
        game.pause();
        controller.restart();
        shadowOf(room).receiveResult(fruit.intent, shadowOf(game.get()).getResultCode(),
                shadowOf(game.get()).getResultIntent());
        controller.resume();
        game.stop().destroy();

        EditText input = room.findViewById(R.id.editText_input);
        input.setText("Hi 321");
        room.findViewById(R.id.input_chat_send_button).performClick();
        StandIn.waitFor(() -> lastChatScript(room).contains(": Hi 321"));
    }

    @Test
    public void relayBatchIsSplitIntoEachMessage() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);

        // What the relay hands over: several messages, each ended by the protocol delimiter.
        String chat = "{\"code\":0,\"type\":2,\"act\":0,\"msg\":\"Hi+456\"}";
        String liveStart = "{\"code\":0,\"type\":6,\"act\":1,\"msg\":\"\"}";
        RtmpWrapper.chatservice_notify("sendMsg", new String[] {chat + "$%^" + liveStart + "$%^"});
        StandIn.waitFor(() -> lastChatScript(room).contains(": Hi 456"));

        assertEquals(room.getString(R.string.imi_room_tip_live_start), ShadowToast.getTextOfLatestToast());

        // An incomplete message (a gift result without its info) loses only itself.
        String incomplete = "{\"code\":0,\"type\":0,\"act\":0,\"msg\":\"\"}";
        String next = "{\"code\":0,\"type\":2,\"act\":0,\"msg\":\"Hi+789\"}";
        RtmpWrapper.chatservice_notify("sendMsg", new String[] {incomplete + "$%^" + next + "$%^"});
        StandIn.waitFor(() -> lastChatScript(room).contains(": Hi 789"));
    }

    @Test
    public void sendingAGiftLowersTheBalance() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);
        TextView shown = openGiftPanel(room);
        long before = Long.parseLong(shown.getText().toString());

        sendFromPanel(room, 1503); // 100 gold, from the balance

        StandIn.waitFor(() -> String.valueOf(before - 100).contentEquals(shown.getText()));
        assertEquals(before - 100, serverBalance(10001));
    }

    @Test
    public void giftWithoutEnoughGoldGetsTheBalancePrompt() {
        Accounts.signIn("bob", "bob12345");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);
        TextView shown = openGiftPanel(room);
        long before = Long.parseLong(shown.getText().toString());
        assertTrue(before < 1000);

        sendFromPanel(room, 1512); // 1000 gold

        // Bob never charged, so the prompt is the first-charge popup.
        StandIn.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        TextView desc = latestPopup().getContentView().findViewById(R.id.tv_charge_desc_0);
        assertEquals(room.getString(R.string.ivp_common_guide_first_charge_send), desc.getText().toString());
        assertEquals(String.valueOf(before), shown.getText().toString());
        assertEquals(before, serverBalance(10002));
    }

    @Test
    public void bagItemsAreUsedFromTheBag() {
        Accounts.signIn("alice", "alice123");
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);
        openGiftPanel(room);
        room.findViewById(R.id.tv_store).performClick();

        // The package opens to show what it holds.
        sendFromPanel(room, 4001);
        StandIn.waitFor(() -> latestPopup() != null && latestPopup().isShowing()
                && latestPopup().getContentView().findViewById(R.id.btn_getgifts) != null);
        latestPopup().dismiss();

        // A land deed from the bag goes to the host.
        int deeds = bagCount(10001, 1810);
        sendFromPanel(room, 1810);
        StandIn.waitFor(() -> bagCount(10001, 1810) == deeds - 1);
    }

    @Test
    public void guestActionsAskForLogin() {
        Accounts.signOut();
        RoomLayoutInitActivity room = enterConnected(LILY_ROOM);

        EditText input = room.findViewById(R.id.editText_input);
        input.setText("Hi 789");
        room.findViewById(R.id.input_chat_send_button).performClick();
        assertLoginPrompt(room);

        openGiftPanel(room);
        sendFromPanel(room, 1503);
        assertLoginPrompt(room);
    }

    private static void assertLoginPrompt(RoomLayoutInitActivity room) {
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(room.getString(R.string.ivp_chatroom_not_login_prompt),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult login = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(IvpLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2333, login.requestCode);
    }

    /** The balance the server holds, asked with the room's own balance request (1033). */
    private static long serverBalance(int uid) {
        return Accounts.ask(1033, ProtocolUtils.buildTypeJson(uid)).optLong("jdnumber");
    }

    /** How many of the item the user's bag holds, asked with the room's own bag request (1101). */
    private static int bagCount(int uid, int giftSn) {
        JSONArray stuff = Accounts.ask(1101, ProtocolUtils.buildUidJson3(uid)).optJSONObject("data")
                .optJSONArray("stuffList");
        for (int i = 0; i < stuff.length(); i++) {
            if (stuff.optJSONObject(i).optInt("stuffSn") == giftSn) {
                return stuff.optJSONObject(i).optInt("stuffNums");
            }
        }
        return 0;
    }

    /** Opens the room as IvpSplashActivity.gotoChatRoom does: a Bundle with "roomId". */
    private RoomLayoutInitActivity enterRoom(String roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomLayoutInitActivity.class);
        Bundle bd = new Bundle();
        bd.putString("roomId", roomId);
        intent.putExtras(bd);
        controller = Robolectric.buildActivity(RoomLayoutInitActivity.class, intent).setup();
        return controller.get();
    }

    /** Enters and waits until the chat is connected and the entrance line is shown. */
    private RoomLayoutInitActivity enterConnected(String roomId) {
        RoomLayoutInitActivity room = enterRoom(roomId);
        StandIn.waitFor(() -> lastChatScript(room).contains("class=\"person\""));
        return room;
    }

    /** The last script the room loaded into its public chat web view. */
    private static String lastChatScript(RoomLayoutInitActivity room) {
        if (room.getmRoomData().publicMsgWebView == null) {
            return "";
        }
        return String.valueOf(shadowOf(room.getmRoomData().publicMsgWebView).getLastLoadedUrl());
    }

    /** Taps the toolbar's gift button; returns the panel's balance text. */
    private static TextView openGiftPanel(RoomLayoutInitActivity room) {
        StandIn.waitFor(() -> room.findViewById(R.id.btn_sendGift) != null);
        room.findViewById(R.id.send_gift_btn).performClick();
        return room.findViewById(R.id.tv_myGoldBeanNum);
    }

    /** Taps the gift's cell in the panel, then the send button. */
    private static void sendFromPanel(RoomLayoutInitActivity room, int giftId) {
        View decor = room.getWindow().getDecorView();
        StandIn.waitFor(() -> findGiftCell(decor, giftId) != null);
        findGiftCell(decor, giftId).performClick();
        room.findViewById(R.id.btn_sendGift).performClick();
    }

    private static View findGiftCell(View view, int giftId) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
                if (item instanceof GiftInfo && ((GiftInfo) item).getGiftId() == giftId) {
                    return grid.getChildAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = findGiftCell(((ViewGroup) view).getChildAt(i), giftId);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
