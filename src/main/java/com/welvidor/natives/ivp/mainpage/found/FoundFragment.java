/*
 * Serves the discovery screen: each feature entry opens its activity or web page once the login
 * and anchor checks allow it. initState inflates the layout and routes every entry's clicks to
 * onClick. Login is judged by a uid above 0 and anchor status by authen equal to 1, both read
 * fresh from CommonData on each call. The game entry is shown only to non-anchor users at level 5
 * or above, and this is re-checked on onRefresh2. The family entry first requests the user's
 * family, then handleFamilyResult opens that family's home or the popular family rank list.
 */
package com.welvidor.natives.ivp.mainpage.found;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpFamilyHomeActivity;
import com.welvidor.natives.zcommon.IvpFamilyRankListActivity;
import com.welvidor.natives.zcommon.IvpHallPageShareActivity;
import com.welvidor.natives.zcommon.IvpMallActivity;
import com.welvidor.natives.zcommon.IvpNewMissionActivity;
import com.welvidor.natives.zcommon.IvpSignInActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 */
public class FoundFragment extends BaseFragment {
    private final String TAG = "IvpFoundFragment";

    //功能菜单
    private View gameItemView;

    @Override
    protected void initState() {
        super.initState();
        // rootView, layoutInflater and container are inherited from BaseFragment. The view is
        // inflated here without attaching it to container.
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_found, container, false);

        rootView.findViewById(R.id.find_module_item_mall).setOnClickListener(this);// 商城
        rootView.findViewById(R.id.find_module_item_one_yuan_mall).setOnClickListener(this);// 1元购
        rootView.findViewById(R.id.find_module_item_sign_up).setOnClickListener(this);// 签到
        rootView.findViewById(R.id.find_module_item_new_mission).setOnClickListener(this);// NEW任务
        rootView.findViewById(R.id.find_module_item_family).setOnClickListener(this); //家族
        // gameItemView is kept as a field because its visibility changes after setup, unlike the
        // other entries.
        gameItemView = rootView.findViewById(R.id.find_module_item_game);
        gameItemView.setOnClickListener(this);
        // This must run after gameItemView is assigned, because updateGameItemVisibility
        // dereferences it.
        updateGameItemVisibility();
        rootView.findViewById(R.id.find_module_item_sharing).setOnClickListener(this);// 分享
    }

    @Override
    protected void initModules() {
        super.initModules();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // title comes from BaseFragment. Only its centre text is set here.
        title.setCenterTv(getString(R.string.fragment_found));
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
    public void onRefresh2() {
        super.onRefresh2();
        // Re-checking on refresh shows or hides the game entry after the user's level or anchor
        // status changes, for example after a login.
        updateGameItemVisibility();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The switch then acts on the feature entries set
        // up in initState.
        super.onClick(v);
        switch (v.getId()) {
            // 功能模块
            case R.id.find_module_item_mall:// 商城
                startActivity(new Intent(getActivity(), IvpMallActivity.class));
                break;
            case R.id.find_module_item_one_yuan_mall:// 1元购
                openOneYuanMall();
                break;
            case R.id.find_module_item_sign_up://签到
                // Sign-in and new-mission both require a logged-in, non-anchor user. An anchor
                // gets a fixed toast and nothing opens.
                if (!checkLoggedIn()) {
                    return;
                }
                if (isAnchor()) { //主播
                    Toast.makeText(getContext(), "主播无法使用该功能！", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getActivity(), IvpSignInActivity.class));

                break;
            case R.id.find_module_item_new_mission://升级任务
                if (!checkLoggedIn()) {
                    return;
                }
                if (isAnchor()) { //主播
                    Toast.makeText(getContext(), "主播无法使用该功能！", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getActivity(), IvpNewMissionActivity.class));
                break;
            case R.id.find_module_item_family://公会
                openFamily();
                break;
            case R.id.find_module_item_game://老虎机
                openFruitGame();
                break;
            case R.id.find_module_item_sharing://分享达人
                DebugLog.info(TAG, "menu_share_wx");
                // Sharing checks only login, with no anchor check.
                if (!checkLoggedIn()) {
                    return;
                }
                startActivity(new Intent(getActivity(), IvpHallPageShareActivity.class));
                break;

        }
    }

    private void handleFamilyResult(String response) {
        // If parsing fails, jsonObject stays null and the method does nothing.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            if (code.equals("200")) {//操作成功
                JSONObject dataJson = jsonObject.optJSONObject("data");
                // hasFamily equal to 1 means the user belongs to a family. Any other value,
                // including a missing key, means no family.
                boolean hasFamily = dataJson.optInt("hasFamily") == 1;
                if (hasFamily) {
                    int familyId = dataJson.optInt("familyId");
                    String familyName = dataJson.optString("familyBadgeWord");
                    int familyLevel = dataJson.optInt("userBadgeType");
                    boolean isEmcee = dataJson.optInt("isEmcee") == 1;

                    //构建临时家族列表
                    JSONArray gustFamilyIdsArray = dataJson.optJSONArray("gustFamilyIds");
                    // Each element of gustFamilyIds becomes a Bundle holding its familyId and
                    // familyName. An absent or empty array leaves the list empty.
                    ArrayList<Bundle> gustFamilyList = new ArrayList<>();
                    if (gustFamilyIdsArray != null) {
                        int size = gustFamilyIdsArray.length();
                        if (size <= 0) {
                        } else {

                            for (int i = 0; i < size; i++) {
                                JSONObject gustFamilyJson = gustFamilyIdsArray.optJSONObject(i);
                                int gustFamilyId = gustFamilyJson.optInt("familyId");
                                String gustFamilyName = gustFamilyJson.optString("familyName");
                                Bundle info = new Bundle();
                                info.putInt("familyId", gustFamilyId);
                                info.putString("familyName", gustFamilyName);
                                gustFamilyList.add(info);
                            }

                        }
                    }
                    // Opens the family home with the familyId from the response.
                    IvpFamilyHomeActivity.start(getContext(), familyId);
                } else {
                    // A user without a family is sent to the popular family rank list, as
                    // openFamily does for logged-out users.
                    IvpFamilyRankListActivity.start(getContext(), IvpFamilyHomeActivity.RankType.Popular);
                }
            } else if (code.equals("401") || code.equals("10032")) {
                // Codes 401 and 10032 show the session-error toast and, while the host activity is
                // attached, restart login through IvpMainActivity.
                Toast.makeText(getActivity(), getString(R.string.toast_common_session_error), Toast.LENGTH_SHORT).show();
                IvpMainActivity activity = (IvpMainActivity) getActivity();
                if (activity != null) {
                    activity.doLogin();
                }
            } else {
                DebugLog.error(TAG, "==> get failed code = " + code);
                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void openFruitGame() {
        // Only a negative uid counts as logged out here, unlike checkLoggedIn, which also rejects
        // 0. A logged-out user gets the host's login prompt instead.
        final int userId = CommonData.getUserInfo(getContext()).uid;
        String nickname = CommonData.getUserInfo(getContext()).nickName;
        if (userId < 0) {
            IvpMainActivity activity = (IvpMainActivity) getActivity();
            if (activity != null) {
                activity.showLoginPromptDlg(2333);
            }
            return;
        }

        // Anchors are refused the game with a toast, which matches their being hidden from this
        // entry in updateGameItemVisibility.
        if (isAnchor()) {
            Toast.makeText(getActivity(), R.string.ivp_chatroom_fruit_prohibit, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), IvpFruitActivity.class);

        Bundle bundle = new Bundle();
        DebugLog.info(TAG, String.format("==> profile: %d, %s", userId, nickname));
        // The game screen receives the uid and nickname as "uid" and "nickname" extras.
        bundle.putInt("uid", userId);
        bundle.putString("nickname", nickname);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void startWeb(String url, String title) {
        // IvpWebViewActivity receives the page through the "actUrl" and "title" extras.
        DebugLog.debug(TAG, "==> startWeb: " + url);
        Intent intent = new Intent(getActivity(), IvpWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("actUrl", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openOneYuanMall() {
        String baseUrl;
        // A serverLevel of 2 selects the alternate host; any other level uses the default host.
        if (ProtocolUtils.serverLevel == 2) {
            baseUrl = "http://s2wx.mall.example/oneBuyAct/index";
        } else {
            baseUrl = "http://wx.mall.example/oneBuyAct/index";
        }
        startWeb(baseUrl, getString(R.string.imi_one_yuan_mall));
    }

    // 登录校验
    private boolean checkLoggedIn() {
        boolean loggedIn = true;
        // A uid of 0 or less starts login, but only while the host activity is attached. False is
        // returned either way, so the caller stops.
        if (CommonData.getUserInfo(getContext()).uid <= 0) { // 校验登录
            IvpMainActivity activity = (IvpMainActivity) getActivity();
            if (activity != null) {
                activity.doLogin();
            }
            loggedIn = false;
        }
        return loggedIn;
    }

    private void openFamily() {
        int userId = CommonData.getUserInfo(getContext()).uid;
        // A logged-in user's family is looked up asynchronously and handled in handleFamilyResult.
        // Others go straight to the popular rank list.
        if (userId > 0) {
            IvpFamilyHomeActivity.requestUserFamily(getContext(), userId, new IvpFamilyHomeActivity.FamilyListener() {
                @Override
                public void onResult(String response) {
                    handleFamilyResult(response);
                }
            });
        } else {
            IvpFamilyRankListActivity.start(getContext(), IvpFamilyHomeActivity.RankType.Popular);
        }
    }

    /**
     * 更新游戏 Item 的显示状态
     */
    private void updateGameItemVisibility() {
        final int level = getUserLevel();
        // For example, a level 5 non-anchor sees the game entry, while a level 4 user or any
        // anchor does not.
        if (level >= 5 && !isAnchor()) {
            gameItemView.setVisibility(View.VISIBLE);
        } else {
            gameItemView.setVisibility(View.GONE);
        }
    }

    private boolean isAnchor() {
        // An authen of 1 marks the user as an anchor.
        return CommonData.getUserInfo(getContext()).authen == 1;
    }

    /**
     * 用户等级
     *
     * @return 用户等级
     */
    private int getUserLevel() {
        // The user level decides the level-5 game threshold.
        return CommonData.getUserInfo(getContext()).level;
    }


}
