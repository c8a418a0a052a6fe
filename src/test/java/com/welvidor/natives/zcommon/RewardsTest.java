/*
 * Checks the reward screens against the server: daily sign-in on the calendar grid, claiming the
 * mobile-binding mission, and redeeming exchange codes. setUp registers a fresh account before
 * each test, so every test starts with unclaimed rewards, and gold is read from the server through
 * UserSteps.serverProfile before and after. Screens are driven by binding list and grid cells
 * through their adapters, and their results are read from the latest toast.
 */
package com.welvidor.natives.zcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in, the novice missions and the exchange code: what each gives, and only once. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        UserSteps.signOut();
        String mobile = UserSteps.newMobile();
        // The nickname takes the digits of the number from index 7 on, and the wait ends when
        // registration closes its screen with the new user signed in.
        Activity register = UserSteps.register(mobile, "Gold" + mobile.substring(7), "secret123");
        StandIn.waitFor(register::isFinishing);
    }

    @Test
    public void signingInMarksTodayAndASecondSignInIsRefused() {
        IvpSignInActivity signIn = Robolectric.buildActivity(IvpSignInActivity.class).setup().get();
        GridView grid = (GridView) signIn.findViewById(R.id.grid_signin_date);
        // currentDate is filled once the screen's date request is answered; calling substring on
        // it before that would throw NullPointerException.
        StandIn.waitFor(() -> signIn.currentDate != null);
        // The day is the number after the last '-', so a date ending in "-07" gives 7, and grid
        // position day - 1, here 6, is taken as that day's cell.
        int today = Integer.parseInt(signIn.currentDate.substring(signIn.currentDate.lastIndexOf('-') + 1));

        // The cell is bound through the adapter, and that same view is passed to the click, so the
        // label check below reads the view the click updated.
        View cell = grid.getAdapter().getView(today - 1, null, grid);
        grid.performItemClick(cell, today - 1, today - 1);
        StandIn.waitFor(() -> "Signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.imi_sigin_sigin_already), text(cell, R.id.tv_calender_sign_record));

        // The same cell is tapped again, and this time the server must refuse a second sign-in on
        // the same day.
        grid.performItemClick(cell, today - 1, today - 1);
        StandIn.waitFor(() -> "Already signed in today".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDoneMissionIsClaimedOnceForItsGold() {
        long goldBefore = UserSteps.serverProfile().optLong("virtualCurrency");
        IvpNewMissionActivity missions = Robolectric.buildActivity(IvpNewMissionActivity.class).setup().get();
        // The new account's number is bound, so mission 6 ("bind your mobile") is done.
        StandIn.waitFor(() -> missionButton(missions, "Bind your mobile") != null);
        Button claim = missionButton(missions, "Bind your mobile");
        // A mission that is done but not yet claimed shows the claim text on its button.
        assertEquals(app.getString(R.string.imi_new_mission_get_must), claim.getText().toString());
        claim.performClick();

        // The toast has the reward of 100 formatted into it; for example, a balance of 300 must
        // become 400 on the server.
        StandIn.waitFor(() -> app.getString(R.string.imi_new_mission_got_congra, 100)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(goldBefore + 100, UserSteps.serverProfile().optLong("virtualCurrency"));

        // Claimed: the screen offers it no more, now or on the next visit.
        assertEquals(View.GONE, missionButton(missions, "Bind your mobile").getVisibility());
        // A new screen loads the list from the server again, so the hidden button shows the claim
        // was stored on the server and not just kept by the first screen.
        IvpNewMissionActivity again = Robolectric.buildActivity(IvpNewMissionActivity.class).setup().get();
        StandIn.waitFor(() -> missionButton(again, "Bind your mobile") != null);
        assertEquals(View.GONE, missionButton(again, "Bind your mobile").getVisibility());
    }

    @Test
    public void anExchangeCodeWorksOnceAndAnUnknownCodeIsRefused() {
        long goldBefore = UserSteps.serverProfile().optLong("virtualCurrency");
        // exchange returns the toast, so each line checks one redemption; the first use succeeds
        // and adds 100.
        assertEquals(app.getString(R.string.imi_exchangecode_success), exchange("WELCOME100"));
        assertEquals(goldBefore + 100, UserSteps.serverProfile().optLong("virtualCurrency"));

        // A reused code and an unknown code each fail with their own message, and the balance
        // stays at goldBefore + 100.
        assertEquals(app.getString(R.string.imi_exchangecode_exchanged), exchange("WELCOME100"));
        assertEquals(app.getString(R.string.imi_exchangecode_failed), exchange("NO-SUCH-CODE"));
        assertEquals(goldBefore + 100, UserSteps.serverProfile().optLong("virtualCurrency"));

        // An empty field sends nothing.
        ExchangeCodeActivity empty = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
        // There is no wait here because the tip toast is expected at once, before any request.
        empty.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.imi_exchangecode_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Enters the code on the exchange screen (as the settings open it); returns the toast. */
    private static String exchange(String code) {
        // Resetting the toasts first makes the returned toast this redemption's and not an earlier
        // one's.
        ShadowToast.reset();
        ExchangeCodeActivity screen = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
        UserSteps.type(screen, R.id.ed_exchangecode, code);
        screen.findViewById(R.id.btn_ok).performClick();
        // The screen finishes after the reply comes in, so the toast read next is the one for that
        // reply.
        StandIn.waitFor(screen::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The action button of the mission row with the name, bound as the list binds it, or null. */
    private static Button missionButton(IvpNewMissionActivity missions, String name) {
        ListView list = (ListView) missions.findViewById(R.id.list_task);
        // Every row is bound fresh through the adapter, so rows outside the visible part are found
        // too; the first row whose name matches wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.tv_mission_name))) {
                return (Button) row.findViewById(R.id.btn_get_reward);
            }
        }
        return null;
    }

    /**
     * This throws if id is not found under parent or the view it finds is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
