/*
 * A page that hosts four MsgFragment tabs in a ViewPager under a TabPageIndicator. onFinishInflate
 * builds the fragments with the current uid in their arguments, sets up the adapter and tab
 * titles, and then calls setupTabs to pick the starting tab. For one guide case, that tab is index
 * 3, and a delayed message goes to HallHandler. Page selections and scrolls are passed on to the
 * matching fragment. onUpdate refreshes either all ready fragments or only the fourth one.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.adapter.HallPagerAdapter;
import com.welvidor.natives.zcommon.util.ApiHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.fragment.MsgFragment;
import com.welvidor.natives.zcommon.image.ServiceManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class HallPage extends LinearLayout implements OnPageChangeListener, RefreshablePage{

    HallPageListener listener;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private HallPagerAdapter pagerAdapter;

    /**
     * Passed to the MsgFragment constructor in this order, so tab position i gets tabIds[i].
     */
    private final int[] tabIds = {1, 2, 3, 4};
    private ArrayList<MsgFragment> fragments = new ArrayList<MsgFragment>();
    private final int guideMsgWhat = 102;
    private Handler handler = new HallHandler(this);
    Context context;
    private BaseActivity activity;

    public HallPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        activity = (BaseActivity) context;
    }

    public HallPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (BaseActivity) context;
    }

    public HallPage(Context context) {
        super(context);
        this.context = context;
        activity = (BaseActivity) context;
    }

    /**
     * setup tab
     * 
     */
    final void setupTabs() {

        ApiHelper apiHelper = ServiceManager.getApiHelper(context);
        // Applies only when fromType is 1111, the user is marked isNewer, and the stored guide
        // stage is 2. Moving the stage to 3 means this branch runs at most once for that stored
        // value.
        if (ProtocolUtils.fromType == 1111
                && CommonData.getUserInfo(context).isNewer == 1
                && PrefsHelper.getInt("newGuide", context) == 2) {
            // Starts the pager on index 3 (the fourth tab) instead of the first one.
            indicator.setViewPager(viewPager, 3);
            PrefsHelper.putInt("newGuide", 3, context);
            // After one second, HallHandler receives what 102.
            handler.sendEmptyMessageDelayed(guideMsgWhat, 1000L);
        } else {
            indicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onUpdate(boolean clearList) {
        DebugLog.debug("HallPage", "==> onUpdate()");
        // Refreshes every tab when asked to clear or when a uid above 0 is set. For example, with
        // uid 0 and clearList false, only the fourth tab (index 3) is refreshed.
        if (clearList || CommonData.getUserInfo(activity).uid > 0) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
            	MsgFragment fragment = (MsgFragment) pagerAdapter.getItem(i);
               // Skips fragments that are not ready yet, so a refresh never reaches one whose
               // views are not set up.
               if (fragment.isReady()) {
                   fragment.onRefresh();
               }
            }
        } else {
        	MsgFragment fragment = (MsgFragment) pagerAdapter.getItem(3);
           if (fragment.isReady()) {
               fragment.onRefresh();
           }
        }
    }

    @Override
    public void onResume() {
        DebugLog.debug("HallPage", "==> onResume()");
    }

    @Override
    public void onPause() {
        DebugLog.debug("HallPage", "==> onPause()");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.debug("HallPage", "==> onFinishInflate() begin mFragments.size = "
                + fragments.size());
        viewPager = (ViewPager) findViewById(R.id.main_page_pager);

        int uid = CommonData.getUserInfo(activity).uid;
        DebugLog.debug("HallPage",
                "==> create frag with uid: "
                        + uid
                        + " sid: " + CommonData.getUserInfo(activity).sessionId);

        Fragment fragment;
        Bundle bundle;
        for (int i = 0; i < tabIds.length; i++) {
            fragment = new MsgFragment(activity, tabIds[i]);
            bundle = new Bundle();
            bundle.putInt("userId", uid);
            bundle.putString("sessionId", "");
            fragment.setArguments(bundle);
            fragments.add((MsgFragment) fragment);
        }
        try {
            android.support.v4.app.FragmentManager fm = activity
                    .getSupportFragmentManager();
            pagerAdapter = new HallPagerAdapter(fm, fragments);
            DebugLog.error("HallPage", "==> fm size = " + fm.getFragments().size()
                    + "|HallPagerAdapter = " + pagerAdapter.getCount());
            // Titles come from a string array and are matched to fragments by index, so the array
            // needs at least four entries.
            pagerAdapter.setTitles(getResources().getStringArray(
                    R.array.imi_plaza_tab_text));

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        } catch (ClassCastException e) {
            DebugLog.error("HallPage",
                    "Can't get the fragment manager with this");
        }
        // Looked up before setupTabs, which needs both the indicator and the pager's adapter.
        indicator = (TabPageIndicator) findViewById(R.id.main_page_indicator);

        DebugLog.error("jdoe",
                "HallPage guide=" + PrefsHelper.getInt("newGuide", context));
        setupTabs();
        IvpMainActivity.setCallback(new MainCallback(this));
        // The listener is set on the indicator, which owns the pager's page-change callbacks once
        // setViewPager has run.
        indicator.setOnPageChangeListener(this);
        DebugLog.debug("HallPage",
                "==> onFinishInflate() end mFragments.size = "
                        + fragments.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    	// Called repeatedly while the user drags, with the position of the page on the left.
    	fragments.get(position).onTabScrolled();
    }

    @Override
    public void onPageSelected(int position) {
    	fragments.get(position).onTabSelected();
    }

    public void setParams(HallPageListener listener) {
        this.listener = listener;
    }

}
