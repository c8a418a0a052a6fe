/*
 * Drives the mall, the family shop and tapped pushes under Robolectric against the server from
 * StandIn.server(), with setUp signing in as alice in zone 1 before every test. The mall test
 * finds the two WebViews by walking the view tree, tells them apart by visibility, and checks the
 * URLs they loaded and the activities their JS bridge starts. The push tests build a UMessage from
 * key/value pairs, hand it to the push agent's click handler, and then read which activity the
 * application starts and which page the main screen starts next. Each getNextStartedActivity call
 * consumes one started intent, so the order of the reads matters.
 */
package com.welvidor.natives.zcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.login.IvpLoginActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.pay.IvpChooseAmountActivity;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The mall's web pages and their JS bridge, the family shop, and what a tapped push opens. */
@RunWith(RobolectricTestRunner.class)
public class MallAndPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Order matters here: the server comes up before logIn sends its request, and signOut
        // first drops any user an earlier test left stored.
        StandIn.server();
        UserSteps.signOut();
        UserSteps.logIn("alice", "alice123");
        // The zone of the stand-in's hosts (uids below 20000000).
        ProtocolUtils.serverLevel = 1;
    }

    @Test
    public void mallPagesLoadForTheUserAndTheBridgeOpensLoginAndCharge() {
        CommonData.UserInfo user = CommonData.getUserInfo(app);
        IvpMallActivity mall = Robolectric.buildActivity(IvpMallActivity.class).setup().get();
        List<WebView> pages = webViews(mall.getWindow().getDecorView(), new ArrayList<WebView>());
        assertEquals(2, pages.size());
        // The visible WebView is taken as the car list page and the other one as the VIP page, so
        // the test does not depend on which of the two comes first in the layout.
        WebView cars = pages.get(0).getVisibility() == View.VISIBLE ? pages.get(0) : pages.get(1);
        WebView vip = cars == pages.get(0) ? pages.get(1) : pages.get(0);
        // The expected URL is built from the uid and session id that logIn stored, so a page built
        // for another or stale user fails here.
        assertEquals(ProtocolUtils.getCarListUrl(user.uid, user.sessionId), shadowOf(cars).getLastLoadedUrl());

        // The VIP tab loads its page when first shown.
        ((ViewPager) mall.findViewById(R.id.main_page_pager)).setCurrentItem(1);
        assertEquals(ProtocolUtils.getVipUrl(user.uid, user.sessionId), shadowOf(vip).getLastLoadedUrl());

        // The bridge is fetched under the name "android"; calling its methods directly plays the
        // calls a page script would make.
        IvpMallActivity.JavaScripdtObject bridge =
                (IvpMallActivity.JavaScripdtObject) shadowOf(cars).getJavascriptInterface("android");
        bridge.onLogin();
        // getNextStartedActivity removes the intent it returns, so the check after onRecharge sees
        // only the intent that onRecharge started.
        assertEquals(IvpLoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        // Alice has charged before, so the charge starts at the amount screen.
        bridge.onRecharge();
        assertEquals(IvpChooseAmountActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyMallSellsGoodsForGold() {
        // The starting gold comes from the server, not from the screen, so the final check
        // compares server state with server state.
        long gold = UserSteps.serverProfile().optLong("virtualCurrency");
        Intent intent = new Intent(app, IvpFamilyMallActivity.class).putExtra("familyId", 1);
        IvpFamilyMallActivity shop = Robolectric.buildActivity(IvpFamilyMallActivity.class, intent).setup().get();
        TextView header = (TextView) shop.findViewById(R.id.remained_gold_tv);
        // Waiting for the header means the shop's balance reply has arrived before any tap is
        // made.
        StandIn.waitFor(() -> header.getText().toString().endsWith("gold left: " + gold));

        // Buy one rose (90 gold) and confirm.
        ListView goods = (ListView) shop.findViewById(R.id.donate_goods_listView);
        // Row 0 is bound straight through the adapter rather than read from the laid-out list, so
        // no layout pass is needed before the click.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_buy_btn).performClick();
        // The confirm dialog is the latest one shown; the OK tap, not the buy tap, is what the
        // waits below expect to lower the balance.
        ShadowDialog.getLatestDialog().findViewById(R.id.family_mall_ok_btn).performClick();

        // Worked example: with 500 gold, the header must come to end in "gold left: 410" and the
        // server must also report 410.
        StandIn.waitFor(() -> header.getText().toString().endsWith("gold left: " + (gold - 90)));
        assertEquals(gold - 90, UserSteps.serverProfile().optLong("virtualCurrency"));
    }

    @Test
    public void activityPushOpensTheWebPage() {
        // clickPush takes alternating keys and values, so these six arguments become three extras
        // on the message.
        Intent launch = clickPush("type", "activity", "url", "http://act.live-site.example/lucky.html", "title", "Lucky week");
        // A tapped push first starts the main screen, and the target page opens only once that
        // screen is built from the same intent.
        assertEquals(IvpMainActivity.class.getName(), launch.getComponent().getClassName());

        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class, launch).setup().get();
        // next skips any other activities the main screen starts on creation and returns the first
        // intent for the web page.
        Intent web = next(main, IvpWebViewActivity.class);
        assertEquals("http://act.live-site.example/lucky.html", web.getStringExtra("actUrl"));
        assertEquals("Lucky week", web.getStringExtra("title"));
    }

    @Test
    public void hostPushOpensTheRoomOrTellsItIsInTheOtherZone() {
        Intent launch = clickPush("type", "host", "roomid", "20001", "uid", "20001", "nickName", "Lily",
                "title", "Evening songs", "mediaUrl", "");
        assertEquals(IvpMainActivity.class.getName(), launch.getComponent().getClassName());

        IvpMainActivity main = Robolectric.buildActivity(IvpMainActivity.class, launch).setup().get();
        Intent[] room = new Intent[1];
        // The room intent may come only after a server reply, so next is retried until a
        // RoomLayoutInitActivity intent appears; the one-slot array lets the lambda hand that
        // intent out.
        StandIn.waitFor(() -> (room[0] = next(main, RoomLayoutInitActivity.class)) != null);
        assertEquals("20001", room[0].getStringExtra("roomId"));

        // A host of zone 2 (this user is in zone 1): no room opens; the next screen shown says so.
        assertNull(clickPush("type", "host", "roomid", "20000001", "uid", "20000001", "nickName", "Zed"));
        // IvpAboutActivity is simply a screen to build; the dialog it shows must be the zone tip,
        // with the host's nickname and the zone-2 name filled in.
        Activity shown = Robolectric.buildActivity(IvpAboutActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown.getString(R.string.imi_live_video_tips, "Zed", shown.getString(R.string.imi_login_divide_2zone)),
                String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Taps a push notification with the extras (key, value, ...); returns what the app starts. */
    private Intent clickPush(String... extras) {
        UMessage msg = new UMessage();
        // The arguments must come in pairs, because an odd count reads extras[i + 1] past the end
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            msg.extra.put(extras[i], extras[i + 1]);
        }
        // Calling dealWithCustomAction on the click handler directly plays the tap without posting
        // any notification.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        // This returns null when the handler started nothing, and the zone-2 case relies on that.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The first started activity of the class (skipping others), or null. */
    private static Intent next(Activity activity, Class<?> cls) {
        // Each call removes the intent it returns, so skipped intents are gone for later callers;
        // an intent with no component is skipped as well.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Collects every WebView under view, depth first, into out and returns that same list; a
     * WebView's own children are not searched.
     */
    private static List<WebView> webViews(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
