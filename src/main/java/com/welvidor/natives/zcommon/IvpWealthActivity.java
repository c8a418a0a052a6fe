/*
 * Shows ranked user lists, one swipeable page per category, under a scrolling tab strip, and
 * switches every page between day, week and month data. onCreate shows a loading dialog and posts
 * one rank request. handleResponse parses the reply into the titles and emceeFlags lists and three
 * parallel WealthEntity arrays indexed by category, then buildColumns makes one tab per title and
 * showRankFragments makes one RankFragment per category for the chosen period. The tabs and the
 * pager stay in step through two links: a page change calls selectColumn, and a tab click moves
 * the pager to the page whose index equals the tab's view id. onClick rebuilds the pages when a
 * period id is clicked and opens a PeriodPopupWindow when the drop-down is clicked.
 */
package com.welvidor.natives.zcommon;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.adapter.RankPagerAdapter;
import com.welvidor.natives.zcommon.entity.WealthEntity;
import com.welvidor.natives.zcommon.entity.WealthUserInfoEntity;
import com.welvidor.natives.zcommon.fragment.RankFragment;
import com.welvidor.natives.zcommon.ui.PeriodPopupWindow;
import com.welvidor.natives.zcommon.ui.IndicatorView;
import com.welvidor.natives.zcommon.ui.LoadingDialog;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvpWealthActivity extends BaseActivity implements View.OnClickListener {
    static String TAG = "IvpWealthActivity";

    private IndicatorView indicatorView;
    private LinearLayout listMenuContainer;
    LinearLayout columnContainer;
    /**
     * Index of the highlighted tab; selectColumn updates it whenever a page is selected.
     */
    private int selectedIndex = 0;
    private int screenWidth = 0;
    /**
     * A quarter of the screen width, so four tabs fill the strip; for example, a 1080 px screen
     * gives 270 px.
     */
    private int columnWidth = 0;
    ViewPager viewPager;

    /**
     * Replaced with a new list on every call to showRankFragments.
     */
    private ArrayList fragments;
    private RankPagerAdapter pagerAdapter;
    /**
     * titles and emceeFlags are parallel lists filled by parseRankTitles; they are appended to and
     * never cleared here.
     */
    private ArrayList titles = new ArrayList();
    private ArrayList emceeFlags = new ArrayList();

    /**
     * Each array has one entry per combinedRanks element, and index i is category i; all three
     * stay null if the reply has no combinedRanks.
     */
    private WealthEntity[] dayRanks;
    private WealthEntity[] weekRanks;
    private WealthEntity[] monthRanks;

    private CharSequence title;
    private TextView dropDownText;
    Activity activity;

    private String sessionId;
    /**
     * Set by dismissWaitDialog; once true, showWaitDialog no longer creates a dialog.
     */
    protected boolean loaded = false;

    protected LoadingDialog waitDialog;
    private View categoryLine;
    private LinearLayout dividerContainer;
    /**
     * Stays null when the intent has no extras, and is passed to the request JSON as it is.
     */
    private String rankCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_rank_wealth_layout);
        activity = this;

        indicatorView = (IndicatorView) findViewById(R.id.iv_indicator_view);
        listMenuContainer = (LinearLayout) findViewById(R.id.ll_listMenu);
        columnContainer = (LinearLayout) findViewById(R.id.ll_column_container);
        viewPager = (ViewPager) findViewById(R.id.vp_layout);
        categoryLine = findViewById(R.id.category_line);
        dividerContainer = (LinearLayout) findViewById(R.id.ll_divider_container);
        title = this.getTitle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rankCode = bundle.getString("rankCode");
        }

        screenWidth = CommonData.screenWidth;
        columnWidth = screenWidth / 4;

        // The dialog is shown before the request so that both the no-network return and the
        // callbacks can close it.
        showWaitDialog();

        requestRank();

    }

    /**
     * Messages with what 1 carry a response string in obj, which goes to handleResponse; other
     * what values are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    DebugLog.info(TAG, "handler receiver,isSearch=" + msg.arg1 + ";msg=" + ((String) msg.obj));
                    handleResponse((String) msg.obj);
                    break;

            }

        }
    };

    private void handleResponse(String response) {

        try {
            JSONObject json = new JSONObject(response);
            // The code is compared as a string: "200" parses the data, "401" or "10032" show the
            // session-error toast, and anything else shows the reply's own message.
            String resultCode = json.getString("code");
            if (resultCode.equals("200")) {
                JSONObject data = json.getJSONObject("data");
                // combinedRanksDesc must be present; if it is missing, the JSONException is caught
                // below and no tabs or pages are built.
                JSONArray titleDatas = data.getJSONArray("combinedRanksDesc");
                parseRankTitles(titleDatas);
                if (data.has("combinedRanks")) {
                    JSONArray combinedData = data.getJSONArray("combinedRanks");
                    DebugLog.info(TAG, "==> handle combinedData : " + combinedData);
                    // Category i takes titles.get(i), so combinedRanks must not be longer than the
                    // parsed titles list.
                    dayRanks = new WealthEntity[combinedData.length()];
                    weekRanks = new WealthEntity[combinedData.length()];
                    monthRanks = new WealthEntity[combinedData.length()];
                    for (int i = 0; i < combinedData.length(); i++) {
                        WealthEntity dayRank = new WealthEntity();
                        WealthEntity weekRank = new WealthEntity();
                        WealthEntity monthRank = new WealthEntity();


                        dayRank.setTitle((String) titles.get(i));
                        weekRank.setTitle((String) titles.get(i));
                        monthRank.setTitle((String) titles.get(i));

                        JSONObject combinedObj = combinedData.getJSONObject(i);
                        // Each category must hold all three period lists; if one is missing, the
                        // JSONException ends parsing there and skips buildColumns and
                        // showRankFragments.
                        JSONArray rankDayList = combinedObj.getJSONArray("rankDayList");
                        dayRanks[i] = parseRankList(dayRank, rankDayList);

                        JSONArray rankWeekList = combinedObj.getJSONArray("rankWeekList");
                        weekRanks[i] = parseRankList(weekRank, rankWeekList);

                        JSONArray rankMonthList = combinedObj.getJSONArray("rankMonthList");
                        monthRanks[i] = parseRankList(monthRank, rankMonthList);
                    }
                }

                // Runs even without combinedRanks; in that case dayRanks is still null and the
                // pager gets no pages.
                buildColumns();
                // first is true here, so a new adapter and page listener are attached, starting on
                // the day period.
                showRankFragments(true, TAB_DAY);

            } else if (resultCode.equals("401") || resultCode.equals("10032")) {
                showToast(activity.getString(R.string.toast_common_session_error));
            } else {
                DebugLog.error(TAG, "==> get GSTAR failed code = " + resultCode);
                showToast(json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each element must be a JSON object with name and isEmcee; name becomes the tab text and
     * isEmcee is passed to the matching fragment.
     */
    private void parseRankTitles(JSONArray titleDatas) {
        for (int i = 0; i < titleDatas.length(); i++) {
            try {
                JSONObject jsonTitle = (JSONObject) titleDatas.get(i);
                String name = jsonTitle.getString("name");
                int isEmcee = jsonTitle.getInt("isEmcee");
                // A title that fails to parse is skipped (both values are read before either is
                // added), so titles and emceeFlags stay the same length as each other but can end
                // up shorter than the rank arrays.
                titles.add(name);
                emceeFlags.add(isEmcee);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Period codes for showRankFragments; any value other than TAB_DAY or TAB_WEEK is treated as
     * month.
     */
    private final static int TAB_DAY = 0;
    private final static int TAB_WEEK = 1;
    private final static int TAB_MONTH = 2;


    /**
     * Rebuilds every category page for the chosen period: the first call creates the adapter and
     * page listener, and later calls only swap in the new fragments. A period chosen before any
     * reply has arrived creates the (empty) adapter too.
     */
    private void showRankFragments(boolean first, int selectedtab) {
        fragments = new ArrayList();
        if (dayRanks != null) {
            for (int i = 0; i < dayRanks.length; i++) {
                Bundle fragmentArgument = new Bundle();
                // Lets the WealthEntity parcelable be read back with the app's class loader when
                // the fragment unpacks its arguments.
                fragmentArgument.setClassLoader(IvpWealthActivity.class.getClassLoader());

                if (selectedtab == TAB_DAY) {
                    fragmentArgument.putParcelable("wealthRank", dayRanks[i]);
                } else if (selectedtab == TAB_WEEK) {
                    fragmentArgument.putParcelable("wealthRank", weekRanks[i]);
                } else {
                    fragmentArgument.putParcelable("wealthRank", monthRanks[i]);
                }
                // The emcee flag is looked up by the same category index as the rank entry.
                fragmentArgument.putInt("isEmcee", (Integer) emceeFlags.get(i));
                // Each fragment gets a callback that can move the pager to another page.
                RankFragment fragment = new RankFragment(new RankFragmentCallback(this));
                fragment.setArguments(fragmentArgument);
                fragments.add(fragment);
            }

        }

        if (first || pagerAdapter == null) {
            pagerAdapter = new RankPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // The listener is attached only when a new adapter is created; later period switches
            // keep it.
            viewPager.setOnPageChangeListener(pageChangeListener);
        } else {
            pagerAdapter.setFragments(fragments);
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page selection is what drives the tab highlight and the strip scroll.
            selectColumn(position);
        }
    };

    class RankFragmentCallback implements RankFragment.FragmentCallback {
        private Activity activity;

        public RankFragmentCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void switchIndicator(int number) {
            // Moving the pager also fires onPageSelected, which updates the tabs.
            viewPager.setCurrentItem(number);
        }
    }


    /**
     * 选中指定栏目，并滚动指示条使其可见
     *
     * @param index
     */
    private void selectColumn(int index) {
        selectedIndex = index;

        for (int i = 0; i < columnContainer.getChildCount(); i++) {
            // Indices 0 to 3 fit in the first screen, so the strip scrolls to 0. From index 4 on
            // it scrolls so the chosen tab is the fourth visible one; for example, index 5 with
            // 270 px columns scrolls to 540, which shows tabs 2 to 5.
            if (selectedIndex < 4) {
                indicatorView.smoothScrollTo(0, 0);
            } else if (selectedIndex >= 4) {
                indicatorView.smoothScrollTo(columnWidth * (selectedIndex - 3), 0);
            }
        }

        for (int i = 0; i < columnContainer.getChildCount(); i++) {
            // Only the container at index is marked selected; containers are added in index order
            // by buildColumns.
            columnContainer.getChildAt(i).setSelected((i == index));
        }

    }


    private void requestRank() {

        // With no network, the method returns before sending and closes the wait dialog itself,
        // since no callback will.
        if (RequestSender.getNetworkType(activity) == 0) {
            showToast(activity.getString(R.string.toast_common_net_error));
            dismissWaitDialog();
            return;
        }
        DebugLog.info(TAG, "mRankCode: " + rankCode);
        // The body holds the user's uid and rankCode, and the session id goes in a header.
        JSONObject object = ProtocolUtils.buildRankCodeJson(String.valueOf(CommonData.getUserInfo(activity).uid), rankCode);
        RequestParams params = new RequestParams();
        try {
            sessionId = CommonData.getUserInfo(activity).sessionId;
            params.addHeader("sessionId", sessionId);
            // If the charset is rejected, the exception is caught, no body is set, and the request
            // is still sent.
            params.setBodyEntity(new StringEntity(object.toString(), "utf-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // RankRequestCallback2 handles both outcomes, and each one closes the wait dialog.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ProtocolUtils.getOpenUrl(2049), params, new RankRequestCallback2());

    }

    protected void showWaitDialog() {
        // Nothing is created if a dialog is already showing or loading has finished.
        if (waitDialog == null && !loaded) {
            DebugLog.info(TAG, "startWaitDialog");
            waitDialog = new LoadingDialog(activity);
            waitDialog.show();
            waitDialog.applyDimWindow();
        }
    }

    /**
     * 移除等待框并显示分类栏
     */
    protected void dismissWaitDialog() {
        if (waitDialog != null) {
            DebugLog.info(TAG, "removeWaitDialog");
            waitDialog.dismiss();
            waitDialog = null;
            // The category line and dividers appear only when a dialog was actually dismissed, not
            // when none was shown.
            categoryLine.setVisibility(View.VISIBLE);
            dividerContainer.setVisibility(View.VISIBLE);
        }
        // Set even when no dialog existed, so a later showWaitDialog does nothing.
        loaded = true;
    }

    class ColumnClickListener2 implements View.OnClickListener {
        private int position;

        @Override
        public void onClick(View v) {
            // The view id is the tab index set in buildColumns, so the third tab (id 2) opens page
            // 2.
            position = v.getId();
            viewPager.setCurrentItem(position);
        }

    }


    private void buildColumns() {
        // Old tabs are removed before rebuilding, and the indicator is rebound to the container.
        columnContainer.removeAllViews();
        indicatorView.bind(this, screenWidth, columnContainer);

        for (int i = 0; i < titles.size(); i++) {
            // The height is 42 dp converted to pixels; for example, a density of 3 gives 126 px.
            int padding = (int) (42 * CommonData.density);
            LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(columnWidth, padding);
            divideParams.leftMargin = 0;
            divideParams.rightMargin = 0;
            TextView column = new TextView(this);
            column.setTextAppearance(this, R.style.indicator_view_text);
            column.setText((CharSequence) titles.get(i));
            column.setGravity(Gravity.CENTER);
            column.setTextColor(getResources().getColorStateList(R.color.ivp_common_scroll_text_color));
            // The first tab starts selected to match page 0, which the pager shows first.
            if (i == 0) {
                column.setSelected(true);
            }
            LinearLayout container = new LinearLayout(this);
            container.setBackgroundResource(R.drawable.ivp_common_column_bg);
            if (i == 0) {
                container.setSelected(true);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, padding);
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(params);
            container.addView(column);
            // The id doubles as the page index read by ColumnClickListener2.
            container.setId(i);

            // The params given here replace those set on the container above; both use the same
            // width and height.
            columnContainer.addView(container, i, divideParams);

            container.setOnClickListener(new ColumnClickListener2());
        }
    }

    class RankRequestCallback2 extends RequestCallBack<String> {
        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            DebugLog.info(TAG, "==> RankRequestCallback2 Get: " + responseInfo.result);
            // The reply is parsed before the dialog closes, and closing it then reveals the
            // category line and dividers.
            handleResponse(responseInfo.result);
            dismissWaitDialog();

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            DebugLog.error(TAG, "==> RankRequestCallback Failed: " + msg);
            dismissWaitDialog();
            // A failed request leaves the tabs and pages unbuilt and shows an error toast.
            showToast(getResources().getString(R.string.home_data_error));
        }
    }


    /**
     * Returns null only when rankList is null; otherwise it fills rankBean's users and returns
     * that same object. An entry that fails to parse leaves its slot null, so the users array
     * always keeps the reply's length.
     */
    public WealthEntity parseRankList(WealthEntity rankBean, JSONArray rankList) {
        WealthEntity rank = null;

        if (rankList != null) {
            WealthUserInfoEntity[] comments = new WealthUserInfoEntity[rankList.length()];
            for (int i = 0; i < rankList.length(); i++) {
                WealthUserInfoEntity comment = new WealthUserInfoEntity();
                try {
                    JSONObject wealthJsonObj = rankList.getJSONObject(i);
                    comment.setImgUrl(wealthJsonObj.getString("imgUrl"));
                    comment.setLevel(wealthJsonObj.getInt("level"));
                    comment.setLive(wealthJsonObj.getInt("live"));
                    comment.setNickname(wealthJsonObj.getString("nickname"));
                    comment.setPubId(wealthJsonObj.getInt("pubId"));
                    comment.setRoomId(wealthJsonObj.getString("roomId"));
                    comment.setUserId(wealthJsonObj.getInt("userId"));
                    comment.setVip(wealthJsonObj.getInt("vip"));
                    comments[i] = comment;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rankBean.setUsers(comments);
            rank = rankBean;
        }

        return rank;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each period id updates the drop-down label and rebuilds all pages for that period,
        // reusing the existing adapter. This relies on dropDownText, which is created in
        // onCreateOptionsMenu.
        if (id == R.id.ll_day) {
            dropDownText.setText(getString(R.string.imi_rank_day));
            showRankFragments(false, TAB_DAY);
        } else if (id == R.id.ll_week) {
            dropDownText.setText(getString(R.string.imi_rank_week));
            showRankFragments(false, TAB_WEEK);
        } else if (id == R.id.ll_month) {
            dropDownText.setText(getString(R.string.imi_rank_month));
            showRankFragments(false, TAB_MONTH);
        } else if (id == R.id.menu_drop_down) {
            Rect frame = new Rect();
            IvpWealthActivity.this.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            // 状态栏高度
            int statusBarHeight = frame.top;
            int title_bar = getSupportActionBar().getHeight();
            // Adding the status-bar height to the action-bar height places the popup just below
            // the action bar.
            int yOffsetPosition = statusBarHeight + title_bar;
            PeriodPopupWindow EvenPopupWindow = new PeriodPopupWindow(this, this, null);
            // Anchored to the top-right, 8 px in from the right edge.
            EvenPopupWindow.showAtLocation((View) findViewById(R.id.menu_drop_down), Gravity.RIGHT | Gravity.TOP,
                    8, yOffsetPosition);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gstar_actionbar, menu);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.ivp_common_actionbar_custom_dropdown, null);
        // dropDownText exists only after the options menu is created; onClick uses it.
        dropDownText = (TextView) contentView.findViewById(R.id.menu_drop_down);
        ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutparams.gravity = Gravity.RIGHT;
        layoutparams.rightMargin = 10;
        getSupportActionBar().setCustomView(contentView, layoutparams);
        // The label starts at day to match the TAB_DAY pages built in handleResponse.
        dropDownText.setText(getString(R.string.imi_rank_day));
        // Clicks on the label reach onClick with the menu_drop_down id and open the period popup.
        dropDownText.setOnClickListener(this);
        dropDownText.setVisibility(View.VISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence s) {
        // Stores the title and shows it in the support action bar without calling the superclass
        // method.
        title = s;
        getSupportActionBar().setTitle(title);
    }
}
