/*
 * Shows one entry of a combined ranking, chosen by the fragmentType argument: index 0 or index 2
 * of the list the server returns. bindEvents requests the ranking for the current user and posts
 * the answer to a handler. The handler stores the list and calls refreshData, which hands the
 * chosen entry to the adapter. Tabs only change how the adapter sorts that entry. When
 * fragmentType is 2, the first successful answer also calls scheduleAutoRefresh.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.entery.StarTypeRankResponse;
import com.welvidor.natives.ivp.mainpage.entery.StarTypeSortBean;
import com.welvidor.natives.ivp.mainpage.rank.adapter.RankStarTypeAdapter;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.List;

import org.json.JSONObject;

/**
 * fragmentType 为 0 或 2 时取对应位置的榜单；为 2 时首次加载后调用 scheduleAutoRefresh
 */
public class RankStarTypeFragment extends RankBaseFragment {
    //logTag
    private final String logTag9 = "IvpRankStarTypeFragment";
    // data
    private List<StarTypeSortBean> combinedRanks;
    private StarTypeSortBean selectedRank;

    // constants and flag
    private String rankKey = "combinedRank";
    /**
     * Read from the arguments in initArgs, default 0. It decides which entry of combinedRanks is
     * shown and whether auto refresh is scheduled.
     */
    private int fragmentType = 0;
    /**
     * Kept apart from firstLoad so that scheduleAutoRefresh is called once, on the first success
     * while fragmentType is 2. For other types it stays true.
     */
    private boolean firstLoad2 = true;

    // Adapter
    protected RankStarTypeAdapter adapter;

    @Override
    protected void initArgs() {
        super.initArgs();
        // Precondition: the fragment was created with arguments, since getArguments() is used
        // directly.
        fragmentType = getArguments().getInt("fragmentType", 0);
    }

    @Override
    public void onHallTabChanged(int position) {
        super.onHallTabChanged(position);
        // Tabs only set the adapter's sort type to the position, 0 to 2. The data stays the same
        // and no request is sent.
        switch (position) {
            case 0:
                adapter.setSortType(0);
                break;
            case 1:
                adapter.setSortType(1);
                break;
            case 2:
                adapter.setSortType(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initModules() {
        super.initModules();
        // Messages with what 1 carry the raw response text. An empty string or an unparsable body
        // keeps the current combinedRanks.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        String obj = (String) msg.obj;
                        if (!TextUtils.isEmpty(obj)) {
                            try {
                                ResponseInfo info = gson.fromJson(obj, ResponseInfo.class);
                                Object data = info.getData();
                                String json = gson.toJson(data);
                                StarTypeRankResponse response = gson.fromJson(json, StarTypeRankResponse.class);
                                if (response != null) {
                                    // The list is replaced as a whole, and refreshData then picks
                                    // one entry from it.
                                    combinedRanks = response.getCombinedRanks();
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

        adapter = new RankStarTypeAdapter(context, selectedRank, selectedTab, fragmentType);
        adapter.setItemClickListener(this);
        xList.setAdapter(adapter);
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
        // The body carries the current user's uid and rankKey, which stays combinedRank.
        JSONObject jsonObject = ProtocolUtils.buildRankCodeJson(String.valueOf(CommonData.getUserInfo(context).uid), rankKey);

        RequestSender.getInstance(context).setShowLoading(firstLoad).sendRequest(ProtocolUtils.getOpenUrl(2049), jsonObject.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // This runs before firstLoad is cleared and before the message is posted,
                        // so the schedule starts as soon as the first answer arrives, ahead of its
                        // parsing.
                        if (firstLoad2) {
                            if (fragmentType == 2) {
                                scheduleAutoRefresh();
                                firstLoad2 = false;
                            }
                        }
                        firstLoad = false;
                        String json = object.toString();
                        Message msg = new Message();
                        msg.what = 1;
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
        // Type 0 takes index 0 and type 2 takes index 2, so type 2 needs at least three entries.
        // Any other type keeps the previous selectedRank, which is null until one has been chosen,
        // and passes it on unchanged.
        switch (fragmentType) {
            case 0:
                selectedRank = combinedRanks.get(0);
                break;
            case 2:
                selectedRank = combinedRanks.get(2);
                break;
            default:
                break;
        }
        adapter.setSortBean(selectedRank);

    }

    @Override
    public void onRefresh() {
        // A pull refresh sends the same request again. For type 2 it does not schedule again,
        // because firstLoad2 is already false.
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
