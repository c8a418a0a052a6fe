/*
 * Tests the follow toggle on the rows of IvpFollowActivity against the server, signing in through
 * Accounts with openIds so that each account starts with no follows. Follows are made directly on
 * the server with request 1025 before the screen opens, and the screen is opened with type 1 to
 * show the following list. Each row's toggle is the parent of the view tagged "tv_attention".
 * After a tap the test waits for the toast, then checks the row's label and the server's
 * isFollowingUser from Accounts.profile. Idling the main looper makes pending list layout and
 * callbacks run before any rows are read.
 */
package com.welvidor.natives.zcommon.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.IvpFollowActivity;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The follow toggle of the rows of IvpFollowActivity, opened as MineFragment.followOnClick /
 * fansOnClick do.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowAdapterTest {

    /**
     * Lily's uid on the server; the first test expects her to be the only row in the list.
     */
    private static final int LILY = 20001;

    @After
    public void signOut() {
        // CommonData keeps the signed-in user in the app's data, so signing out after every test
        // leaves the next one signed out.
        Accounts.signOut();
    }

    @Test
    public void theToggleUnfollowsAndFollowsAgain() {
        int me = Accounts.signInOpenId("test-follower", "Follower");
        // Following Lily directly on the server, as the signed-in user, puts her in the list
        // before the screen opens.
        Accounts.ask(1025, ProtocolUtils.buildFollowJson(me, LILY));
        IvpFollowActivity follows = open(me, 1);
        View row = firstRow(follows);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // A row that is being followed offers to cancel the follow.
        assertEquals(follows.getString(R.string.imi_follow_cancel_attention), attention(follows));

        toggle(row);
        String unfollowed = follows.getString(R.string.toast_attention_unfollowing_seccess);
        StandIn.waitFor(() -> unfollowed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follows.getString(R.string.imi_follow_do_attention), attention(follows));
        // profile(LILY) is asked as the current user, so isFollowingUser 0 means the server
        // dropped this user's follow.
        assertEquals(0, Accounts.profile(LILY).optInt("isFollowingUser"));

        // The row is fetched again after an idle, because the list may have rebound its children
        // after the change.
        toggle(firstRow(follows));
        String followed = follows.getString(R.string.toast_attention_following_seccess);
        StandIn.waitFor(() -> followed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follows.getString(R.string.imi_follow_cancel_attention), attention(follows));
        assertEquals(1, Accounts.profile(LILY).optInt("isFollowingUser"));
    }

    @Test
    public void twoQuickTapsUnfollowBothRows() {
        int me = Accounts.signInOpenId("test-quick-follower", "Quick");
        Accounts.ask(1025, ProtocolUtils.buildFollowJson(me, LILY));
        Accounts.ask(1025, ProtocolUtils.buildFollowJson(me, 20002));
        IvpFollowActivity follows = open(me, 1);
        ListView list = follows.findViewById(R.id.lv_Follow);
        // Rows sit after the header views, so row k is child first + k.
        int first = list.getHeaderViewsCount();
        // The toast count is taken before the taps so the wait below can require exactly two new
        // toasts, one for each reply.
        int toasts = ShadowToast.shownToastCount();
        // The second row, then the first, before either reply.
        toggle(list.getChildAt(first + 1));
        toggle(list.getChildAt(first));
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // Once both replies are in, idling lets the rows redraw before their labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        String unfollowed = follows.getString(R.string.imi_follow_do_attention);
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(first + i);
            // Both rows must show the follow text again, so each reply has to update its own row
            // even though the taps overlapped.
            assertEquals(unfollowed, ((TextView) row.findViewWithTag("tv_attention")).getText().toString());
        }
    }

    @Test
    public void ownRowInSomeonesListIsNotFollowed() {
        int me = Accounts.signInOpenId("test-idol", "Idol");
        int fan = Accounts.signInOpenId("test-fan", "Fan");
        Accounts.ask(1025, ProtocolUtils.buildFollowJson(fan, me));
        // Signing in as the idol again makes the idol the viewer of the fan's following list,
        // whose only row is the idol.
        Accounts.signInOpenId("test-idol", "Idol");
        IvpFollowActivity fansFollows = open(fan, 1);
        toggle(firstRow(fansFollows));
        // The toast is checked at once with no wait, so the self tip has to appear without any
        // server reply.
        assertEquals(fansFollows.getString(R.string.imi_follow_self_tip), ShadowToast.getTextOfLatestToast());
    }

    private static IvpFollowActivity open(int uid, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpFollowActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        IvpFollowActivity screen = Robolectric.buildActivity(IvpFollowActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_Follow);
        // Waits until the adapter holds at least one row beyond its headers and footers, that is,
        // until the list reply has been applied.
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Idling lets the list lay out its children, which firstRow and the tests then read with
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The first follow row as the list shows it now. */
    private static View firstRow(IvpFollowActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_Follow);
        return list.getChildAt(list.getHeaderViewsCount());
    }

    /** Taps the row's follow button (the group around its "tv_attention" text). */
    private static void toggle(View row) {
        ((View) row.findViewWithTag("tv_attention").getParent()).performClick();
    }

    private static String attention(IvpFollowActivity screen) {
        // Reads the label of the first row after an idle, so it sees the state the last reply left
        // behind.
        return ((TextView) firstRow(screen).findViewWithTag("tv_attention")).getText().toString();
    }
}
