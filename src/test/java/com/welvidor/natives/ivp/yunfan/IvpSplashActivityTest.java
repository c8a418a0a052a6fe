/*
 * Checks where the launcher screen sends the user after its version check and auto-login, against
 * the server from StandIn.server(). Each test first arranges stored state: a logged-in account,
 * the guide flag, the installed version name, launch extras or a link. It then builds
 * IvpSplashActivity, and waitForNextActivity catches the screen the splash starts. Assertions read
 * that intent and the user data in CommonData. setUp signs out, so a stored account exists only
 * where a test logs in.
 */
package com.welvidor.natives.ivp.yunfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.AppGuideMapActivity;
import com.welvidor.natives.ivp.UserSteps;
import com.welvidor.natives.ivp.login.IvpWelcomeActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.util.ProtocolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The launcher screen: version check, auto-login and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class IvpSplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.server();
        UserSteps.signOut();
    }

    @Test
    public void storedAccountLogsInAgainAndOpensMain() {
        UserSteps.logIn("bob", "bob12345");
        // The old session id is kept to show that the splash logs in again and receives a new one.
        String oldSession = CommonData.getUserInfo(app).sessionId;
        // Marks the guide as seen, so the splash does not start AppGuideMapActivity first.
        guideSeen();

        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);

        assertEquals(IvpMainActivity.class.getName(), next.getComponent().getClassName());
        // bob's uid on this server is 10002, so the stored account is the current user again.
        assertEquals(10002, CommonData.getCurrentUid());
        assertNotEquals(oldSession, CommonData.getUserInfo(app).sessionId);
    }

    @Test
    public void refusedStoredAccountIsForgottenAndWelcomeOpens() {
        UserSteps.logIn("bob", "bob12345");
        // A stored password the server no longer accepts makes the auto-login fail.
        CommonData.getUserInfo(app).password = "changed-elsewhere";
        guideSeen();

        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);

        assertEquals(IvpWelcomeActivity.class.getName(), next.getComponent().getClassName());
        // -1 means no current user: the refused account has been forgotten.
        assertEquals(-1, CommonData.getCurrentUid());
    }

    @Test
    public void firstRunWithoutAccountShowsTheGuideBeforeWelcome() {
        // With no account and no guide flag, the guide opens first and is told to continue to the
        // welcome screen.
        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);

        assertEquals(AppGuideMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("welcome", next.getStringExtra("nextActivity"));
    }

    @Test
    public void theServersActiveInfoOpensTheFruitGame() {
        guideSeen();
        // The switch is turned off first, so the wait below passes only if the splash turns it on
        // from the server's reply.
        CommonData.setFruitSwitch(app, false);

        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        waitForNextActivity(splash);
        StandIn.waitFor(() -> CommonData.isFruitSwitchOn(app));
    }

    @Test
    public void roomLaunchOfAStoredAccountEntersTheRoomWithItsGiftFolders() {
        UserSteps.logIn("alice", "alice123");
        guideSeen();
        // This process has not shown the main screen.
        CommonData.gifDir = null;

        Intent launch = new Intent(app, IvpSplashActivity.class).putExtra("roomId", "20001");
        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class, launch).setup().get();
        Intent next = waitForNextActivity(splash);
        // A roomId extra sends a logged-in user straight to the room screen.
        assertEquals(RoomLayoutInitActivity.class.getName(), next.getComponent().getClassName());

        // The room fetches its free gift's animation (1106.gif) into the app's gift folder.
        ActivityController<RoomLayoutInitActivity> room = Robolectric.buildActivity(RoomLayoutInitActivity.class, next).setup();
        // gifDir was cleared above, so the wait passes only once the room has written the file
        // under gif in the app's files directory.
        File gif = new File(app.getFilesDir(), "gif/1106.gif");
        StandIn.waitFor(gif::exists);
        // The room is paused, stopped and destroyed so it does not stay open after the test.
        room.pause().stop().destroy();
    }

    @Test
    public void coldStartByALinkToARoomOfTheUsersOwnZoneKeepsTheLogin() {
        UserSteps.logIn("alice", "alice123");
        guideSeen();
        // A cold start reads the stored zone, as the application does when it starts.
        ProtocolUtils.initDeviceInfo(app);

        // The link carries room_id and area_id; area 1 is the zone the test name calls the user's
        // own, so alice (uid 10001) stays logged in.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ivpyunfan://room?room_id=20001&area_id=1"))
                .setClass(app, IvpSplashActivity.class);
        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class, link).setup().get();
        Intent next = waitForNextActivity(splash);

        assertEquals(RoomLayoutInitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10001, CommonData.getCurrentUid());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // The stand-in serves version 1.0 (seed.json); the installed app here is made older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        guideSeen();

        IvpSplashActivity splash = Robolectric.buildActivity(IvpSplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update title is formatted with the server's version, 1.0.
        assertEquals(app.getString(R.string.imi_setting_update_title, "1.0"),
                shadowOf(dialog).getTitle().toString());

        // Not forced: "cancel" goes on with the (empty) auto-login to the welcome screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With no stored account, cancelling the update lets the splash go on to the welcome
        // screen.
        Intent next = waitForNextActivity(splash);
        assertEquals(IvpWelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    private void guideSeen() {
        // commit writes synchronously, so a splash built right after reads showGuide as false.
        app.getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("showGuide", false).commit();
    }

    private static Intent waitForNextActivity(IvpSplashActivity splash) {
        Intent[] next = new Intent[1];
        // Each poll stores the latest started intent in next[0], and the wait ends once the splash
        // has started a screen.
        StandIn.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
