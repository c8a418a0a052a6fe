package com.welvidor.natives.ivp.mainpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpFamilyRankListActivity;
import com.welvidor.natives.zcommon.IvpHallPageShareActivity;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.IvpNewMissionActivity;
import com.welvidor.natives.zcommon.IvpSignInActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen's tabs (live, rank, found, mine) and the daily task dialog. */
@RunWith(RobolectricTestRunner.class)
public class IvpMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        UserSteps.signOut();
    }

    @Test
    public void liveTabListsTheServersHosts() {
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        StandIn.waitFor(() -> texts(main).containsAll(List.of("Lily", "Mona", "Nora")));
    }

    @Test
    public void rankTabShowsTheRichUsersOfTheDay() {
        UserSteps.logIn("alice", "alice123");
        sendRose(CommonData.getCurrentUid(), 20001);

        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_rank).performClick();
        StandIn.waitFor(() -> texts(main).contains("Alice"));
    }

    @Test
    public void mineTabShowsTheUsersProfile() {
        UserSteps.logIn("alice", "alice123");
        JSONObject profile = UserSteps.serverProfile();

        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        StandIn.waitFor(() -> "Alice".equals(text(main, R.id.profile_name_tv)));

        assertEquals("10001", text(main, R.id.profile_account_id_tv));
        assertEquals(profile.optString("followingNum"), text(main, R.id.profile_follow_num_tv));
        assertEquals(profile.optString("followedNum"), text(main, R.id.profile_fans_num_tv));
        assertEquals(String.valueOf(CommonData.getUserInfo(app).money), text(main, R.id.profile_coin_tv));
    }

    @Test
    public void mineTabListsEveryFamilyOfTheUser() {
        UserSteps.logIn("alice", "alice123");
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();

        // Alice's own family comes first, then Hill Dancers, where she is a guest.
        StandIn.waitFor(() -> texts(main).containsAll(List.of(app.getString(R.string.h6_family_own), "Hill Dancers")));
    }

    @Test
    public void mineTabAsGuestOffersTheLogin() {
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.have_not_login_rl).getVisibility());
        main.findViewById(R.id.profile_login_btn).performClick();
        assertEquals(IvpLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void foundTabEntriesOpenTheirScreens() {
        UserSteps.logIn("bob", "bob12345");
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_found).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted(main);

        assertOpens(main, R.id.find_module_item_mall, IvpMallActivity.class);
        assertOpens(main, R.id.find_module_item_sign_up, IvpSignInActivity.class);
        assertOpens(main, R.id.find_module_item_new_mission, IvpNewMissionActivity.class);
        assertOpens(main, R.id.find_module_item_sharing, IvpHallPageShareActivity.class);
        assertOpens(main, R.id.find_module_item_one_yuan_mall, IvpWebViewActivity.class);

        // Bob has no family: the family entry asks the server, then opens the family ranking.
        main.findViewById(R.id.find_module_item_family).performClick();
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(IvpFamilyRankListActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void foundTabSignInAsGuestAsksForLogin() {
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_found).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted(main);

        assertOpens(main, R.id.find_module_item_sign_up, IvpLoginActivity.class);
    }

    @Test
    public void claimingTheLoginTaskAddsGold() {
        UserSteps.register(UserSteps.newMobile(), "Tasker", "tasker123");
        StandIn.waitFor(() -> CommonData.getCurrentUid() > 0);
        long goldBefore = UserSteps.serverProfile().optLong("virtualCurrency");

        // The daily task dialog opens by itself on the first visit of the day.
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        String tag = app.getString(R.string.imi_daily_dialog_tag);
        StandIn.waitFor(() -> claimButton(main, tag) != null
                && app.getString(R.string.festival_obtain_benefit).equals(claimButton(main, tag).getText().toString()));
        claimButton(main, tag).performClick();

        StandIn.waitFor(() -> app.getString(R.string.festival_obtained_benefit)
                .equals(claimButton(main, tag).getText().toString()));
        assertEquals(goldBefore + 20, UserSteps.serverProfile().optLong("virtualCurrency"));
    }

    /** The first task's (login) button in the daily task dialog, once the list shows. */
    private static TextView claimButton(IvpMainActivity main, String tag) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null) {
            return null;
        }
        return (TextView) dialog.getView().findViewById(R.id.festival_item_btn);
    }

    /** Sends one rose (100 gold) as the user, as the room's gift panel does. */
    private static void sendRose(int uid, int hostUid) {
        JSONObject[] reply = new JSONObject[1];
        String body = "{\"data\":{\"uid\":" + uid + ",\"giftId\":1921,\"giftNum\":1,\"receiveUid\":" + hostUid + "}}";
        RequestSender.getInstance(RuntimeEnvironment.getApplication()).sendRequest(ProtocolUtils.getOpenUrl(1006), body,
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        reply[0] = json;
                    }
                });
        StandIn.waitFor(() -> reply[0] != null);
        assertEquals("200", reply[0].optString("code"));
    }

    private static void assertOpens(Activity main, int entryId, Class<?> screen) {
        main.findViewById(entryId).performClick();
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // starts before the click under test
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Every text shown in the activity's window. */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
