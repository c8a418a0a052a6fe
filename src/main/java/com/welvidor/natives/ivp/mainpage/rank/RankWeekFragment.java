/*
 * Shows this week's and last week's ranking under two tabs, both from one request made with the
 * current user's id. bindEvents posts the answer to a handler, which parses it. readWeekLists then
 * drops this week's entries that have no top users, and refreshData gives both lists to the
 * adapter. Tabs only switch the adapter's mode between the two weeks.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.LastWeekBean;
import com.welvidor.natives.ivp.mainpage.entery.ThisWeekBean;
import com.welvidor.natives.ivp.mainpage.entery.WeekResponse;
import com.welvidor.natives.ivp.mainpage.rank.adapter.RankCollectionAdapter;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.List;

import org.json.JSONObject;

/**
 * 本周与上周榜单
 */
public class RankWeekFragment extends RankBaseFragment {
    // Adapter
    private RankCollectionAdapter adapter;

    // logTag
    private final String logTag10 = "IvpRankWeekFragment";

    // data
    private WeekResponse response;
    /**
     * Both lists stay null until the first response. They reach the adapter through setData in
     * refreshData.
     */
    private List<ThisWeekBean> thisWeekRanks;
    private List<LastWeekBean> lastWeekRanks;

    // constants and flag
    private int tabType = 0;

    @Override
    public void onHallTabChanged(int position) {
        super.onHallTabChanged(position);
        // Tabs 0 and 1 only change the adapter's mode. The same two lists serve both tabs, and no
        // request is made.
        switch (position) {
            case 0:
                adapter.setMode(0);
                break;
            case 1:
                adapter.setMode(1);
                break;
            default:
                break;
        }

    }

    @Override
    protected void initModules() {
        super.initModules();

        // Messages with what 5 carry the raw response text. An empty string or an unparsable body
        // keeps the previous lists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 5:
                        String obj = (String) msg.obj;
                        if (!TextUtils.isEmpty(obj)) {
                            try {
                                ResponseInfo info = gson.fromJson(obj, ResponseInfo.class);
                                Object data = info.getData();
                                String json = gson.toJson(data);
                                response = gson.fromJson(json, WeekResponse.class);
                                if (response != null) {
                                    readWeekLists();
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
        tabTitles = getResources().getStringArray(R.array.imi_fragment_rank_week);

        adapter = new RankCollectionAdapter(context, lastWeekRanks, thisWeekRanks, tabType);
        adapter.setItemClickListener(this);
        xList.setAdapter(adapter);
    }

    private void readWeekLists() {
        thisWeekRanks = response.getRankThisWeek();
        // A gift nobody has received this week has no top user, and so no row.
        for (int i = thisWeekRanks == null ? -1 : thisWeekRanks.size() - 1; i >= 0; i--) {
            if (thisWeekRanks.get(i).getTop6() == null || thisWeekRanks.get(i).getTop6().isEmpty()) {
                thisWeekRanks.remove(i);
            }
        }
        // Last week's list is used as received, without this filtering.
        lastWeekRanks = response.getRankLastWeek();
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
        // The body carries only the current user's uid, because one answer holds both weeks.
        JSONObject jsonObject = ProtocolUtils.buildUidJson2(String.valueOf(CommonData.getUserInfo(context).uid));

        RequestSender.getInstance(context).setShowLoading(firstLoad).sendRequest(ProtocolUtils.getOpenUrl(2048),
                jsonObject.toString(), new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        firstLoad = false;
                        String json = object.toString();
                        Message msg = new Message();
                        msg.what = 5;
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
        // Passes whatever the last readWeekLists stored, so both tabs change together.
        adapter.setData(thisWeekRanks, lastWeekRanks);
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads both weeks.
        bindEvents();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
