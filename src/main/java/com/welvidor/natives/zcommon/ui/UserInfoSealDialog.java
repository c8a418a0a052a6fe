/*
 * Dialog with a three-page ViewPager of SealPage views and two tabs, each tab showing its own
 * price string. show(RoomData) loads the layout, finds the views and builds the pager from the
 * room data; onCreate adds nothing. Pages 0 and 1 belong to the common tab and page 2 to the
 * premium tab. A tab tap jumps to page 0 or 2, and a swipe flips the tab only when it crosses
 * between pages 1 and 2. The shared fields currentPage and selectedTab keep the tabs, dots and
 * pager in step.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.SimpleViewPagerAdapter;
import com.welvidor.natives.zcommon.chatroom.ui.SealPage;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RewardUtils;

import java.util.ArrayList;
import java.util.List;

/** 用户信息坐骑页 */
public class UserInfoSealDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private RoomData roomInfo;

	/**
	 * Last page position seen; onPageSelected compares it with the new position to detect a
	 * crossing between pages 1 and 2.
	 */
	private int currentPage = 0;

	/**
	 * Holds 0 for the common tab or 2 for the premium tab, the same numbers as the pages those
	 * tabs jump to; only selectGreatTab and selectCommonTab change it.
	 */
	private int selectedTab = 0;

	private TextView commonText;

	private TextView greatText;

	private TextView toText;

	private TextView beanText;

	private ViewPager sealPager;

	/**
	 * One SealPage per pager position 0 to 2, rebuilt each time setupPager runs; pageList holds
	 * the same views for the adapter.
	 */
	private SealPage[] pageViews = new SealPage[3];

	private List<View> pageList = new ArrayList<View>();

	/**
	 * Three pages share two dots: dot1 stands for pages 0 and 1, and dot2 for page 2.
	 */
	private ImageView dot1;

	private ImageView dot2;

	private ImageView closeButton;

	public UserInfoSealDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		commonText = (TextView) findViewById(R.id.tv_userinfo_seal_common);
		greatText = (TextView) findViewById(R.id.tv_userinfo_seal_great);
		toText = (TextView) findViewById(R.id.tv_userinfo_seal_to);
		beanText = (TextView) findViewById(R.id.tv_userinfo_seal_bean);
		dot1 = (ImageView) findViewById(R.id.iv_userinfo_dot1);
		dot2 = (ImageView) findViewById(R.id.iv_userinfo_dot2);
		sealPager = (ViewPager) findViewById(R.id.vp_userinfo_seal);
		closeButton = (ImageView) findViewById(R.id.iv_userinfo_seal_close);
		closeButton.setOnClickListener(this);
	}

	/**
	 * 
	 * @description 改变翻页小圆点样式
	 * @param hightlightIndex 高亮项下标
	 */
	private void setDots(int hightlightIndex) {
		// Pages 0 and 1 both highlight dot1, and page 2 highlights dot2; any other index leaves
		// the dots as they are.
		DebugLog.debug("UserInfoSealDialog", "setDots index>>" + hightlightIndex);
		switch (hightlightIndex) {
		case 0:
		case 1:
			dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
			dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
			dot2.setVisibility(View.VISIBLE);
			break;
		case 2:
			dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
			dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
			dot2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void setupPager() {
		// 赠送给
		String userName = RewardUtils.shortenText(roomInfo.audienceInfo.getName());
		toText.setText(context.getString(R.string.ivp_chatroom_seal_to, userName));

		// 切换普通坐骑和骑士座驾
		commonText.setOnClickListener(new SealTabClickListener(0));
		// The premium tab targets page 2 rather than page 1, because pages 0 and 1 both count as
		// the common group.
		greatText.setOnClickListener(new SealTabClickListener(2));

		// 显示坐骑价格
		beanText.setText(context.getString(R.string.imi_bean_400));

		// Cleared first, so a second call to show does not add three more pages on top of the
		// earlier ones.
		pageList.clear();
		for (int i = 0; i < 3; i++) {
			pageViews[i] = new SealPage(context, i, this);
			pageViews[i].setRoomData(roomInfo);
			pageList.add(pageViews[i]);
		}

		sealPager.setAdapter(new SimpleViewPagerAdapter(pageList));
		sealPager.setCurrentItem(0);
		// The page listener is attached after setCurrentItem(0), so the initial selection never
		// reaches onPageSelected.
		sealPager.setOnPageChangeListener(new SealPageChangeListener());
	}

	/** 选中骑士座驾 */
	private void selectGreatTab() {
		// Switches text colour, background and price to the premium set; the null checks let this
		// run even if initViews has not found the views yet.
		selectedTab = 2;
		if (greatText != null) {
			greatText.setTextColor(context.getResources().getColor(R.color.text_gray_color));
			greatText.setBackgroundResource(R.drawable.ivp_chatroom_seal_pressed);
		}
		if (commonText != null) {
			commonText.setTextColor(context.getResources().getColor(R.color.text_hint));
			commonText.setBackgroundResource(R.drawable.ivp_chatroom_seal_normal);
		}
		if (beanText != null) {
			beanText.setText(context.getString(R.string.imi_bean_2000));
		}
	}

	/** 选中普通坐骑 */
	private void selectCommonTab() {
		selectedTab = 0;
		if (greatText != null) {
			greatText.setTextColor(context.getResources().getColor(R.color.text_hint));
			greatText.setBackgroundResource(R.drawable.ivp_chatroom_seal_normal);
		}
		if (commonText != null) {
			commonText.setTextColor(context.getResources().getColor(R.color.text_gray_color));
			commonText.setBackgroundResource(R.drawable.ivp_chatroom_seal_pressed);
		}
		if (beanText != null) {
			beanText.setText(context.getString(R.string.imi_bean_400));
		}
	}

	private class SealTabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public SealTabClickListener(int index) {
			this.tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			sealPager.setCurrentItem(tabIndex);

			// selectedTab is only ever 0 or 2, so a tap on the other tab flips it. Tapping premium
			// from page 1 instead lets onPageSelected(2) flip the tab first, and this check then
			// sees no change. Tapping the selected tab only moves the pager, for example from page
			// 1 back to page 0.
			if (tabIndex != selectedTab) {
				if (selectedTab == 0) {
					selectGreatTab();
				} else if (selectedTab == 2) {
					selectCommonTab();
				}
			}
			// setCurrentItem above has already run onPageSelected when the page changed, which set
			// currentPage to tabIndex, so the dots show the tapped page.
			setDots(currentPage);
			// Also set here for the case where the pager already showed tabIndex and no
			// page-selected callback ran.
			currentPage = tabIndex;
		}
	}

	/**
	 * This must run first, because setupPager reads roomInfo and the views that initViews finds.
	 */
	public void show(RoomData roomInfo) {
		this.roomInfo = roomInfo;
		setContentView(R.layout.ivp_common_userinfo_seal_dialog);
		initViews();
		setupPager();
	}

	@Override
	public void onClick(View v) {
		// Only the close button uses this listener, so any other id does nothing.
		switch (v.getId()) {
		case R.id.iv_userinfo_seal_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	public class SealPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			setDots(position);
			// Swiping from page 1 to 2 selects the premium tab, and from 2 back to 1 the common
			// tab; moves between pages 0 and 1 keep the tab.
			if ((currentPage == 1) && (position == 2)) {
				selectGreatTab();
			} else if ((currentPage == 2) && (position == 1)) {
				selectCommonTab();
			}
			currentPage = position;
		}

	}
}
