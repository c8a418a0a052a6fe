/*
 * Hosts the audience list panel inside a room screen. onCreateView builds one AudiencePanel per
 * fragment instance and gives it the host's room data and message sender. It then creates the list
 * view and hands both panel and view back to the host. onActivityCreated then asks that view to
 * update its count. A view is made only when the host is a RoomLayoutInitActivity or an
 * IvpFruitActivity.
 */
package com.welvidor.natives.zcommon.chatroom.fragment.room;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.chatroom.ui.AudiencePanel;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;

public class AudienceFragment extends Fragment {
    private String tag = "AudienceFragment";

    private Activity activity;
    private AudiencePanel audiencePanel;
    private AudiencePanel.AudienceListView panelView;
    

    private void initViews() {

    }

    private void initListeners() {

    }

    private void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so panelView holds the list view that was built there.
        panelView.updateCount();

        initViews();
        initListeners();
        initData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept only for the instanceof checks in onCreateView; the casts there go through
        // getActivity().
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The panel outlives the view. A later onCreateView reuses the same panel, sets its room
        // and sender again, and makes a fresh list view from it.
        if (audiencePanel == null) {
            audiencePanel = new AudiencePanel((BaseActivity2) getActivity());
        }

        // Variant 1 is used for the live room and variant 2 for the fruit game; each host also
        // gets the panel, room data and message sender. Room and sender are set before the view
        // is made, because the list adapter built there takes the sender.
        if (activity instanceof RoomLayoutInitActivity) { //ivp直播间
            audiencePanel.setRoom(((RoomLayoutInitActivity) getActivity()).getmRoomData());
            audiencePanel.setMessageSender((RoomLayoutInitActivity) getActivity());
            panelView = audiencePanel.createAudienceView(1);
            ((RoomLayoutInitActivity) getActivity()).setAudiencePanelAndView(audiencePanel,
                    panelView);

        } else if(activity instanceof IvpFruitActivity){ //水果机
            audiencePanel.setRoom(((IvpFruitActivity) getActivity()).getmRoomData());
            audiencePanel.setMessageSender((IvpFruitActivity) getActivity());
            panelView = audiencePanel.createAudienceView(2);
            ((IvpFruitActivity) getActivity()).setAudiencePanelAndView(audiencePanel,
                    panelView);
        }
        return panelView;

    }
}
