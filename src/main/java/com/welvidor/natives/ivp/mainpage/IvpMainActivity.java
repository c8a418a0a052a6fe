/*
 * Hosts the main screen: a bottom tab bar whose clicks go through onClick to selectTab, which
 * lazily adds one tagged fragment per tab into a single container and hides the others.
 * handleIntent routes the launch intent and later intents to a web page, a live player or a chat
 * room. initData takes a snapshot of the user id and server zone, sends the status and activity
 * requests and sets up push. onResume compares that snapshot with current values and tells
 * fragments and the static hall callback to refresh. Push tag and alias work runs on background
 * threads, started at launch and by broadcasts that PushReceiver handles.
 */
package com.welvidor.natives.ivp.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.found.FoundFragment;
import com.welvidor.natives.ivp.mainpage.live.MainLiveFragment;
import com.welvidor.natives.ivp.mainpage.profile.MineFragment;
import com.welvidor.natives.ivp.mainpage.rank2.RankFragment;
import com.welvidor.natives.ivp.mainpage.widget.TabItem;
import com.welvidor.natives.ivp.mobilelive.IvpUserMediaPlayActivity;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.IvpWebViewActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.LoginManager;
import com.welvidor.natives.zcommon.PushActions;
import com.welvidor.natives.zcommon.pages.MainCallback;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.util.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.b.ab;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module:主页
 */

public class IvpMainActivity extends BaseActivity implements RequestSender.ResponseListener {
    private String logTag = "BaseActivity";
    //标签栏中各个Tab的索引
    private final int liveTabIndex = 0;
    /**
     * These indices are the case labels in selectTab and updateTabStyle; hostTabIndex has no
     * fragment case in selectTab.
     */
    private final int rankTabIndex = 1;
    private final int hostTabIndex = 2;
    private final int foundTabIndex = 3;
    private final int mineTabIndex = 4;
    //初始化时默认第一个Tab为视频直播
    private int initialIndex = 0;
    /**
     * Index of the tab now highlighted; updateTabStyle reads it to restore that tab's default look
     * before highlighting the new one.
     */
    private int selectedTab = 0;
    //记录用户首次点击返回键的时间
    private long lastBackPressTime = 0;
    private TabItem liveTab;
    private TabItem rankTab;
    private TabItem hostTab;
    private TabItem foundTab;
    private TabItem mineTab;
    /* 动态布局 */
    private FragmentManager fragmentManager;
    /**
     * A fresh transaction is started on each selectTab call and committed at its end.
     */
    private FragmentTransaction fragmentTransaction;
    private MainLiveFragment liveFragment;
    private RankFragment rankFragment;
    private FoundFragment foundFragment;
    private MineFragment mineFragment;
    private int cachedZone;
    /**
     * cachedZone and cachedUid are the snapshot taken in initData and compared in
     * refreshFragmentsIfChanged on every resume.
     */
    private int cachedUid;
    PushReceiver pushReceiver;
    private PushAgent pushAgent;
    @Override
    protected void onPreInit() {
        super.onPreInit();
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.ivp_activity_main);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The manager must be set before findExistingFragments and selectTab, which both use it.
        fragmentManager = getSupportFragmentManager();
        findExistingFragments();
        liveTab = (TabItem) findViewById(R.id.tab_live);
        rankTab = (TabItem) findViewById(R.id.tab_rank);
        hostTab = (TabItem) findViewById(R.id.tab_host);
        // The host tab is hidden, so its click case in onClick is not reachable through the
        // visible bar.
        hostTab.setVisibility(View.GONE);
        foundTab = (TabItem) findViewById(R.id.tab_found);
        mineTab = (TabItem) findViewById(R.id.tab_mine);
        // Runs after every tab view is found, because updateTabStyle writes to them.
        selectTab(liveTabIndex);
    }

    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();
        handleIntent(getIntent());
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        liveTab.setOnClickListener(this);
        rankTab.setOnClickListener(this);
        hostTab.setOnClickListener(this);
        foundTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The snapshot is taken before any request, so a later change of user or zone is seen by
        // refreshFragmentsIfChanged.
        cachedUid = CommonData.getCurrentUid();
        cachedZone = ProtocolUtils.serverLevel;
        // Paired with setMainPageAlive(false) in onDestroy.
        LoginManager.getInstance().setMainPageAlive(true);
        CommonData.initGiftDirectories(this);
        requestUserStatus();
        fetchActivityInfo();
        // initPush must come before checkPushRegistration, which reads the pushAgent that initPush
        // assigns.
        initPush();
        checkPushRegistration();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debug(this.logTag, "==> onNewIntent");
        // Handles a new intent with the same extras rules as the launch intent when this activity
        // is reused.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFragmentsIfChanged();
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // An "actUrl" extra wins over "roomId"; an intent carrying both opens only the web
            // page.
            if (bundle.containsKey("actUrl")) {
                startWebPage(bundle.getString("actUrl"), bundle.getString("title"));
            } else if (bundle.containsKey("roomId")) {
                DebugLog.info(this.logTag, "IvpApplication bundle:" + bundle.toString());
                // The room is opened 200 ms later on the main thread; the bundle is read when the
                // runnable runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String roomId = bundle.getString("roomId");
                        if (!TextUtils.isEmpty(roomId)) {
                            // A room id containing "-9-" opens the live player with the host id,
                            // media URL and title extras; any other non-empty id enters the chat
                            // room, and an empty or missing id does nothing.
                            if (roomId.contains("-9-")) {
                                int hostId = bundle.getInt("hostId");
                                String mediaUrl = bundle.getString("mediaUrl");
                                String title = bundle.getString("title");
                                DebugLog.info(IvpMainActivity.this.logTag, "IvpApplication args:" + roomId + "\n" + hostId + "\n" + mediaUrl + "\n" + title);
                                startLiveMedia(roomId, hostId, mediaUrl, title);
                            } else {
                                enterChatroom(roomId);
                            }
                        }
                    }
                }, 200L);
            }
        }
    }

    /**
     * Each non-null fragment is hidden so that selectTab can then show exactly the chosen one.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (this.liveFragment != null) transaction.hide(this.liveFragment);
        if (this.rankFragment != null) transaction.hide(this.rankFragment);
        if (this.foundFragment != null) transaction.hide(this.foundFragment);
        if (this.mineFragment != null) transaction.hide(this.mineFragment);
    }

    private void startLiveMedia(String roomId, int hostId, String mediaUrl, String title) {
        Intent localIntent = new Intent(this, IvpUserMediaPlayActivity.class);
        // Forwards the same extra keys that handleIntent read from the incoming bundle.
        localIntent.putExtra("hostId", hostId);
        localIntent.putExtra("roomId", roomId);
        localIntent.putExtra("mediaUrl", mediaUrl);
        localIntent.putExtra("title", title);
        startActivity(localIntent);
    }

    private void startWebPage(String actUrl, String title) {
        DebugLog.debug(this.logTag, "==> startWeb: " + actUrl);
        Intent localIntent = new Intent(this, IvpWebViewActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("actUrl", actUrl);
        localBundle.putString("title", title);
        localIntent.putExtras(localBundle);
        startActivity(localIntent);
    }

    /**
     * After the activity is recreated, the fragment manager still holds fragments added earlier;
     * rebinding them by the tags used in selectTab keeps selectTab from adding a second copy of a
     * tab's fragment.
     */
    private void findExistingFragments() {
        if (savedInstanceState != null) {
            this.liveFragment = (MainLiveFragment) this.fragmentManager.findFragmentByTag("liveFragment");
            if (this.liveFragment != null) ;
            this.rankFragment = (RankFragment) this.fragmentManager.findFragmentByTag("rankFragment");
            if (this.rankFragment != null) ;
            this.foundFragment = (FoundFragment) this.fragmentManager.findFragmentByTag("foundFragment");
            if (this.foundFragment != null) ;
            this.mineFragment = (MineFragment) this.fragmentManager.findFragmentByTag("mineFragment");
            if (this.mineFragment != null) ;
        }
    }

    /**
     * The old hall page's hook (zcommon/pages/HallPage registers it), told of the same user or
     * zone changes as the fragments.
     */
    private static MainCallback hallCallback;

    /**
     * Replaces any earlier callback; the field is static, so the callback stays set across
     * activity instances.
     */
    public static void setCallback(MainCallback callback) {
        hallCallback = callback;
    }

    private void refreshFragmentsIfChanged() {
        // Example: cachedZone 1 and serverLevel 1 but cachedUid 5 against a current uid of 7;
        // every BaseFragment except RankFragment gets onRefresh2, then the hall callback is told,
        // and both caches become 1 and 7.
        if ((this.cachedZone != ProtocolUtils.serverLevel) || (this.cachedUid != CommonData.getCurrentUid())) {
            List fragmentList = this.fragmentManager.getFragments();
            if (fragmentList != null) {
                Iterator localIterator = fragmentList.iterator();
                while (localIterator.hasNext()) {
                    Fragment localFragment = (Fragment) localIterator.next();
                    // Null entries and fragments that are not BaseFragment are skipped, since only
                    // BaseFragment has onRefresh2.
                    if ((localFragment == null) || !(localFragment instanceof BaseFragment)) continue;
                    // 仅用户变化时，排行榜无需刷新
                    if ((this.cachedZone == ProtocolUtils.serverLevel) && ((localFragment instanceof RankFragment)))
                        continue;
                    ((BaseFragment) localFragment).onRefresh2();
                }
            }
            if (hallCallback != null) {
                hallCallback.onUpdate(false);
            }
            // Updating the snapshot after notifying makes the next resume a no-op unless the
            // values change again.
            this.cachedZone = ProtocolUtils.serverLevel;
            this.cachedUid = CommonData.getCurrentUid();
        }
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        this.pushReceiver = new PushReceiver();
        // Listens for both the register action and the remove-alias action; PushReceiver tells
        // them apart by comparing the intent action.
        IntentFilter localIntentFilter = new IntentFilter(PushActions.getRegisterAction(this));
        localIntentFilter.addAction(PushActions.getRemoveAliasAction(this));
        // The receiver is not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        registerReceiver(this.pushReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        this.pushAgent = PushAgent.getInstance(this);
        this.pushAgent.setResourcePackageName(R.class.getPackage().getName());
        this.pushAgent.onAppStart();
        DebugLog.debug(this.logTag, "mPushAgent.isEnabled()" + this.pushAgent.isEnabled());
    }

    private void checkPushRegistration() {
        // Tags and alias are only set up once the agent reports registration; otherwise the
        // register broadcast later calls this method again through PushReceiver.
        if (this.pushAgent.isRegistered()) {
            DebugLog.info(this.logTag, "PushAgent isRegistered: " + this.pushAgent.isRegistered());
            registerPushAliasAndTags();
        } else {
            DebugLog.info(this.logTag, "PushAgent isRegistered: " + this.pushAgent.isRegistered());
        }
    }

    /**
     * 注销推送Alias
     */
    private void removePushAlias() {
        // Runs off the main thread; every exception is printed and dropped, so a failed removal
        // leaves no trace beyond the stack trace.
        new Thread(new Runnable() {
            public void run() {
                String uidString = "";
                SharedPreferences preferences = IvpMainActivity.this.getSharedPreferences("UID", Context.MODE_PRIVATE);
                int uidCache = preferences.getInt("key_uid", -1);
                int uidLast = CommonData.getUserInfo(IvpMainActivity.this).uid;
                // The stored "key_uid" wins over the current user: with a stored -1 and a current
                // uid of 42, the alias "42" is removed; if neither is above 0 the empty string is
                // passed.
                if (uidCache > 0) {
                    uidString = String.valueOf(uidCache);
                } else if (uidLast > 0) {
                    uidString = String.valueOf(uidLast);
                }

                try {
                    IvpMainActivity.this.pushAgent.removeAlias(uidString, "SINA_WEIBO");
                } catch (ab.b_2 e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 注册推送Alias and Tags
     */
    private void registerPushAliasAndTags() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences preferences = IvpMainActivity.this.getSharedPreferences("UID", Context.MODE_PRIVATE);
                    String curZone;
                    // Exactly one zone tag is kept: a fromType of 1114 selects zone_3, else
                    // serverLevel 1 selects zone_1, and any other level selects zone_2; the other
                    // two tags are deleted before the chosen one is added.
                    if (ProtocolUtils.fromType == 1114) {
                        curZone = IvpMainActivity.this.getString(R.string.zone_3);
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_2));
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_1));
                    } else if (ProtocolUtils.serverLevel == 1) {
                        curZone = IvpMainActivity.this.getString(R.string.zone_1);
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_2));
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_3));
                    } else {
                        curZone = IvpMainActivity.this.getString(R.string.zone_2);
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_1));
                        IvpMainActivity.this.pushAgent.getTagManager().delete(IvpMainActivity.this.getString(R.string.zone_3));
                    }
                    DebugLog.info(IvpMainActivity.this.logTag, "registerAliasAndTags curZone:" + curZone);
                    String[] pushTags = {curZone};
                    IvpMainActivity.this.pushAgent.getTagManager().add(pushTags);

                    int currentUid = CommonData.getUserInfo(IvpMainActivity.this).uid;
                    if (currentUid > 0) {
                        // The uid is stored under "key_uid" so that removePushAlias can remove
                        // this same alias later; commit writes synchronously, which is acceptable
                        // on this background thread.
                        preferences.edit().putInt("key_uid", currentUid).commit();
                        IvpMainActivity.this.pushAgent.addAlias(String.valueOf(currentUid), "SINA_WEIBO");
                        DebugLog.info(IvpMainActivity.this.logTag, "uid > 0");
                    } else {
                        // A uid of 0 or less registers no alias; only the zone tag is set.
                        DebugLog.info(IvpMainActivity.this.logTag, "uid: " + currentUid);
                    }
                } catch (ab.b_2 e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void requestUserStatus() {
        // Both requests send the same user-id JSON; the replies come back through onFetchResult,
        // told apart by message.what matching the request code.
        String localJsonPlainUserId = ProtocolUtils.buildUserIdJson(CommonData.getUserInfo(this).uid).toString();
        RequestSender.getInstance(this, this).sendRequest(2183, localJsonPlainUserId, 0, null);
        RequestSender.getInstance(this, this).sendRequest(2184, localJsonPlainUserId, 0, null);
    }

    private void fetchActivityInfo() {
        JSONObject localJSONObject = ProtocolUtils.buildUidAndUserIdJson(0);
        final String url = ProtocolUtils.getOpenUrl(2165);
        RequestSender.getInstance(this).sendRequest(url, localJSONObject.toString(), new RequestSender.ResponseCallback() {
            @Override
            public int getRequestFlag() {
                // Only delegates to the default flag.
                return super.getRequestFlag();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response without "data" makes data null, and then nothing is stored.
                JSONObject data = response.optJSONObject("data");
                if (data == null) return;
                CommonData.hasActivity = data.optInt("hasActivity");
                if (CommonData.hasActivity == 1) {
                    // activities is stored only when hasActivity is 1; any other value leaves the
                    // previous activities unchanged.
                    CommonData.activities = data.optString("activities");
                }
            }
        });
    }

    /**
     * 选中底部Tab选项卡
     *
     * @param index
     */
    public void selectTab(int index) {
        // The old tab's style is reset and the new one's set before any fragment change.
        updateTabStyle(index);
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        switch (index) {
            // An index with no case here, such as hostTabIndex, leaves every fragment hidden while
            // updateTabStyle still highlights that tab.
            default:
                break;
            case liveTabIndex:
                // Each fragment is created and added once, under the tag findExistingFragments
                // looks up; later selections only show it again.
                if (liveFragment == null) {
                    liveFragment = new MainLiveFragment();
                    fragmentTransaction.add(R.id.main_content, liveFragment, "liveFragment");
                }
                fragmentTransaction.show(liveFragment);
                break;
            case rankTabIndex:
                if (rankFragment == null) {
                    rankFragment = new RankFragment();
                    fragmentTransaction.add(R.id.main_content, rankFragment, "rankFragment");
                }
                fragmentTransaction.show(rankFragment);
                break;
            case foundTabIndex:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    fragmentTransaction.add(R.id.main_content, foundFragment, "foundFragment");
                }
                fragmentTransaction.show(foundFragment);
                break;
            case mineTabIndex:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.main_content, mineFragment, "mineFragment");
                }
                fragmentTransaction.show(mineFragment);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * 根据选中的选项卡，改变对应字体、图标颜色
     *
     * @param index
     */
    public void updateTabStyle(int index) {
        // Restores the tab recorded in selectedTab to the default colour and off icon before
        // selectedTab is overwritten.
        switch (selectedTab) {
            default:
                break;
            case liveTabIndex:
                liveTab.setNameTvColor(getResources().getColor(R.color.tab_tv_default));
                liveTab.setIv(R.drawable.ivp_btn_live_off);
                break;
            case rankTabIndex:
                rankTab.setNameTvColor(getResources().getColor(R.color.tab_tv_default));
                rankTab.setIv(R.drawable.ivp_btn_rank_off);
                break;
            case hostTabIndex:
                hostTab.setNameTvColor(getResources().getColor(R.color.tab_tv_default));
                hostTab.setIv(R.drawable.ivp_btn_host_on);
                break;
            case foundTabIndex:
                foundTab.setNameTvColor(getResources().getColor(R.color.tab_tv_default));
                foundTab.setIv(R.drawable.ivp_btn_found_off);
                break;
            case mineTabIndex:
                mineTab.setNameTvColor(getResources().getColor(R.color.tab_tv_default));
                mineTab.setIv(R.drawable.ivp_btn_mine_off);
                break;
        }
        selectedTab = index;
        // Applies the selected colour and on icon to the new tab.
        switch (index) {
            default:
                break;
            case liveTabIndex:
                liveTab.setNameTvColor(getResources().getColor(R.color.tab_tv_select));
                liveTab.setIv(R.drawable.ivp_btn_live_on);
                break;
            case rankTabIndex:
                rankTab.setNameTvColor(getResources().getColor(R.color.tab_tv_select));
                rankTab.setIv(R.drawable.ivp_btn_rank_on);
                break;
            case hostTabIndex:
                hostTab.setNameTvColor(getResources().getColor(R.color.tab_tv_select));
                hostTab.setIv(R.drawable.ivp_btn_host_on);
                break;
            case foundTabIndex:
                foundTab.setNameTvColor(getResources().getColor(R.color.tab_tv_select));
                foundTab.setIv(R.drawable.ivp_btn_found_on);
                break;
            case mineTabIndex:
                mineTab.setNameTvColor(getResources().getColor(R.color.tab_tv_select));
                mineTab.setIv(R.drawable.ivp_btn_mine_on);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 拦截keyCode=4,事件,并判断用户两次点击事件间隔是否小于2秒,否,则不予处理，是,则进入父类
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: a press at 10000 ms shows the toast and records 10000; a press at 11500
                // ms (1500 ms later) goes on to super and exits, while one at 12500 ms (2500 ms
                // later) shows the toast again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    showToast(R.string.toast_exit_app);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // sendAnalyInfo is called only for fromType 1114, just before the back key is
                    // handed on.
                    if (ProtocolUtils.fromType == 1114) {
                        sendAnalyInfo();
                    }
                    return super.dispatchKeyEvent(event);
                }
                // Consumes the first back press so that the default back handling does not run.
                return true;
            }
        }

        // Back key-up events and every other key go to the default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initPush registered in initData.
        unregisterReceiver(pushReceiver);
        LoginManager.getInstance().setMainPageAlive(false);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs first, then the view id picks the tab.
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;
            case R.id.tab_live:
                selectTab(liveTabIndex);
                break;
            case R.id.tab_rank:
                selectTab(rankTabIndex);
                break;
            case R.id.tab_host:
                ToastUtils.showToast(this, "主播");
                break;
            case R.id.tab_found:
                selectTab(foundTabIndex);
                break;
            case R.id.tab_mine:
                selectTab(mineTabIndex);
                break;
        }
    }

    @Override
    public void onFetchResult(Message message) {
        // A null message or a what of 0 is ignored before the payload is parsed.
        if ((message == null) || (message.what == 0)) return;
        try {
            JSONObject localJSONObject = new JSONObject(message.obj.toString());
            int code = localJSONObject.optInt("code");
            int result = localJSONObject.optInt("result");
            // Success is a code of 200 or a result of 1; message.what selects whether badge or car
            // info is saved from "data".
            if ((code == 200) || (result == 1)) {
                if (message.what == 2183) {
                    // getJSONObject throws when "data" is missing; the catch below prints it and
                    // nothing is saved.
                    CommonData.saveBadgeInfos(localJSONObject.getJSONObject("data"), this);
                }
                if (message.what == 2184) {
                    CommonData.saveCarInfos(localJSONObject.getJSONObject("data"), this);
                }
            } else if ((code == 501) || (code == 502)) ;
            localJSONObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can call the activity's push methods directly.
     */
    class PushReceiver extends BroadcastReceiver {
        PushReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PushActions.getRegisterAction(context))) {
                IvpMainActivity.this.checkPushRegistration();
            } else if (intent.getAction().equals(PushActions.getRemoveAliasAction(context))) {
                IvpMainActivity.this.removePushAlias();
            }
        }
    }


}
