package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.dailytask.DailyTaskDialog;
import com.welvidor.natives.ivp.mainpage.dailytask.FestivalDialogFragment;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.mobilegame.RollerDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.DensityUtils;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floating task panel: the assistant icon slides the roller, daily-task and festival entries in
 * and out, and the task state comes from request 2163.
 */
public class TaskView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private String logTag = "TaskView";

    /**
     * Static, so a key set through any TaskView instance is seen by every instance and passed to
     * each RollerDialog.
     */
    private static String userSecretKey;

    private View rootView;
    private ImageView assistantIcon;
    private TextView dailyTaskView;
    private TextView rollerView;
    private TextView festivalTaskText;
    private FrameLayout festivalTaskContainer;
    private ImageView festivalIconView;
    
    /**
     * Task flags from the server; 0 on a task flag means that task is not finished, and
     * hasFestivalTask 1 means a festival entry exists.
     */
    private int newUserTask = 0;
    private int dayTask = 0;
    private int hasFestivalTask = 0;

    private int festivalTask = 0;
    private String festivalTaskName = "";
    private String festivalIconUrl = "";

    private TranslateAnimation rollerShowAnim, rollerHideAnim,
            dailyTaskShowAnim, dailyTaskHideAnim, festivalShowAnim, festivalHideAnim;

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ivp_fragment_live_task, this);

        assistantIcon = (ImageView) rootView.findViewById(R.id.iv_assistant);
        dailyTaskView = (TextView) rootView.findViewById(R.id.tv_daily_task);
        rollerView = (TextView) rootView.findViewById(R.id.tv_roller);
        festivalTaskText = (TextView) rootView.findViewById(R.id.tv_festival_task);
        festivalTaskContainer = (FrameLayout) rootView.findViewById(R.id.fl_festival_task);
        festivalIconView = (ImageView) rootView.findViewById(R.id.iv_festival_task);

        assistantIcon.setOnClickListener(this);
        dailyTaskView.setOnClickListener(this);
        rollerView.setOnClickListener(this);
        festivalTaskContainer.setOnClickListener(this);
        
        initAnimations();
        // Loads task state right away and may pop the daily dialog once per day.
        loadTaskInfo(true);
    }

    private void initAnimations() {
        // Show and hide run over the same offset, so an entry slides fully out and back: 60dp for
        // the roller, 120dp for daily task, 180dp for festival, each 250 ms.
        rollerShowAnim = new TranslateAnimation(DensityUtils.dpToPx(context, 60.0F) * -1, 0, 0, 0);
        rollerShowAnim.setInterpolator(new LinearInterpolator());
        rollerShowAnim.setDuration(250);

        rollerHideAnim = new TranslateAnimation(0, DensityUtils.dpToPx(context, 60.0F) * -1, 0, 0);
        rollerHideAnim.setInterpolator(new LinearInterpolator());
        rollerHideAnim.setDuration(250);
        // GONE is set only when the slide ends, so the view stays visible while it moves out.
        rollerHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (rollerView != null) {
                    rollerView.setVisibility(View.GONE);
                }
            }
        });

        dailyTaskShowAnim = new TranslateAnimation(DensityUtils.dpToPx(context, 120.0F) * -1, 0, 0, 0);
        dailyTaskShowAnim.setInterpolator(new LinearInterpolator());
        dailyTaskShowAnim.setDuration(250);

        dailyTaskHideAnim = new TranslateAnimation(0, DensityUtils.dpToPx(context, 120.0F) * -1, 0, 0);
        dailyTaskHideAnim.setInterpolator(new LinearInterpolator());
        dailyTaskHideAnim.setDuration(250);
        dailyTaskHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (dailyTaskView != null) {
                    dailyTaskView.setVisibility(View.GONE);
                }
            }
        });
        
        festivalShowAnim = new TranslateAnimation(DensityUtils.dpToPx(context, 180.0F) * -1, 0, 0, 0);
        festivalShowAnim.setInterpolator(new LinearInterpolator());
        festivalShowAnim.setDuration(250);

        festivalHideAnim = new TranslateAnimation(0, DensityUtils.dpToPx(context, 180.0F) * -1, 0, 0);
        festivalHideAnim.setInterpolator(new LinearInterpolator());
        festivalHideAnim.setDuration(250);
        festivalHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (festivalTaskContainer != null) {
                    festivalTaskContainer.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * With needCheck the dialog opens at most once per calendar day per uid; a manual tap passes
     * false and always opens it.
     */
    private void showDailyTaskDialog(boolean needCheck) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDate.format(c.getTime());
        String lastDate = PrefsHelper.getString3("showDailyTaskEachDay-" + CommonData.getCurrentUid(), getContext());
        DebugLog.debug(logTag, "date ="+date+",last request date ="+ lastDate);
        // A missing stored date fails equals, so the first run opens the dialog.
        if(!needCheck || !date.equals(lastDate)){
            //for showing dialog each day
            PrefsHelper.putString("showDailyTaskEachDay-" + CommonData.getCurrentUid(), date, getContext());
            final DailyTaskDialog dialog = new DailyTaskDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("newTaskFlag", newUserTask);
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(),
                    context.getString(R.string.imi_daily_dialog_tag));
            // The listener is set after show, so it only matters for results that come after the
            // dialog is attached.
            dialog.setTaskListener(new OnDialogResultListener() {
                @Override
                public void onResult(String result) {
                    // Reloads with false so the result refresh never opens the dialog again.
                    loadTaskInfo(false);
                }
            });
        }
    }

    /**
     * Each entry toggles on its own visibility, so entries can get out of step if one was changed
     * elsewhere.
     */
    private void handletAssistantClick() {
        if (rollerView.getVisibility() == View.VISIBLE){
            rollerView.startAnimation(rollerHideAnim);
        } else {
            rollerView.startAnimation(rollerShowAnim);
            // VISIBLE is set right after the slide-in starts, so the view is drawn while it moves
            // in.
            rollerView.setVisibility(View.VISIBLE);
        }
        
        if (dailyTaskView.getVisibility() == View.VISIBLE){
            dailyTaskView.startAnimation(dailyTaskHideAnim);
        } else {
            dailyTaskView.startAnimation(dailyTaskShowAnim);
            dailyTaskView.setVisibility(View.VISIBLE);
        }
        
            // The festival entry only toggles when the last response reported a festival task.
            if(hasFestivalTask == 1) {
                if (festivalTaskContainer.getVisibility() == View.VISIBLE){
                    festivalTaskContainer.startAnimation(festivalHideAnim);
                } else {
                    festivalTaskContainer.startAnimation(festivalShowAnim);
                    festivalTaskContainer.setVisibility(View.VISIBLE);
                }
            }

    }

    public void loadTaskInfo(final boolean isShowDialog) {
        JSONObject json = ProtocolUtils.buildUidJson(CommonData.getUserInfo(context).uid);
        RequestSender.getInstance(context).sendRequest(
                ProtocolUtils.getOpenUrl(2163),
                json.toString(), new RequestSender.ResponseCallback() {
                    @Override
                    public int getRequestFlag() {
                        return super.getRequestFlag();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        DebugLog.info(logTag, "AAA get task info  Success:" + response.toString());
                        try {
                            // Only a code of "200" updates state; other codes leave the last
                            // values and the icon as they were.
                            if (response.getString("code").equals("200")) {
                                JSONObject obj = response.getJSONObject("data");
                                newUserTask = obj.getInt("newUserTask");
                                dayTask = obj.getInt("dayTask");
                                hasFestivalTask = obj.getInt("hasFestivalTask");
                                festivalTaskName = obj.getString("festivalTaskName");
                                festivalIconUrl = obj.getString("festivalTaskIcon");
                                festivalTask = obj.getInt("festivalTask");
                                // The assistant animates while any task is still 0, meaning
                                // unfinished; once all three are non-zero the background is
                                // cleared.
                                if (newUserTask == 0 || dayTask == 0 || festivalTask == 0) {
                                    assistantIcon.setBackgroundResource(R.anim.ivp_commcon_assistant_bg);
                                    // Assumes the background resource is an AnimationDrawable;
                                    // start is needed or it shows only its first frame.
                                    AnimationDrawable anim = (AnimationDrawable)assistantIcon.getBackground();
                                    anim.start();
                                } else {
                                    assistantIcon.setBackgroundResource(0);
                                }
                                if (hasFestivalTask == 1) {
                                    festivalTaskText.setText(festivalTaskName);
                                    ((BaseActivity)context).loadImageFromUrl(festivalIconView, festivalIconUrl);
                                }
                                if (isShowDialog && !((BaseActivity) context).isDestroyed()
                                        && !((BaseActivity) context).getSupportFragmentManager().isStateSaved()) {
                                    showDailyTaskDialog(true);
                                }
                            }
                        } catch (JSONException e1) {
                            // A missing key stops parsing partway, so fields read before it keep
                            // their new values.
                            e1.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_assistant:
                handletAssistantClick();
                return;
            case R.id.tv_roller:
                // A negative userId is taken as not logged in, and the login prompt is shown
                // instead of the roller.
                if (CommonData.getUserInfo(context).uid < 0) {
                    ((BaseActivity)context).showLoginPromptDlg(2333);
                } else {
                    RollerDialog rd = new RollerDialog(context, R.style.GiftStarDialog,
                            String.valueOf(CommonData.getUserInfo(context).uid), "",
                            userSecretKey);
                    WindowManager.LayoutParams params = rd.getWindow().getAttributes();
                    // Dialog size is 298x400 scaled by CommonData.density; at density 1.5 this
                    // is 447x600.
                    params.width = (int) (298 * CommonData.density);
                    params.height = (int) (400 * CommonData.density);
                    rd.getWindow().setAttributes(params);
                    rd.show();
                    return;
                }
                return;
            case R.id.tv_daily_task:
                showDailyTaskDialog(false);
                return;
            case R.id.fl_festival_task:
                FestivalDialogFragment dialog = new FestivalDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("festival_name", festivalTaskName);
                dialog.setArguments(bundle);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(),
                        context.getString(R.string.festival_dialog_tag));
                // Closing the festival dialog reloads task state without the daily dialog.
                dialog.setDismissListener(new OnDialogResultListener() {
                    @Override
                    public void onResult(String result) {
                        loadTaskInfo(false);
                    }
                });
                return;
            default:
                return;
        }
    }
    
    public void setUserSecretKey(String key) {
        userSecretKey = key;
    }
    
    public interface OnDialogResultListener {
        void onResult(String result);
    }
}
