/*
 * Shows one page of gifts in a grid, or a "no gift" tip when the page is empty. The gift list and
 * a default-select flag come from the fragment arguments in onCreate, or later from setGifts. The
 * views are found in onCreateView, and onStart builds a GiftAdapter over the list and chooses
 * which of the two views is visible. The host activity is cast to RoomLayoutInitActivity on
 * attach. It is the adapter's callback and also receives the Message objects built by sendMessage.
 */
package com.welvidor.natives.zcommon.chatroom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.chatroom.adapter.GiftAdapter;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.util.ArrayList;

/**
 * 以网格显示一组礼物的页面
 */
public class GiftFragment extends Fragment {
    // control
    private GridView giftGridView;
    private TextView noGiftTip;

    // data
    private boolean defaultSelect = false;
    private ArrayList<GiftInfo> gifts;

    // callback
    private ChatRoomCallback listener;


    /**
     * Wraps a bare "what" code in a new Message with no payload and passes it to the host
     * callback. This needs onAttach to have run first, because listener is set only there.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        listener.onSendMsg(message);
        return;
    }


    /**
     * Only a change that leaves remainingNum at 0 on a page whose first gift has category type 6
     * sends message 1015; gifts must be non-null here.
     */
    public void notifyGiftChanged(int giftId, int remainingNum) {
        if (remainingNum == 0) {
            if (gifts.size() > 0) {
                int giftType = gifts.get(0).getGiftCategoryType();
                if (giftType == 6) {
                    sendMessage(1015);
                }
            }
        }

        // The grid's adapter is only set in onStart when gifts exist, so with an empty page
        // getAdapter() may be null and is checked before the cast.
        if (giftGridView != null && giftGridView.getAdapter() != null) {
            ((BaseAdapter) giftGridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Only the reference is replaced; the grid is not refreshed here. The list is picked up when
     * onStart next builds an adapter.
     */
    public void setGifts(ArrayList<GiftInfo> newGifts) {
        gifts = newGifts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a RoomLayoutInitActivity; any other host throws
        // ClassCastException here.
        listener = (RoomLayoutInitActivity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set and carry "gifts" as a Serializable ArrayList. A missing
        // "isDefaultSelect" reads as false, and a missing "gifts" gives null, which onStart shows
        // as an empty page.
        gifts = (ArrayList<GiftInfo>) getArguments().getSerializable("gifts");
        defaultSelect = getArguments().getBoolean("isDefaultSelect");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ivp_common_gift_gridview, container, false);
        giftGridView = (GridView) layout.findViewById(R.id.gv_gift);
        noGiftTip = (TextView) layout.findViewById(R.id.tv_noGiftTip);

        return layout;

    }

    @Override
    public void onStart() {
        // The view setup and super.onStart() both run only once onCreateView has found the grid.
        if (giftGridView != null) {
            // A null or empty list hides the grid and shows the tip. With, for example, 3 gifts,
            // each onStart builds a new adapter over those 3 with the stored defaultSelect flag.
            if (gifts != null && gifts.size() > 0) {
                GiftAdapter giftAdapter = new GiftAdapter(getActivity(), giftGridView, gifts,
                        listener, defaultSelect);
                giftGridView.setAdapter(giftAdapter);
                giftGridView.setVisibility(View.VISIBLE);
                noGiftTip.setVisibility(View.GONE);
            } else {
                giftGridView.setVisibility(View.GONE);
                noGiftTip.setVisibility(View.VISIBLE);
            }
            super.onStart();
        }
    }



}
