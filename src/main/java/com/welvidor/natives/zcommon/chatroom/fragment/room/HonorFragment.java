/*
 * Shows a room host's honor page: a header with the current badge and four achievement badges,
 * above one list that joins the hour, day, week and month fan rankings. Pulling the list to
 * refresh sends request 2182 built from the room's user and host ids. onFetchResult parses the
 * reply's "data" field with Gson into honorResponse, and updateHonor rebuilds the header, refills
 * rankList and ends the refresh. Scrolling sets the description text for the ranking that starts
 * at the top row. Tapping a badge opens a badge dialog, and tapping a fan row sends request 2185,
 * whose reply goes to the activity. The host must be a RoomLayoutInitActivity, which also receives
 * the list view and the current description text.
 */
package com.welvidor.natives.zcommon.chatroom.fragment.room;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.RewardUtils;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.FansRankAdapter;
import com.welvidor.natives.zcommon.chatroom.entity.BadgeResponse;
import com.welvidor.natives.zcommon.chatroom.entity.FansRankResponseInfo;
import com.welvidor.natives.zcommon.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.zcommon.chatroom.entity.HonorResponseInfo;
import com.welvidor.natives.zcommon.ui.HostBadgeDialog;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

/**
 * Description : 勋章气泡界面fragment
 */
public class HonorFragment extends Fragment implements View.OnClickListener, RequestSender.ResponseListener {

    private String tag = "HonorFragment";
    private View rootView; // 根视图

    // 勋章
    private ImageView activeBadgeView; // 当前徽章视图
    private ImageView guardBadgeView; // 守护徽章视图
    private ImageView angelBadgeView; // 天使徽章视图
    private ImageView loverBadgeView; // 情侣徽章视图
    private ImageView carBadgeView; // 座驾徽章视图

    /**
     * These stay null until a response supplies them and keep their last value afterwards. onClick
     * passes them to the dialog as they are.
     */
    private HonorBadgeResponseInfo activeBadge; // 当前徽章对象
    private HonorBadgeResponseInfo guardBadge; // 守护徽章对象
    private HonorBadgeResponseInfo angelBadge; // 天使徽章对象
    private HonorBadgeResponseInfo loverBadge; // 情侣徽章对象
    private HonorBadgeResponseInfo carBadge; // 座驾徽章对象

    private TextView showView; // 展示到聊天信息
    private TextView descView; // 说明

    private XListView listView; // 列表
    private FansRankAdapter rankAdapter; // 列表适配器

    private RoomLayoutInitActivity activity; // 上下文
    private HonorResponseInfo honorResponse; // 勋章(包括排行数据)对象
    private HostBadgeDialog giftDialog; // 勋章dialog
    private String showText = "";

    private RoomData roomData;

    private View headView; // 头布局

    // 数据
    private ArrayList<FansRankResponseInfo> rankList = new ArrayList<FansRankResponseInfo>();
    /**
     * One count array per ranking, indexed by ranking type 0 to 3 (hour, day, week, month). They
     * are replaced on each response and read only by the scroll listener to build the description.
     */
    private int[] hourData; // 时排行榜数据
    private int[] dayData; // 日排行榜数据
    private int[] weekData; // 周排行榜数据
    private int[] monthData; // 月排行榜数据

    /**
     * Rebuilds the page from honorResponse in this order: a fresh header, the current badge, the
     * achievement badges, then the rankings and their count arrays. Finally it hands the list to
     * the adapter and ends the refresh. Only the first entry of the honor badge list is shown.
     */
    private void updateHonor() {
        if (null == honorResponse || null == honorResponse)
            return;

        HonorResponseInfo info = honorResponse;
        // Must come first, because it replaces the five badge ImageView fields that the steps
        // below draw into.
        addHeadView();

        // 徽章对象
        if (info.getHonorBadgeInfoList() == null || info.getHonorBadgeInfoList().size() == 0) {
            activeBadgeView.setVisibility(View.GONE);
        } else {
            activeBadge = info.getHonorBadgeInfoList().get(0);
            // Types 0 to 4 tag, in order, the current badge and the guard, angel, lover and car
            // badges set below.
            activeBadge.setType(0);
            // The gray badge image is drawn circular and 60 units square scaled by density, for
            // example 120 px at density 2.0.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize((int) (60 * CommonData.density), (int) (60 * CommonData.density))
                    .setCircular(true).build();
            ImageLoader.bindWithOptions(activeBadgeView, activeBadge.getBadgeImgGray(),
                    imageOptions);
            activeBadgeView.setVisibility(View.VISIBLE);
        }

        // 成就徽章
        if (info.getBadgeResponse() != null) {
            BadgeResponse badge = info.getBadgeResponse();
            if (badge.getGuardInfo() != null) {
                guardBadge = badge.getGuardInfo();
                guardBadge.setType(1);
                // The display name comes from a string resource and overwrites whatever name the
                // response carried.
                guardBadge.setBadgeName(getString(R.string.ivp_host_achievebadge_guard));
            }

            if (badge.getAngelInfo() != null) {
                angelBadge = badge.getAngelInfo();
                angelBadge.setType(2);
                angelBadge.setBadgeName(getString(R.string.ivp_host_achievebadge_angel));
            }

            if (badge.getLoverInfo() != null) {
                loverBadge = badge.getLoverInfo();
                loverBadge.setType(3);
                loverBadge.setBadgeName(getString(R.string.ivp_host_achievebadge_lover));
            }

            if (badge.getCarInfo() != null) {
                carBadge = badge.getCarInfo();
                carBadge.setType(4);
                carBadge.setBadgeName(getString(R.string.ivp_host_achievebadge_car));
            }

            // Each of these four calls runs when its badge field holds a value, which may be kept
            // from an earlier response.
            if (guardBadge != null)
                guardBadgeView.setImageBitmap(RewardUtils.makeGrayscaleBitmap(activity,
                        R.drawable.ivp_chatroom_honor_guard, guardBadge.getProcess()));

            if (angelBadge != null)
                angelBadgeView.setImageBitmap(RewardUtils.makeGrayscaleBitmap(activity,
                        R.drawable.ivp_chatroom_honor_angel, angelBadge.getProcess()));

            if (loverBadge != null)
                loverBadgeView.setImageBitmap(RewardUtils.makeGrayscaleBitmap(activity,
                        R.drawable.ivp_chatroom_honor_lover, loverBadge.getProcess()));

            if (carBadge != null)
                carBadgeView.setImageBitmap(RewardUtils.makeGrayscaleBitmap(activity,
                        R.drawable.ivp_chatroom_honor_car, carBadge.getProcess()));
        }

        // 粉丝榜
        if (!rankList.isEmpty()) { // 如果先前已经请求过数据了,则先清除原有数据
            // The same list object is refilled and passed to the adapter again, so rows from an
            // earlier response do not pile up.
            rankList.clear();
        }
        // addRankList appends, so this order decides the row order. For example, 3 hour entries
        // and 2 day entries give rows 0 to 2 of type 0 with indexes 0 to 2, then rows 3 and 4 of
        // type 1 with indexes 0 and 1. Each list must be non-null, since addRankList calls size()
        // on it.
        addRankList(info.getHourRankList(), 0); // 先添加时排行榜
        addRankList(info.getDayRankList(), 1); // 再添加日排行榜
        addRankList(info.getWeekRankList(), 2); // 再添加周排行榜
        addRankList(info.getMonthRankList(), 3); // 再添加月排行榜

        // These arrays feed only the description text in the scroll listener, not the adapter.
        hourData = info.getHourDataList();
        dayData = info.getDayDataList();
        weekData = info.getWeekDataList();
        monthData = info.getMonthDataList();


        // 刷新状态
        rankAdapter.setFans(rankList);
        // Ends the pull animation and stamps the refresh time once the new rows are in.
        refreshList(); // 刷新列表
    }

    private void initViews() {
        // Only the reference is kept; userId and hostId are read from it at each pull.
        roomData = activity.getmRoomData();

        // 列表
        listView = (XListView) rootView.findViewById(R.id.lv_honor_rank);
        // The activity keeps this list view for its own use.
        activity.setHonerListView(listView);
        // 标题和按钮
        descView = (TextView) rootView.findViewById(R.id.tv_honor_show_desc);
        showView = (TextView) rootView.findViewById(R.id.tv_honor_show);

        // Only pull-to-refresh is active, which is why onLoadMore below is empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        // 适配器
        rankAdapter = new FansRankAdapter(activity);
        listView.setAdapter(rankAdapter);

    }

    private void initListeners() {
        // Clicks on the show button are handled by the activity, not by this fragment.
        showView.setOnClickListener(activity); // 展示按钮点击

        // 列表刷新加载更多回调
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                // HonorFragment.this is registered as the response listener, so the 2182 reply
                // arrives in onFetchResult.
                String info = ProtocolUtils
                                .buildEmceeJson(roomData.userId, roomData.hostId)
                                .toString();
                RequestSender
                                .getInstance(activity, HonorFragment.this)
                                .sendRequest(2182, info, 0, null);
            }

            @Override
            public void onLoadMore() {

            }
        });

        // 滑动列表,更新勋章和排行tips的说明
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // 滑动时改变说明文字
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // firstVisibleItem counts header views, so they are taken off to find the
                // matching rankList entry; while a header shows, the first entry counts.
                int rankIndex = Math.max(0, firstVisibleItem - listView.getHeaderViewsCount());
                if (rankIndex < rankList.size()) {
                    FansRankResponseInfo info = rankList.get(rankIndex);
                    // 需要判断该项是否显示说明文字
                    if (info.getRankIndex() == 0) { // 某个排行榜的第一项
                        int[] nums = null;
                        if (info.getType() == 0) {
                            nums = hourData;
                        } else if (info.getType() == 1) {
                            nums = dayData;
                        } else if (info.getType() == 2) {
                            nums = weekData;
                        } else if (info.getType() == 3) {
                            nums = monthData;
                        }

                        // If that ranking's count array is null, the current text is left as it
                        // is.
                        if (nums != null) {
                            SpannableStringBuilder ssb = RewardUtils.buildHonorText(activity,
                                    info.getType(), nums);
                            descView.setText(ssb);
                            // The activity's copy is updated only when the built text is not null,
                            // though descView is set either way.
                            if (ssb != null)
                                activity.setmCurShowText(ssb.toString());
                        }
                    }
                }
            }
        });

        // 点击列表项,显示用户详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headViewsCount = listView.getHeaderViewsCount();
                DebugLog.info(tag, "AAA headViewsCount: " + headViewsCount);
                // Positions include header rows. With one header, for example, position 3 maps to
                // rankList index 2, and position 0 is ignored.
                if (position >= 1) {
                    position -= headViewsCount; // Adapter从0开始计数,指具体ITEM项
                    if (position >= 0) {
                        // The user id is stored as text and parsed here; an id that is not a
                        // number throws NumberFormatException.
                        int userId = Integer.parseInt(rankList.get(position).getUserId());
                        String info = ProtocolUtils.buildUserIdJson(userId).toString();
                        // The activity is the listener here, so the 2185 reply goes to it rather
                        // than to onFetchResult.
                        RequestSender.getInstance(activity, activity).sendRequest(2185, info, 1, null);
                    }
                }
            }
        });
    }

    private void initData() {


    }

    private void ensureDialog() {
        if (giftDialog == null) {
            // Created on demand and shared by all five badges; at most one instance exists at a
            // time.
            giftDialog = new HostBadgeDialog(activity, R.style.GiftStarDialog);
            giftDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss makes ensureDialog build a fresh dialog on the
                    // next tap.
                    giftDialog = null;
                }
            });
        }
    }

    /**
     * Description : 刷新排行榜时的时间提示
     */
    @SuppressLint("SimpleDateFormat")
    protected void refreshList() {
        // Both animations are stopped. The time uses a 12-hour hour with no AM/PM marker, so 14:05
        // shows as 02:05.
        listView.stopRefresh();
        listView.stopLoadMore();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("hh:mm");
        Date date = cal.getTime();
        listView.setRefreshTime(df.format(date));
    }

    /**
     * changed width/height of dialog
     * 
     * @param dialog
     */
    public void sizeDialog(Dialog dialog) { // 封装好的模板对话框尺寸方法
        // Must run after show(), since the window size is applied to the shown dialog; 340 by 420
        // units scaled by density.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 取得对话框窗口的属性
        // At density 2.0 this gives 680 by 840 px; the cast truncates any fraction.
        lp.width = (int) (340 * CommonData.density); // 设置宽度
        lp.height = (int) (420 * CommonData.density); // 设置高度
        dialog.getWindow().setAttributes(lp); // 将lp中的属性值全部赋值到原窗口中，包含宽度、高度、透明度。。。
        // 只设置某一项值的话可以只取得某项属性比如只读取透明度alpha，即可取得原窗口的透明度，只需赋值该属性即可。
    }

    /**
     * Description :添加排行数据
     * 
     * @param list 排行数据集
     * @param type 哪种排行榜
     */
    public void addRankList(List<FansRankResponseInfo> list, int type) {
        // Each entry is changed in place: it gets its position within its own ranking and the
        // ranking type. It is then appended after whatever rankList already holds.
        for (int i = 0; i < list.size(); i++) {
            FansRankResponseInfo fansRank = list.get(i);
            fansRank.setRankIndex(i);
            fansRank.setType(type);
            rankList.add(fansRank);
        }
    }

    /**
     * Description :添加ListVew头
     */
    public void addHeadView() {

        // 添加勋章信息,若添加过勋章信息，就移除再添加
        if (listView.getHeaderViewsCount() > 0 || null != headView) {
            // On later responses the previous header is removed first, so repeated updates do not
            // stack headers.
            listView.removeHeaderView(headView);
        }

        // A new header is inflated each time, so the badge images and click listeners are set
        // again on the new views by updateHonor and below.
        headView = activity.getLayoutInflater().inflate(R.layout.ivp_common_room_chat_honor_list_headview, null);
        activeBadgeView = (ImageView) headView.findViewById(R.id.iv_honor_active);
        guardBadgeView = (ImageView) headView.findViewById(R.id.iv_honor_guard);
        angelBadgeView = (ImageView) headView.findViewById(R.id.iv_honor_angel);
        loverBadgeView = (ImageView) headView.findViewById(R.id.iv_honor_lover);
        carBadgeView = (ImageView) headView.findViewById(R.id.iv_honor_car);

        // 添加点击监听
        activeBadgeView.setOnClickListener(this);
        guardBadgeView.setOnClickListener(this);
        angelBadgeView.setOnClickListener(this);
        loverBadgeView.setOnClickListener(this);
        carBadgeView.setOnClickListener(this);

        listView.addHeaderView(headView);
    }

    /**
     * Description :获取排行榜列表
     * 
     * @return {@link XListView}
     */
    public XListView getListView() {
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onAttach set activity and after onCreateView set rootView, both of which
        // initViews needs.
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a RoomLayoutInitActivity.
        activity = (RoomLayoutInitActivity) context;
    }

    @Override
    public void onClick(View view) {
        // All five badge cases follow the same steps. A tap while the dialog is already showing
        // does nothing. Otherwise the dialog gets that badge, is shown, and is then sized.
        switch (view.getId()) {
            case R.id.iv_honor_active: // 当前徽章
                ensureDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.setBadgeInfo(activeBadge);
                    giftDialog.show();
                    sizeDialog(giftDialog);
                }

                break;
            case R.id.iv_honor_guard: // 守护徽章
                ensureDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.setBadgeInfo(guardBadge);
                    giftDialog.show();
                    sizeDialog(giftDialog);
                }
                break;
            case R.id.iv_honor_angel: // 天使徽章
                ensureDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.setBadgeInfo(angelBadge);
                    giftDialog.show();
                    sizeDialog(giftDialog);
                }
                break;
            case R.id.iv_honor_lover: // 情侣徽章
                ensureDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.setBadgeInfo(loverBadge);
                    giftDialog.show();
                    sizeDialog(giftDialog);
                }
                break;
            case R.id.iv_honor_car: // 座驾徽章
                ensureDialog();
                if (!giftDialog.isShowing()) {
                    giftDialog.setBadgeInfo(carBadge);
                    giftDialog.show();
                    sizeDialog(giftDialog);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ivp_common_room_chat_honor, container, false);
        return rootView;
    }

    @Override
    public void onFetchResult(Message msg) {

        // Null messages and those with "what" 0 are dropped before any parsing; of the rest, only
        // 2182 is handled.
        if (msg == null) {
            return;
        }

        if (msg.what == 0) {
            return;
        }

        JSONObject responseObject = null;
        try {
            // A parse failure leaves responseObject null, and the 2182 branch then skips the
            // reply.
            responseObject = new JSONObject(msg.obj.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        switch (msg.what) {
            case 2182:
                if (responseObject == null)
                    break;
                try {
                    Gson gson = new Gson();
                    LogUtil.d(  "honorResponse11111111111");
                    LogUtil.d("honorResponse json:-----------" + msg.obj.toString());
                    // Only the reply's "data" field becomes a HonorResponseInfo. A Gson syntax
                    // error is thrown before the assignment, so the previous honorResponse and the
                    // page stay unchanged.
                    honorResponse = gson.fromJson(responseObject.optString("data"),
                            HonorResponseInfo.class);
                    LogUtil.d("honorResponse:-----------" + honorResponse);
                    // If Gson yields null, updateHonor returns without touching the page.
                    updateHonor();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

}
