/*
 * Shows a ranking with a user tab and an emcee tab, both filled from one server response.
 * bindEvents sends the request and posts the answer to a handler, which parses it and calls
 * groupGirlsByGift. User entries arrive as four lists for gift numbers 1944 to 1947 and are joined
 * in that order, while emcee entries arrive as one list and are sorted into the same four groups.
 * In both results the first entry of each group is flagged to show a picture. refreshData and tab
 * changes give the adapter the selected tab's list with its type, 0 or 1.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.text.TextUtils;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.listener.HallTabListener;
import com.welvidor.natives.ivp.mainpage.entery.GirlBean;
import com.welvidor.natives.ivp.mainpage.entery.GirlResponse;
import com.welvidor.natives.ivp.mainpage.entery.GirlUserBean;
import com.welvidor.natives.ivp.mainpage.rank.adapter.RankGirlAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 两个标签：用户榜与主播榜，切换标签只更换适配器的数据与类型
 */
public class RankGirlFragment extends RankBaseFragment implements HallTabListener {
    // title
    private final int firstTab = 0;
    private final int secondTab = 1;

    // logTag
    private final String logTag8 = "IvpRankGirlFragment";

    // data
    private GirlResponse response;
    /**
     * The user tab list. It is cleared and refilled in place, so the adapter built with it in
     * initTitle keeps the same list object.
     */
    private List<GirlBean> allGirls = new ArrayList<GirlBean>();
    /**
     * The emcee tab list. Each response swaps in the response's own emcee list, so it reaches the
     * adapter only through setData.
     */
    private List<GirlBean> emceeGirls = new ArrayList<GirlBean>();
    /**
     * Work lists, one per gift number. Inside groupGirlsByGift they are used first for the user
     * groups and then for the emcee groups.
     */
    List<GirlBean> girls1944 = new ArrayList<GirlBean>();
    List<GirlBean> girls1945 = new ArrayList<GirlBean>();
    List<GirlBean> girls1946 = new ArrayList<GirlBean>();
    List<GirlBean> girls1947 = new ArrayList<GirlBean>();

    // constants and flag
    private String apiVersion = "1.0.0";

    // Adapter
    private RankGirlAdapter adapter;

    @Override
    protected void initArgs() {
        super.initArgs();
    }

    @Override
    public void onHallTabChanged(int position) {
        super.onHallTabChanged(position);
        // Switching tabs only hands the adapter a list already held, with 0 for users and 1 for
        // emcees. No request is made.
        switch (position) {
            case firstTab:
                adapter.setData(allGirls, 0);
                break;
            case secondTab:
                adapter.setData(emceeGirls, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initModules() {
        super.initModules();

        // Messages with what 2 carry the raw response text from bindEvents. An empty string or an
        // unparsable body leaves both tabs as they were.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 2:
                        String obj = (String) msg.obj;
                        if (!TextUtils.isEmpty(obj)) {
                            try {
                                ResponseInfo info = gson.fromJson(obj, ResponseInfo.class);
                                Object data = info.getData();
                                String json = gson.toJson(data);
                                response = gson.fromJson(json, GirlResponse.class);
                                if (response != null) {
                                    groupGirlsByGift();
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
        tabTitles = getResources().getStringArray(R.array.imi_fragment_rank_common);

        adapter = new RankGirlAdapter(context, allGirls);
        adapter.setItemClickListener(this);
        xList.setAdapter(adapter);
    }

    // 按礼物编号 1944~1947 分组整理用户榜与主播榜
    private void groupGirlsByGift() {
        // Precondition: the response has a user object. Its groups are joined in the fixed order
        // 1944, 1945, 1946, 1947.
        GirlUserBean u = response.getUser();
        // These four fields are replaced by the response's user lists, which are read for the
        // combined user list and then cleared; a group missing from the response is empty.
        girls1944 = u.getUsers1944() != null ? u.getUsers1944() : new ArrayList<GirlBean>();
        girls1945 = u.getUsers1945() != null ? u.getUsers1945() : new ArrayList<GirlBean>();
        girls1946 = u.getUsers1946() != null ? u.getUsers1946() : new ArrayList<GirlBean>();
        girls1947 = u.getUsers1947() != null ? u.getUsers1947() : new ArrayList<GirlBean>();

        // Each user group's first entry is flagged before the groups are merged, so every group
        // keeps its own flagged head inside allGirls.
        markFirstOfEachGroup();
        allGirls.clear();
        allGirls.addAll(girls1944);
        allGirls.addAll(girls1945);
        allGirls.addAll(girls1946);
        allGirls.addAll(girls1947);

        // This empties the response's own user lists after their entries were copied into
        // allGirls. The four work lists are then free for sorting the emcees.
        girls1944.clear();
        girls1945.clear();
        girls1946.clear();
        girls1947.clear();

        // Emcee entries are sorted by giftSn. An entry with no giftSn, or with any other number,
        // is left out of the tab.
        emceeGirls = response.getEmceeUsers();
        for (GirlBean bean : emceeGirls) {
            if (bean.getGiftSn() != null) {
                if (bean.getGiftSn().equals("1944")) {
                    girls1944.add(bean);
                } else if (bean.getGiftSn().equals("1945")) {
                    girls1945.add(bean);
                } else if (bean.getGiftSn().equals("1946")) {
                    girls1946.add(bean);
                } else if (bean.getGiftSn().equals("1947")) {
                    girls1947.add(bean);
                }
            }
        }

        markFirstOfEachGroup();
        // Clearing here loses nothing, because the work lists already hold every kept entry.
        // Example: emcees with giftSn 1946, 1944, 1946 and 1999 give girls1944 [second] and
        // girls1946 [first, third]. emceeGirls then becomes [second, first, third], with the
        // second and first entries flagged.
        emceeGirls.clear();
        emceeGirls.addAll(girls1944);
        emceeGirls.addAll(girls1945);
        emceeGirls.addAll(girls1946);
        emceeGirls.addAll(girls1947);
    }

    // 每组第一位显示图片
    private void markFirstOfEachGroup() {
        // Empty groups are skipped.
        if (girls1944 != null) {
            if (girls1944.size() > 0) {
                girls1944.get(0).setShowGirlPic(true);
            }
        }
        if (girls1945 != null) {
            if (girls1945.size() > 0) {
                girls1945.get(0).setShowGirlPic(true);
            }
        }
        if (girls1946 != null) {
            if (girls1946.size() > 0) {
                girls1946.get(0).setShowGirlPic(true);
            }
        }
        if (girls1947 != null) {
            if (girls1947.size() > 0) {
                girls1947.get(0).setShowGirlPic(true);
            }
        }
    }

    @Override
    protected void initLoad() {
        super.initLoad();
        // Registers this fragment for pull refresh and scroll callbacks, which is how onRefresh is
        // reached.
        xList.setXListViewListener(this);
        xList.setIxListViewScrollListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The body carries only apiVersion, because both tabs come from the one response.
        JSONObject jsonObject = ProtocolUtils.buildVersionJson2(apiVersion);

        RequestSender.getInstance(context).setShowLoading(firstLoad).sendRequest(ProtocolUtils.getOpenUrl(2305), jsonObject.toString(),
                new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        firstLoad = false;
                        String json = object.toString();
                        Message msg = new Message();
                        // what 2 is the only code the handler acts on.
                        msg.what = 2;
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
        // selectedTab selects which tab's list to show after new data arrives: 0 for the user
        // list, 1 for the emcee list; other values leave the adapter as it was.
        switch (selectedTab) {
            case firstTab:
                adapter.setData(allGirls, 0);
                break;
            case secondTab:
                adapter.setData(emceeGirls, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A pull refresh reloads both tabs at once.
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
