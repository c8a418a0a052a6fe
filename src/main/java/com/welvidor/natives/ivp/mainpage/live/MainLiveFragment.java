package com.welvidor.natives.ivp.mainpage.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.ivp.mainpage.live.adapter.LivePagerAdapter;
import com.welvidor.natives.ivp.mainpage.dailytask.VipRelegationDialogFragment;
import com.welvidor.natives.ivp.mainpage.widget.TaskView;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpSearchActivity;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 直播大厅fragment
public class MainLiveFragment extends BaseFragment {

    private final String logTag2 = "IvpLiveFragment";

    private TaskView taskView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LivePagerAdapter pagerAdapter;

    private ImageButton searchButton;

    private int[] compIds = new int[]{};

    private void loadMainInfo(int pUserId, int[] pComp) {
        DebugLog.info(logTag2, String.format("==> doGetMainInfo id=%d, comp=%s", pUserId, pComp.toString()));
        String url = ProtocolUtils.getOpenUrl(1075);
        JSONObject json = ProtocolUtils.buildFlagJson(pUserId, 0, pComp);
        RequestSender.getInstance(getContext()).sendRequest(url,
                json.toString(), new RequestSender.ResponseCallback() {
                    @Override
                    public int onFailure() {
                        DebugLog.error(logTag2, "==> Get info Failed: ");
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                        return super.onFailure();
                    }

                    @Override
                    public void onSuccess(JSONObject j) {
                        String result = j.toString();
                        DebugLog.info(logTag2, "AAA PROTOCOL_MSG_ID_MAINPAGE3 Success");
                        Message msg = new Message();
                        if (TextUtils.isEmpty(result)) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                            msg.obj = result;
                        }
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message pMessage) {
            if (!isAdded()) {
                return;
            }
            switch (pMessage.what) {
                case 0:
                    DebugLog.error(logTag2, "==> Handler of HallFragment get what = 0");
                    ToastUtils.showToastResource(getContext(), R.string.toast_common_net_error);
                    break;
                case 1:
                    String result = (String) pMessage.obj;
                    handleMainInfo(result);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleMainInfo(String info) {
        try {
            JSONObject json = new JSONObject(info);
            String code = json.getString("code");
            if (code.equals("200")) {
                JSONObject info_data = json.getJSONObject("data");
                CommonData.uploadUrl = info_data.getString("uploadUrl");
                CommonData.onlineLimit = info_data.optInt("onlineLimit");
                ProtocolUtils.setBaseUrl(info_data.getString("wxUrl"));
                taskView.setUserSecretKey(info_data.optString("userSecretKey"));
            } else if (code.equals("501") || code.equals("701")) {
                ToastUtils.showToastResource(getContext(), R.string.toast_common_server_error);
            } else if (code.equals("401") || code.equals("10032")) {
                ToastUtils.showToastResource(getContext(), R.string.toast_common_session_error);
                ((BaseActivity) getActivity()).doLogin();
            } else {
                ToastUtils.showToast(getContext(), json.getString("message"));
            }
        } catch (JSONException e) {
            DebugLog.debug(logTag2, "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    private void checkVipRelegation() {
        int userId = CommonData.getUserInfo(getContext()).uid;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DebugLog.debug(logTag2, "uid =" + userId + ",day =" + day);

        if (userId > 0 && day >= 15) {
            String curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            String lastDate = PrefsHelper.getString3("checkVipRelegation-"+userId, getContext());

            DebugLog.debug(logTag2, "date =" + curDate + ",last request date =" + lastDate);

            if (!curDate.equals(lastDate)) {
                PrefsHelper.putString("checkVipRelegation-"+userId, curDate, getContext());
                JSONObject json = ProtocolUtils.buildUidAndUserIdJson(userId);
                RequestSender.getInstance(getContext())
                        .sendRequest(ProtocolUtils.getOpenUrl(2199)
                                , json.toString(), new RequestSender.ResponseCallback() {
                            @Override
                            public int onFailure() {
                                return super.onFailure();
                            }

                            @Override
                            public void onSuccess(JSONObject j) {
                                JSONObject data = j.optJSONObject("data");

                                boolean saveVipSucc = data != null && data.optInt("saveVipSucc") == 0 ? true : false;
                                if (saveVipSucc && isAdded() && !getFragmentManager().isStateSaved()) {
                                    int vip = data.optInt("vip");
                                    int goodNumKeepVip = data.optInt("goodNumKeepVip");
                                    boolean hasRebate = data.optInt("hasRechargeRebate") == 1 ? true : false;
                                    int rebateVip = data.optInt("rechargeRebateActivityVip");

                                    VipRelegationDialogFragment dialog = new VipRelegationDialogFragment();
                                    Bundle b = new Bundle();
                                    b.putInt("currentVip", vip);
                                    b.putInt("goodNumKeepVip", goodNumKeepVip);
                                    if(hasRebate) {
                                        b.putInt("rebateVip", rebateVip);
                                    }
                                    dialog.setArguments(b);
                                    dialog.show(getFragmentManager(), getString(R.string.imi_daily_dialog_tag));
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void initState() {
        super.initState();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_live, container, false);
    }

    @Override
    protected void initModules() {
        super.initModules();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        tabLayout = title.getTabLayout();
        searchButton = title.getSearchBtn();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        taskView = (TaskView) rootView.findViewById(R.id.taskview_assistant);

        tabLayout.setTabTextColors(getResources().getColor(R.color.title_text_tab_unselected), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        pagerAdapter = new LivePagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        viewPager.setCurrentItem(1);
    }

    @Override
    protected void initLoad() {
        super.initLoad();
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadMainInfo(CommonData.getCurrentUid(), compIds);
        if (CommonData.getCurrentUid() > 0) {
            checkVipRelegation();
        }
    }

    @Override
    public void onRefresh2() {
        loadMainInfo(CommonData.getCurrentUid(), compIds);
        taskView.loadTaskInfo(false);
        if (isAdded()) {
            if (CommonData.getCurrentUid() > 0) {
                checkVipRelegation();
            }

            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) fragment;
                        baseFragment.onRefresh2();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View pView) {
        super.onClick(pView);
        switch (pView.getId()) {
            case R.id.title_search:
                IvpSearchActivity.start(context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
