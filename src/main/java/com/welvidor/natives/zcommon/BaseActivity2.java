package com.welvidor.natives.zcommon;

import android.content.DialogInterface;
import android.os.Message;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.FreeGiftStatusListener;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

/**
 * Base of the room screens (chat room, fruit machine). Messages from the room's parts come in
 * through onSendMsg and are handled on the UI thread: the few this base knows here, the others in
 * the room's onRoomMsgSwitch. The other ChatRoomCallback methods do nothing here; a room
 * overrides the ones it handles.
 */
public class BaseActivity2 extends BaseActivity implements ChatRoomCallback {

    @Override
    public void onSendMsg(final Message message) {
        // Room parts may send from other threads; dialogs and finish must run on the UI thread.
        // Already on it, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.what) {
                    case 1004:
                        // Not logged in; arg1 is the request code of the login screen.
                        showLoginPromptDlg(message.arg1);
                        break;
                    case 1005:
                        // Balance too low; obj is the room id.
                        showBalancePromtDlg(String.valueOf(message.obj));
                        break;
                    case 1006:
                        // Charge; obj is what the room charges for.
                        doPay(message.obj == null ? "" : message.obj.toString());
                        break;
                    case 3:
                        // Leave the room.
                        finish();
                        break;
                    default:
                        // Every other code reaches the room on the UI thread as well.
                        onRoomMsgSwitch(message);
                        break;
                }
            }
        });
    }

    /**
     * Handles a room message this base does not.
     */
    protected void onRoomMsgSwitch(Message msg) {
    }

    @Override
    public void onSetFastGift(int slot, int gift, int count) {
    }

    @Override
    public void sendGiftTrack(GiftTrackBean giftTrackBean) {
    }

    @Override
    public void setFreeGiftStatusListener(FreeGiftStatusListener listener) {
    }

    /**
     * Tells the user the balance is too low and offers to charge from room roomId.
     */
    public void showBalancePromtDlg(String roomId) {
        // Same text and OK action as the base dialog, through the shared charge dialog.
        showChargeDialog(roomId, R.string.imi_const_tip_charge);
    }

    /**
     * Shows the message msgResId and offers to charge from room roomId.
     */
    public void showVipBalanceDialog(String roomId, int msgResId) {
        showChargeDialog(roomId, msgResId);
    }

    /**
     * OK opens the charge screens for roomId; cancel only closes the dialog.
     */
    private void showChargeDialog(final String roomId, int msgResId) {
        new DialogBuilder.Builder(this).setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgResId)
                .setPositiveButton(R.string.imi_common_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doPay(roomId);
                            }
                        })
                .setNegativeButton(R.string.imi_common_button_cancel, null).create().show();
    }
}
