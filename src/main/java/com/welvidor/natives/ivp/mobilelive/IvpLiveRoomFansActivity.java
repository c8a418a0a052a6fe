/*
 * Lists the audience of one live room. AbsSupportActivity.onCreate runs inflateLayout, initViews
 * and doEvent in that order, so the list, adapter and empty view exist before doEvent reads the
 * roomId extra and sends the single audience request. The reply is parsed into the fans list of
 * JSON objects, which FansAdapter reads directly. The empty view covers the loading, no-network
 * and empty-result states.
 */
package com.welvidor.natives.ivp.mobilelive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.AbsSupportActivity;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间粉丝列表
 * <p>
 * Opened by the rank button of the live room with the extra roomId. Shows the people of that room
 * as the room's audience request (1007) returns them: avatar and nickname.
 */
public class IvpLiveRoomFansActivity extends AbsSupportActivity {

    private String roomId;
    private XListView listView;
    private EmptyView emptyView;
    private FansAdapter adapter;
    private ArrayList<JSONObject> fans = new ArrayList<>();

    @Override
    public void inflateLayout() {
        setContentView(R.layout.ivp_common_activity_follow);
    }

    @Override
    public void initViews() {
        setTitle(R.string.imi_follow_title_fans);
        listView = (XListView) findViewById(R.id.lv_Follow);
        emptyView = (EmptyView) findViewById(R.id.empty);
        // Both pulls are off, so the list holds only what the single request in doEvent returns;
        // there is no refresh or paging.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new FansAdapter();
        listView.setAdapter(adapter);
        // While the adapter's count is 0 the list view shows emptyView in its place, so the
        // loading, no-network and empty messages are seen only then.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void doEvent() {
        roomId = getIntent().getStringExtra("roomId");
        requestFans();
    }

    /**
     * 获取直播间的观众列表
     */
    private void requestFans() {
        emptyView.showLoading();
        String json = ProtocolUtils.buildAudienceJson(getUid(), roomId, 0, 0).toString();
        RequestSender.getInstance(this).sendRequest(ProtocolUtils.getOpenUrl(1007), json,
                new RequestSender.ResponseCallback() {
                    @Override
                    public int onNetworkError() {
                        // The loading state gives way to the no-network state, and the list stays
                        // empty.
                        emptyView.showNoNetwork(null);
                        return super.onNetworkError();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        showFans(json);
                    }
                });
    }

    // Code 10075 is an empty room, as in IvpBaseLiveRoomActivity.loadAudienceList. infoList is
    // read from its JSON text as AudiencePanel does, which also covers a plain array.
    private void showFans(JSONObject json) {
        // Cleared first so the list holds only this reply's entries, and an error reply leaves it
        // empty.
        fans.clear();
        JSONObject data = json.optJSONObject("data");
        if (json.optInt("code") != 10075 && data != null && data.has("infoList")) {
            try {
                JSONArray list = new JSONArray(data.optString("infoList"));
                for (int i = 0; i < list.length(); i++) {
                    fans.add(list.getJSONObject(i));
                }
            } catch (JSONException e) {
                // A parse failure keeps the entries added before it. For example, if the third of
                // three entries is not an object, getJSONObject throws and two fans are shown.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // Both an empty-room code and an unusable reply end here with the empty tip instead of a
        // blank list.
        if (fans.isEmpty()) {
            emptyView.showMessage(R.string.imi_fans_empty_tip);
        }
    }

    class FansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public Object getItem(int position) {
            return fans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is given. A reused row gets both
                // its views rebound below, so nothing from the previous fan stays.
                convertView = View.inflate(parent.getContext(), R.layout.ivp_h9_live_room_fans_item, null);
            }
            JSONObject fan = fans.get(position);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_fans_avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_fans_name);
            ImageLoader.bindWithOptions(avatarView, fan.optString("phoneAvatar"), ImageLoader.avatarOptions);
            nameView.setText(fan.optString("nickName"));
            return convertView;
        }
    }
}
