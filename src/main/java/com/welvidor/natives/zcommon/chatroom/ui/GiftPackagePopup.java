/*
 * Shows a centered pop-up listing a gift package's items in a horizontal list, with a claim button
 * and a close area. The constructor builds the pop-up and grays the claim button when the current
 * user's level is below the package's requirement; show() must then be called to display it. A
 * claim click checks the level again, showing a toast if it is still too low, and otherwise asks a
 * lazily created GiftController for the gift at giftIndex and dismisses the pop-up.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.GiftPackageAdapter;
import com.welvidor.natives.zcommon.chatroom.helper.GiftController;
import com.welvidor.natives.zcommon.chatroom.entity.GiftItemInfo;

import java.util.ArrayList;

public class GiftPackagePopup implements View.OnClickListener
{

    private View contentView;
    private PopupWindow popupWindow;
    private int packageId;
    private int giftIndex;
    private ArrayList<GiftItemInfo> giftList;
    private GiftPackageAdapter giftAdapter;
    private HorizontalListView giftListView;
    private Button getGiftsButton;
    private RelativeLayout closeLayout;
    private Context context;
    private RoomData chatRoom;
    private ChatRoomCallback chatRoomCallback;
    private GiftController giftSender;
    private Toast toast;

    public GiftPackagePopup(Context context, ArrayList<GiftItemInfo> list, int giftIndex, int packageId,
                            RoomData chatRoom, ChatRoomCallback chatRoomCallback)
    {

        this.context = context;
        this.giftIndex = giftIndex;
        this.packageId = packageId;
        this.giftList = list;

        contentView = LayoutInflater.from(context).inflate(R.layout.ivp_common_giftpackage_popview, null);
        // The final true makes the pop-up focusable, and the transparent background drawable lets
        // the outside-touch setting in show() dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // set adapter
        giftAdapter = new GiftPackageAdapter(context, giftList);
        giftListView = (HorizontalListView) contentView.findViewById(R.id.lv_gifts);
        giftListView.setAdapter(giftAdapter);

        // set buttons
        getGiftsButton = (Button) contentView.findViewById(R.id.btn_getgifts);
        getGiftsButton.setOnClickListener(this);
        // The gray style only marks the button; it stays clickable so onClick can show the reason
        // for a refusal. 0x4CFFFFFF is white at about 30% alpha.
        if (checkGiftLimit(false))
        {
            getGiftsButton.setBackgroundResource(R.drawable.ivp_common_giftpackage_get_gray);
            getGiftsButton.setTextColor(0x4CFFFFFF);
        }
        closeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_close);
        closeLayout.setOnClickListener(this);
        this.chatRoom = chatRoom;
        this.chatRoomCallback = chatRoomCallback;
    }

    /**
     * Reuses one Toast, so repeated taps replace its text instead of queuing several toasts.
     */
    private void showToast(String text)
    {
        if (toast == null)
        {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Returns true when the package needs a higher level than the user has: 1001 needs 7, 1002
     * needs 9 and 1003 needs 11, and any other id is never limited. For example, level 8 with
     * package 1002 is limited. The level is read on each call, so a change after construction is
     * seen on click.
     */
    private boolean checkGiftLimit(boolean showHint)
    {
        boolean isLimited = false;
        int level = CommonData.getUserInfo(context).level;
        if (packageId == 1001 && level < 7)
        {
            isLimited = true;
            if (showHint)
                showToast(context.getString(R.string.toast_giftpackage_limit_7));
        }
        else if (packageId == 1002 && level < 9)
        {
            isLimited = true;
            if (showHint)
                showToast(context.getString(R.string.toast_giftpackage_limit_9));
        }
        else if (packageId == 1003 && level < 11)
        {
            isLimited = true;
            if (showHint)
                showToast(context.getString(R.string.toast_giftpackage_limit_11));
        }
        return isLimited;
    }

    public void show()
    {
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchors to the activity's decor view when the context is an Activity, and otherwise to
        // the pop-up's own content view.
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : contentView;
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId())
        {
            case R.id.btn_getgifts:
                // When the user is limited, the toast is shown and the pop-up stays open.
                if (!checkGiftLimit(true))// if available to get
                {
                    if (giftSender == null)
                        giftSender = new GiftController(context, chatRoom, chatRoomCallback);
                    giftSender.requestGiftPackage(giftIndex);
                    popupWindow.dismiss();
                }
                break;
            case R.id.rl_close:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
