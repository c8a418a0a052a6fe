/*
 * Shows three daily tasks in a dialog, each with a button whose label and action depend on the
 * task's progress. onCreate reads newTaskFlag and onCreateView builds the view through
 * createContentView. Each onResume then calls loadDailyTasks, which fills the shared TaskAdapter
 * through bindTaskList. The action buttons send the user to login or payment, or call claimReward,
 * which marks the item as claimed locally. Tapping a row opens a tip dialog built from the same
 * TaskItem. The network callbacks use progressBar, emptyHintView and a single Toast, so the view
 * must exist before loading starts, and on dismiss the listener receives the fragment tag.
 */
package com.welvidor.natives.ivp.mainpage.dailytask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.widget.TaskView;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpBindMobileActivity;
import com.welvidor.natives.zcommon.IvpNewMissionActivity;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日任务
 */
public class DailyTaskDialog extends DialogFragment implements View.OnClickListener {

    /**
     * One Toast is kept and reused by showToast and showToastRes, so a new message replaces the
     * text of the current toast instead of queuing another one.
     */
    private Toast toast;

    private ProgressBar progressBar;
    private TaskAdapter taskAdapter;
    /**
     * Read from the fragment arguments in onCreate. A value of 0, which is also what getInt gives
     * when the key is absent, together with authen 0 selects the new-mission layout.
     */
    private int newTaskFlag;
    /**
     * May be null. When set, it receives the fragment tag each time the dialog is dismissed.
     */
    private TaskView.OnDialogResultListener taskListener;
    /**
     * Shown when loading fails, and acts as a retry button: clicking it hides it and calls
     * loadDailyTasks again.
     */
    private View emptyHintView;

    public DailyTaskDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        // Being cancelable, a back press can also close the dialog, and that path still reaches
        // onDismiss and the listener.
        setCancelable(true);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialogView;
        // The new-mission layout is used only when newTaskFlag is 0 and authen is 0, which
        // means not an anchor. Only that layout has the iv_new_mission_go button, so it gets a
        // listener only here.
        if(newTaskFlag == 0 && CommonData.getUserInfo(getContext()).authen == 0){
            dialogView = inflater.inflate(R.layout.ivp_common_dlg_daily_dlg_new_mission, container);
            dialogView.findViewById(R.id.iv_new_mission_go).setOnClickListener(this);
        }else{
            dialogView = inflater.inflate(R.layout.ivp_common_dlg_daily_dlg, container);
        }

        // Both layouts must contain the list, close icon, progress bar and empty-hint ids, because
        // these lookups run whichever layout was inflated.
        final ListView lv = (ListView) dialogView.findViewById(R.id.list_daily_dlg_list_view);

        dialogView.findViewById(R.id.iv_close).setOnClickListener(this);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_daily_dlg);

        // The adapter starts with no items and reports a count of 0, so the list stays empty until
        // bindTaskList supplies data.
        taskAdapter = new TaskAdapter();

        lv.setAdapter(taskAdapter);

        emptyHintView = dialogView.findViewById(R.id.tv_daily_empty_hint);
        // INVISIBLE hides the hint but keeps its space in the layout. It becomes visible only from
        // the network-error or failure callbacks.
        emptyHintView.setVisibility(View.INVISIBLE);
        emptyHintView.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap always opens the tip for that position. Taps on the row's action
                // button are handled by the listener set in getView.
                showFestivalTip(position);
            }
        });

        return dialogView;
    }

    /**
     * 加载每日任务数据
     */
    private void loadDailyTasks() {
        // The progress bar is shown before sending and hidden again in onFinish. The request body
        // is built from the uid returned by getUserId.
        final String url = ProtocolUtils.getOpenUrl(2155);
        progressBar.setVisibility(View.VISIBLE);
        final JSONObject jsonRequest = ProtocolUtils.buildUidAndUserIdJson(getUserId());
        RequestSender.getInstance(getActivity()).sendRequest(url, jsonRequest.toString(), new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String responseString = response.toString();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.optString("code");
                    // The list is bound only while the fragment is still attached, because
                    // bindTaskList calls getString, which needs a context.
                    if (status.equals("200")) {
                        if (isAdded()) {
                            bindTaskList(jsonObject);
                        }
                    } else if (!isAdded()) {
                        return;
                    } else if ("401".equals(status) || "10032".equals(status)) {
                        showToastRes(R.string.toast_common_session_error);
                    } else {
                        showToast(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int onNetworkError() {
                // Reveals the retry hint and returns the network-error string resource to
                // RequestSender.
                emptyHintView.setVisibility(View.VISIBLE);
                return R.string.toast_common_net_error;
            }

            @Override
            public int onFailure() {
                emptyHintView.setVisibility(View.VISIBLE);
                // A failure also reveals the retry hint, then returns whatever the default
                // callback returns.
                return super.onFailure();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 领取奖励
     */
    private void claimReward(final int postion, final int taskType) {
        // postion is the list index; it is used to update the item and to pick the success
        // message. taskType is the 1–3 value set in bindTaskList, and it is what the server
        // receives.
        final String url = ProtocolUtils.getOpenUrl(2156);
        progressBar.setVisibility(View.VISIBLE);
        JSONObject json = ProtocolUtils.buildTaskJson(getUserId(), taskType);

        RequestSender.getInstance(getActivity()).sendRequest(url, json.toString(), new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String responseString = response.toString();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.optString("code");
                    // The dialog may have been closed while the claim was pending; every branch
                    // below needs its activity.
                    if (!isAdded()) {
                        return;
                    }
                    if (status.equals("200")) {

                        // The item is marked as claimed locally, without reloading. Its button
                        // switches to the claimed style, and later clicks on it do nothing because
                        // the click handler acts only on progress 0 or 1.
                        taskAdapter.getTask(postion).progress = 2;
                        taskAdapter.notifyDataSetChanged();

                        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
                        builder.setTitle(R.string.imi_const_tip_tip);
                        // getRewardSuccessRes maps positions 0, 1 and 2 to their own messages.
                        // This relies on the fixed item order built in bindTaskList.
                        builder.setMessage(getRewardSuccessRes(postion));
                        builder.setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    } else if (status.equals("505")) { // 弹出绑定提示

                        // Code 505 asks the user to bind a mobile number. The positive button
                        // opens IvpBindMobileActivity; the negative button has no action of its
                        // own.
                        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
                        builder.setTitle(R.string.imi_const_tip_tip).setMessage(R.string.ivp_common_roller_need_bind_mobileNo).setPositiveButton(R.string.ivp_common_bind_mobileNo_immediately,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), IvpBindMobileActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                }).setNegativeButton(R.string.ivp_common_bind_mobileNo_later,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.create().show();
                    } else if ("401".equals(status) || "10032".equals(status)) {
                        showToastRes(R.string.toast_common_session_error);
                    } else {
                        // The failure message is read from "message", as in loadDailyTasks.
                        showToast(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int onNetworkError() {
                // A network error during a claim only reports the message. The list is already
                // loaded, so the retry hint is not shown here.
                return R.string.toast_common_net_error;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Always builds the same three items, in the order login, gift100, rechargeAny, with types 1,
     * 2 and 3. getView and getRewardSuccessRes depend on these positions. The response must hold a
     * "data" object.
     */
    private void bindTaskList(JSONObject response) {
        JSONObject dataJson = response.optJSONObject("data");
        ArrayList<TaskItem> list = new ArrayList<>();

        TaskItem taskItem = new TaskItem();
        taskItem.type = 1;
        taskItem.title = getString(R.string.imi_daily_task_0_dsc);
        taskItem.iconRes = R.drawable.ivp_common_daily_task_item_0;
        // optInt yields 0 when the key is absent, so a missing entry shows as not completed. For
        // example, "login":1 shows the claim button.
        taskItem.progress = dataJson.optInt("login");
        taskItem.rewardTip = getString(R.string.imi_daily_task_0_reward_tip);
        taskItem.rewardTitle = getString(R.string.imi_daily_task_0_reward_title);

        list.add(taskItem);

        TaskItem taskItem1 = new TaskItem();
        taskItem1.type = 2;
        taskItem1.title = getString(R.string.imi_daily_task_1_dsc);
        taskItem1.iconRes = R.drawable.ivp_common_daily_task_item_1;
        taskItem1.progress = dataJson.optInt("gift100");
        taskItem1.rewardTip = getString(R.string.imi_daily_task_1_reward_tip);
        taskItem1.rewardTitle = getString(R.string.imi_daily_task_1_reward_title);
        list.add(taskItem1);

        TaskItem taskItem2 = new TaskItem();
        taskItem2.type = 3;
        taskItem2.title = getString(R.string.imi_daily_task_2_dsc);
        taskItem2.iconRes = R.drawable.ivp_common_daily_task_item_2;
        taskItem2.progress = dataJson.optInt("rechargeAny");
        taskItem2.rewardTip = getString(R.string.imi_daily_task_2_reward_tip);
        taskItem2.rewardTitle = getString(R.string.imi_daily_task_2_reward_title);
        list.add(taskItem2);

        // Replacing the whole list and notifying the adapter redraws every row with the new
        // progress values.
        taskAdapter.setItems(list);
    }

    private int getUserId() {
        // The uid is read fresh from the stored user info on each call, so a login made during the
        // dialog is picked up by the next request.
        return CommonData.getUserInfo(getActivity()).uid;
    }

    private int getRewardSuccessRes(int index) {
        // Returns 0 for any index other than 0, 1 or 2.
        int res = 0;
        if (index == 0) {
            res = R.string.imi_daily_task_0_get_reward_success;
        } else if (index == 1) {
            res = R.string.imi_daily_task_1_get_reward_success;
        } else if (index == 2) {
            res = R.string.imi_daily_task_2_get_reward_success;
        }
        return res;
    }

    private boolean checkUserLogged() {
        boolean loggedIn = true;
        // A uid of 0 or less counts as logged out. In that case the host's login flow is started
        // and false is returned so the caller stops.
        if (CommonData.getUserInfo(getActivity()).uid <= 0) { // 校验登录
            goLogin();
            loggedIn = false;
        }
        return loggedIn;
    }

    private void doPayAndDismiss() {
        // The host activity must be a BaseActivity, because both doPay here and doLogin in goLogin
        // are reached through this cast.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.doPay();
        dismiss();
    }

    private void goLogin() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.doLogin();
    }

    public void showToastRes(int resId) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Opens a separate plain Dialog rather than a fragment. Touching outside does not close it;
     * only the close icon or a back press does.
     */
    private void showFestivalTip(final int postion) {
        final Dialog dialog = new Dialog(getActivity(), R.style.festival_tips_dialog_style);
        View contentView = View.inflate(getActivity(), R.layout.ivp_common_dlg_festival_tips_dlg, null);

        contentView.findViewById(R.id.festival_tips_close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final TextView titleTv = (TextView) contentView.findViewById(R.id.festival_tips_title_tv);
        final TextView contentTv = (TextView) contentView.findViewById(R.id.festival_tips_content_tv);
        ImageView festivalIv = (ImageView) contentView.findViewById(R.id.festival_tips_icon_iv);
        // The title, tip text and icon all come from the TaskItem at the tapped position, so items
        // must already be bound.
        titleTv.setText(taskAdapter.getTask(postion).rewardTitle);
        contentTv.setText(taskAdapter.getTask(postion).rewardTip);
        festivalIv.setImageResource(taskAdapter.getTask(postion).iconRes);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setTaskListener(TaskView.OnDialogResultListener taskListener) {
        this.taskListener = taskListener;
    }


    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // iv_new_mission_go exists only in the new-mission layout, so that branch can only fire
        // when that layout was inflated.
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_daily_empty_hint) {
            // The hint is hidden before retrying. If this attempt fails too, the callbacks show it
            // again.
            v.setVisibility(View.INVISIBLE);
            loadDailyTasks();
        }else if(id == R.id.iv_new_mission_go){
            // The login check comes first. The new-mission screen opens and the dialog closes only
            // for a logged-in user.
            if (!checkUserLogged()) {
                return;
            }
            startActivity(new Intent(getActivity(), IvpNewMissionActivity.class));
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be given an arguments
        // Bundle before it is created.
        newTaskFlag = getArguments().getInt("newTaskFlag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (taskListener != null) {
            // Passing the tag lets the listener tell which dialog was closed.
            taskListener.onResult(getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes task states after the user returns from the login,
        // payment or bind screens.
        loadDailyTasks();
    }

    /**
     * Holds a recycled row's views so that getView skips repeated findViewById calls.
     */
    class ViewHolder {
        ImageView icon;
        TextView titleText;
        Button actionButton;
    }

    class TaskAdapter extends BaseAdapter {

        ArrayList<TaskItem> items;

        public TaskItem getTask(int i) {
            // Returns null before the first setItems call. After that, the index must be within
            // the list or get throws.
            return items != null ? items.get(i) : null;
        }

        public void setItems(ArrayList<TaskItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getTask(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id, since the list is rebuilt as a whole each time.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_daily_task_item, null);
                viewHolder = new ViewHolder();
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.festival_item_btn);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.festival_item_icon_iv);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.festival_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Progress 0 gives a label that depends on the position: login for row 0, not complete
            // with a disabled background for row 1, and charge for row 2. Progress 1 and 2 set the
            // claim and claimed styles.
            switch (getTask(position).progress) {
                case 0:
                    if (position == 0) {
                        viewHolder.actionButton.setText(R.string.imi_daily_task_login);
                    } else if (position == 1) {
                        viewHolder.actionButton.setText(R.string.festival_not_complete);
                        viewHolder.actionButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_disable_btn);
                    } else {
                        viewHolder.actionButton.setText(R.string.imi_daily_task_charge);
                    }
                    break;

                case 1:
                    viewHolder.actionButton.setText(R.string.festival_obtain_benefit);
                    viewHolder.actionButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_btn);
                    break;
                case 2:
                    viewHolder.actionButton.setText(R.string.festival_obtained_benefit);
                    viewHolder.actionButton.setBackgroundResource(R.drawable.ivp_common_festival_obtain_benefit_disable_btn);
                    break;
            }

            // A new listener is attached on every bind. It reads progress at click time, so a
            // claim that has since set 2 makes the button do nothing.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (getTask(position).progress == 0) {
                        if (position == 0) {
                            // An unfinished login task starts the login flow directly, without the
                            // uid check. Row 1 with progress 0 has no action.
                            goLogin();
                        } else if (position == 2) {
                            if (!checkUserLogged()) {
                                return;
                            }
                            // The recharge task needs a logged-in user. It then starts payment and
                            // closes the dialog.
                            doPayAndDismiss();
                        }
                    } else if (getTask(position).progress == 1) {
                        // The claim sends the item's type (1–3) and keeps the position, so the
                        // success handler can update that same row.
                        claimReward(position, getTask(position).type);
                    }
                }
            });

            viewHolder.icon.setImageResource(getTask(position).iconRes);
            viewHolder.titleText.setText(getTask(position).title);

            return convertView;
        }

    }

    class TaskItem {
        String title;
        int iconRes;
        // 0 未完成，1 可领取，2 已领取
        int progress;
        /**
         * The value 1, 2 or 3 assigned in bindTaskList, sent to the server when claiming a reward.
         */
        int type;
        String rewardTip;
        String rewardTitle;
    }

}
