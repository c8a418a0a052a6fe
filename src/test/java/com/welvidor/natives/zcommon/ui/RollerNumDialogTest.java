/*
 * Tests the lucky-number dialog for a package item. Two dialogs opened on the same item list the
 * same numbers; the first takes the top number, and the second, which still shows that number, is
 * refused by the server. A second test opens the dialog offline and confirms use before any list
 * has arrived, then checks that the confirm dialog simply closes. Each use follows the same steps:
 * tap use, then press the positive button of the latest AlertDialog.
 */
package com.welvidor.natives.zcommon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.StandIn;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a good number from a package item, with the dialog GiftController opens for package
 * types 11 and 12.
 */
@RunWith(RobolectricTestRunner.class)
public class RollerNumDialogTest {

    private static final int PACKAGE_ITEM = 4001;

    @After
    public void signOut() {
        Accounts.signOut();
    }

    @Test
    public void theChosenNumberIsTakenOnceOnly() {
        int me = Accounts.signInOpenId("test-lucky", "Lucky");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        RollerNumDialog first = openList(room);
        // Opened before the first dialog uses its number, so both dialogs show the same list.
        RollerNumDialog second = openList(room);
        ListView rows = first.findViewById(R.id.lv_roller_num);
        // The first row's number, which is checked from the start, is the one both dialogs will
        // try to use.
        int number = (Integer) rows.getAdapter().getItem(0);

        useNumber(first);
        String taken = room.getString(R.string.imi_use_num_success, number);
        StandIn.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        // Once the number is taken, the server shows it on the profile as goodnum.
        assertEquals(number, Accounts.profile(me).optInt("goodnum"));

        // The second dialog still lists the number, but the server has given it away.
        useNumber(second);
        // The failure toast puts the server's reason into the string resource.
        String refused = room.getString(R.string.imi_use_num_failed, "This number is taken");
        StandIn.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usingANumberBeforeTheListArrivesDoesNotCrash() {
        Accounts.signInOpenId("test-offline", "Offline");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a network the number list does not arrive.
        shadowOf(room.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RollerNumDialog dialog = new RollerNumDialog(room, R.style.GiftStarDialog, PACKAGE_ITEM);
        dialog.show();

        dialog.findViewById(R.id.btn_use_num).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the confirm posted; the test passes as long as nothing throws and the
        // confirm dialog has gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
    }

    private static RollerNumDialog openList(Activity room) {
        RollerNumDialog dialog = new RollerNumDialog(room, R.style.GiftStarDialog, PACKAGE_ITEM);
        dialog.show();
        ListView rows = dialog.findViewById(R.id.lv_roller_num);
        // The adapter stays empty until the number list arrives.
        StandIn.waitFor(() -> rows.getAdapter().getCount() > 0);
        return dialog;
    }

    /** Taps "use" with the first row (checked from the start) and confirms. */
    private static void useNumber(RollerNumDialog dialog) {
        // Runs the main looper's pending work first, so the rows exist as child views that can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = dialog.findViewById(R.id.lv_roller_num);
        String shown = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_roller_item_num)).getText().toString();
        // The first row on screen must show the adapter's first item, which shows that the number
        // being used is the one displayed.
        assertEquals(String.valueOf(rows.getAdapter().getItem(0)), shown);
        dialog.findViewById(R.id.btn_use_num).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
