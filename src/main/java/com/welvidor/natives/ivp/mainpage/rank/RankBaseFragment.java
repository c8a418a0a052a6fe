/*
 * Base fragment for the ranking sub-lists. It inflates a layout holding a RankXList, borrows the
 * header view and Title from its parent RankFragment, and slides that header up or down when the
 * list scrolls or the title centre is tapped. The BaseFragment hooks depend on their order:
 * initState inflates rootView, initTitle finds xList, title2 and sortButton inside it and in the
 * parent, and initLoad then wires listeners onto them. Subclasses set sortEnabled and tabTitles,
 * override bindEvents to load their data, and learn the chosen tab through onHallTabChanged.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import android.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mainpage.BaseFragment;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.listener.HallTabListener;
import com.welvidor.natives.ivp.mainpage.listener.ItemClickListener;
import com.welvidor.natives.ivp.mainpage.rank2.RankFragment;
import com.welvidor.natives.ivp.mainpage.widget.ChoiceListDialog;
import com.welvidor.natives.ivp.mainpage.widget.RankXList;
import com.welvidor.natives.ivp.mainpage.widget.Title;
import com.welvidor.natives.zcommon.IvpProfileActivity;

/**
 * 排行榜二级目录基本fragment
 */
public class RankBaseFragment extends BaseFragment implements
		ItemClickListener, HallTabListener, RankXList.IXListViewListener, RankXList.ScrollDirectionListener{

			
	/**
	 * Delay before the task posted by scheduleAutoRefresh runs; that task only hides the header
	 * and scrolls, and it does not reload data.
	 */
	private final int autoRefreshDelayMs = 3000;
	
	/**
	 * Set by onHallTabChanged and passed to ChoiceListDialog as the row that starts out selected.
	 */
	protected int selectedTab;// 记录是哪个tab
	/**
	 * Read once in initLoad; setSortVisible changes the sort button later without updating this
	 * flag.
	 */
	protected boolean sortEnabled;// title中是否有下拉排序按钮

	/**
	 * Set in onAttach by casting the host Context, so attaching to any other activity type throws
	 * ClassCastException; it is used to enter chat rooms and to show the sort dialog.
	 */
	private IvpMainActivity activity;


	private boolean refreshEnabled = true;

	/**
	 * The parent's RecyclerView, placed above the list by setTopView and slid by translationY in
	 * onScrollUp and onScrollDown.
	 */
	private View header;
	private RankFragment parentFragment;
	protected RankXList xList;
	protected Gson gson;

	private Animation arrowAnimation;
	private LinearInterpolator interpolator;
	protected Title title2;
	private Button sortButton;
	
	protected String[] tabTitles;
	private final String logTag5 = "IvpRankBaseFragment";

	
	/**
	 * Subclasses pass this to the request sender to decide whether a loading indicator shows; a
	 * tab change sets it back to true.
	 */
	protected boolean firstLoad = true;

	@Override
	public void onHallTabChanged(int position) {
		selectedTab = position;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Does nothing until initTitle has found title2. Besides showing or hiding the sort button, it
	 * registers this fragment again as the click listener of the title centre and of sortButton.
	 */
	public void setSortVisible(boolean isTrue) {
		if (title2 != null) {
			if (isTrue) {
				title2.getSortBtn().setVisibility(View.VISIBLE);
				title2.getSortBtn().setOnClickListener(this);
			} else {
				title2.getSortBtn().setVisibility(View.GONE);
			}
			title2.getTitleCenterTv().setOnClickListener(this);
			sortButton.setOnClickListener(this);
		}
	}

	@Override
	protected void initState() {
		super.initState();

		// rootView has to exist before initTitle, which looks up the list inside it.
		rootView = layoutInflater.inflate(
				R.layout.ivp_fragment_base_rank, container,
				false);

	}

	@Override
	protected void initModules() {
		super.initModules();

	}

	@Override
	protected void initTitle() {
		super.initTitle();

		// The cast throws unless the parent is a RankFragment; the header and the title come from
		// that parent, not from this fragment's own layout.
		parentFragment = (RankFragment) getParentFragment();

		header = parentFragment.getRecyclerView();

		gson = new Gson();

		xList = (RankXList) rootView.findViewById(R.id.xlist);
		// Paging is off and only pull-to-refresh is used, which is why onLoadMore does nothing
		// here.
		xList.setPullLoadEnable(false);
		xList.setTopView(header);

		title2 = parentFragment.getTitle();

		sortButton = title2.getCenterRightBtn();

		getResources().getStringArray(R.array.fragment_rank_header);

	}

	@Override
	protected void initLoad() {
		super.initLoad();

		xList.setXListViewListener(this);
		xList.setIxListViewScrollListener(this);
		
		sortButton.setOnClickListener(this);

		title2.getTitleCenterTv().setOnClickListener(RankBaseFragment.this);
		if (sortEnabled) {
			title2.getSortBtn().setVisibility(View.VISIBLE);
			title2.getSortBtn().setOnClickListener(this);
		} else {
			title2.getSortBtn().setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();

		xList.updateHeaderTime();

	}

	/**
	 * If xList reports the header as shown, the header is hidden and the list scrolls by its
	 * offset; otherwise the header is shown and the list scrolls back. The title centre stays
	 * unclickable until the delayed scroll ends, so a second tap cannot start a competing
	 * animation.
	 */
	private void onTitleCenterClick() {
		title2.getTitleCenterTv().setClickable(false);
		if (xList.isShowing()) {
			onScrollUp();
			scrollListToTop();
		} else {
			title2.getTitleCenterTv().setClickable(false);
            onScrollDown();
            scrollListBack();
		}
	}

	/**
	 * Scrolls by the current offset over 400 ms after a 10 ms post and makes the title clickable
	 * again at 410 ms, just as the scroll ends. With an offset of 0 or less nothing scrolls and
	 * the title is re-enabled at once.
	 */
	private void scrollListToTop() {
		
		final int scrollOffset = xList.getScrollOffset();
		
		if (scrollOffset > 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					xList.smoothScrollBy(scrollOffset, 400);
				}
			}, 10);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					title2.getTitleCenterTv().setClickable(true);
				}
			}, 410);

		} else {
			title2.getTitleCenterTv().setClickable(true);
		}

	}

	/**
	 * Reverse of scrollListToTop: an offset of 120 scrolls by -120 starting at 100 ms, and the
	 * title is re-enabled at 900 ms, after the 400 ms scroll has finished.
	 */
	private void scrollListBack() {

		final int scrollOffset = xList.getScrollOffset();
		if (scrollOffset > 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					xList.smoothScrollBy(-scrollOffset, 400);
				}
			}, 100);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					title2.getTitleCenterTv().setClickable(true);
				}
			}, 900);
		} else {
			title2.getTitleCenterTv().setClickable(true);
		}

	}
	/**
	 * Reloads by running the subclass's bindEvents again.
	 */
	@Override
	public void onRefresh2() {
		super.onRefresh2();

		bindEvents();

	}

	@Override
	public void itemAudienceClick(int userId, String nickName) {
		IvpProfileActivity.start(context, userId, nickName);
	}

	@Override
	public void itemHostClick(String roomId) {

		activity.enterChatroom(roomId);

	}

	/**
	 * With a 200 px header, translationY goes from -200 to 0 over 300 ms. Before layout the height
	 * is 0, so the header does not move, but it is still recorded as shown.
	 */
	@Override
	public void onScrollDown() {
		showArrowAnimation();
		ObjectAnimator animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{-header.getHeight(), 0.0F});
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300).start();
		xList.setShow(true);
	}

	@Override
	public void onScrollUp() {
		hideArrowAnimation();
		ObjectAnimator animator = ObjectAnimator.ofFloat(header, "translationY", new float[]{0.0F, -header.getHeight()});
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300).start();
		xList.setShow(false);
	}

	/**
	 * A new Animation is loaded from resources on each call and started on sortButton, so the
	 * arrow animates in step with the header.
	 */
	private void showArrowAnimation() {


		arrowAnimation = AnimationUtils.loadAnimation(context,
				R.anim.ivp_arrow_show);
		interpolator = new LinearInterpolator();
		
		arrowAnimation.setInterpolator(interpolator);
		if (arrowAnimation != null) {
			sortButton.startAnimation(arrowAnimation);
		}
	}

	private void hideArrowAnimation() {
		arrowAnimation = AnimationUtils.loadAnimation(context,
				R.anim.ivp_arrow_dismiss);
		interpolator = new LinearInterpolator();
		
		arrowAnimation.setInterpolator(interpolator);
		if (arrowAnimation != null) {
			sortButton.startAnimation(arrowAnimation);
		}
	}
	
	@Override
	public void onAttach(Context ctx){
		super.onAttach(ctx);
		activity = (IvpMainActivity)ctx;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// title_center and title_center_right both toggle the header; title_sort opens the sort
		// dialog.
		switch (v.getId()) {
		case R.id.title_sort:
			sortClick();
			break;
		case R.id.title_center:
			onTitleCenterClick();
			break;
		case R.id.title_center_right:
			onTitleCenterClick();
			break;
		}
	}

	protected void showSortDialog(){
		ChoiceListDialog.showChoiceList(activity, tabTitles, selectedTab, this);
	}

	/**
	 * When the delay ends, the task hides the header and scrolls only if the header is still
	 * shown, the parent reports no tab change and the list has been scrolled; otherwise it has no
	 * effect. Each call posts a separate task.
	 */
	protected void scheduleAutoRefresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (xList.isShowing() && !parentFragment.isTabChanged() && xList.getScrollOffset() > 0) {
					onScrollUp();
					scrollListToTop();
				}

			}
		}, autoRefreshDelayMs);
	}
	public void sortClick(){
		showSortDialog();
	}
	
}
