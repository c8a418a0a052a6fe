package com.welvidor.natives.zcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.zcommon.adapter.FollowAdapter;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Host search and the fans / following lists. */
@RunWith(RobolectricTestRunner.class)
public class HostListsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        // Every test starts with no session. A test that needs a user registers one itself.
        UserSteps.signOut();
    }

    @Test
    public void searchShowsMatchingHostsAndTapEntersTheRoom() {
        IvpSearchActivity search = Robolectric.buildActivity(IvpSearchActivity.class).setup().get();
        search(search, "mona");
        // The search reply comes back asynchronously, so wait for the row instead of reading the
        // list at once.
        StandIn.waitFor(() -> texts(search).contains("Mona"));
        assertFalse(texts(search).contains("Lily"));

        search.findViewById(R.id.rl_host_left).performClick();
        Intent room = shadowOf(search).getNextStartedActivity();
        assertEquals(RoomLayoutInitActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("20002", room.getStringExtra("roomId"));

        // No match: the earlier results go and the list is empty.
        search(search, "nobody-by-this-name");
        // Waits for the old results to go before counting, so the count below is not taken from
        // the previous search.
        StandIn.waitFor(() -> !texts(search).contains("Mona"));
        ListView list = (ListView) search.findViewById(R.id.list_view);
        // The adapter counts header and footer views too, so those are taken off. Zero means no
        // result rows.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void followingAHostFromAListPutsItInMyFollowingList() {
        String me = newUser("Fan");

        // My fans list is empty: the screen says so.
        IvpFollowActivity fans = open(CommonData.getCurrentUid(), 0);
        StandIn.waitFor(() -> texts(fans).contains(app.getString(R.string.imi_fans_empty_tip)));

        // Alice's following list is the server's: it has Lily; follow her from there.
        IvpFollowActivity alices = open(10001, 1);
        StandIn.waitFor(() -> row(alices, "Lily") != null);
        ((FollowAdapter.FollowViewHolder) row(alices, "Lily").getTag()).attentionGroup.performClick();
        StandIn.waitFor(() -> app.getString(R.string.toast_attention_following_seccess)
                .equals(ShadowToast.getTextOfLatestToast()));

        IvpFollowActivity mine = open(CommonData.getCurrentUid(), 1);
        StandIn.waitFor(() -> row(mine, "Lily") != null);

        // Lily's fans list now has both of her fans.
        IvpFollowActivity lilys = open(20001, 0);
        // The row must show the full nickname made by newUser, for example "Fan1234".
        StandIn.waitFor(() -> row(lilys, me) != null);
        assertTrue(texts(lilys).contains("Alice"));
    }

    /** Types the keyword in the action bar's search field and taps the search button. */
    private static void search(IvpSearchActivity search, String keyword) {
        View bar = search.getActionBar().getCustomView();
        SearchView field = (SearchView) bar.findViewById(R.id.search_view);
        assertTrue(field.isShown());
        field.setQuery(keyword, false);
        View button = bar.findViewById(R.id.btn_search);
        // The tap focuses the button (Robolectric's activity reports focus only when told).
        shadowOf(search).setCurrentFocus(button);
        button.performClick();
    }

    /** The fans (type 0) or following (type 1) list of uid, opened as the mine tab opens it. */
    private IvpFollowActivity open(int uid, int type) {
        Intent intent = new Intent(app, IvpFollowActivity.class).putExtra("uid", uid).putExtra("type", type);
        return Robolectric.buildActivity(IvpFollowActivity.class, intent).setup().get();
    }

    /** Registers a new account (it stays logged in); returns its nickname. */
    private static String newUser(String nickname) {
        String mobile = UserSteps.newMobile();
        // The mobile's digits from index 7 on make the nickname unique per account. For an
        // 11-digit number that is the last 4.
        Activity register = UserSteps.register(mobile, nickname + mobile.substring(7), "secret123");
        // The register screen finishes once the account is saved as the current user.
        StandIn.waitFor(register::isFinishing);
        return CommonData.getUserInfo(register).nickName;
    }

    /** The list row that shows the name, or null. */
    private static View row(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.lv_Follow);
        // Only the rows laid out as children are searched, so a row that is not laid out yet reads
        // as null and waitFor tries again.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Every text shown in the activity's window. */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden text views are left out, so a tip that is present but not shown does not count.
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
