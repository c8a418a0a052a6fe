/*
 * Opens the private chat screen with the same extras the zone detail screen puts in its Intent,
 * then checks the stored history, sending a text, sending red hearts and being refused after a
 * blacklisting. Each message is checked both in the local MessageDao and in the rows the
 * ListView's adapter draws. rowTexts reads each row from whichever side, left or right, is
 * visible. Server work ends asynchronously, so each step waits for a DAO count or a toast before
 * it asserts.
 */
package com.welvidor.natives.zcommon.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.database.MessageDao;
import com.welvidor.natives.zcommon.entity.DBMessage;
import com.welvidor.natives.zcommon.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Private chat, opened with the extras IvpZoneDetailActivity.openTalk puts in its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class IvpMsgTalkActivityTest {

    /**
     * Uid of the account that the first two chats are opened with; its profile is read to check
     * its charm.
     */
    private static final int LILY = 20001;

    @After
    public void signOut() {
        Accounts.signOut();
    }

    @Test
    public void showsTheStoredHistoryAndStoresASentText() {
        int me = Accounts.signInOpenId("test-talker", "Talker");
        MessageDao dao = MessageDao.getInstance(RuntimeEnvironment.getApplication());
        // Stored before the screen opens so it loads as history; the time is a minute in the past,
        // so it is older than the text sent later.
        dao.insertMessage(new MessageInfo(1, 2, LILY, "Lily", me, 0, "Hello from Lily", 0,
                System.currentTimeMillis() - 60000));
        IvpMsgTalkActivity talk = openTalk(LILY, "Lily");
        assertEquals(List.of("Hello from Lily"), rowTexts(talk));

        talk.findViewById(R.id.btn_sendMsg).performClick();
        // An empty input is refused with this toast and nothing is sent.
        assertEquals(talk.getString(R.string.imi_const_tip_talk_msg_notempty), ShadowToast.getTextOfLatestToast());

        ((EditText) talk.findViewById(R.id.et_input)).setText("Hi Lily");
        talk.findViewById(R.id.btn_sendMsg).performClick();
        // Two messages once the send is stored: the greeting from Lily plus the new text.
        StandIn.waitFor(() -> dao.getMessages(me, LILY).size() == 2);
        DBMessage sent = dao.getMessages(me, LILY).get(0);
        assertEquals("Hi Lily", sent.getMsg());
        // A fromTo of 1 marks the message as sent by the signed-in user.
        assertEquals(1, sent.getFromTo());
        assertEquals(List.of("Hello from Lily", "Hi Lily"), rowTexts(talk));
        // The sending spinner on the sent row is hidden once the reply has come back.
        assertEquals(View.GONE, row(talk, 1).findViewById(R.id.pb_h7b_sending).getVisibility());
        assertEquals("", ((EditText) talk.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void redHeartsRaiseTheReceiversCharm() {
        int me = Accounts.signInOpenId("test-admirer", "Admirer");
        // The charm is read before the hearts are sent, so the rise can be measured against it.
        long charm = Accounts.profile(LILY).optLong("currCharmValue");
        IvpMsgTalkActivity talk = openTalk(LILY, "Lily");

        talk.findViewById(R.id.iv_gift).performClick();
        PopupWindow hearts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The nine-heart button: the receiver's charm must go up by 9, and the row shows the
        // hearts string formatted with 9.
        hearts.getContentView().findViewById(R.id.btn_redheart9).performClick();

        MessageDao dao = MessageDao.getInstance(talk);
        StandIn.waitFor(() -> dao.getMessages(me, LILY).size() == 1);
        assertEquals(1962, dao.getMessages(me, LILY).get(0).getGiftId());
        assertEquals(charm + 9, Accounts.profile(LILY).optLong("currCharmValue"));
        assertEquals(List.of(talk.getString(R.string.h7b_msg_red_hearts, 9)), rowTexts(talk));
    }

    @Test
    public void aBlacklistedSenderIsRefusedWithTheServersTips() {
        int pest = Accounts.signInOpenId("test-pest", "Pest");
        int quiet = Accounts.signInOpenId("test-quiet", "Quiet");
        // quiet was signed in last, so it is quiet who opens a chat with pest and blocks pest.
        IvpMsgTalkActivity quietTalk = openTalk(pest, "Pest");
        shadowOf(quietTalk).clickMenuItem(R.id.menu_overflow);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_addBaduser).performClick();
        // The success toast is the nickname followed by the string resource, for example "Pest"
        // plus the resource text.
        String blocked = "Pest" + quietTalk.getString(R.string.toast_add_blacklist_success);
        StandIn.waitFor(() -> blocked.equals(ShadowToast.getTextOfLatestToast()));

        // Signing in as pest again makes pest the sender for the second half of the test.
        Accounts.signInOpenId("test-pest", "Pest");
        IvpMsgTalkActivity pestTalk = openTalk(quiet, "Quiet");
        ((EditText) pestTalk.findViewById(R.id.et_input)).setText("Hello?");
        pestTalk.findViewById(R.id.btn_sendMsg).performClick();
        StandIn.waitFor(() -> "This user does not take your messages".equals(ShadowToast.getTextOfLatestToast()));
        // The refused text still gets a row, marked with the failure icon, but it is never stored
        // in the DAO.
        assertEquals(View.VISIBLE, row(pestTalk, 0).findViewById(R.id.iv_h7b_sendFailed).getVisibility());
        assertTrue(MessageDao.getInstance(pestTalk).getMessages(pest, quiet).isEmpty());
    }

    /** Starts the chat with the Intent IvpZoneDetailActivity.openTalk builds. */
    private static IvpMsgTalkActivity openTalk(int uid, String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IvpMsgTalkActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("uid", uid);
        intent.putExtra("imgUrl", "");
        return Robolectric.buildActivity(IvpMsgTalkActivity.class, intent).setup().get();
    }

    /** The message rows of the conversation, drawn by the list's adapter. */
    private static View row(IvpMsgTalkActivity talk, int index) {
        ListView list = talk.findViewById(R.id.lv_content);
        ListAdapter adapter = list.getAdapter();
        // Adapter positions count the header views, so the index is shifted past them; a null
        // convertView makes the adapter build a fresh row.
        return adapter.getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static List<String> rowTexts(IvpMsgTalkActivity talk) {
        ListView list = talk.findViewById(R.id.lv_content);
        List<String> texts = new ArrayList<String>();
        // The adapter's count includes the header and footer views, so both are taken off to count
        // only the message rows.
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            View row = row(talk, i);
            // A received message fills the left layout and a sent one the right, so the visible
            // side decides which text view is read.
            int side = row.findViewById(R.id.ll_h7b_msgLeft).getVisibility() == View.VISIBLE
                    ? R.id.tv_h7b_leftContent : R.id.tv_h7b_rightContent;
            texts.add(((TextView) row.findViewById(side)).getText().toString());
        }
        return texts;
    }
}
