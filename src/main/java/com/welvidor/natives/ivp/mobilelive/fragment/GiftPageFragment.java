/*
 * Shows one page of gifts in a GridView. onAttach takes the parent GiftPanelFragment as the
 * message listener, and onCreate reads the page's gift list and preset gift id from the arguments.
 * onStart then builds a new GiftGridAdapter from them, so the grid is refilled each time the
 * fragment starts.
 */
package com.welvidor.natives.ivp.mobilelive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.adapter.GiftGridAdapter;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.util.ArrayList;

/**
 * 礼物展示页卡Fragment
 */
public class GiftPageFragment extends Fragment {
    private GridView giftGrid;
    private ArrayList<GiftInfo> gifts;
    private Context context;
    private GiftMessageListener panel;

    /**
     * getInt reads 0 when the arguments lack this key; GiftPanelFragment leaves the key out only
     * when the gift list is empty.
     */
    private int defaultGiftId = -1;

    public void setGifts(ArrayList<GiftInfo> gifts) {
        this.gifts = gifts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        panel = (GiftPanelFragment) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before onCreate runs; this line replaces any list set earlier
        // through setGifts with the list from the arguments.
        gifts = (ArrayList<GiftInfo>) getArguments().getSerializable("gifts");
        defaultGiftId = getArguments().getInt("defaultSelectedGiftId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ivp_live_room_gift_gridview, container, false);
        giftGrid = (GridView) view.findViewById(R.id.gv_gift);

        return view;
    }

    @Override
    public void onStart() {
        if (giftGrid != null) {
            if (context == null) {
                context = getActivity();
            }
            // A missing or empty list leaves the grid with no adapter and at the visibility set in
            // its layout.
            if (gifts != null && gifts.size() > 0) {
                GiftGridAdapter adapter = new GiftGridAdapter(
                        context, gifts, panel, defaultGiftId);
                giftGrid.setAdapter(adapter);
                giftGrid.setVisibility(View.VISIBLE);
            }
            super.onStart();
        }
    }
}
