/*
 * Shows a paged list of one user's fans or followed users, fetched from the server twenty rows at
 * a time. onResume starts the first load, and pull-to-refresh or reaching the bottom of the list
 * calls onRefresh or onLoadMore. These set loadMode and offset and send the request, and the reply
 * is posted to the handler, parsed into followList and shown through the adapter. canLoad allows
 * one request at a time: each trigger clears it and the end of a request sets it again.
 * receivedCount from the last reply decides both the next offset and whether loading more stays
 * enabled.
 */
package com.welvidor.natives.zcommon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.adapter.FollowAdapter;
import com.welvidor.natives.zcommon.entity.FollowInfo;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.EmptyView;
import com.welvidor.natives.zcommon.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表界面逻辑
 */
public class IvpFollowActivity extends BaseActivity implements AbsListView.OnScrollListener, XListView.OnXListViewListener {
    /**
     * Compared in onResume with the logged-in user's uid to detect a user switch; it starts at 0,
     * and the first resume reloads anyway because followList is still empty.
     */
    private int currentUserId; // 当前登录用户ID
    private int uid; // 查询ID
    private int type; // 0:粉丝 1:关注
    private FollowAdapter adapter;
    private XListView listView;
    private EmptyView emptyView;
    private List<FollowInfo> followList;
    private final int FIRST_PAGE = 1;
    private final int PAGE_SIZE = 20;
    private int loadMode = 0; // 0:最初加载 1:刷新 2:加载更多
    private int offset = 0; // 查询起始位置
    /**
     * Counts the raw rows of the last successful reply, skipped duplicates included; onLoadMore
     * adds it to offset, so after one full first page offset goes from 0 to 20.
     */
    private int receivedCount = 0; // 本次实际查询到的数量
    private boolean scrolledToBottom = false;
    /**
     * Guards onRefresh and onLoadMore so that a new request is not sent while the previous one is
     * still unfinished.
     */
    private boolean canLoad = true;

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the handler is created with the activity, so parsing
            // may touch views; message 0 means an empty reply and only stops the indicators, while
            // message 1 carries the reply text.
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    String result = (String) msg.obj;
                    DebugLog.info("IvpFollowActivity", "attention list: result = " + result);
                    parseFollowList(result);
                    break;
                default:
                    break;
            }
            // Stops both the refresh header and the load-more footer, whichever message arrived.
            finishRefresh();
        }
    };

    /**
     * 解析请求返回的包含关注数据的json串
     */
    private void parseFollowList(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Codes not matched below fall to the last branch, which shows the server's own
            // message; only the success branch changes the list.
            String code = jsonObject.getString("code");
            if (code.equals("200")) {
                canLoad = true;
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray list = new JSONArray(data.getString("fansList"));
                receivedCount = list.length();


                // A full page means more rows may follow, so load-more stays on; a short page, say
                // 13 rows, marks the end and turns it off.
                if (receivedCount == PAGE_SIZE) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }

                // 最初加载或者刷新时，清空列表；加载更多时，不清空列表
                if (loadMode != 2) {
                    followList.clear();
                }
                FollowInfo followInfo;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject2 = list.getJSONObject(i);

                    // Rows whose uid is already listed are skipped, so a page that repeats users
                    // already loaded adds no duplicates; after a clear this only filters repeats
                    // inside the same reply.
                    int uid = jsonObject2.getInt("uid");
                    boolean isExist = false;
                    for (int index=0; index<followList.size(); index++) {
                        if (followList.get(index).getUid() == uid) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        followInfo = new FollowInfo();
                        followInfo.setUid(uid);
                        followInfo.setImageUrl(jsonObject2.getString("imageUrl"));
                        followInfo.setIsAuthentication(jsonObject2.getInt("isAuthentication"));
                        followInfo.setIsFollowed(jsonObject2.getInt("isFollowed"));
                        followInfo.setLevel(jsonObject2.getInt("level"));
                        followInfo.setRichLevel(jsonObject2.getInt("richLevel"));
                        followInfo.setVip(jsonObject2.getInt("vip"));
                        followInfo.setNickName(jsonObject2.getString("nickName"));
                        followList.add(followInfo);
                    }
                }
              
                adapter.notifyDataSetChanged();

                // The empty text depends on type: 0 gets the fans tip, any other value gets the
                // followed tip.
                if (followList.size() == 0){
                    if (type == 0){
                        emptyView.showMessage(R.string.imi_fans_empty_tip);
                    } else{
                        emptyView.showMessage(R.string.imi_focus_empty_tip);
                    }
                }
            } else if (code.equals("501") || code.equals("701")) {
                showToast(getString(R.string.toast_common_server_error));
            } else if (code.equals("401") || code.equals("10032")) {
                showToast(getString(R.string.toast_common_session_error));
                // Session errors also open the login flow after the toast.
                doLogin();
            } else {
                showToast(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpFollowActivity", "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    private void initView() {
        // Without extras, uid and type stay 0, so the screen falls back to the fans title and a
        // query for uid 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            uid = bundle.getInt("uid");
            type = bundle.getInt("type");
        }

        if (type == 0) {
            setTitle(getString(R.string.imi_follow_title_fans));
        } else {
            setTitle(getString(R.string.imi_follow_title_attention));
        }

        followList = new ArrayList<FollowInfo>();

        // The adapter holds the same list object, so later changes to followList appear after
        // notifyDataSetChanged.
        adapter = new FollowAdapter(this, followList, CommonData.getUserInfo(IvpFollowActivity.this).uid);

        // Refresh is on from the start; load-more is enabled only once a reply brings a full page.
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IvpFollowActivity.this, IvpProfileActivity.class);
                Bundle bundle = new Bundle();
                // List positions run one ahead of followList indexes, so position 1 opens the user
                // at index 0.
                bundle.putInt("uid", followList.get(position - 1).getUid());
                bundle.putString("nickname", followList.get(position - 1).getNickName());
                bundle.putInt("authenticated", followList.get(position -1).getIsAuthentication());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Must be found here, before onResume triggers the first request, because
        // requestFollowList calls showLoading on it.
        emptyView = (EmptyView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
    }

    /**
     * 通过网络请求查询关注列表
     */
    private void requestFollowList() {
        emptyView.showLoading();

        // offset and PAGE_SIZE select the window; after two full pages a load-more asks for rows
        // from offset 40, twenty at a time.
        JSONObject jsonObject = ProtocolUtils.buildQueryListJson(currentUserId, uid, type, offset, PAGE_SIZE);

        // 1017: 关注/粉丝列表接口
        RequestSender
                .getInstance(IvpFollowActivity.this)
                .sendRequest(ProtocolUtils.getOpenUrl(1017), jsonObject.toString(), new RequestSender.ResponseCallback() {
                    @Override
                    public int onNetworkError() {
                        // A network error shows the no-network state and re-enables loading
                        // through onRefreshComplete; receivedCount stays 0, so the next load-more
                        // repeats the same offset.
                        emptyView.showNoNetwork(null);
                        onRefreshComplete();
                        showToast(getString(R.string.toast_common_net_error));
                        return super.onNetworkError();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        String resultValue = result.toString();
                        // The reply is handed to the handler rather than parsed here, so parsing
                        // and view updates happen in handleMessage.
                        Message msg = new Message();
                        if (TextUtils.isEmpty(resultValue)) {
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 1;
                            msg.obj = resultValue;
                            handler.sendMessage(msg);
                        }
                        onRefreshComplete();
                    }

                    @Override
                    public void onSessionInvalid(JSONObject error) {
                        // An invalid session sends no handler message, so onRefreshComplete alone
                        // stops the indicators here.
                        super.onSessionInvalid(error);
                        doLogin();
                        onRefreshComplete();
                    }
                });
    }

    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 停止刷新，设置时间
     */
    protected void onRefreshComplete() {
        // Every finished request (reply, session error or network error) allows the next one.
        canLoad = true;
        listView.stopRefresh();
        listView.stopLoadMore();
        Calendar calendar = Calendar.getInstance();
        // hh is a 12-hour clock, so a request finishing at 14:05 shows 02:05 as the refresh time.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
        Date curDate = calendar.getTime();
        String dateString = formatter.format(curDate);
        listView.setRefreshTime(dateString);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (canLoad) {
            // Resets paging to the first page; because loadMode is not 2, the reply clears the
            // list before adding rows.
            loadMode = 1;
            offset = 0;
            receivedCount = 0;
            requestFollowList();
            // The pull header is closed right after sending rather than when the reply arrives;
            // canLoad is cleared last and set again when the request ends.
            finishRefresh();
            canLoad = false;
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (canLoad) {
            loadMode = 2;
            // Advances past the rows already received, to 20 after one full page and 40 after two;
            // receivedCount is zeroed so a failed request cannot advance offset twice.
            offset += receivedCount;
            receivedCount = 0;
            requestFollowList();
            canLoad = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_follow);
        listView = (XListView) findViewById(R.id.lv_Follow);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when nothing is shown yet or when a different user has logged in since the last
        // load.
        if (followList.size() == 0 || currentUserId != CommonData.getUserInfo(IvpFollowActivity.this).uid) {
            currentUserId = CommonData.getUserInfo(IvpFollowActivity.this).uid;
            loadMode = 0;
            offset = 0;
            receivedCount = 0;

            // A refresh (not a load-more) so that the reply replaces the rows of an earlier user.
            onRefresh();
            // Load-more stays off until a reply shows a full page.
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True once the last row is in view, for example when 12 first visible plus 8 visible
        // equals a total of 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            scrolledToBottom = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only after scrolling stops with the last row visible and onScroll has seen
        // the bottom; clearing the flag first keeps one scroll from triggering twice.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrolledToBottom
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolledToBottom = false;
            onLoadMore();
        }
    }
}
