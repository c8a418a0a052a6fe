/*
 * Drives the gift banners of a live room through RtmpWrapper.chatservice_notify, then reads back
 * what the two normal-gift banners display. The first test pauses the Choreographer and advances
 * the main looper in 50 ms steps. Before each step, record reads each banner's name text and digit
 * images into an ordered list of distinct "name xN" entries, and of then filters that list by
 * sender. The second test clears CommonData.mobileGiftDisplayList before a gift arrives and checks
 * that the room neither finishes nor shows a banner. tearDown closes the rooms opened through
 * openLoadedRoom after every test.
 */
package com.welvidor.natives.ivp.mobilelive.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivity;
import com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivityTest;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.CommonData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Gift banners of the live room, fed by the room's chat messages as the RTMP library delivers them. */
@RunWith(RobolectricTestRunner.class)
public class GiftPlayManagerTest {

    /**
     * Digit images indexed by value: DIGITS[d] is the drawable for digit d, so record turns a
     * resource id back into its digit by its position here.
     */
    private static final int[] DIGITS = {R.drawable.yellow_digit_0, R.drawable.yellow_digit_1,
            R.drawable.yellow_digit_2, R.drawable.yellow_digit_3, R.drawable.yellow_digit_4,
            R.drawable.yellow_digit_5, R.drawable.yellow_digit_6, R.drawable.yellow_digit_7,
            R.drawable.yellow_digit_8, R.drawable.yellow_digit_9};

    @Before
    public void setUp() {
        StandIn.server();
    }

    @After
    public void tearDown() {
        IvpUserMediaPlayActivityTest.closeRooms();
    }

    @Test
    public void queuedGiftsPlayInOrderAndACombosCountsAddUp() throws Exception {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = IvpUserMediaPlayActivityTest.openLoadedRoom();

        // Animation frames follow the looper's clock, so the banners can be watched as they go.
        ShadowChoreographer.setPaused(true);
        // Mona's rose and Nora's five take both banners; Bob's two roses of one combo wait, then
        // take the first free banner as one gift counting 1, 2 while Nora's still counts.
        RtmpWrapper.chatservice_notify("sendMsg", new String[] {gift(20002, "Mona", 1, 1)
                + gift(20003, "Nora", 5, 5) + gift(10002, "Bob", 1, 1) + gift(10002, "Bob", 1, 2)});
        // shown keeps each new banner reading in the order it first appeared; current holds the
        // last reading per banner so a repeated reading is not added twice.
        List<String> shown = new ArrayList<>();
        Map<View, String> current = new HashMap<>();
        // 400 steps of 50 ms give 20 seconds of looper time for all four queued gifts to finish;
        // both banners are read before every step, so a count shown for one step only is still
        // caught.
        for (int i = 0; i < 400; i++) {
            record(room.findViewById(R.id.live_room_normal_gift_1), current, shown);
            record(room.findViewById(R.id.live_room_normal_gift_2), current, shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A gift of count 1 shows only x1, while a count of 5 must step through every value from 1
        // to 5.
        assertEquals(Arrays.asList("Mona x1"), of("Mona", shown));
        assertEquals(Arrays.asList("Nora x1", "Nora x2", "Nora x3", "Nora x4", "Nora x5"), of("Nora", shown));
        // Bob's two combo steps (lianSongTime 1 and 2) merge into one banner counting 1 then 2,
        // not two separate x1 banners.
        assertEquals(Arrays.asList("Bob x1", "Bob x2"), of("Bob", shown));
        // Bob's gifts were queued behind the first two, so his banner may only appear after Mona's
        // has shown.
        assertTrue(shown.indexOf("Bob x1") > shown.indexOf("Mona x1"));
    }

    @Test
    public void aGiftBeforeTheGiftListIsLoadedLeavesTheRoomOpen() throws Exception {
        Accounts.signIn("alice", "alice123");
        IvpUserMediaPlayActivity room = IvpUserMediaPlayActivityTest.openLoadedRoom();
        // The gift list is not loaded yet when Mona's rose arrives: no banner, and the room stays.
        CommonData.mobileGiftDisplayList.clear();
        RtmpWrapper.chatservice_notify("sendMsg", new String[] {gift(20002, "Mona", 1, 1)});
        // One second of looper time lets the gift message be handled before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(room.isFinishing());
        // INVISIBLE is the banner's idle state here, so no gift was shown.
        assertEquals(View.INVISIBLE, room.findViewById(R.id.live_room_normal_gift_1).getVisibility());
    }

    /** One gift message of the room's chat (type 4): count roses, combo step lianSongTime. */
    private static String gift(int uid, String name, int count, int lianSongTime) throws Exception {
        // onlyKey joins uid and combo step, e.g. 10002-1 and 10002-2 for Bob's two messages. msg
        // carries the count as its second '|' field. Each message ends with "$%^", so several can
        // be concatenated into one notify string, as the first test does.
        return new JSONObject().put("code", 0).put("type", 4).put("act", 0).put("fi", uid).put("fn", name)
                .put("ti", 20001).put("tn", "Lily").put("roomId", "20001").put("onlyKey", uid + "-" + lianSongTime)
                .put("msg", "1921.png|" + count + "|Rose|20001").put("lianSongTime", lianSongTime) + "$%^";
    }

    /** Adds "name xN" each time a banner shows a new count. */
    private static void record(View banner, Map<View, String> current, List<String> shown) {
        // The count is drawn as a row of ImageViews, one per digit, rather than as text.
        ViewGroup count = banner.findViewById(R.id.ivp_nomal_gift_count);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count.getChildCount(); i++) {
            // Robolectric records the resource each drawable was created from; the inner loop maps
            // it to its digit, and a child matching no digit adds nothing.
            int res = shadowOf(((ImageView) count.getChildAt(i)).getDrawable()).getCreatedFromResId();
            for (int d = 0; d < DIGITS.length; d++) {
                if (DIGITS[d] == res) {
                    digits.append(d);
                }
            }
        }
        // A hidden banner, or one with no digits yet, is not a reading; e.g. name Nora with digits
        // "3" gives "Nora x3".
        if (banner.getVisibility() == View.VISIBLE && digits.length() > 0) {
            String entry = ((TextView) banner.findViewById(R.id.ivp_normal_gift_name)).getText() + " x" + digits;
            // Map.put returns this banner's previous reading, so the entry is added only when it
            // differs from the last one, including the first time, when put returns null.
            if (!entry.equals(current.put(banner, entry))) {
                shown.add(entry);
            }
        }
    }

    private static List<String> of(String name, List<String> shown) {
        List<String> list = new ArrayList<>();
        for (String entry : shown) {
            // Matching the name plus a space keeps "Bob" from also matching entries of a longer
            // name such as "Bobby x1".
            if (entry.startsWith(name + " ")) {
                list.add(entry);
            }
        }
        return list;
    }
}
