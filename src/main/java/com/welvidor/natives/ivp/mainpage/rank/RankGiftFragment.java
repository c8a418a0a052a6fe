/*
 * Shows the gift ranking: each tab asks the server for ranking type 1, 2 or 3 and lists, per gift,
 * the user in first place. bindEvents sends the request and posts the raw answer to a handler. The
 * handler unwraps the data payload, keeps it as a JSON string and reads the gift list from it. It
 * then calls buildUserRankList, which looks up each gift's array in that same string by its gift
 * number, and refreshData hands both lists to the adapter. Tab changes and pull refresh each start
 * a new request for the current type.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.RankGiftBean;
import com.welvidor.natives.ivp.mainpage.entery.RankGiftResponse;
import com.welvidor.natives.ivp.mainpage.entery.RankGiftUserBean;
import com.welvidor.natives.ivp.mainpage.rank.adapter.RankGiftAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 礼物榜：切换标签时按 rankType（1、2、3）重新请求数据
 */
public class RankGiftFragment extends RankBaseFragment {
    // title
    private final int firstTab = 0;
    private final int secondTab = 1;
    private final int thirdTab = 2;

    //logTag
    private final String logTag7 = "IvpRankGiftFragment";

    // data
    protected List<RankGiftBean> giftList = new ArrayList<RankGiftBean>();
    protected List<RankGiftUserBean> userRankList = new ArrayList<RankGiftUserBean>();

    // constants and flag
    private int rankType = 1;
    private final String apiVersion = "1.0.0";
    /**
     * Holds the latest response's data payload as a JSON string. The handler writes it just before
     * buildUserRankList parses it again, so the two must run in that order.
     */
    private String json;

    // Adapter
    protected RankGiftAdapter adapter;

    @Override
    protected void initArgs() {
        super.initArgs();
    }

    @Override
    public void onHallTabChanged(int position) {
        super.onHallTabChanged(position);

        // Positions 0, 1 and 2 become rankType 1, 2 and 3 and start a new request at once. The old
        // lists stay on screen until the answer arrives, and any other position changes nothing.
        switch (position) {
            case firstTab:
                rankType = 1;
                bindEvents();
                break;
            case secondTab:
                rankType = 2;
                bindEvents();
                break;
            case thirdTab:
                rankType = 3;
                bindEvents();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initModules() {
        super.initModules();

        // Messages with what 4 carry the raw response text from bindEvents, and other codes are
        // ignored. An empty string, or a body Gson cannot parse, leaves the lists as they were.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 4:
                        String obj = (String) msg.obj;
                        if (!TextUtils.isEmpty(obj)) {
                            try {
                                ResponseInfo info = gson.fromJson(obj, ResponseInfo.class);
                                Object data = info.getData();
                                // The data payload is re-serialized and kept in the json field,
                                // because buildUserRankList reads per-gift arrays from it that
                                // RankGiftResponse does not model.
                                json = gson.toJson(data);
                                RankGiftResponse response = gson.fromJson(json, RankGiftResponse.class);

                                if (response != null) {
                                    // giftList is replaced rather than refilled, so the adapter
                                    // only sees the new list when refreshData passes it in.
                                    giftList = response.getGiftList();
                                    buildUserRankList();
                                    refreshData();
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        sortEnabled = true;
        tabTitles = getResources().getStringArray(R.array.imi_fragment_rank_star_type);

        // The adapter starts with the two empty lists. userRankList keeps its identity because
        // buildUserRankList clears and refills it in place.
        adapter = new RankGiftAdapter(context, userRankList, giftList);
        adapter.setItemClickListener(this);
        xList.setAdapter(adapter);
    }

    // 按礼物编号从响应中取出每个礼物的第一名用户
    private void buildUserRankList() {
        // The result has one entry per gift whose giftSn key holds a non-empty array, in giftList
        // order, so it can be shorter than giftList. With gifts A, B and C and arrays only under A
        // and C, it becomes [first of A, first of C]. A JSONException keeps whatever was added
        // before it.
        userRankList.clear();

        try {
            JSONObject jobj = new JSONObject(json);
            RankGiftUserBean m = new RankGiftUserBean();
            for (int i = 0; i < giftList.size(); i++) {
                JSONArray jArr = jobj.optJSONArray(giftList.get(i).getGiftSn());
                if (jArr != null && jArr.length() > 0) {
                    RankGiftUserBean[] rankGiftUserBeanS = gson.fromJson(jArr.toString(), RankGiftUserBean[].class);
                    LogUtil.d(logTag7 + "------" + m.toString());
                    // Only the first element is kept; an empty array is skipped like a missing one.
                    userRankList.add(rankGiftUserBeanS[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initLoad() {
        super.initLoad();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The body carries apiVersion and the current rankType, so a tab change followed by this
        // call asks for that tab's list.
        JSONObject jsonObject = ProtocolUtils.buildVersionJson(apiVersion, rankType);

        // firstLoad goes to setShowLoading and is cleared on the first success, so only requests
        // sent before then pass true.
        RequestSender.getInstance(context).setShowLoading(firstLoad).sendRequest(ProtocolUtils.getOpenUrl(2303), jsonObject.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        firstLoad = false;
                        String json = object.toString();
                        // The body is handed over as a what 4 message instead of being parsed
                        // here. The handler then parses it and updates the lists on the thread
                        // whose looper it was created on.
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Every outcome ends the pull refresh, so a failed one can be pulled again.
                        xList.finishRefresh();
                    }
                });
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Both current references are passed, since giftList may be a new list after each
        // response.
        adapter.setData(userRankList, giftList);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A pull refresh repeats the request for the current rankType.
        bindEvents();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
