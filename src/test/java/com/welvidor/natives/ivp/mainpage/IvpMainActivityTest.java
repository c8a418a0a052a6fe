package com.welvidor.natives.ivp.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.mainpage.dailytask.VipRelegationDialogFragment;
import com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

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
    public void mobileTabListsTheMobileRoomsAndATapShowsTheLivePicture() {
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        String mobile = app.getResources().getStringArray(R.array.main_page_live)[2];
        StandIn.waitFor(() -> shown(main.getWindow().getDecorView(), mobile) != null);
        ((View) shown(main.getWindow().getDecorView(), mobile).getParent()).performClick();
        View[] page = new View[1];
        StandIn.waitFor(() -> (page[0] = shownPage(main)) != null && texts(page[0]).containsAll(List.of("Nora", "Opal")));
        assertFalse(texts(page[0]).contains("Lily"));

        // Nora is live from her phone: her cell has the mobile tag and opens the live player.
        View cell = (View) shown(page[0], "Nora").getParent();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.host_left_tag_mobile_live).getVisibility());
        cell.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IvpUserMediaPlayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<IvpUserMediaPlayActivity> room =
                Robolectric.buildActivity(IvpUserMediaPlayActivity.class, next).setup();
        View loading = room.get().findViewById(R.id.user_loading_prepare_layout);
        // The player's first picture hides the loading view.
        StandIn.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, room.get().findViewById(R.id.finish_broadcast_layout).getVisibility());
        room.pause().stop().destroy();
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
    public void mineTabLevelBarsCountTheGoldSpentAndTheCharmReceived() {
        UserSteps.logIn("lily", "host1234");
        String[] host = levelBar(R.id.host_level_sum_tv);
        UserSteps.logIn("alice", "alice123");
        String[] rich = levelBar(R.id.reach_level_sum_tv);
        assertTrue(Long.parseLong(rich[0]) < Long.parseLong(rich[1]));

        sendRose(CommonData.getCurrentUid(), 20001);
        String[] richAfter = levelBar(R.id.reach_level_sum_tv);
        assertEquals(Long.parseLong(rich[0]) + 100, Long.parseLong(richAfter[0]));
        assertEquals(rich[1], richAfter[1]);
        UserSteps.logIn("lily", "host1234");
        String[] hostAfter = levelBar(R.id.host_level_sum_tv);
        assertEquals(Long.parseLong(host[0]) + 100, Long.parseLong(hostAfter[0]));
        assertEquals(host[1], hostAfter[1]);
    }

    @Test
    public void vipWhoChargedNothingThisMonthIsToldWhatTheRelegationTakes() {
        onTheFifteenth(() -> {
            // Carol is V2 from charges before this month and holds a good number kept from V2 on.
            UserSteps.logIn("carol", "carol123");
            IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
            VipRelegationDialogFragment[] notice = new VipRelegationDialogFragment[1];
            StandIn.waitFor(() -> (notice[0] = relegationNotice(main)) != null && notice[0].getView() != null);
            String text = ((TextView) notice[0].getView().findViewById(R.id.tv_text)).getText().toString();
            assertTrue(text.startsWith("1. " + app.getString(R.string.ivp_common_vip_relegation_cause_retrieve)));
            assertTrue(text.contains("2. "));
        });
    }

    @Test
    public void pressingHomeBeforeTheRelegationReplyKeepsTheApp() {
        onTheFifteenth(() -> {
            UserSteps.logIn("carol", "carol123");
            // Shown and left at once: the check's reply comes in only once the state is saved.
            ActivityController<IvpMainActivity> main = Robolectric.buildActivity(IvpMainActivity.class)
                    .create().start().postCreate(null).resume();
            main.pause().saveInstanceState(new Bundle()).stop();
            runUntilRepliesAreIn();
            assertNull(relegationNotice(main.get()));
        });
    }

    @Test
    public void leavingTheMineTabBeforeItsFailedRequestIsHandledKeepsTheApp() {
        UserSteps.logIn("alice", "alice123");
        ActivityController<IvpMainActivity> main = Robolectric.buildActivity(IvpMainActivity.class).setup();
        // The server can no longer be reached (setUp points the next test at it again).
        System.setProperty("http.proxyPort", "1");
        main.get().findViewById(R.id.tab_mine).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        runUntilRepliesAreIn();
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
        waitForClaim(main, tag);
        claimButton(main, tag).performClick();

        StandIn.waitFor(() -> app.getString(R.string.festival_obtained_benefit)
                .equals(claimButton(main, tag).getText().toString()));
        assertEquals(goldBefore + 20, UserSteps.serverProfile().optLong("virtualCurrency"));
    }

    @Test
    public void closingTheDailyTaskDialogWhileAClaimIsPendingKeepsTheMainScreen() {
        UserSteps.register(UserSteps.newMobile(), "Closer", "closer123");
        StandIn.waitFor(() -> CommonData.getCurrentUid() > 0);
        long goldBefore = UserSteps.serverProfile().optLong("virtualCurrency");

        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        String tag = app.getString(R.string.imi_daily_dialog_tag);
        waitForClaim(main, tag);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        claimButton(main, tag).performClick();
        dialog.getView().findViewById(R.id.iv_close).performClick();
        // The dialog is gone before the claim's reply is handled.
        main.getSupportFragmentManager().executePendingTransactions();

        StandIn.waitFor(() -> UserSteps.serverProfile().optLong("virtualCurrency") == goldBefore + 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Runs the job with today moved to the 15th of the month, from which the live tab asks for the VIP check. */
    private static void onTheFifteenth(Runnable job) {
        TimeZone zone = TimeZone.getDefault();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now) + Math.max(0, 15 - day) * 86400000, "Day15"));
        try {
            job.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the main looper for two seconds, long enough for the stand-in server's replies to be handled. */
    private static void runUntilRepliesAreIn() {
        long end = System.currentTimeMillis() + 2000;
        StandIn.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The "current/next" figures of a level bar on the Mine tab, once the profile shows. */
    private String[] levelBar(int id) {
        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        String name = CommonData.getUserInfo(app).nickName;
        StandIn.waitFor(() -> name.equals(text(main, R.id.profile_name_tv)));
        return text(main, id).split("/");
    }

    private static VipRelegationDialogFragment relegationNotice(IvpMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipRelegationDialogFragment) {
                return (VipRelegationDialogFragment) f;
            }
        }
        return null;
    }

    /** The page the live tab's pager shows, once laid out. */
    private static View shownPage(IvpMainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int i = 0; pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view under root with the text, or null. */
    private static TextView shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the daily task dialog's login task can be claimed. */
    private void waitForClaim(IvpMainActivity main, String tag) {
        StandIn.waitFor(() -> claimButton(main, tag) != null
                && app.getString(R.string.festival_obtain_benefit).equals(claimButton(main, tag).getText().toString()));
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
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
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
