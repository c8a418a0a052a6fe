/*
 * Checks the room's user card: following from it, buying a car from its car card, and sending a
 * seal. showCard builds a fresh Activity, a RoomAudienceInfo for the user shown and a RoomData
 * whose host is Lily, then binds them and shows the card. The card gets a callback that records
 * the action ids it reports into a list. Gold and follow state are read through Accounts.profile
 * before and after each action.
 */
package com.welvidor.natives.zcommon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The room's user card, made and shown as RoomLayoutInitActivity does after reply 2185, and the
 * car card it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    /**
     * Server account ids; Alice's card is shown with the car BIKE, and Lily is the room host on
     * every card.
     */
    private static final int ALICE = 10001;
    private static final int LILY = 20001;
    private static final int BOB = 10002;
    private static final int BIKE = 1001;

    @After
    public void signOut() {
        Accounts.signOut();
    }

    @Test
    public void followFromTheCardFollowsTheHost() {
        int me = Accounts.signInOpenId("test-viewer", "Viewer");
        // Filled with the action ids the cards report through their callback.
        List<Integer> actions = new ArrayList<Integer>();
        UserInfoDialog card = showCard(me, "Viewer", 0, actions);
        card.findViewById(R.id.rl_userinfo_attention).performClick();
        // The card is shown for the signed-in user, so following is refused with the self-follow
        // toast.
        assertEquals(card.getContext().getString(R.string.imi_follow_self_tip), ShadowToast.getTextOfLatestToast());

        // Lily is also the room host, so this follows the host; the card reuses the same actions
        // list.
        card = showCard(LILY, "Lily", 0, actions);
        card.findViewById(R.id.rl_userinfo_attention).performClick();
        String followed = card.getContext().getString(R.string.toast_attention_following_seccess);
        StandIn.waitFor(() -> followed.equals(ShadowToast.getTextOfLatestToast()));
        // A successful follow closes the card.
        assertFalse(card.isShowing());
        // Only the second card's follow reported an action; the refused self-follow added none.
        assertEquals(List.of(8007), actions);
        assertEquals(1, Accounts.profile(LILY).optInt("isFollowingUser"));
    }

    @Test
    public void buyingACarChargesGoldOrSaysThereIsNotEnough() {
        Accounts.signInOpenId("test-poor", "Poor");
        // The car card reads its name from the saved car list, so the list is saved before the
        // card opens.
        saveCarInfos();
        Dialog cantAfford = openCarCard();
        assertEquals("Bike", ((TextView) cantAfford.findViewById(R.id.tv_car_name)).getText().toString());
        cantAfford.findViewById(R.id.btn_car_buy).performClick();
        StandIn.waitFor(() -> "Not enough gold".equals(ShadowToast.getTextOfLatestToast()));
        // When the gold is too little, the car card stays open.
        assertTrue(cantAfford.isShowing());

        // Signs in as alice, whose gold pays for the car in the second half.
        int me = Accounts.signIn("alice", "alice123");
        long gold = Accounts.profile(me).optLong("virtualCurrency");
        Dialog car = openCarCard();
        car.findViewById(R.id.btn_car_buy).performClick();
        StandIn.waitFor(() -> !car.isShowing());
        // For example, with 1200 gold before the purchase, 700 must be left after it.
        assertEquals(gold - 500, Accounts.profile(me).optLong("virtualCurrency"));
    }

    @Test
    public void aSealCostsWhatItsDialogNames() {
        int me = Accounts.signIn("alice", "alice123");
        long gold = Accounts.profile(me).optLong("virtualCurrency");
        UserInfoDialog card = showCard(BOB, "Bob", 0, new ArrayList<Integer>());
        card.findViewById(R.id.rl_userinfo_seal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog seal = ShadowDialog.getLatestDialog();
        // The seal dialog names its price with the 400 string; the test then checks that the
        // charge matches that price.
        assertEquals(seal.getContext().getString(R.string.imi_bean_400),
                ((TextView) seal.findViewById(R.id.tv_userinfo_seal_bean)).getText().toString());

        GridView seals = seal.findViewById(R.id.gv_userinfo_seal);
        View first = seals.getAdapter().getView(0, null, seals);
        // Clicks the first seal through the grid's item listener, using the view the adapter
        // builds for position 0.
        seals.performItemClick(first, 0, 0);
        // Waits until exactly 400 gold has been taken.
        StandIn.waitFor(() -> Accounts.profile(me).optLong("virtualCurrency") == gold - 400);
    }

    /** Keeps the car list as IvpMainActivity does with reply 2184. */
    private static void saveCarInfos() {
        // Asked for the user signed in at the time of the call.
        JSONObject reply = Accounts.ask(2184, ProtocolUtils.buildUserIdJson(CommonData.getCurrentUid()));
        CommonData.saveCarInfos(reply.optJSONObject("data"), RuntimeEnvironment.getApplication());
    }

    /** Opens Alice's card and taps her car. */
    private static Dialog openCarCard() {
        UserInfoDialog card = showCard(ALICE, "Alice", BIKE, new ArrayList<Integer>());
        card.findViewById(R.id.iv_user_car).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static UserInfoDialog showCard(int uid, String name, int car, List<Integer> actions) {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        RoomAudienceInfo info = new RoomAudienceInfo();
        info.setId(uid);
        info.setName(name);
        info.setBadgeIds("");
        info.setCar(car);
        RoomData roomData = new RoomData();
        roomData.hostId = LILY;
        // actions::add makes the card's callback append each action id to the list the caller
        // passed in.
        UserInfoDialog card = new UserInfoDialog(room, R.style.GiftStarDialog, actions::add);
        card.bindUserInfo(info, roomData);
        card.show();
        // Runs the card's posted work so the caller can inspect the card straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }
}
