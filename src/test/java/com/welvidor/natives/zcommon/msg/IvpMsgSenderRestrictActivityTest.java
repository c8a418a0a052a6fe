/*
 * Drives the sender-restriction screen under Robolectric. It taps the action-bar limit switch and
 * the fans switch and checks the saved preference and the drawable after each tap, then signs in a
 * second account and sends a message request straight to the server. The test signs in before
 * building the screen so that the screen's requests carry an account. Network loss is faked
 * through the ConnectivityManager shadow and undone before the second tap on the fans switch.
 */
package com.welvidor.natives.zcommon.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.PrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Who may message me": the action bar switch and the fans / VIP / followed switches.
 */
@RunWith(RobolectricTestRunner.class)
public class IvpMsgSenderRestrictActivityTest {

    @After
    public void signOut() {
        Accounts.signOut();
    }

    @Test
    public void switchesSendTheLimitAndAFailedRequestPutsTheSwitchBack() {
        int me = Accounts.signInOpenId("test-limits", "Limits");
        // setup() takes the activity through create, start, resume and visible, so the options
        // menu and its action view exist when they are looked up next.
        IvpMsgSenderRestrictActivity screen = Robolectric.buildActivity(IvpMsgSenderRestrictActivity.class).setup().get();
        ImageView limit = (ImageView) shadowOf(screen).getOptionsMenu().findItem(R.id.menu_msglimit).getActionView();
        limit.performClick();
        // Each switch request shows a progress dialog, and the reply counts as handled once that
        // dialog has closed.
        waitForReply();
        assertEquals(1, PrefsHelper.getInt("msgLimit", screen));
        assertEquals(R.drawable.ivp_common_msg_limit_on, shadowOf(limit.getDrawable()).getCreatedFromResId());

        // Without a network the fans switch stays off, and the next tap turns it on.
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network the screen sees no connection, so the first tap on the fans
        // switch must leave it off.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View fans = screen.findViewById(R.id.rl_senderLimitFans);
        fans.performClick();
        // Runs the main looper's pending work so anything the tap posted is done before the image
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ivp_common_msg_limit_checkec_no, switchImage(screen));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        fans.performClick();
        waitForReply();
        assertEquals(1, PrefsHelper.getInt("msgLimitFans", screen));
        assertEquals(R.drawable.ivp_common_msg_limit_checkec_yes, switchImage(screen));

        // The server keeps the limit: someone who is not a fan is refused.
        int stranger = Accounts.signInOpenId("test-stranger", "Stranger");
        // Sent as the stranger, who is signed in now, to me without going through the screen, so
        // the refusal shows that the fans limit is stored on the server and not only in
        // preferences.
        JSONObject reply = Accounts.ask(2100, ApiHelper.getSendMessageParams(stranger, me, 2, "Hi"));
        assertEquals("This user limits who may send messages", reply.optJSONObject("data").optString("tips"));
    }

    private static void waitForReply() {
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int switchImage(IvpMsgSenderRestrictActivity screen) {
        // The fans switch shows its state through its background, so the resource the background
        // was made from tells on from off.
        return shadowOf(screen.findViewById(R.id.iv_senderSwitchFans).getBackground()).getCreatedFromResId();
    }
}
