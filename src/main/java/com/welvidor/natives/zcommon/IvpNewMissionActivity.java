/*
 * Shows the new-user mission list from the server and lets the user act on each mission or claim
 * its reward. onResume calls requestMissions, and requestReward sends a claim; each network
 * callback posts a Message to handler, tagged by arg1, and handleResult either rebuilds missions
 * or marks one mission as claimed. MissionAdapter draws missions, and each row's button routes by
 * mission id and status to another screen or to requestReward. The market-review mission keeps
 * extra state: openMarket sets waitingAppraise, onStop then saves a per-uid flag in the
 * "missionAppraise" preferences, and addMission reads that flag when the next list arrives.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.zcommon.mobilegame.IvpFruitActivity;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新手任务
 */
public class IvpNewMissionActivity extends BaseActivity {

    /**
     * Set to this in onCreate, so anonymous listeners and the adapter can use it as a Context.
     */
    private Activity activity;

    private MissionAdapter adapter;
    private ListView listView;
    /**
     * Static labels filled from resources in onCreate. The adapter uses them for the status
     * column.
     */
    private static String notFinishText = "";
    private static String finishedText = "";

    // 等待评论
    private boolean waitingAppraise = false;

    /**
     * Taken from the last successful list response and read by the click handler for missions 3
     * and 4. They stay 0 and null until a list response arrives.
     */
    private int emceeId;
    private String roomId;

    /**
     * The single list behind the adapter. Parsing, reward handling, onStop and the row click
     * handler all read or change it in place, so each change is followed by notifyDataSetChanged.
     */
    private List<Mission> missions = new ArrayList<Mission>();

    /**
     * Handler created during construction, so it runs on the thread that built the activity.
     * msg.what 0 means a network failure or empty reply; 1 carries the JSON text in obj, and arg1
     * tells handleResult how to read it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(getString(R.string.toast_common_net_error));
                    break;

                case 1:
                    String result = (String) msg.obj;
                    DebugLog.debug("IvpNewMissionActivity", "result = " + result);
                    // arg1 is 0 for the mission-list request and 1 for a reward claim.
                    handleResult(result, msg.arg1);
                    break;
            }
        }
    };

    /**
     * 跳转应用市场的intent
     */
    public static Intent buildMarketIntent(Context context) {
        // Points at this app's own package on the market, so the store opens the page where the
        // user can leave a review.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * code is compared as a string. Only "200" updates data; "501" and "701" show a generic
     * server-error toast, and any other code shows the server's own "message". A JSONException is
     * only logged, and the screen keeps what it showed before.
     */
    private void handleResult(String result, int handlerType) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            if (code.equals("200")) {
                if (handlerType == 0) {
                    // All five reads from data happen before any change to state. A missing key
                    // throws here, so the old list, emceeId and roomId stay as they were.
                    JSONArray missionArray = new JSONArray(
                            jsonObject.getJSONObject("data").getString("missionList"));
                    JSONObject fiveStar = jsonObject.getJSONObject("data").getJSONObject("5Star");
                    int newEmceeId = jsonObject.getJSONObject("data").getInt("emceeId");
                    String newRoomId = jsonObject.getJSONObject("data").getString("roomId");
                    // The server list replaces missions, and the "5Star" object is then added, so
                    // the review mission is always the last row.
                    parseMissionList(missionArray);
                    addMission(fiveStar);
                    emceeId = newEmceeId;
                    roomId = newRoomId;
                    // Refreshes once, after missions, emceeId and roomId are all updated.
                    adapter.notifyDataSetChanged();
                } else if (handlerType == 1) {
                    onMissionGot(jsonObject.getJSONObject("data"));
                }
            } else if (code.equals("501")
                    || code.equals("701")) {
                showToast(getString(R.string.toast_common_server_error));
            } else {
                showToast(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            DebugLog.debug("IvpNewMissionActivity", "[notifyUserActivity] json exception!");
            e.printStackTrace();
        }
    }

    /**
     * Clears missions before the loop. If entry i is malformed, the loop stops and only entries
     * 0..i-1 stay in the list.
     */
    private void parseMissionList(JSONArray array) {
        if (array != null) {
            try {
                missions.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    int missionId = object.getInt("id");
                    String missionName = object.getString("missionName");
                    int rewardCurrency = object.getInt("rewardCurrency");
                    int status = object.getInt("status");
                    missions.add(new Mission(missionId, missionName, rewardCurrency, status));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one mission object, the "5Star" entry, after the parsed list. It can change the status
     * the server sent.
     */
    private void addMission(JSONObject array) {
        try {
            int missionId = array.getInt("id");
            String missionName = array.getString("missionName");
            int rewardCurrency = array.getInt("rewardCurrency");
            int status = array.getInt("status");
            // Status 1 from the server is kept only if this user has opened the market before.
            // With no stored flag for the uid, the default is 0, so the status becomes -1 and the
            // row shows the review button instead of the claim button. Example: server status 1,
            // no saved flag, shown status -1.
            if (status == 1) {
                SharedPreferences sp = getSharedPreferences("missionAppraise", Context.MODE_PRIVATE);
                int canDown = sp.getInt(String.valueOf(CommonData.getUserInfo(activity).uid), 0);
                if (canDown == 0) {
                    status = -1;
                }
            }
            missions.add(new Mission(missionId, missionName, rewardCurrency, status));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the package manager which activities can handle the intent, using flag value 32. It
     * returns true when the result is null or empty.
     */
    public static boolean isIntentUnhandled(Context context, Intent intent) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 32);
        return infos == null || infos.size() <= 0;
    }

    /**
     * 领取任务奖励
     */
    private void onMissionGot(JSONObject object) {
        // The claim reply names the missionId. Each row with that id goes to status 2 and shows a
        // toast with its reward; the loop has no break, so repeated ids are each updated.
        try {
            int missionId = object.getInt("missionId");
            for (int i = 0; i < missions.size(); i++) {
                if (missions.get(i).getMissionId() == missionId) {
                    missions.get(i).setStatus(2);
                    showToast(getString(R.string.imi_new_mission_got_congra, missions.get(i).getRewardCurrency()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, which simply redraws the unchanged list.
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新任务列表
     */
    private void requestMissions() {
        // Sends the user's uid to open URL 1037 and shows a loading indicator. Failure posts
        // what=0; success posts the reply as text.
        JSONObject object = ProtocolUtils.buildUidJson(CommonData.getUserInfo(activity).uid);
        RequestSender.getInstance(this).setShowLoading(Boolean.TRUE)
                .sendRequest(ProtocolUtils.getOpenUrl(1037), object.toString(),
                        new RequestSender.ResponseCallback() {
                            @Override
                            public int onFailure() {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                return super.onFailure();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String result = jsonObject.toString();
                                Message msg = new Message();
                                // arg1 0 tells handleResult to parse the reply as the mission
                                // list, not as a reward claim.
                                msg.arg1 = 0;
                                // An empty reply string gets the same network-error toast as a
                                // failed request.
                                if (TextUtils.isEmpty(result)) {
                                    msg.what = 0;
                                } else {
                                    msg.what = 1;
                                    msg.obj = result;
                                }
                                handler.sendMessage(msg);
                            }
                        });
    }

    /**
     * Target screen for mission 2 while its status is 0.
     */
    private void gotoSignIn() {
        Intent intent = new Intent(this, IvpSignInActivity.class);
        startActivity(intent);
    }

    /**
     * 打开市场评论
     */
    private void openMarket() {
        // The market is started only when some activity can handle the intent. If none can,
        // nothing happens, waitingAppraise stays false, and the review mission stays at -1.
        Intent intent = buildMarketIntent(this);
        if (!isIntentUnhandled(this, intent)) {
            startActivity(intent);
            // Set after startActivity. The launch leads to onStop, which reads this flag to record
            // the review.
            waitingAppraise = true;
        }
    }

    /**
     * 检查是否绑定手机
     */
    private boolean checkMobileBound() {
        // The user counts as bound when mobileNo is non-empty or level is at least 3. Otherwise a
        // dialog offers the binding screen, and the claim is abandoned this time.
        if (CommonData.getUserInfo(this).mobileNo.length() > 0 || CommonData.getUserInfo(this).level >= 3) {
            return true;
        }

        // Positive button opens the mobile-binding screen and negative does nothing. Either way
        // the dialog is not awaited, because false is returned at once.
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setTitle(R.string.imi_const_tip_tip)
                .setMessage(R.string.ivp_common_new_mission_need_bind_mobileNo)
                .setPositiveButton(R.string.ivp_common_bind_mobileNo_immediately,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, IvpBindMobileActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.ivp_common_bind_mobileNo_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing!
                            }
                        });
        builder.create().show();
        return false;
    }

    /**
     * 请求奖励
     */
    public void requestReward(int missionId) {
        // Every claim first needs a bound mobile number or level 3 or more. Otherwise only the
        // dialog appears and no request is sent.
        if (!checkMobileBound()) {
            return;
        }
        // Claim body carries the uid and missionId and goes to open URL 1038. The reply flows
        // through handler with arg1 1 into onMissionGot.
        JSONObject object = ProtocolUtils.buildMissionJson(CommonData.getUserInfo(activity).uid,
                missionId);
        RequestSender.getInstance(this).setShowLoading(Boolean.TRUE)
                .sendRequest(ProtocolUtils.getOpenUrl(1038),
                        object.toString(), new RequestSender.ResponseCallback() {
                            @Override
                            public int onFailure() {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                                return super.onFailure();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String result = jsonObject.toString();
                                Message msg = new Message();
                                msg.arg1 = 1;
                                if (TextUtils.isEmpty(result)) {
                                    msg.what = 0;
                                } else {
                                    msg.what = 1;
                                    msg.obj = result;
                                }
                                handler.sendMessage(msg);
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_new_mission);
        setTitle(R.string.imi_new_mission_title);
        // Must come before any use of activity. The static labels and the adapter below depend on
        // it.
        activity = this;
        notFinishText = activity.getString(R.string.imi_not_finish);
        finishedText = activity.getString(R.string.imi_finished);
        listView = (ListView) findViewById(R.id.list_task);
        adapter = new MissionAdapter();
        // The adapter is attached here, before onResume sends the first request, so handleResult
        // always finds it set.
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.debug("IvpNewMissionActivity", "onPause:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug("IvpNewMissionActivity", "onResume:");
        // Reset on every return to this screen. An onStop while the market is open records the
        // review only once, not on every later stop.
        waitingAppraise = false;
        // Reloads the list each time the screen becomes visible, so progress made on the screens
        // launched from rows is shown.
        requestMissions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug("IvpNewMissionActivity", "onStop:");
        // True only after openMarket launched the store. Mission 5 is shown as claimable at once,
        // and the flag saved for this uid lets addMission keep status 1 on later loads.
        if (waitingAppraise) {
            for (int i = 0; i < missions.size(); i++) {
                Mission mission = missions.get(i);
                if (mission.getMissionId() == 5) {
                    mission.setStatus(1);
                }
            }
            SharedPreferences sp = getSharedPreferences("missionAppraise",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The key is the uid as text, so each account on the device keeps its own review flag.
            // commit writes the flag synchronously.
            editor.putInt(String.valueOf(CommonData.getUserInfo(activity).uid), 1);
            editor.commit();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over missions. Each row shows name, reward and status, plus either an action button
     * or a "got" layout.
     */
    public class MissionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return missions.size();
        }

        @Override
        public Object getItem(int position) {
            return missions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is the row's position in missions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            if (getCount() == 0) {
                view = null;
            } else {
                // New rows are inflated and their child views cached in a ViewHolder tag. Recycled
                // rows reuse that tag, so the switch below must reset visibility and text for each
                // status.
                if (view == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.ivp_common_new_mission_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.nameView = (TextView) view.findViewById(R.id.tv_mission_name);
                    viewHolder.statusView = (TextView) view.findViewById(R.id.tv_mission_status);
                    viewHolder.rewardView = (TextView) view.findViewById(R.id.tv_reward);
                    viewHolder.actionButton = (Button) view.findViewById(R.id.btn_get_reward);
                    viewHolder.gotLayout = (RelativeLayout) view.findViewById(R.id.rl_got_reward);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                Mission mission = missions.get(position);
                viewHolder.nameView.setText(mission.getMissionName());
                viewHolder.rewardView.setText(mission.getRewardCurrency() + "");
                // Statuses -1 and 0 both show "not finished" but with different button text
                // (review versus do mission). Status 1 shows the claim button, and status 2 hides
                // the button and shows the got layout.
                switch (mission.getStatus()) {
                    case -1:
                        viewHolder.statusView.setText(notFinishText);
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setText(R.string.imi_new_mission_appraise);
                        viewHolder.gotLayout.setVisibility(View.GONE);
                        break;

                    case 0:
                        viewHolder.statusView.setText(notFinishText);
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setText(R.string.imi_new_mission_do_mission);
                        viewHolder.gotLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                        viewHolder.statusView.setText(finishedText);
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setText(R.string.imi_new_mission_get_must);
                        viewHolder.gotLayout.setVisibility(View.GONE);
                        break;

                    case 2:
                        viewHolder.statusView.setText(finishedText);
                        viewHolder.actionButton.setVisibility(View.GONE);
                        viewHolder.gotLayout.setVisibility(View.VISIBLE);
                        break;
                }

                // The row position is stored on the button so a recycled button always refers to
                // the row it now shows.
                viewHolder.actionButton.setTag(position);
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        // Routes by mission id, then by status. Status 0 opens the screen that
                        // completes the mission, and a finished mission calls requestReward.
                        int missionId = missions.get(position).missionId;
                        switch (missionId) {
                            // Mission 1 claims at any status other than 0.
                            case 1:
                                if (missions.get(position).status == 0) {
                                    doLogin();
                                } else {
                                    requestReward(missionId);
                                }
                                break;
                            // Missions 2, 4 and 6 claim only at status 1; at status 2 their button
                            // is hidden anyway.
                            case 2:
                                if (missions.get(position).status == 0) {
                                    gotoSignIn();
                                } else if (missions.get(position).status == 1) {
                                    requestReward(missionId);
                                }
                                break;
                            case 3:
                                if (missions.get(position).status == 0) {
                                    enterChatroom(emceeId);
                                } else {
                                    requestReward(missionId);
                                }
                                break;
                            case 4:
                                // With a positive uid and roomMode 1, entry is refused with a
                                // toast. The return also skips the analytics event below.
                                if (getUserInfo().uid > 0 && getUserInfo().roomMode == 1) {
                                    showToast(R.string.imi_hall_not_allowed_to_enter);
                                    return;
                                }
                                if (missions.get(position).status == 0) {
                                    Intent intent = new Intent(activity, RoomLayoutInitActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("roomId", roomId);
                                    bundle.putBoolean("roseSelect", true);
                                    intent.putExtras(bundle);
                                    // Any running room or fruit activity is finished first, so the
                                    // new room screen, opened with the roomId from the last list
                                    // and roseSelect true, is the only one left.
                                    if (RoomLayoutInitActivity.mActivity != null) {
                                        RoomLayoutInitActivity.mActivity.finish();
                                    }
                                    if (IvpFruitActivity.sInstance != null) {
                                        IvpFruitActivity.sInstance.finish();
                                    }
                                    startActivity(intent);
                                } else if (missions.get(position).status == 1) {
                                    requestReward(missionId);
                                }
                                break;
                            // Status -1 means the market has not been opened for this user yet, so
                            // the button opens it. Any other status sends a claim.
                            case 5:
                                if (missions.get(position).status == -1) {
                                    openMarket();
                                } else {
                                    requestReward(missionId);
                                }
                                break;
                            case 6:
                                if (missions.get(position).status == 0) {
                                    Intent intent = new Intent(activity, IvpBindMobileActivity.class);
                                    startActivity(intent);
                                } else if (missions.get(position).status == 1) {
                                    requestReward(missionId);
                                }
                                break;
                        }
                        // Logs the clicked row position for every click that reaches here,
                        // including clicks on unknown mission ids, which do nothing else.
                        AnalyticsUtils.trackEventWithExtra(activity, "ivp_task_cli_first_default", "pos",
                                String.valueOf(position));
                    }
                });
            }
            return view;
        }
    }

    /**
     * One row of the list. Only status can change after construction, through the reward reply and
     * onStop.
     */
    public class Mission {
        private int missionId;
        private int status;// -1：未完成（评论应用时）0：未完成  1：完成未领取  2：完成已领取
        private String missionName;
        private int rewardCurrency;

        public Mission(int missionId, String missionName, int rewardCurrency, int status) {
            this.missionId = missionId;
            this.missionName = missionName;
            this.rewardCurrency = rewardCurrency;
            this.status = status;
        }

        public int getMissionId() {
            return missionId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMissionName() {
            return missionName;
        }

        public int getRewardCurrency() {
            return rewardCurrency;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView nameView;
        TextView statusView;
        TextView rewardView;
        Button actionButton;
        RelativeLayout gotLayout;
    }
}
