/*
 * Drives a chat room's egg panel through Robolectric: a new account opens RoomLayoutInitActivity
 * for room 20001, waits for its hammer count, opens the panel and smashes two eggs. The first
 * smash is answered by whatever StandIn.server() serves. The second is sent after the
 * http.proxyPort system property is set to a local HttpServer's port, and that server answers 200
 * with no body. Each check polls through StandIn.waitFor because the room's replies arrive later.
 */
package com.welvidor.natives.zcommon.mobilegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The egg panel of a chat room (RoomLayoutInitActivity's img_eggs_process) and its requests. */
@RunWith(RobolectricTestRunner.class)
public class EggViewTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void aSmashAnswersAndAnEmptyReplyLeavesTheEggWhole() throws Exception {
        // A new account has the hammers every account starts with.
        Accounts.signInOpenId("egg-smasher", "Rue");
        Activity room = openRoom("20001");
        TextView eggCount = room.findViewById(R.id.img_eggs_num);
        // The text must be non-empty for parseInt below, and a "0" is waited past so the smash has
        // a hammer to spend.
        StandIn.waitFor(() -> eggCount.length() > 0 && !"0".contentEquals(eggCount.getText()));
        int hammers = Integer.parseInt(eggCount.getText().toString());
        room.findViewById(R.id.img_eggs_process).performClick();
        ImageView egg1 = room.findViewById(R.id.img_egg_1);
        StandIn.waitFor(egg1::isShown);

        // A smash (1094) uses a hammer and shows the egg empty or with its prize, then whole again.
        egg1.performClick();
        TextView hammerText = room.findViewById(R.id.tv_egg_hamer);
        // The tip expected after one hammer is used: with 3 hammers it is imi_egg_tip_hamer_num
        // formatted with 2, and with 1 it is the "none" string.
        String left = hammers > 1 ? room.getString(R.string.imi_egg_tip_hamer_num, hammers - 1)
                : room.getString(R.string.imi_egg_tip_hamer_num_none);
        StandIn.waitFor(() -> left.contentEquals(hammerText.getText()));
        // Read as soon as the tip changes, while the egg still shows its outcome; only after that
        // does it go back to intact.
        int shown = drawable(egg1);
        assertTrue(shown == R.drawable.ivp_common_egg_empty || shown == R.drawable.ivp_common_egg_prize);
        StandIn.waitFor(() -> drawable(egg1) == R.drawable.ivp_common_egg_intact);

        // A reply with no body: the cracked egg is made whole again, ready for another smash.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
            ImageView egg2 = room.findViewById(R.id.img_egg_2);
            egg2.performClick();
            // Checked straight after the click, before any reply, so the crack drawable is set at
            // once.
            assertEquals(R.drawable.ivp_common_egg_crack, drawable(egg2));
            StandIn.waitFor(() -> drawable(egg2) == R.drawable.ivp_common_egg_intact);
            assertEquals(0, egg2.getTag());
            // The tip still equals the one after the first smash, so the empty reply used no
            // hammer.
            assertEquals(left, hammerText.getText().toString());
        } finally {
            StandIn.server();
            empty.stop(0);
        }
    }

    /** Opens a chat room as BaseActivity.enterChatroom(String) does. */
    private static Activity openRoom(String roomId) {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.setClassName(ctx, "com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity");
        intent.putExtra("roomId", roomId);
        return Robolectric.buildActivity(RoomLayoutInitActivity.class, intent).setup().get();
    }

    private static int drawable(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is what
        // the R.drawable comparisons need.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
