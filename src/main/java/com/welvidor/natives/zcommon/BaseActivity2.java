package com.welvidor.natives.zcommon;

import android.content.DialogInterface;
import android.os.Message;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.FreeGiftStatusListener;
import com.welvidor.natives.zcommon.entity.GiftTrackBean;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

/**
 * Base of the room screens (chat room, fruit machine). The ChatRoomCallback methods do nothing
 * here; a room overrides the ones it handles.
 */
public class BaseActivity2 extends BaseActivity implements ChatRoomCallback {

    @Override
    public void onSendMsg(Message message) {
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
        showChargeDialog(roomId, R.string.imi_const_tip_charge);
    }

    /**
     * Shows the message msgResId and offers to charge from room roomId.
     */
    public void showVipBalanceDialog(String roomId, int msgResId) {
        showChargeDialog(roomId, msgResId);
    }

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
