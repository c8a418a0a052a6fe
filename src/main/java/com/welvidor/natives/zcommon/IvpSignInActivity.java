/*
 * Shows a month calendar for daily sign-in, lets the user sign today or an earlier day, and shows
 * up to four streak rewards that can be claimed. onStart loads the user and asks the server for
 * the signed days, which requestSignInData stores as sorted day strings in signedDates.
 * handleSignInData then builds the CalendarAdapter from the server's date and fills the reward
 * bar. Cell taps go to signIn and reward taps go to receiveGift, and both redraw the cell or start
 * the claim animation on success. Missing reward icons are downloaded on a thread pool and set on
 * the main thread through handler.
 */
package com.welvidor.natives.zcommon;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.AnalyticsUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpSignInActivity extends BaseActivity {

    private static String logTag = "SignInActivity";
    private GridView calendarGrid;
    private LinearLayout rewardBar;
    private TextView rewardTip;
    private Calendar calendar;
    private CalendarAdapter adapter;
    /**
     * Network type read once in onCreate; 0 means no network and switches onStart and getView to
     * the offline display.
     */
    private int networkState;
    /**
     * Days in the shown month and the current day of month, written only by the CalendarAdapter
     * constructors; the cell at position p stands for day p + 1.
     */
    int maxDay, today;
    /**
     * Required day count and finished flag of each reward tier, indexed by the tier's place in the
     * server's award list, with four slots.
     */
    int[] accumuDays = new int[4];
    boolean[] accumuFinished = new boolean[4];
    /**
     * Day-of-month parts of the server's signed dates, sorted so getView can binary-search them;
     * null until a response with at least one date arrives.
     */
    String[] signedDates;
    // 当前日期
    String currentDate = null;
    /**
     * Today's cell frame animation: set by todayShow, started after the window gains focus, and
     * stopped by siginEasy or before a login redirect.
     */
    AnimationDrawable todayAnimation;
    // 判断用户是否可以签到
    private boolean canSignIn = true;
    // 签到动画异步
    private boolean animationPending = false;
    // 用户是否激活
    boolean isActivated = false;

    /**
     * Set from the length of the server's date list and raised by one for each successful signIn;
     * compared with accumuDays to start reward animations.
     */
    private int signedCount = 0;

    public int requestCode = 2132; // 请求激活的结果代码
    /**
     * Static, so it outlives the activity; "-1" stands for no session and makes signIn reload it
     * from CommonData first.
     */
    private static String sessionId = "-1";
    private int userId = -1;
    /**
     * True while the tapped cell is an earlier day; siginEasy then leaves today's animation
     * running.
     */
    private boolean resignMode = false;

    private AssetManager assets;

    /**
     * Inputs for ImageDownloader, written only inside the lock on ImageDownloader.class just
     * before each call.
     */
    private static String imageUrl;
    private static String imageFileName;

    /**
     * Created with the activity on the main thread, so the runnables posted to it (animation
     * start, downloaded bitmaps) run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Shared by all instances of the activity and used only for icon downloads.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_signin);
        // 显示标题
        setTitle(R.string.imi_sigin_getReward);
        calendarGrid = (GridView) findViewById(R.id.grid_signin_date);
        rewardBar = (LinearLayout) findViewById(R.id.ll_rewardbar);
        rewardTip = (TextView) findViewById(R.id.tv_rewardtip);
        // Device date; CalendarAdapter(String) later moves this same calendar to the server's
        // date.
        calendar = Calendar.getInstance();
        // 初始化网络状态
        networkState = RequestSender.getNetworkType(this);
        showSignInTip();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes isActivated and userId each time the screen returns, for example after login.
        loadUserState();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // 如果网络状态是可用的 请求签到数据
        if (networkState != 0) {
            // userId has to be loaded first, because requestSignInData sends it in the request
            // body.
            loadUserState();
            requestSignInData();
        } else {
            // Offline: the adapter uses the device date, no item click listener is installed, and
            // getView paints every cell with the plain background.
            adapter = new CalendarAdapter();
            calendarGrid.setAdapter(adapter);
            showToast(getResources().getString(R.string.imi_sigin_netWork_disable));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        /* 只在Resume时才启动打鸟动画 */
        if (this.animationPending && (this.todayAnimation != null & hasFocus)) {
            // Runs only after todayShow has set animationPending and the window has focus; the
            // start is posted 100 ms later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    todayAnimation.start();
                }
            }, 100);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 通用签到显示效果(已经签到)
     * 
     * @param view 日历方块视图
     */
    public void siginEasy(View view) {
        // Gives a cell the signed look after a successful sign-in. It hides the today icon, shows
        // the signed text in white and clears animationPending so later focus changes do not
        // restart the animation.
        TextView signRecord = (TextView) view.findViewById(R.id.tv_calender_sign_record);
        ImageView signImg = (ImageView) view.findViewById(R.id.iv_calender_sign_img);

        if (null != signImg) {
            signImg.setVisibility(View.GONE);
            signImg.setBackgroundResource(R.drawable.ivp_commom_signin_tip_animation);
        }

        // When an earlier day is re-signed, today's cell is not the one being signed, so its
        // animation keeps running.
        if (todayAnimation != null) {
            if (todayAnimation.isRunning() && !resignMode)
                todayAnimation.stop();
        }
        signRecord.setText(R.string.imi_sigin_sigin_already);
        animationPending = false;
        signRecord.setVisibility(View.VISIBLE);
        signRecord.setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.tv_calender_date)).setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
    }

    /**
     * 网络状态及动画数据逻辑控制
     */

    class CalendarAdapter extends BaseAdapter {

        /**
         * Offline constructor: uses the device calendar as it is.
         */
        public CalendarAdapter() {
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            today = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Expects year, month and day as numbers separated by dashes. The month is reduced by one
         * because Calendar months start at 0, so month 3 becomes index 2. today is taken from the
         * string, not from the calendar.
         */
        public CalendarAdapter(String date) {
            String[] sourceStrArray = date.split("-");
            calendar.set(Integer.parseInt(sourceStrArray[0]), Integer.parseInt(sourceStrArray[1]) - 1,
                    Integer.parseInt(sourceStrArray[2]));
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            today = Integer.parseInt(sourceStrArray[2]);
        }

        @Override
        public int getCount() {
            // Pads the grid to whole rows of seven: 31 or 30 days give 35 cells, and 28 stays 28;
            // cells past maxDay get no date text.
            if (maxDay % 7 == 0)
                return maxDay;
            else
                return maxDay + (7 - maxDay % 7);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public boolean isEnabled(int position) {

            // Days after today, including the padding cells, cannot be clicked.
            if (position + 1 > today)
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Today's cell is type 1 and every other cell is type 0, matching the two layouts
            // inflated in getView.
            return (position + 1 == today) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 此方法调用后才有有动画
            if (convertView == null) {

                // The layout is chosen by position; getItemViewType keeps recycled views of the
                // two layouts apart.
                if (position + 1 == today) {
                    convertView = getLayoutInflater().inflate(R.layout.ivp_common_signin_item_calender_today, null);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.ivp_common_signin_item_calender, null);
                }
            }

            // Padding cells past the end of the month keep an empty date.
            if (position < maxDay) {
                ((TextView) convertView.findViewById(R.id.tv_calender_date)).setText((position + 1) + "");
            }

            // 网络状态处理(有很多种与未激活组合情况)
            if (networkState == 0) {
                // Offline: every cell, including today and future days, gets the plain background.
                convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
            } else {
                if (!isActivated) {
                    // Not activated: today is set up for animation, earlier days invite a
                    // retroactive sign-in and later days look inactive; tapping an enabled cell
                    // leads to login.
                    if (position + 1 == today) {
                        todayShow(convertView);
                    } else if (position + 1 < today) {
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
                        (((TextView) convertView.findViewById(R.id.tv_calender_sign_record)))
                                .setText(getResources().getString(R.string.imi_sigin_sigin_retroactive));
                    } else if (position + 1 > today) {
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_future);
                    }
                } else {
                    TextView recordView = (TextView) convertView.findViewById(R.id.tv_calender_sign_record);

                    // 过去时间判断
                    if (position + 1 < today) {
                        // Builds the two-digit day key, e.g. day 7 gives 07, to look up in
                        // signedDates; the binary search needs the sorted array and matching
                        // padding.
                        StringBuilder sbDate = new StringBuilder();
                        if (position + 1 < 10)
                            sbDate.append("0");
                        sbDate.append(position + 1);

                        if (null != signedDates && signedDates.length > 0
                                && Arrays.binarySearch(signedDates, sbDate.toString()) >= 0) {
                            ((TextView) convertView.findViewById(R.id.tv_calender_date)).setTextColor(Color.WHITE);
                            recordView.setText(getResources().getString(R.string.imi_sigin_sigin_already));
                            recordView.setTextColor(Color.WHITE);
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
                        } else {
                            recordView.setText(getResources().getString(R.string.imi_sigin_sigin_retroactive));
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_befor);
                        }

                    } else if (position + 1 == today) {
                        // 今天时间判断
                        StringBuilder sbDate = new StringBuilder();
                        if (position + 1 < 10)
                            sbDate.append("0");
                        sbDate.append(position + 1);
                        if (null != signedDates && signedDates.length != 0
                                && Arrays.binarySearch(signedDates, sbDate.toString()) >= 0) {
                            recordView.setText(getResources().getString(R.string.imi_sigin_sigin_already));
                            recordView.setVisibility(View.VISIBLE);
                            recordView.setTextColor(Color.WHITE);
                            ((ImageView) convertView.findViewById(R.id.iv_calender_sign_img)).setVisibility(View.GONE);
                            ((TextView) convertView.findViewById(R.id.tv_calender_date)).setTextColor(Color.WHITE);
                            convertView.setBackgroundResource(R.drawable.ivp_common_signin_sigined);
                        } else {
                            // Today is not signed yet, so the animated prompt is shown.
                            todayShow(convertView);
                        }

                    } else {
                        // 未来时间判断
                        convertView.setBackgroundResource(R.drawable.ivp_common_signin_future);
                    }
                }
            }
            return convertView;
        }

        /**
         * 今天状态显示(动画)
         * 
         * @param view 日历方块视图
         */

        private void todayShow(View view) {
            // Only today's cell reaches this method. The background set from the animation
            // resource is read back as an AnimationDrawable, which onWindowFocusChanged starts
            // because animationPending is set.
            ImageView signImg = (ImageView) view.findViewById(R.id.iv_calender_sign_img);
            signImg.setBackgroundResource(R.drawable.ivp_commom_signin_tip_animation);
            view.setBackgroundResource(R.drawable.ivp_common_signin_today);
            todayAnimation = (AnimationDrawable) signImg.getBackground();
            animationPending = true;
        }
    }

    class CalendarItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 未激活用户
            if (!isActivated) {
                // Not activated: the animation and adapter are dropped and login starts with
                // requestCode; onActivityResult reloads the data on success.
                if (todayAnimation != null)
                    todayAnimation.stop();
                todayAnimation = null;
                adapter = null;
                animationPending = false;
                doLogin(requestCode);
            } else {
                // 小于当天可以签到
                // The cell's day is position + 1; days up to and including today can be signed.
                if (position + 1 <= today && canSignIn && checkMobileBound()) {
                    String eventName = "ivp_task_click_signin";
                    // An earlier day means a retroactive sign-in, which is tracked under its own
                    // event name.
                    if (position + 1 != today) {
                        resignMode = true;
                        eventName = "ivp_task_click_resignin";
                    } else {
                        resignMode = false;
                        DebugLog.error(logTag, "today--today");
                    }
                    // signIn receives the day of month, not the grid position.
                    signIn(view, position + 1);
                    trackEvent(eventName);
                }
            }

        }
    }

    /**
     * Takes either an error response, recognised by its code field, whose message is shown, or the
     * data object of a successful response; null does nothing.
     */
    private void handleSignInData(JSONObject data) {
        if (null != data) {
            if (data.has("code")) {
                try {
                    showToast(data.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    // 服务器返回的当前日期
                    currentDate = data.getString("date");
                    // Built from the server date, so today and the month length follow the server,
                    // not the device. The click listener is installed only here, after currentDate
                    // is set, and signIn relies on that.
                    adapter = new CalendarAdapter(currentDate);
                    calendarGrid.setAdapter(adapter);
                    calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    calendarGrid.setOnItemClickListener(new CalendarItemClickListener());
                    // 区间奖励
                    JSONArray accumuSignedAwardList = data.getJSONArray("accumuSignedAwardList");
                    // 显示布局
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LayoutInflater inflater = getLayoutInflater();
                    params.setMargins(dpToPx(5), 0, 0, 0);
                    // Clears earlier items so that a reload does not duplicate the bar.
                    rewardBar.removeAllViews();
                    // 数据显示
                    for (int i = 0; i < accumuSignedAwardList.length(); i++) {
                        JSONObject jo = accumuSignedAwardList.getJSONObject(i);
                        String dayValue = jo.getString("accumuDay") + getString(R.string.imi_day);
                        // Tier i fills slot i of the four-slot arrays.
                        accumuDays[i] = jo.getInt("accumuDay");
                        String awardUnitValue;
                        int isUnit = jo.getInt("unit");
                        String awardVipValue = jo.getString("award");

                        // Unit 0 shows a count such as x50; any other unit shows a number of days,
                        // e.g. 7 followed by the day character.
                        if (isUnit == 0) {
                            awardUnitValue = "x" + jo.getString("awardCount");
                        } else {
                            awardUnitValue = jo.getString("awardCount") + "" + "天";
                        }
                        int ifGetVal = jo.getInt("isFinished");

                        // Any non-zero isFinished marks the tier done for signIn's animation
                        // check, but only 1 greys the item out in addGiftItem, so 2 counts as
                        // finished yet stays active.
                        accumuFinished[i] = (ifGetVal != 0);
                        boolean ifGet = (1 == ifGetVal) ? true : false;
                        int rank = jo.getInt("rank");
                        addGiftItem(params, inflater, awardVipValue, awardUnitValue, dayValue, rank, ifGet);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing field, ends the loop; items already added
                    // stay in the bar.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 添加礼物的主体结构
     */
    private void addGiftItem(LinearLayout.LayoutParams params, LayoutInflater inflater, String awardVipValue,
            String awardUnitValue, String dayValue, int rank, boolean ifGet) {

        // Each item gets a TaskClickListener. Its id and tag are set to rank below, and the
        // listener and signIn use that id to find the tier.
        View v = inflater.inflate(R.layout.ivp_common_sign_gift_item, null);
        v.setOnClickListener(new TaskClickListener());

        ImageView giftImg = ((ImageView) v.findViewById(R.id.iv_gift));
        if (null == assets) {
            assets = getAssets();
        }
        // Award "0" uses the built-in gold icon; any other value names an icon file ending in
        // .png, read from CommonData.pngDir or fetched from CommonData.pngUrl.
        if ("0".equals(awardVipValue)) {
            giftImg.setBackgroundResource(R.drawable.ivp_common_icon_gold);
        } else {

            // id转为礼物路径，然后再转为Bitmap
            String filename = awardVipValue + ".png";
            String logoDir = CommonData.pngDir;

            String path = logoDir + filename;
            String pathUrl = CommonData.pngUrl + filename;
            // The missing icon is fetched on the pool and shown on the main thread once written.
            // The file name and URL travel through static fields, so each download holds a lock
            // on ImageDownloader while it runs.
            if (!fileExists(path)) {

                final String downloadUrl = pathUrl;
                final String downloadName = filename;
                final String downloadPath = path;
                final ImageView downloadImg = giftImg;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Stays "0" if the download throws, and then the image is left unset.
                        Object result = "0";
                        synchronized (ImageDownloader.class) {
                            imageUrl = downloadUrl;
                            imageFileName = downloadName;
                            try {
                                result = new ImageDownloader().call();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if ("1".equals(result.toString())) {
                            // Decoded on the pool thread after the lock is released; a file that
                            // cannot be decoded leaves the icon blank.
                            final Bitmap bm = BitmapFactory.decodeFile(downloadPath);
                            if (bm != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadImg.setImageBitmap(bm);
                                    }
                                });
                            }
                        }
                    }
                });

            } else {
                // The file is already on disk, so it is decoded at once on the main thread.
                Bitmap bm = BitmapFactory.decodeFile(path);
                if (bm != null) {
                    giftImg.setImageBitmap(bm);
                }
            }
        }
        ((TextView) v.findViewById(R.id.tv_need_days)).setText(dayValue);
        ((TextView) v.findViewById(R.id.tv_rewardmount)).setText(awardUnitValue);

        v.setLayoutParams(params);
        // The rank becomes the view id: TaskClickListener reads it as the tier, and signIn finds
        // tier j's item with findViewById(j + 1).
        v.setId(rank);
        v.setTag(rank);
        rewardBar.addView(v);

        // 默认最后一个无箭头
        if (rank != 4) {
            addSpacer(params);
        }
        // Gets the day count back by dropping the last character of dayValue, so the appended day
        // text must be one character long; 15 plus that character gives 15.
        String interceptStr = dayValue.substring(0, dayValue.length() - 1);
        // Claimed rewards are greyed out. Otherwise, if the number of signed days already meets
        // the requirement, the claim animation starts. A claimed reward of a user who is not
        // activated is not greyed out.
        if (ifGet && isActivated) {
            disableALayout(v);
        } else if (null != signedDates && signedDates.length >= Integer.parseInt(interceptStr)) {
            setAndStartAnimation(v);
        }

    }

    /**
     * 判断文件是否存在
     */
    private static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 礼物点击
     */
    private class TaskClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            // The id is the reward's rank, 1 (3 days) to 4 (all days).
            String eventName = "ivp_task_click_3days";
            // Unmatched ids, including 1, keep the 3-day event name.
            switch (id) {
                case 2:
                    eventName = "ivp_task_click_8days";
                    break;
                case 3:
                    eventName = "ivp_task_click_15days";
                    break;
                case 4:
                    eventName = "ivp_task_click_alldays";
                    break;
            }

            trackEvent(eventName);

            // Every tap is tracked, but the gift request goes out only for activated users whose
            // phone check passes.
            if (isActivated) {

                if (checkMobileBound()) {
                    receiveGift(id + "", v);
                }
                return;
            }
        }
    }

    /**
     * 将数值除以屏幕密度
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Divides dp by density and truncates, e.g. 5 at density 2.0 gives 2 and at 1.5 gives 3.
        return (int) ((float) dp / density);
    }

    /**
     * 加一个箭头，用于连接两个图标
     */
    private void addSpacer(LinearLayout.LayoutParams p) {
        ImageView img = new ImageView(this);
        // Sets a 5-pixel left margin on the params it is given, which is the same object
        // handleSignInData passes to every reward item.
        p.setMargins(5, 0, 0, 0);
        img.setLayoutParams(p);
        img.setBackgroundResource(R.drawable.ivp_common_signin_gift_next);
        rewardBar.addView(img);
    }

    /**
     * 礼物已经领取的效果处理，默认不可点击，将透明度调低
     */
    private void disableALayout(View v) {
        ((ImageView) v.findViewById(R.id.iv_gift)).setAlpha(100);
        ((TextView) v.findViewById(R.id.tv_need_days)).setTextColor(2136496216);
        ((TextView) v.findViewById(R.id.tv_rewardmount)).setTextColor(Integer.MAX_VALUE);
        ((ImageView) v.findViewById(R.id.iv_txtbg)).setAlpha(100);
        // A disabled item no longer passes clicks to TaskClickListener, so the reward cannot be
        // requested again from this screen.
        v.setEnabled(false);
    }

    private void showSignInTip() {
        SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(
                R.string.imi_sigin_add_sigin_tip));
        // Colours characters 11 to 15 with a fixed ARGB value and characters 0 to 10 with
        // text_color; the tip string must be at least 16 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(0xFFFF5955), 11, 16, 18);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 0, 11, 18);
        rewardTip.setText(style);
    }

    /**
     * 加在用户信息状态
     */
    private void loadUserState() {
        CommonData.UserInfo info = CommonData.getUserInfo(this);
        // Any uid above 0 counts as activated; otherwise userId keeps its previous value.
        isActivated = (info.uid > 0) ? true : false;
        if (isActivated)
            userId = info.uid;
    }

    /**
     * 加载用户sessionId
     */
    private void loadSessionState() {
        // Unlike loadUserState, this copies uid even when it is not positive, together with the
        // session.
        CommonData.UserInfo info = CommonData.getUserInfo(this);
        sessionId = info.sessionId;
        userId = info.uid;
    }

    /**
     * 检查是否已绑定手机号，未绑定时提示绑定
     */
    private boolean checkMobileBound() {
        boolean bound;
        // Prompts only when no phone number is stored and the level is below 3. It then returns
        // false at once, before the user answers, so the caller drops the action.
        if (CommonData.getUserInfo(this).mobileNo.length() <= 0 && CommonData.getUserInfo(this).level < 3) {
            DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
            builder.setTitle(R.string.imi_const_tip_tip).setMessage(R.string.ivp_common_get_bean_need_bind_mobileNo)
                    .setPositiveButton(R.string.ivp_common_bind_mobileNo_immediately,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The binding itself is done in IvpBindMobileActivity; this
                                    // screen only opens it.
                                    Intent intent = new Intent(IvpSignInActivity.this, IvpBindMobileActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.ivp_common_bind_mobileNo_later,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            builder.create().show();
            bound = false;
        } else {
            bound = true;
        }
        return bound;
    }

    /**
     * 请求签到数据
     */
    public void requestSignInData() {
        // userId is whatever was loaded before the call, or -1 if nothing was.
        JSONObject body = ProtocolUtils.buildUidJson(userId + "");
        sessionId = CommonData.getUserInfo(this).sessionId;
        // An empty session is sent as "-1".
        sessionId = "".equals(sessionId) ? "-1" : sessionId;
        String url = ProtocolUtils.getOpenUrl(1045);
        RequestSender.getInstance(this).setUrl(url).addParam("sessionId", sessionId).setBody(body.toString())
                .setSilent(true).sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject jsonData = null;
                        try {
                            // On code 200 the day parts of signedDateList are collected and
                            // sorted, and the data object goes to handleSignInData below. Any
                            // other code passes the whole response so its message is shown;
                            // jsonData then stays null, so the final call does nothing.
                            if (response.getInt("code") == 200) {
                                jsonData = response.getJSONObject("data");
                                JSONArray jsonArray = jsonData.getJSONArray("signedDateList");
                                // An empty list leaves signedDates and signedCount as they were.
                                if (jsonArray.length() != 0) {
                                    signedCount = jsonArray.length();
                                    signedDates = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        String temDate = jo.getString("signedDate");

                                        int indexTemp = temDate.lastIndexOf("-");

                                        // Keeps the text after the last dash, the day of month; a
                                        // string with no dash is kept whole.
                                        signedDates[i] = temDate.substring(indexTemp + 1, temDate.length());

                                    }
                                    // Sorted for Arrays.binarySearch in getView, which looks up
                                    // zero-padded two-digit keys.
                                    Arrays.sort(signedDates);

                                }
                            } else {
                                handleSignInData(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handleSignInData(jsonData);
                    }

                    @Override
                    public void onSessionInvalid(JSONObject response) {
                        super.onSessionInvalid(response);
                        // An invalid session sends the user to log in.
                        doLogin();
                    }
                });
    }

    /**
     * 签到
     * 
     * @param view
     * @param position
     */
    public void signIn(View view, int position) {

        final View v = view;
        StringBuilder signedDate = new StringBuilder();

        // Zero-pads the day, e.g. 7 becomes 07, and appends it to currentDate up to and including
        // its last dash, so the target date stays in the server's month.
        if (position < 10)
            signedDate.append("0");
        signedDate.append(position);
        JSONObject body = ProtocolUtils.buildTargetDateJson(userId + "",
                currentDate.substring(0, currentDate.lastIndexOf("-") + 1) + signedDate.toString());
        // A "-1" session, as before any request has set it, is refreshed from CommonData.
        if (sessionId.equals("-1")) {
            loadSessionState();
        }
        String url = ProtocolUtils.getOpenUrl(1046);
        RequestSender.getInstance(this).setUrl(url).addParam("sessionId", sessionId).setBody(body.toString())
                .setSilent(true).sendRequest(new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (null != response) {
                            try {

                                String message = response.getString("message");
                                showToast(message);
                                int code = response.getInt("code");
                                // The message is shown for every code; only 200 changes the
                                // screen.
                                switch (code) {
                                    case 1001:
                                        break;

                                    case 1002:
                                        break;

                                    case 200: // 签到成功
                                        // Counting before the tier check lets the new day reach a
                                        // tier: going from 2 to 3 signed days starts the 3-day
                                        // reward animation if that tier is unfinished.
                                        signedCount++;
                                        siginEasy(v);
                                        for (int j = 0; j < accumuDays.length; j++) {
                                            if (!accumuFinished[j] && signedCount >= accumuDays[j]) {
                                                // 获取对应指定的View
                                                View sigin = rewardBar.findViewById(j + 1);
                                                setAndStartAnimation(sigin);
                                            }
                                        }
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onSessionInvalid(JSONObject response) {
                        super.onSessionInvalid(response);
                        doLogin();
                    }
                });
    }

    /**
     * 设置并启动动画效果
     */
    private void setAndStartAnimation(View view) {
        // The background is replaced by the gift frame animation, which starts at once;
        // receiveGift stops it after a successful claim.
        view.setBackgroundResource(R.drawable.ivp_commom_signin_get_gift_animation);
        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        animation.start();
    }

    public void trackEvent(String e) {
        AnalyticsUtils.trackCustomEvent(this, e);
    }

    /**
     * 领取礼物具体操作
     * 
     * @param giftType 礼物的区间等级
     * @param view 当前view
     */
    public void receiveGift(String giftType, final View view) {
        // Claims the tier given by rank. On code 200 the item is dimmed and disabled, but only
        // while its claim animation is running; otherwise only the message is shown.
        JSONObject body = ProtocolUtils.buildUidRankJson(userId + "", giftType);
        String url = ProtocolUtils.getOpenUrl(1047);
        RequestSender.getInstance(this).sendRequest(url, body.toString(), new RequestSender.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                if (null != response) {
                    try {
                        int recode = response.getInt("code");
                        String msg = response.getString("message");
                        showToast(msg);
                        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
                        if (recode == 200 && animation != null && animation.isRunning()) {
                            animation.stop();
                            animation.setAlpha(100);
                            disableALayout(view);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSessionInvalid(JSONObject response) {
                super.onSessionInvalid(response);
                doLogin();
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the login started from a cell tap uses requestCode; on success the session is
        // reloaded and the calendar is fetched again.
        if (requestCode == reqCode && resultCode == RESULT_OK) {
            loadSessionState();
            requestSignInData();
        }
    }

    public void onBackClicked(View v)

    {
        finish();
    }

    /**
     * 下载图片
     */
    private static class ImageDownloader implements Callable<Object> {

        @Override
        public Object call() throws Exception {
            // Returns "1" once the whole body has been written to pngDir plus imageFileName, and
            // "0" if anything throws; the caller compares the string.
            String tag = "0";
            try {
                // Reads the static fields, so the caller must hold the lock on
                // ImageDownloader.class for the whole call.
                URL imgUrl = new URL(imageUrl);
                HttpURLConnection httpConn = (HttpURLConnection) imgUrl.openConnection();
                httpConn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                httpConn.setDoInput(true);
                httpConn.connect();

                InputStream inputStream = httpConn.getInputStream();

                File file = new File(CommonData.pngDir + imageFileName);
                // createNewFile leaves an existing file in place; FileOutputStream then truncates
                // it before writing.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                fos.close();
                tag = "1";
                // 返回结果(1: 下载成功, 0: 下载失败)
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tag;
        }

    }

}
