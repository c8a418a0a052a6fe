/*
 * Loads a room's audience in pages through request 1007 and posts each reply to a Handler. The
 * Handler runs on the thread that built the panel, then merges the entries into one list without
 * repeated uids and shows a footer counting those not yet loaded. The list is shared with
 * AudienceListAdapter. AudienceListView is an inner class, so it reads and changes the panel's
 * paging counters directly. Tapping a row sends request 2185, and onFetchResult turns the reply
 * into a user info dialog whose actions reach messageSender as message 1026.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.chatroom.adapter.AudienceListAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.AudienceInfo;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.ui.CollapseAnimation;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the room audience list page by page, keeps the shown list free of duplicate uids and opens
 * a user info dialog when a row is tapped; setRoom and setMessageSender must be called before
 * createAudienceView, whose list adapter takes the sender.
 */
public class AudiencePanel implements RequestSender.ResponseListener {

    /**
     * Also used for type checks: an IvpFruitActivity caps each page at 10 entries, reports an
     * audience count of 0 and turns off pull-to-load, and a RoomLayoutInitActivity receives the
     * updated audience count.
     */
    private BaseActivity2 activity;
    /**
     * Null until createAudienceView runs; requestAudience and the response path dereference it, so
     * no request may be sent before the view exists.
     */
    private AudienceListView audienceView;

    private RoomData room;
    private ChatRoomCallback messageSender;

    /**
     * Handed to AudienceListAdapter in setupList; addAudiences changes it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<AudienceInfo> audiences = new ArrayList<AudienceInfo>();
    /**
     * Page index sent to the server; onRefresh sets it to 0, onLoadMore raises it, and once it
     * passes 3 no further page is requested.
     */
    private int pageNum = 0;
    /**
     * Copied from isSignState in each reply; only 1 lets onLoadMore request further pages, and any
     * other value lets showRemainFooter show the footer whatever loadedCount is.
     */
    private int signState = 1;
    /**
     * Counts entries actually added, skipping repeated uids, and only resetPaging sets it back to
     * 0; with audCnt 250 and 120 loaded the footer reports 130 remaining.
     */
    private int loadedCount = 0;

    /**
     * Set by onScroll when the last row is visible and cleared by onScrollStateChanged when it
     * fires a load.
     */
    private boolean atBottom = false;

    /**
     * Built once and reused; callers check isShowing before requesting or showing it again.
     */
    private UserInfoDialog infoDialog;

    public AudiencePanel(BaseActivity2 activity) {
        super();
        this.activity = activity;

        // The action listener needs messageSender to be set before the dialog's first action, or
        // onSendMsg hits null.
        infoDialog = new UserInfoDialog(activity, R.style.GiftStarDialog, new UserInfoDialog.ActionListener() {

            @Override
            public void onAction(int type) {
                DebugLog.info("AudiencePanel", "type: " + type);
                Message message = new Message();
                message.arg1 = type;
                message.what = 1026;
                messageSender.onSendMsg(message);
            }
        });
    }

    /**
     * Sizes must be applied after show(), once the dialog window exists; 340x420 is scaled by
     * CommonData.density, so a scale of 1.5 gives 510x630.
     */
    private void setDialogSize(UserInfoDialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (340 * CommonData.density);
        params.height = (int) (420 * CommonData.density);
        dialog.getWindow().setAttributes(params);
    }

    // =========================================================================
    // Request
    // =========================================================================

    public void requestAudience(final int pageNum, final int type, final int onlyAudienceNum) {

        // Reads room.userId and room.roomId, so setRoom must have been called.
        JSONObject audienceObj = ProtocolUtils.buildAudienceJson(room.userId, room.roomId, pageNum, onlyAudienceNum);
        DebugLog.info("AudiencePanel", "AAA audienceObj: " + audienceObj);

        RequestSender requestSender = RequestSender.getInstance(activity);
        String requestUrl = ProtocolUtils.getOpenUrl(1007);
        // onPrepare stops the list's refresh and load indicators when the request starts;
        // onSuccess hands the body to the handler so the list is changed only on the handler's
        // thread.
        requestSender.sendRequest(requestUrl, audienceObj.toString(), new RequestSender.ResponseCallback() {

            @Override
            public int onPrepare() {
                audienceView.onRefreshComplete();
                return super.onPrepare();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The type argument travels as arg1 and reaches onAudienceListResponse as its
                // type; only 1 clears the list, and the list's own refresh and load-more both pass
                // 0.
                String ret = response.toString();
                // An empty body posts message 2, which the handler's switch ignores, so nothing
                // changes on screen.
                if (TextUtils.isEmpty(ret)) {
                    handler.sendEmptyMessage(2);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ret;
                    msg.arg1 = type;
                    handler.sendMessage(msg);
                }
                audienceView.onRefreshComplete();
            }
        });
    }

    // =========================================================================
    // Handle Response
    // =========================================================================

    private Handler handler = new Handler() {// 创建消息处理器对象

        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            switch (msg.what) {
                // Only message 1 is acted on, with msg.obj holding the body string and arg1 the
                // reload type.
                case 1:
                    onAudienceListResponse(msg.obj.toString(), msg.arg1);
                    break;
            }
        }
    };

    /**
     * 处理观众列表
     * 
     * @param jsonData Json源数据
     */
    private void onAudienceListResponse(String jsonData, int type) {
        DebugLog.debug("AudiencePanel", jsonData);
        JSONObject obj;
        try {
            obj = new JSONObject(jsonData);
            // The code arrives as a string; a non-number throws NumberFormatException, which is
            // caught below, and any code other than 200 leaves the list and counters untouched.
            int code = Integer.valueOf(obj.getString("code")).intValue();
            if (code != 200) {
                return;
            }

            signState = obj.getInt("isSignState");
            // A count of 0 makes updateCount do nothing, and the remaining number (0 minus
            // loadedCount) is never positive, so no "remaining" footer appears in that activity.
            if (activity instanceof IvpFruitActivity) {
                audienceView.setAudCnt(0);
            }
            else {
                audienceView.setAudCnt(obj.getInt("userTotal"));
            }

            JSONArray array = null;
            if (obj.has("data")) {
                JSONObject dataObj = obj.getJSONObject("data");
                if (dataObj.has("infoList")) {
                    // infoList is read as a string and parsed again as an array.
                    array = new JSONArray(dataObj.getString("infoList"));
                }
            }

            // A reply without infoList only refreshes the count, leaving the list and its footers
            // as they were.
            if (array != null) {
                addAudiences(array, type);
            }
            else {
                audienceView.updateCount();
            }

        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加观众
     * 
     * @param array 当前需要添加的观众列表
     * @throws JSONException
     */
    private void addAudiences(JSONArray array, int type) throws JSONException {
        // A full reload clears the list and swaps the "remaining" footer back to the list's own
        // footer, so showRemainFooter can add it again. The list's footer is taken off first, so
        // a reload while it is attached does not add it twice.
        if (type == 1) {
            audiences.clear();
            audienceView.listView.removeFooterView(audienceView.footerView);
            audienceView.listView.addFooterView(audienceView.footerView);
            audienceView.listView.removeFooterView(audienceView.footerLayout);
            audienceView.footerAdded = false;
        }

        // Only the first 10 entries count in IvpFruitActivity; a page of 25 adds at most 10.
        int length = array.length();
        if (activity instanceof IvpFruitActivity && length > 10) {
            length = 10;
        }

        for (int i = 0; i < length; i++) {
            JSONObject obj = array.getJSONObject(i);
            // Repeated uids are skipped and do not raise loadedCount; a missing uid reads as 0
            // here but then makes getInt("uid") throw.
            if (!containsAudience(obj.optInt("uid"))) {
                AudienceInfo audience = new AudienceInfo();

                audience.setAvatarUrl(obj.getString("phoneAvatar"));
                audience.setId(obj.getInt("uid"));
                audience.setLevel(obj.getInt("level"));
                audience.setName(obj.getString("nickName"));
                audience.setRichLevel(obj.getInt("levelName"));
                audience.setVip(obj.getInt("vip"));

                String seal = obj.getString("seal");
                if (seal != null) {
                    // An empty seal maps to 0; any other text must parse as an int or
                    // NumberFormatException aborts the page and is caught in
                    // onAudienceListResponse.
                    if (seal.equals("")) {
                        audience.setSeal(0);
                    }
                    else {
                        audience.setSeal(Integer.parseInt(seal));
                    }
                }

                // Only a value of exactly 1 marks the user as authenticated.
                if (obj.getInt("isAuthentication") == 1) {
                    audience.setIsHasAuthen(true);
                }
                else {
                    audience.setIsHasAuthen(false);
                }

                audiences.add(audience);
                loadedCount++;
            }
        }

        // The adapter is refreshed first, then the count, then the footer; showRemainFooter
        // depends on the audCnt set before addAudiences ran.
        audienceView.adapter.notifyDataSetChanged();
        audienceView.updateCount();
        audienceView.showRemainFooter();
        audienceView.refreshRemainText();
    }

    /**
     * 检查观众是否列表已包含
     * 
     * @param id 观众id
     * @return true则包含，false则不包含
     */
    private boolean containsAudience(int id) {
        // Linear scan from the newest entry, so adding a page of n entries costs n times the
        // current list size in comparisons.
        for (int i = audiences.size() - 1; i >= 0; i--) {
            if (audiences.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    // =========================================================================
    // Wrapped View
    // =========================================================================

    public AudienceListView createAudienceView(int type) {
        // Each call builds a fresh view and replaces the panel's reference; setupList reads
        // audiences and messageSender.
        audienceView = new AudienceListView(activity, type);
        audienceView.setupList();
        return audienceView;
    }

    public class AudienceListView extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener,
            AdapterView.OnItemClickListener, XListView.OnXListViewListener {

        /**
         * 1 hides the exchange bar, 2 shows it and keeps ll_exchange for getLlExchange; any other
         * value keeps the layout's default and leaves exchangeLayout null.
         */
        private int mode;
        private View contentView;

        // 观众列表
        private XListView listView;
        /**
         * footerView is the list's own load-more footer and footerLayout the "remaining" footer;
         * showRemainFooter swaps the first for the second, and a type 1 reload swaps them back.
         */
        private View footerView;
        private LinearLayout footerLayout;
        private LinearLayout exchangeLayout;
        private AudienceListAdapter adapter;
        private TextView countText;
        private int audCnt = 0;
        /**
         * Set on each valid tap; nothing in this file reads it.
         */
        private int selectedIndex = 0;
        /**
         * Keeps showRemainFooter from adding footerLayout more than once; addAudiences clears it
         * when it removes the footer.
         */
        private boolean footerAdded = false;

        public AudienceListView(Context context, int type) {
            super(context);
            mode = type;
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.ivp_common_audience_list, null);
            addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        private void setupList() {

            if (1 == mode) {

                contentView.findViewById(R.id.rl_topExchange).setVisibility(View.GONE);
            }
            else if (2 == mode) {

                contentView.findViewById(R.id.rl_topExchange).setVisibility(View.VISIBLE);
                exchangeLayout = (LinearLayout) contentView.findViewById(R.id.ll_exchange);
            }

            listView = (XListView) contentView.findViewById(R.id.lv_chatroom_audience);
            adapter = new AudienceListAdapter(activity, audiences, mode, messageSender);

            listView.setAdapter(adapter);
            listView.setOnTouchListener(this);
            listView.setOnItemClickListener(this);

            // Pull-to-load is off in IvpFruitActivity, but onScrollStateChanged can still call
            // onLoadMore when the list stops at its last row.
            if (activity instanceof IvpFruitActivity) {

                listView.setPullLoadEnable(false);
            }
            else {

                listView.setPullLoadEnable(true);
            }

            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);

            listView.setOnScrollListener(this);
            // The list's own footer is detached right away, so it is not shown until a type 1
            // reload adds it back.
            footerView = listView.getFooterView();

            listView.removeFooterView(footerView);

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated here but attached only by showRemainFooter.
            footerLayout = (LinearLayout) inflater.inflate(R.layout.ivp_common_audience_list_footer, null);
        }

        /** 显示剩余观众项 */
        private void showRemainFooter() {
            // Shown only when signState is not 1 or more than 100 entries are loaded. With
            // signState 0, audCnt 300 and 40 loaded, it reads 260; with signState 1 and 80 loaded
            // it stays hidden.
            if (listView != null && (signState == 0 || loadedCount > 100)) {
                int remain = audCnt - loadedCount;
                if (remain > 0) {
                    TextView count = (TextView) footerLayout.findViewById(R.id.tv_audience_remain);
                    count.setText(activity.getString(R.string.imi_room_audience_remain, remain));

                    if (!footerAdded) {
                        footerAdded = true;
                        // The footer is added as non-selectable and the load-more footer is
                        // removed; the adapter is set again so the list rebuilds with the new
                        // footer.
                        listView.addFooterView(footerLayout, null, false);
                        listView.removeFooterView(footerView);
                        listView.setAdapter(adapter);

                        // Moves to the last entry, next to the new footer, once 100 or more are
                        // loaded.
                        if (loadedCount >= 100) {
                            listView.setSelection(audiences.size() - 1);

                        }
                    }
                }
            }
        }

        /** 刷新剩余观众文字 */
        private void refreshRemainText() {
            // Updates only an already attached footer and never adds one; a remaining count of
            // zero or less keeps the old text.
            if (listView != null && listView.getFooterViewsCount() > 0) {
                int remain = audCnt - loadedCount;
                if (remain > 0 && footerLayout != null) {
                    TextView count = (TextView) footerLayout.findViewById(R.id.tv_audience_remain);
                    count.setText(activity.getString(R.string.imi_room_audience_remain, remain));
                }
            }
        }

        // 定义ListView刷新完成后的调用的方法
        protected void onRefreshComplete() {
            // Both indicators are stopped because one response can end either a pull refresh or a
            // load-more. The stamp uses the 12-hour "hh", so 14:05 shows as 02:05.
            listView.stopRefresh();
            listView.stopLoadMore();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
            listView.setRefreshTime(formatter.format(calendar.getTime()));
        }

        public void updateCount() {
            // A count of 0 leaves both the host display and countText unchanged; countText is set
            // only through setTvCount.
            if (audCnt > 0) {
                if (activity instanceof RoomLayoutInitActivity) {
                    ((RoomLayoutInitActivity) activity).setHostInfoAudienceCount(audCnt);
                }

                if (countText != null) {
                    countText.setText(String.format("(%d)", audCnt));
                }
            }
        }

        public void resetSelection() {
            // Collapses the expanded row over 100 ms, then clears the adapter's expanded state; -1
            // means no row is expanded.
            if (adapter.getExpandedPosition() != -1) {
                final View view = adapter.getExpandedView();
                if (view != null) {
                    view.startAnimation(new CollapseAnimation(view, 100));
                }
                adapter.setExpanded(-1, null);
            }
        }

        public void setAudCnt(int audCnt) {
            this.audCnt = audCnt;
        }

        public void setTvCount(TextView tvCount) {
            this.countText = tvCount;
        }

        public int getAudCnt() {
            return audCnt;
        }

        public AudienceListAdapter getAudienceAdapter() {
            return adapter;
        }

        public XListView getListView() {
            return listView;
        }

        public LinearLayout getLlExchange() {
            return exchangeLayout;
        }

        // =================================================================
        // Callbacks
        // =================================================================

        @Override
        public void onRefresh() {
            // Requests page 0 with type 0, so the list is not cleared and the new entries are
            // merged by uid.
            pageNum = 0;
            requestAudience(pageNum, 0, 0);
            listView.stopLoadMore();
        }

        @Override
        public void onLoadMore() {
            // With signState 1, the first three calls request pages 1 to 3. The fourth call raises
            // pageNum to 4 and only shows the footer, and later calls do the same.
            resetSelection();
            if (signState == 1) {
                pageNum++;
                if (pageNum > 3) {
                    showRemainFooter();
                }
                else {
                    requestAudience(pageNum, 0, 0);
                }
            }
            else {
                showRemainFooter();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
            // Position 0 belongs to the XListView header, so row n of the data is at position n+1;
            // footer positions fall outside the range check.
            int index = which - 1;
            if (index >= 0 && index < audiences.size()) {
                // The tapped user is copied into room.audienceInfo before the request, so the
                // dialog binds it through room.
                room.audienceInfo.setId(audiences.get(index).getId());
                room.audienceInfo.setName(audiences.get(index).getName());
                room.audienceInfo.setSeal(audiences.get(index).getSeal());
                selectedIndex = index;
                if (!infoDialog.isShowing() && room.audienceInfo.getId() > 0) {
                    String json = ProtocolUtils.buildUserIdJson(room.audienceInfo.getId()).toString();
                    // This panel is the listener, so the reply arrives in onFetchResult as what
                    // 2185; no request is sent while the dialog is showing or for an id of 0 or
                    // less.
                    RequestSender.getInstance(activity, AudiencePanel.this).sendRequest(2185, json, 0, null);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True once the last item is visible in a non-empty list; this method never clears it.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {// 是否滚动到底部
                if (totalItemCount > 0) {
                    atBottom = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires onLoadMore only when scrolling comes to rest on the last position after
            // onScroll set atBottom, and clears the flag first so one stop gives one load.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {// 已经显示到最后一个
                if (atBottom) {
                    if (scrollState == SCROLL_STATE_IDLE) {// 滚动停止
                        atBottom = false;
                        onLoadMore();
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves every touch for the list's own handling.
            return false;
        }
    }

    @Override
    public void onFetchResult(Message msg) {
        // A null message or what 0 is ignored; a reply counts as successful when either its code
        // is 200 or its result is 1.
        if (msg == null || msg.what == 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(msg.obj.toString());
            if (jsonObject.optInt("code") == 200 || jsonObject.optInt("result") == 1) {
                // Only the user info request is handled; the dialog is shown only if it is not
                // already open.
                if (msg.what == 2185) {
                    JSONObject jsondata = jsonObject.getJSONObject("data");
                    DebugLog.info("AudiencePanel", "jsondata: " + jsondata);
                    RoomAudienceInfo audienceInfo = new RoomAudienceInfo();
                    audienceInfo.setId(jsondata.optInt("userId"));
                    audienceInfo.setGoodNum(jsondata.optInt("goodnum"));
                    audienceInfo.setName(jsondata.optString("nickName"));
                    audienceInfo.setAvatarUrl(jsondata.optString("avatar"));
                    audienceInfo.setLevel(jsondata.optInt("level"));
                    audienceInfo.setRichLevel(jsondata.optInt("richLevel"));
                    audienceInfo.setVip(jsondata.optInt("vipLevel"));
                    audienceInfo.setBadgeIds(jsondata.optString("badgeIds"));
                    audienceInfo.setCar(jsondata.optInt("car"));

                    if (!infoDialog.isShowing()) {
                        infoDialog.bindUserInfo(audienceInfo, room);
                        infoDialog.show();
                        // Sizing follows show() because the window attributes apply to the
                        // displayed dialog.
                        setDialogSize(infoDialog);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the counters; the list, the footers and footerAdded stay as they are, so a type
     * 1 reload is needed to clear them.
     */
    public void resetPaging() {
        pageNum = 0;
        loadedCount = 0;
        signState = 1;
    }

    public void setRoom(RoomData room) {
        this.room = room;
    }

    public void setMessageSender(ChatRoomCallback messageSender) {
        this.messageSender = messageSender;
    }

    public ArrayList<AudienceInfo> getAudiences() {
        return audiences;
    }

}
