/*
 * Checks three page views of the old home screen (rank, zone and activity centre) by building each
 * one inside a plain BaseActivity host while signed in as alice. Each test builds the page, fills
 * it with a list where needed, calls onFinishInflate by hand, makes the page the host's content
 * and starts its load. It then waits for data and clicks the first row, checking the screen that
 * the started Intent names. The voice test follows a zone post into its detail screen and plays
 * the post's voice through a faked MediaPlayer.
 */
package com.welvidor.natives.zcommon.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWealthActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.IvpZoneDetailActivity;
import com.welvidor.natives.zcommon.widget.XListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The old home screen's pages (no screen of the tree shows them any more), each put in a host
 * screen with what its missing layout held, then finished as the inflater does (onFinishInflate).
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private BaseActivity host;

    @Before
    public void signInAndOpenHost() {
        Accounts.signIn("alice", "alice123");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void signOut() {
        Accounts.signOut();
    }

    @Test
    public void rankPageShowsTheRanksAndOpensOne() {
        RankPage page = new RankPage(host);
        // RankPage takes no filling: the page is itself the list, so getAdapter and
        // getHeaderViewsCount below are its own methods.
        page.onFinishInflate();
        host.setContentView(page);
        page.loadData();
        // The test treats the adapter being set as the sign that the ranks have loaded.
        StandIn.waitFor(() -> page.getAdapter() != null);

        ListAdapter rows = page.getAdapter();
        // Exactly one rank row below the headers.
        assertEquals(1, rows.getCount() - page.getHeaderViewsCount());
        rows.getView(page.getHeaderViewsCount(), null, page).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(IvpWealthActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("combinedRank", opened.getStringExtra("rankCode"));
    }

    @Test
    public void zonePageListsThePhotoPosts() {
        ZonePage page = new ZonePage(host);
        // Filled before setContentView, in the same order an inflater would follow before the page
        // is attached.
        XListView list = fill(page, R.id.lv_zone);
        host.setContentView(page);
        page.loadData();
        // items is read straight from the page, which the test can reach because it is in the same
        // package.
        StandIn.waitFor(() -> !page.items.isEmpty());

        JSONObject newest = (JSONObject) page.items.get(0);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(newest.optString("description"), text(row, R.id.tv_h7b_dynamicText));
        // Goes through the list's item-click listener, whereas the rank test clicks the row view
        // itself.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(IvpZoneDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(newest.optInt("photoId"), opened.getIntExtra("photoId", 0));
    }

    @Test
    public void aPhotoPostsVoicePlays() {
        // The main screen's storage set-up, which the post's voice is cached in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets up the directories the voice is cached in; it needs the mounted state set on the
        // line above.
        CommonData.initGiftDirectories(host);
        ZonePage page = new ZonePage(host);
        XListView list = fill(page, R.id.lv_zone);
        host.setContentView(page);
        page.loadData();
        StandIn.waitFor(() -> !page.items.isEmpty());
        int row = list.getHeaderViewsCount();
        // Starts at the first row below the headers and steps down until the post with photoId 1;
        // the index into items is the row minus the header count.
        while (((JSONObject) page.items.get(row - list.getHeaderViewsCount())).optInt("photoId") != 1) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The detail screen is built from the very Intent the zone page started.
        IvpZoneDetailActivity detail = Robolectric.buildActivity(IvpZoneDetailActivity.class, opened).setup().get();
        TextView duration = detail.findViewById(R.id.tv_timelong);
        // Waits until the detail screen shows the voice's length, 00:12, which means the post's
        // details have loaded.
        StandIn.waitFor(() -> "00:12".contentEquals(duration.getText()));

        // Every MediaPlayer source now reports 1000 ms of media with no preparation delay, so
        // playback can start straight away in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View voice = detail.findViewById(R.id.rl_voice);
        voice.performClick();
        // While the voice plays, the voice area's background is the stop drawable.
        StandIn.waitFor(() -> shadowOf(voice.getBackground()).getCreatedFromResId()
                == R.drawable.ivp_common_voice_stop);
    }

    @Test
    public void actCenterPageListsTheActivities() {
        ActCenterPage page = new ActCenterPage(host);
        XListView list = fill(page, R.id.lv_act);
        host.setContentView(page);
        // This page starts its load in onResume and not through loadData.
        page.onResume();
        StandIn.waitFor(() -> !page.list.isEmpty());

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Lucky week", text(row, R.id.tv_h7b_actName));
        row.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(IvpWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://act.live-site.example/lucky.html", opened.getStringExtra("actUrl"));
    }

    /**
     * Fills the page with a list (listId) and the app's empty view, borrowed from the follow
     * screen's layout since the page's own layout is missing, and finishes it as the inflater does.
     */
    private XListView fill(LinearLayout page, int listId) {
        // With the page as the root, the follow layout's views are added to the page itself.
        LayoutInflater.from(host).inflate(R.layout.ivp_common_activity_follow, page);
        XListView list = page.findViewById(R.id.lv_Follow);
        // Renamed to the id the page's onFinishInflate looks up, so the page takes this list as
        // its own.
        list.setId(listId);
        // onFinishInflate is called on the concrete class; any page that is not a ZonePage is cast
        // to ActCenterPage.
        if (page instanceof ZonePage) {
            ((ZonePage) page).onFinishInflate();
        } else {
            ((ActCenterPage) page).onFinishInflate();
        }
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
