/*
 * Opens IvpUserMediaPlayActivity from an intent carrying a host's room extras, then checks
 * loading, gifting, audience and fans behaviour against the activity's fields, CommonData and
 * requests sent through Accounts.ask. openRoom records every controller in the static OPENED list
 * and closeRooms destroys them; this runs after each test and whenever a test changes account or
 * room midway. Dialogs such as the gift panel and the user card are read from ShadowDialog's
 * latest dialog, and the conditions are passed to StandIn.waitFor.
 */
package com.welvidor.natives.ivp.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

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

import java.util.ArrayList;
import java.util.List;

/** The mobile live room, opened as BaseActivity.enterChatroom opens a room of type 9. */
@RunWith(RobolectricTestRunner.class)
public class IvpUserMediaPlayActivityTest {

    /**
     * Static and shared by all tests; closeRooms() empties it, so controllers never carry over
     * from one test to the next.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() {
        StandIn.server();
    }

    @After
    public void tearDown() {
        closeRooms();
    }

    @Test
    public void theRoomLoadsAndThePlayerHidesTheLoadingViewAtTheFirstPicture() {
        Accounts.signIn("alice", "alice123");
        // Read before the room opens, so the room's coin label can be checked against it.
        long gold = balance();
        IvpUserMediaPlayActivity room = openRoom(20001, "Evening songs");
        View loading = room.findViewById(R.id.user_loading_prepare_layout);
        // Right after setup the loading view still shows.
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Room info (1004) and audience (1007) loaded, chat connected, the player started on the
        // stream; its first picture (32775) hides the loading view.
        StandIn.waitFor(() -> loading.getVisibility() == View.GONE);
        // The label shows the same gold the balance request reported.
        assertEquals(String.valueOf(gold), ((TextView) room.findViewById(R.id.remains_coins)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) room.findViewById(R.id.audience_count_tv)).getText().toString()) > 0);
        assertEquals(View.GONE, room.findViewById(R.id.finish_broadcast_layout).getVisibility());

        // A room whose host is not live goes to the end-of-broadcast screen instead.
        closeRooms();
        IvpUserMediaPlayActivity ended = openRoom(20004, "Street walk");
        View endScreen = ended.findViewById(R.id.finish_broadcast_layout);
        StandIn.waitFor(() -> endScreen.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ended.findViewById(R.id.user_loading_prepare_layout).getVisibility());
    }

    @Test
    public void sendingAGiftLowersTheBalanceAndNeedsTheGold() {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = openLoadedRoom();
        Dialog panel = openGiftPanel(room);
        TextView balance = panel.findViewById(R.id.tv_balance);
        // The starting balance is taken from the panel's own label.
        long before = Long.parseLong(balance.getText().toString());
        // The panel starts with the first gift of the list chosen, one of it.
        GiftInfo gift = CommonData.mobileGiftDisplayList.get(0);
        panel.findViewById(R.id.btn_sendGift).performClick();
        // With a starting label of 500 and a gift price of 100, the label must read "400".
        StandIn.waitFor(() -> balance.getText().toString().equals(String.valueOf(before - gift.getGiftPrice())));
        // The server's balance drops by the same price.
        assertEquals(before - gift.getGiftPrice(), balance());

        // A new account has no gold: the charge prompt.
        closeRooms();
        // A new open-id account starts without the gold needed.
        Accounts.signInOpenId("live-no-gold", "Ode");
        IvpUserMediaPlayActivity poorRoom = openLoadedRoom();
        Dialog poorPanel = openGiftPanel(poorRoom);
        // The price must exceed the balance, so the send cannot be paid for.
        assertTrue(gift.getGiftPrice() > balance());
        poorPanel.findViewById(R.id.btn_sendGift).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's message is the charge tip string.
        assertEquals(poorRoom.getString(R.string.imi_const_tip_charge), shadowOf(charge).getMessage().toString());
    }

    @Test
    public void theGiftPanelOpensBeforeTheGiftListIsLoaded() {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = openLoadedRoom();
        // No gift list loaded yet: the panel still opens, with an empty page.
        CommonData.mobileGiftDisplayList.clear();
        assertTrue(openGiftPanel(room).findViewById(R.id.btn_sendGift).isShown());
    }

    @Test
    public void aSentGiftShowsTheSendersBanner() {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = openLoadedRoom();
        Dialog panel = openGiftPanel(room);
        GiftInfo gift = CommonData.mobileGiftDisplayList.get(0);
        panel.findViewById(R.id.btn_sendGift).performClick();

        // The server's gift notice comes back through the relay and takes a banner.
        String banner = "Alice: Sent " + gift.getGiftName();
        // Either of the two normal gift banner slots may take it.
        StandIn.waitFor(() -> banner.equals(banner(room, R.id.live_room_normal_gift_1))
                || banner.equals(banner(room, R.id.live_room_normal_gift_2)));
    }

    @Test
    public void theFansScreenListsTheRoomsAudience() {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = openLoadedRoom();
        room.findViewById(R.id.audience_ranklist).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(IvpLiveRoomFansActivity.class.getName(), next.getComponent().getClassName());
        // The room id passed on is the host uid as a string.
        assertEquals("20001", next.getStringExtra("roomId"));

        IvpLiveRoomFansActivity fans = Robolectric.buildActivity(IvpLiveRoomFansActivity.class, next).setup().get();
        ListView list = fans.findViewById(R.id.lv_Follow);
        // names() builds rows from the adapter, so the check does not depend on rows being on
        // screen.
        StandIn.waitFor(() -> names(list).contains(CommonData.getUserInfo(fans).nickName));
    }

    @Test
    public void tappingOneselfInTheAudienceOpensOnesOwnCard() {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = openLoadedRoom();
        ViewGroup audience = room.findViewById(R.id.audience_list);
        // A one-element array lets the lambda record the index; -1 means the viewer is not yet
        // listed.
        int[] me = {-1};
        StandIn.waitFor(() -> {
            // If the uid appears more than once, the last index is kept.
            for (int i = 0; i < room.audienceList.size(); i++) {
                if (room.audienceList.get(i).getUserId() == CommonData.getCurrentUid()) {
                    me[0] = i;
                }
            }
            // The view list must have a child at that index before it can be tapped.
            return me[0] >= 0 && audience.getChildCount() > me[0];
        });
        audience.getChildAt(me[0]).findViewById(R.id.audience_list_item_iv).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_userinfo_nickname) != null);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_userinfo_nickname);
        // The card shows the viewer's own cached nickname.
        assertEquals(CommonData.getUserInfo(room).nickName, name.getText().toString());
    }

    /** Taps the gift button; the gift panel opens as a dialog. */
    private static Dialog openGiftPanel(IvpUserMediaPlayActivity room) {
        room.findViewById(R.id.gift_btn).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sendGift) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** "sender: detail" of a gift banner while it shows, else "". */
    private static String banner(IvpUserMediaPlayActivity room, int id) {
        View banner = room.findViewById(id);
        // Returns an empty string while hidden, so a caller's equals check fails instead of
        // reading stale text.
        if (banner.getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((TextView) banner.findViewById(R.id.ivp_normal_gift_name)).getText() + ": "
                + ((TextView) banner.findViewById(R.id.ivp_nomal_gift_detail)).getText();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build each row fresh, including rows
            // that are not on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_fans_name);
            // Rows without a name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Lily's live room, once its first picture shows and its gift list is loaded. */
    public static IvpUserMediaPlayActivity openLoadedRoom() {
        IvpUserMediaPlayActivity room = openRoom(20001, "Evening songs");
        // Both the loading view being gone and the activity's mediaReady flag must hold before the
        // room counts as loaded.
        StandIn.waitFor(() -> room.findViewById(R.id.user_loading_prepare_layout).getVisibility() == View.GONE
                && room.mediaReady);
        return room;
    }

    /** As BaseActivity.enterChatroom builds the intent for a host's room of type 9. */
    public static IvpUserMediaPlayActivity openRoom(int hostUid, String title) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The room id is the host uid as a string, for example 20001 gives "20001".
        String roomId = String.valueOf(hostUid);
        Intent intent = new Intent();
        // The class is set by name, as a string.
        intent.setClassName(ctx, "com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivity");
        intent.putExtra("hostId", hostUid);
        intent.putExtra("roomId", roomId);
        // The stream URL is built from the room id.
        intent.putExtra("mediaUrl", "http://media.live-site.example/live/" + roomId + ".flv");
        intent.putExtra("title", title);
        ActivityController<IvpUserMediaPlayActivity> room =
                Robolectric.buildActivity(IvpUserMediaPlayActivity.class, intent).setup();
        // Recorded so closeRooms() can destroy it later.
        OPENED.add(room);
        return room.get();
    }

    public static void closeRooms() {
        for (ActivityController<?> room : OPENED) {
            // Each room goes through pause, stop and destroy in that order.
            room.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The user's gold as the balance request (1033) reports it. */
    private static long balance() {
        // The reply's "jdnumber" field, or 0 when the field is missing.
        return Accounts.ask(1033, ProtocolUtils.buildTypeJson(CommonData.getCurrentUid())).optLong("jdnumber");
    }
}
