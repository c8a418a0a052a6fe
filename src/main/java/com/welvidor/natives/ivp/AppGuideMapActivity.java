/*
 * Shows a three-page swipeable introduction with a row of position dots. From the last page's
 * enter button it records that the guide has been seen and opens the next screen. doEvent reads
 * the launch extras to pick that screen and keeps room or activity details in fields, which
 * openNextPage later copies into launchIntent. The pager adapter builds each page on demand, and
 * the page-change listener keeps the dots in step with the visible page.
 */
package com.welvidor.natives.ivp;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.zcommon.AbsSupportActivity;

/***
 * 引导页，浏览完后进入下一个界面
 */
public class AppGuideMapActivity extends AbsSupportActivity {

    private ViewPager guideViewPager;
    private LinearLayout dotsGroup;
    private String roomId;
    private String actUrl;
    private String pageTitle;
    /**
     * Built once; it gets its target in doEvent and its extras in openNextPage. If nextActivity is
     * missing or unrecognised, no target is set here.
     */
    private Intent launchIntent = new Intent();

    /**
     * description: 选中动画圆点提示位置
     * @param position 选中的位置
     */
    private void selectDot(int position) {
        // dotsGroup needs at least PAGE_COUNT children; for example, position 1 selects dot 1 and
        // deselects dots 0 and 2.
        for(int i = 0; i < GuidePagerAdapter.PAGE_COUNT; i++) {
            if(i == position) {
                dotsGroup.getChildAt(i).setSelected(true);
            }else {
                dotsGroup.getChildAt(i).setSelected(false);
            }
        }
    }

    private void openNextPage() {
        // 已经展示过导航页了，不再显示
        getSharedPreferences("FirstGuide", MODE_PRIVATE).edit().putBoolean("showGuide", false).commit();

        Bundle bundle = new Bundle();
        // An activity URL takes precedence: when actUrl is set the room extras are ignored, and
        // with neither set the next screen gets an empty bundle.
        if (!TextUtils.isEmpty(actUrl)) {
            bundle.putString("actUrl", actUrl);
            bundle.putString("title", pageTitle);
        }else if (!TextUtils.isEmpty(roomId)) {
            bundle.putString("roomId", roomId);
            // mediaUrl, hostId and title are copied from the intent that launched this guide; a
            // missing hostId becomes 0 through getInt's default.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                bundle.putString("mediaUrl", b.getString("mediaUrl"));
                bundle.putInt("hostId", b.getInt("hostId"));
                bundle.putString("title", b.getString("title"));
            }
        }

        launchIntent.putExtras(bundle);
        this.startActivity(launchIntent);
        // Finishing removes the guide from the back stack, so Back does not return to it.
        this.finish();
    }

    @Override
    public void initContentView() {
        this.setContentView(R.layout.activity_app_guide_map);
    }

    @Override
    public void initViews() {
        dotsGroup = (LinearLayout) findViewById(R.id.dots_group_ll);
        guideViewPager = (ViewPager) findViewById(R.id.guide_view_pager);

        // Lights the first dot, since the pager starts on page 0 and no page-change event marks
        // it.
        dotsGroup.getChildAt(0).setSelected(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void doEvent() {
        // Uses guideViewPager, so initViews must have run first.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            roomId = b.getString("roomId");
            actUrl = b.getString("actUrl");
            pageTitle = b.getString("title");
            String nextActivity = b.getString("nextActivity");
            if (nextActivity != null) {
                if (nextActivity.equals("main")) {
                    launchIntent.setClass(AppGuideMapActivity.this, IvpMainActivity.class);
                } else if (nextActivity.equals("welcome")) {
                    launchIntent.setComponent(new ComponentName(getPackageName(), "com.welvidor.natives.ivp.login.IvpWelcomeActivity"));
                }
            }
        }


        guideViewPager.setAdapter(new GuidePagerAdapter());
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inner (non-static) so page 3's button can call the activity's openNextPage.
     */
    class GuidePagerAdapter extends PagerAdapter {

        public static final int PAGE_COUNT = 3;


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions 0 and 1 are full-size stretched images; position 2 is an inflated layout
            // whose enter_iv view leaves the guide. Any other position would return null with
            // nothing added, which getCount rules out.
            View contentView = null;
            ImageView iv;
            switch (position) {
                case 0:
                    iv = new ImageView(container.getContext());
                    contentView = iv;
                    iv.setImageResource(R.drawable.guide_1);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 1:
                    iv = new ImageView(container.getContext());
                    contentView = iv;
                    iv.setImageResource(R.drawable.guide_2);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 2:
                    contentView = View.inflate(container.getContext(),
                            R.layout.ivp_app_guide_page3_layout, null);

                    // 进入下一个界面
                    contentView.findViewById(R.id.enter_iv).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openNextPage();
                        }
                    });
                    break;
            }

            if (contentView != null) {
                container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to a View.
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

    }
}
