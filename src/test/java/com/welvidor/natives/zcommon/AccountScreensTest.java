/*
 * Exercises the account screens of a newly registered user: password change, mobile binding,
 * nickname edit, avatar photo, update check, logout and the greeting-card link. setUp signs out,
 * takes a new number from UserSteps.newMobile and registers it with PASSWORD. It waits until the
 * register screen finishes, so every test owns a fresh account. Screens are built with Robolectric
 * and driven by clicks and typed text. Results are read from toasts, dialogs, started intents and
 * the profile from UserSteps.serverProfile. changePassword, shownDialog and message gather steps
 * the tests repeat.
 */
package com.welvidor.natives.zcommon;

import static com.welvidor.natives.ivp.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, password, mobile binding, nickname and greeting cards of a newly registered account. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Password of every account registered in setUp; the password tests give it as the old
     * password.
     */
    private static final String PASSWORD = "secret123";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp to the number just registered; later tests log in with it or compare it with
     * the profile.
     */
    private String mobile;

    @Before
    public void setUp() {
        StandIn.server();
        UserSteps.signOut();
        mobile = UserSteps.newMobile();
        // The nickname is "Acc" plus the number from its eighth character on, e.g. 12345678901
        // gives Acc8901.
        Activity register = UserSteps.register(mobile, "Acc" + mobile.substring(7), PASSWORD);
        StandIn.waitFor(register::isFinishing);
    }

    @Test
    public void changedPasswordLogsInAndAWrongOldPasswordIsRefused() {
        IvpModifyPasswordActivity wrong = changePassword("not-my-password", "newpass99", "newpass99");
        // A wrong old password is refused by the server with a toast, and the screen stays open.
        StandIn.waitFor(() -> app.getString(R.string.toast_old_psw_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        // A confirmation that differs is refused on the screen.
        IvpModifyPasswordActivity mismatch = changePassword(PASSWORD, "newpass99", "newpass98");
        // A confirmation that differs is reported in the tip text under the confirmation field.
        assertEquals(app.getString(R.string.imi_modify_password_act_psw_error_tip),
                ((TextView) mismatch.findViewById(R.id.tv_acknewPswTip)).getText().toString());

        IvpModifyPasswordActivity change = changePassword(PASSWORD, "newpass99", "newpass99");
        StandIn.waitFor(change::isFinishing);
        assertEquals(app.getString(R.string.toast_modify_psw_success), ShadowToast.getTextOfLatestToast());

        UserSteps.signOut();
        // Logging in with the new password shows the server stored it.
        UserSteps.logIn(mobile, "newpass99");
    }

    @Test
    public void bindingAMobileNeedsTheSmsCode() {
        IvpBindMobileActivity bind = Robolectric.buildActivity(IvpBindMobileActivity.class).setup().get();
        // A five-digit number is refused on the screen with a toast before any code is sent.
        type(bind, R.id.et_mobilenum, "12345");
        bind.findViewById(R.id.btn_send_verify).performClick();
        assertEquals(app.getString(R.string.ivp_common_need_correct_num), ShadowToast.getTextOfLatestToast());

        String newMobile = UserSteps.newMobile();
        type(bind, R.id.et_mobilenum, newMobile);
        bind.findViewById(R.id.btn_send_verify).performClick();
        StandIn.waitFor(() -> app.getString(R.string.ivp_common_activity_bind_check, newMobile)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the code it sent, so the test can read it back.
        String code = StandIn.server().smsCode(newMobile);

        // A code certain to differ from the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        type(bind, R.id.et_verification, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_bind_mobile).performClick();
        StandIn.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code leaves the profile's mobile number as it was.
        assertEquals(mobile, UserSteps.serverProfile().optString("mobileNo"));

        type(bind, R.id.et_verification, code);
        bind.findViewById(R.id.btn_bind_mobile).performClick();
        // Bound: the screen offers the mission reward, and claiming it closes the screen.
        AlertDialog offer = shownDialog();
        assertEquals(app.getString(R.string.imi_modify_profile_binded), message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(bind::isFinishing);
        assertEquals(app.getString(R.string.ivp_common_bind_newmissonprized), ShadowToast.getTextOfLatestToast());
        // The new number is handed back to the caller in the result intent.
        assertEquals(newMobile, shadowOf(bind).getResultIntent().getStringExtra("mobileNo"));
        assertEquals(newMobile, UserSteps.serverProfile().optString("mobileNo"));
    }

    @Test
    public void newNicknameIsSavedAndShownOncePerDay() {
        // The profile screen reads its current values from these extras.
        String oldNick = CommonData.getUserInfo(app).nickName;
        Intent intent = new Intent(app, IvpModifyProfileActivity.class).putExtra("avatarUrl", "")
                .putExtra("nickname", oldNick).putExtra("gender", 1).putExtra("location", "")
                .putExtra("uploadUrl", CommonData.getUserInfo(app).uploadUrl).putExtra("mobileNo", mobile);
        IvpModifyProfileActivity profile = Robolectric.buildActivity(IvpModifyProfileActivity.class, intent).setup().get();

        profile.findViewById(R.id.ll_nick).performClick();
        // The nickname row starts the edit screen for a result, and the test builds that screen
        // from the same intent.
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        IvpEditNickActivity edit = Robolectric.buildActivity(IvpEditNickActivity.class, editIntent).setup().get();
        assertEquals(oldNick, ((TextView) edit.findViewById(R.id.et_nickname)).getText().toString());
        type(edit, R.id.et_nickname, "Renamed");
        edit.findViewById(R.id.btn_nickname_save).performClick();
        StandIn.waitFor(edit::isFinishing);

        // The edit screen's result is handed to the profile screen by hand; receiving it updates
        // the nickname label.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Renamed", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("Renamed", UserSteps.serverProfile().optString("nickName"));

        // One change a day.
        profile.findViewById(R.id.ll_nick).performClick();
        // A second change on the same day is refused by toast, and no edit screen is started.
        assertEquals(app.getString(R.string.imi_edit_nick_forbid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsTheOneCropped() {
        Intent intent = new Intent(app, IvpModifyProfileActivity.class).putExtra("avatarUrl", "")
                .putExtra("nickname", CommonData.getUserInfo(app).nickName).putExtra("gender", 1)
                .putExtra("location", "").putExtra("uploadUrl", CommonData.getUserInfo(app).uploadUrl)
                .putExtra("mobileNo", mobile);
        ActivityController<IvpModifyProfileActivity> controller =
                Robolectric.buildActivity(IvpModifyProfileActivity.class, intent).setup();
        controller.get().findViewById(R.id.ll_avatar).performClick();
        ListView from = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 0 of the photo-source dialog starts the camera, whose EXTRA_OUTPUT uri is where the
        // photo is written.
        from.performItemClick(from.getAdapter().getView(0, null, from), 0, 0);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The system recreates the screen while the camera is in front.
        controller.recreate();
        // The camera result reaches the recreated screen with no data intent, so that screen must
        // still know the uri it gave the camera; the crop request has to name that same uri.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
    }

    @Test
    public void checkUpdateTellsWhetherTheServerHasANewerVersion() {
        // Robolectric's showDialog(int, Bundle) builds the dialog through onCreateDialog(int), not
        // the onCreateDialog(int, Bundle) this screen overrides, so the test reads which dialog
        // the screen asked for: 0 = up to date, 1 = a newer version.
        IvpSettingActivity settings = Robolectric.buildActivity(IvpSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_check_update).performClick();
        StandIn.waitFor(() -> shadowOf(settings).getLastShownDialogId() != null);
        // Dialog id 0 means the installed version is not older than the server's.
        assertEquals(0, (int) shadowOf(settings).getLastShownDialogId());

        // The stand-in serves version 1.0 (seed.json); the installed app here is made older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        settings.findViewById(R.id.ll_check_update).performClick();
        // With the app set to 0.9, the server's 1.0 is newer, so the screen now asks for dialog 1.
        StandIn.waitFor(() -> shadowOf(settings).getLastShownDialogId() == 1);
    }

    @Test
    public void logoutForgetsTheStoredUser() {
        IvpSettingActivity settings = Robolectric.buildActivity(IvpSettingActivity.class).setup().get();
        // The checks after this click use no wait, so logout has to finish within the click.
        settings.findViewById(R.id.ll_logout).performClick();

        assertTrue(settings.isFinishing());
        assertEquals(-1, CommonData.getCurrentUid());
        // -1 is written as the stored uid rather than the key being removed, since a missing key
        // would read as the default 0.
        assertEquals(-1, app.getSharedPreferences("UserInfoProfile", 0).getInt("uid", 0));
        assertEquals("", CommonData.getUserInfo(app).password);
        // Logout sends a broadcast with the remove-alias push action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> PushActions.getRemoveAliasAction(app).equals(i.getAction())));

        // Logged out, the settings offer no logout (nor the account rows).
        IvpSettingActivity guest = Robolectric.buildActivity(IvpSettingActivity.class).setup().get();
        // Logged out, the screen hides both the logout row and the exchange row.
        assertEquals(View.GONE, guest.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_exchange).getVisibility());
    }

    @Test
    public void greetingCardScreenLinksItsActivityToTheCardMakingPage() {
        Intent intent = new Intent(app, IvpMyRecordingsActivityForUser.class).putExtra("activityId", 7)
                .putExtra("activityDesc", "Make a card for the festival");
        IvpMyRecordingsActivityForUser cards = Robolectric.buildActivity(IvpMyRecordingsActivityForUser.class, intent).setup().get();
        TextView desc = cards.findViewById(R.id.recording_activity_desc_tv);
        assertTrue(desc.isShown());
        assertEquals("Make a card for the festival", desc.getText().toString());

        // A tap on the link.
        desc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, desc.getHeight() / 2f, 0));
        desc.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, desc.getHeight() / 2f, 0));
        Intent page = shadowOf(cards).getNextStartedActivity();
        assertEquals(IvpWXShareForUserActivity.class.getName(), page.getComponent().getClassName());
        // The activityId 7 passed in reaches the card page as subjectId.
        assertEquals(7, page.getIntExtra("subjectId", 0));
    }

    private static IvpModifyPasswordActivity changePassword(String old, String now, String again) {
        // Fills the old, new and repeated password and taps OK; the caller checks the outcome,
        // since the request may still be running.
        IvpModifyPasswordActivity screen = Robolectric.buildActivity(IvpModifyPasswordActivity.class).setup().get();
        type(screen, R.id.et_oldpsw, old);
        type(screen, R.id.et_newpsw, now);
        type(screen, R.id.et_acknewpsw, again);
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    /** Waits for the screen's dialog (past the loading dialog of the request). */
    private static AlertDialog shownDialog() {
        // The binding request first shows a ProgressDialog, which is itself an AlertDialog, so the
        // wait skips it and accepts only a dialog that is showing and is not a progress dialog.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf gives "null" for a dialog with no message, so the comparison cannot
        // throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
