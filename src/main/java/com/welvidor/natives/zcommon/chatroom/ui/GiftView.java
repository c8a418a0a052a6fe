/*
 * Shows the room's gift panel. Six gift categories from CommonData (hot, lucky, interest, love,
 * luxury and store, in that order) are cut into pages of eight and laid end to end in one
 * ViewPager. init must run its four steps in order, because the category page counts feed the tab
 * jump targets, the dot row and the fragment list. A tab click jumps to the first page of its
 * category. A page change moves the underline cursor by whole tab widths and redraws the dots for
 * the page's place inside its category. UI events go to the ChatRoomCallback as Message objects
 * with what codes 1013, 1015 and 1004, and onGiftSent lowers store stock after a send.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.adapter.GiftPagerAdapter;
import com.welvidor.natives.zcommon.chatroom.fragment.GiftFragment;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.chatroom.entity.SendGiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物展示控件
 */
public class GiftView extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/** 上下文 */
	private Context context;
	/** 根视图 */
	private View rootView;
	/** 各礼物类型的页码id */
	private final int hotIndex = 0;
	private final int luckyIndex = 1;
	private final int interestIndex = 2;
	private final int loveIndex = 3;
	private final int luxuryIndex = 4;
	/**
	 * Indices 0 to 5 follow the order used by pageCounts, categoryEnds, the tab tags and the
	 * cursor slots.
	 */
	private final int storeIndex = 5;
	/** 底部指示图标 */
	private ImageView cursor;
	/** 单个礼物条宽度 */
	private int cursorWidth;
	/** 热门礼物 */
	private TextView tvHot;
	/** 幸运礼物 */
	private TextView tvLucky;
	/** 豪华礼物 */
	private TextView tvLuxury;
	/** 爱情礼物 */
	private TextView tvLove;
	/** 趣味礼物 */
	private TextView tvInterest;
	/** 礼物仓库 */
	private TextView tvStore;
	/** 礼物翻页 */
	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	private GiftPagerAdapter adapter;
	/** 最大的页面个数，即礼物类型的最大页数 */
	private int maxPageCount = 0;
	private LinearLayout dotsLayout;
	/** 礼物页码小圆点 */
	private ImageView[] dotViews;
	/**
	 * Holds one entry per page across all six categories, in category order, so an index matches a
	 * ViewPager position as long as no store page is skipped.
	 */
	private List<GiftPage> giftPages = new ArrayList<GiftPage>();
	/**
	 * Built from giftPages in initPager, so it is shorter than giftPages whenever store pages are
	 * dropped.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/** 默认选中第一页 */
	private int currentPage = 0;
	private RoomData roomInfo;
	/**
	 * Receives every Message built by sendMessage, so it must be set through init before any click
	 * or page event arrives.
	 */
	private ChatRoomCallback sendListener;
	/** 各礼物类型的小圆点数量 */
	private int[] pageCounts;
	/** 各礼物类型的结束页码（累计） */
	private int[] categoryEnds;
	/** 页尾空滑动次数 */
	private int idleScrollCount = 0;
	/** 上次滑动的ViewPager页码 */
	private int scrollPosition;
	/** 上次滑动的ViewPager偏移像素值 */
	private int scrollOffset;
	/** 请求礼物仓库的次数 */
	private int useHintCount = 0;
	
	public GiftView(Context context) {
		super(context);
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_gift_view,
				null);
		addView(rootView);
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		/** 加载layout */
		rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_gift_view,
				null);
		addView(rootView);
	}

	/**
	 * Order matters here. buildGiftPages fills pageCounts and maxPageCount, initViews needs
	 * pageCounts for categoryEnds and finds dotsLayout and the cursor, initDots needs both, and
	 * initPager uses giftPages.
	 */
	public void init(RoomData rn, FragmentManager fm,
			ChatRoomCallback listener) {
		this.roomInfo = rn;
		this.fragmentManager = fm;
		this.sendListener = listener;
		buildGiftPages();
		initViews();
		initDots();
		initPager();
	}

	/**
	 * 依当前页码确定所属礼物类型
	 * 
	 * @param pagePosition
	 * @return
	 */
	private int categoryOf(int pagePosition) {
		// categoryEnds holds running page totals, so the first end above the position gives its
		// category. With pageCounts {2,1,1,1,3,1} the ends are {2,3,4,5,8,9}, and position 4 maps
		// to 3 (love). A position past the last end falls back to 0.
		for (int i = 0; i < 6; i++) {
			if (pagePosition < categoryEnds[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 构造礼物页面
	 * 
	 */
	private void buildGiftPages() {

		// The store list is created empty when absent, so its size can be read below and
		// onGiftSent can walk it.
		if (null == CommonData.storeGiftList)
			CommonData.storeGiftList = new ArrayList<GiftInfo>();

		/** 依各礼物类型的礼物数量确定页数，满8参加换页 */
		pageCounts = new int[6];
		// Rounds up to whole pages of eight. 17 gifts give 16/8+1 = 3 pages and 8 gifts give 7/8+1
		// = 1. An empty list gives -1/8+1 = 1 because integer division truncates toward zero, so
		// every category has at least one page, which may be empty.
		pageCounts[0] = (CommonData.hotGifts.size() - 1) / 8 + 1;
		pageCounts[1] = (CommonData.luckyGifts.size() - 1) / 8 + 1;
		pageCounts[2] = (CommonData.interestGifts.size() - 1) / 8 + 1;
		pageCounts[3] = (CommonData.loveGifts.size() - 1) / 8 + 1;
		pageCounts[4] = (CommonData.luxuryGifts.size() - 1) / 8 + 1;
		pageCounts[5] = (CommonData.storeGiftList.size() - 1) / 8 + 1;
		/** 确定最大的页码 */

		for (int i = 0; i < 6; i++) {
			// maxPageCount keeps the largest page count of any category and sizes the dot array.
			if (pageCounts[i] > maxPageCount)
				maxPageCount = pageCounts[i];
		}

		/** 构建各页礼物集 */
		giftPages.clear();

		// Page j of category i takes items j*8 up to (j+1)*8 and stops early at the list end, so
		// 19 gifts make pages of 8, 8 and 3.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < pageCounts[i]; j++) {
				GiftPage page = new GiftPage();
				List<GiftInfo> listTmp;

				switch (i) {
					case hotIndex:
						listTmp = CommonData.hotGifts;
						break;
					case luckyIndex:
						listTmp = CommonData.luckyGifts;
						break;
					case luxuryIndex:
						listTmp = CommonData.luxuryGifts;
						break;
					case loveIndex:
						listTmp = CommonData.loveGifts;
						break;
					case interestIndex:
						listTmp = CommonData.interestGifts;
						break;
					case storeIndex:
						listTmp = CommonData.storeGiftList;
						break;
					default:
						listTmp = new ArrayList<GiftInfo>();
						break;
				}

				ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
				for (int k = j * 8; k < (j + 1) * 8; k++) {
					if (k == listTmp.size())
						break;
					gifts.add(listTmp.get(k));
				}
				page.setGifts(gifts);
				page.setType(i);
				giftPages.add(page);
			}
		}
	}

	/**
	 * 初始化小圆点集
	 * 
	 */
	private void initDots() {

		// Old dots are cleared so a repeated call does not add a second row.
		dotsLayout.removeAllViews();

		/** 依总量创建N个圆点标识图片 */
		dotViews = new ImageView[maxPageCount];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Creates one dot per page of the largest category. All dots start hidden, and
		// setDotViewNumAndSelect shows only as many as the current category has pages.
		for (int i = 0; i < maxPageCount; i++) {
			ImageView image = new ImageView(context);
			if (i == 0) {
				image.setBackgroundResource(R.drawable.ivp_common_room_gift_highlight); // 默认选中第一个为高亮
			} else {
				image.setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
				params.leftMargin = (int) (5 * CommonData.density);
			}
			image.setLayoutParams(params);
			image.setVisibility(View.GONE);// 礼物类型获知后可显示
			dotsLayout.addView(image);
			dotViews[i] = image;
		}

		setDotViewNumAndSelect(currentPage);
	}

	private void initPager() {
		/** 底部指示条 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				CommonData.screenWidth / 6, (int) (2 * CommonData.density));
		// Each of the six tabs gets a sixth of the screen width, and the cursor is that wide and
		// moves in steps of it.
		cursorWidth = CommonData.screenWidth / 6;
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setLayoutParams(params);
		cursor.setImageMatrix(matrix);
		
		fragments.clear();

		for (int i = 0; i < giftPages.size(); i++) {
			// Store pages are left out of the fragment list when userId is zero or less, but
			// they stay in giftPages, so the two lists differ in length in that case.
			if (giftPages.get(i).getType() == storeIndex && roomInfo.userId <= 0)
				continue;
			
			GiftFragment fragment = new GiftFragment();
			Bundle args = new Bundle();
			args.putSerializable("gifts", giftPages.get(i).getGifts());
			// Only the first built page, hot page 0, is marked as default selected.
			args.putBoolean("isDefaultSelect", i == 0 ? true : false);
			fragment.setArguments(args);
			fragments.add(fragment);
		}

		// The first call creates and attaches the adapter, and later calls hand the new lists to
		// that same adapter.
		if (null == adapter) {
			adapter = new GiftPagerAdapter(this.fragmentManager, fragments,
					giftPages);
			viewPager.setAdapter(adapter);
		} else {
			adapter.updateData(giftPages, fragments);
		}
		
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPage);
	}

	// 动画
	private void animateCursorBackward(int current, int offset) {
		// Slides from the old tab's slot toward the left by offset slots, so current 3 and offset
		// 2 move from 3*w to 1*w. fillAfter keeps the cursor at the end position once the 300 ms
		// run is over.
		Animation animation = new TranslateAnimation(cursorWidth * current,
				cursorWidth * (current - offset), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	// 动画
	private void animateCursorForward(int current, int offset) {
		// Mirror of the backward case, so current 1 and offset 3 slide from 1*w to 4*w.
		Animation animation = new TranslateAnimation(cursorWidth * current,
				cursorWidth * (current + offset), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}
	
	/** 初始化所有控件 */
	private void initViews() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);

		tvHot = (TextView) rootView.findViewById(R.id.tv_gifthot);
		tvLucky = (TextView) rootView.findViewById(R.id.tv_giftlucky);
		tvInterest = (TextView) rootView.findViewById(R.id.tv_giftinterest);
		tvLove = (TextView) rootView.findViewById(R.id.tv_giftlove);
		tvLuxury = (TextView) rootView.findViewById(R.id.tv_giftluxury);
		tvStore = (TextView) rootView.findViewById(R.id.tv_store);

		viewPager = (ViewPager) rootView.findViewById(R.id.vp_gift);
		dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);

		/** 依各礼物类型的小圆点数量生成用于截取时的分组点 */
		categoryEnds = new int[6];
		int endPosition = 0;

		for (int i = 0; i < 6; i++) {
			endPosition += pageCounts[i];
			categoryEnds[i] = endPosition;
		}

		tvHot.setTag(0);
		tvLucky.setTag(categoryEnds[0]);
		tvInterest.setTag(categoryEnds[1]);
		tvLove.setTag(categoryEnds[2]);
		tvLuxury.setTag(categoryEnds[3]);
		tvStore.setTag(categoryEnds[4]);

		tvHot.setOnClickListener(this);
		tvLucky.setOnClickListener(this);
		tvInterest.setOnClickListener(this);
		tvLove.setOnClickListener(this);
		tvLuxury.setOnClickListener(this);
		tvStore.setOnClickListener(this);
		
		// The pager height is CommonData.screenHeight minus three quarters of screenWidth minus 130
		// scaled units.
		int pagerHeight = (int) (CommonData.screenHeight - CommonData.screenWidth * 3 / 4 - 130 * CommonData.density);
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
		viewPager.setLayoutParams(pagerParams);
	}

	@Override
	public void onClick(View v) {
		// The store tab moves the pager only when userId is above zero; otherwise 1004 with 2333
		// is sent and the method returns. For a user with userId above zero the use label goes out
		// as 1013, plus 1015 on the first store visit, counted by useHintCount.
		if (v.getId() == R.id.tv_store) {
			if (roomInfo.userId > 0) {
				sendMessage(1013, 0, context.getString(R.string.imi_gift_use));
				if (useHintCount == 0) {
					useHintCount++;
					sendMessage(1015, 0, null);
				}
			} else {
				sendMessage(1004, 2333, null);
				return;
			}
		} else {
			sendMessage(1013, 0, context.getString(R.string.imi_gift_send));
		}

		// The tag holds the first page of the clicked category, set in initViews.
		int position = (Integer) v.getTag();

		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
		// Acts once three zero-offset scroll callbacks have built up at giftPages.size() - 2 for a
		// userId of zero or less. The counter resets, and 1004 with 2333 is sent only if the last
		// scroll still sits at that spot. When a one-page store is left out of the fragments, that
		// index is the last pager page.
		if (idleScrollCount >= 3) {
			idleScrollCount = 0;
			
			if (roomInfo.userId <= 0 && scrollPosition == giftPages.size() - 2
					&& scrollOffset == 0) {

				sendMessage(1004, 2333, null);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		// Keeps the last position and pixel offset so onPageScrollStateChanged can check them.
		scrollPosition = position;
		scrollOffset = positionOffsetPixels;
		
		if (roomInfo.userId <= 0 && scrollPosition == giftPages.size() - 2
				&& scrollOffset == 0) {

			idleScrollCount++;
		}
	}

	@Override
	public void onPageSelected(int position) {

		// Sends the use label on store pages and the send label elsewhere, plus the one-time 1015
		// for a user with userId above zero.
		int typeIndex = categoryOf(position);

		if (typeIndex != storeIndex) { // 非礼物仓库
			sendMessage(1013, 0, context.getString(R.string.imi_gift_send));
		} else {
			sendMessage(1013, 0, context.getString(R.string.imi_gift_use));

			if (roomInfo.userId > 0 && useHintCount == 0) {
				useHintCount++;
				sendMessage(1015, 0, null);
			}
		}

		// currentPage still holds the old page here and is updated only at the end, so the cursor
		// moves by the category difference. Going from love (3) to lucky (1) gives offset -2, a
		// slide back of two slots. A move inside one category leaves the cursor alone.
		int typeIndexOld = categoryOf(currentPage);

		int offset = typeIndex - typeIndexOld;

		if (offset > 0) {
			animateCursorForward(typeIndexOld, offset);
		} else if (offset < 0) {
			animateCursorBackward(typeIndexOld, 0 - offset);
		}
		
		setDotViewNumAndSelect(position); // 设置主页条目的点的选择效果
		
		currentPage = position;
	}

	/**
	 * 设置主页面底部点的效果
	 * 
	 * @param i
	 */
	private void setDotViewNumAndSelect(int i) {
		/** 获取当前所属礼物类型，得到类型所对应的点数量 */
		int typeIndex = 0;
		// i is turned into an index inside its category. With ends {2,3,4,5,8,9} and i = 6,
		// category 4 has 3 dots and i becomes 6 - 5 = 1, so the second dot is lit. If i lies past
		// every end, dotNum stays 0 and all dots are hidden.
		int dotNum = 0;
		for (int m = 0; m < 6; m++) {
			if (i < categoryEnds[m]) {
				typeIndex = m;
				dotNum = pageCounts[typeIndex];
				if (typeIndex > 0) {
					i = i - categoryEnds[typeIndex - 1]; // 修改为指向当前类型
				}
				break;
			}
		}
		for (int k = 0; k < maxPageCount; k++) {
			if (k < dotNum) {
				dotViews[k].setVisibility(View.VISIBLE);
				if (k == i)
					dotViews[k]
							.setBackgroundResource(R.drawable.ivp_common_room_gift_highlight); // 设置当前选中为高亮
				else
					dotViews[k]
							.setBackgroundResource(R.drawable.ivp_common_room_gift_normal);
			} else {
				dotViews[k].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 发送消息给回调
	 * 
	 * @param what
	 * @param arg1
	 * @param obj
	 */
	private void sendMessage(int what, int arg1, Object obj) {
		// Wraps what, arg1 and obj in a new Message and hands it straight to the callback without
		// a Handler.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;

		sendListener.onSendMsg(msg);
	}

	/**
	 * 更新已送出礼物的仓库数量
	 * @param msg
	 */
	public void onGiftSent(Message msg) {
		// Reads the SendGiftInfo stored under "sendGiftInfo" in the message bundle, and does
		// nothing when it is absent.
		SendGiftInfo senderGift = (SendGiftInfo) msg.getData().get(
				"sendGiftInfo");
		if (senderGift != null) {
			int giftId = senderGift.getCurrentGift().getGiftId();
			if (CommonData.storeGiftList != null) {
				int remainingNum = -1;
				int sentNum = -1;

				for (int k = 0; k < CommonData.storeGiftList.size(); k++) {
					GiftInfo gift = CommonData.storeGiftList
							.get(k);

					if (gift.getGiftId() == giftId) {
						// The sent count is the selected number, parsed from text, times
						// getLiansongTime() when that is positive. A stock of 10 with "3" selected
						// and a value of 2 gives 6 sent and 4 left, and stock never drops below 0.
						sentNum = Integer.parseInt(senderGift
								.getCurrentSelectedNum());
						if (senderGift.getLiansongTime() > 0) {
							sentNum *= senderGift.getLiansongTime();
						}

						remainingNum = gift.getStoreNum()
								- sentNum;
						if (remainingNum < 0) {
							remainingNum = 0;
						}
						CommonData.storeGiftList
								.get(k)
								.setStoreNum(remainingNum);
						break;
					}
				}
				// The fragment at the page named by the send info is fetched from the adapter and
				// told the new count. When no store gift matched the id, remainingNum is still -1
				// when it is passed on.
				if (senderGift.getPageIndex() >= 0
						&& viewPager.getAdapter()
								.getCount() > 0) {
					GiftFragment fragment = (GiftFragment) viewPager
							.getAdapter()
							.instantiateItem(viewPager,
									senderGift.getPageIndex());
					if (fragment != null) {
						fragment.notifyGiftChanged(giftId, remainingNum);

					}
				}
			}
		}
	}

	/**
	 * 礼物页面
	 * 
	 */
	public class GiftPage {

		/** 当前页面所包含礼物 */
		private ArrayList<GiftInfo> gifts;
		/** 礼物类型 */
		private int type;

		public ArrayList<GiftInfo> getGifts() {
			return gifts;
		}

		public void setGifts(ArrayList<GiftInfo> gifts) {
			this.gifts = gifts;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}

	public View getTvStore() {
		return tvStore;
	}
	
	/**
	 * Sets how many store hints count as done, so passing 0 re-arms the 1015 hint. The hint fires
	 * at once if the store page is showing for a user with userId above zero.
	 */
	public void setReqGiftStoreTimes(int times) {
		useHintCount = times;
		
		if (categoryOf(currentPage) == storeIndex && roomInfo.userId > 0 && useHintCount == 0) {
			useHintCount++;
			sendMessage(1015, 0, null);
		}
	}
}
