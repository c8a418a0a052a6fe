/*
 * Supplies a four-page chat room pager and builds the custom tab headers shown above it. getItem
 * creates each page fragment on first request and returns that same instance afterwards.
 * createTabView inflates one header per index and stores its icon and title, so selectTab can
 * switch their selected state. The header for index 1 also holds a dot view that animatePoint
 * fades in and out with one shared ObjectAnimator, started or cancelled by a runnable posted to
 * the dot and holding the adapter weakly; cancelAnimation stops it and clears both references.
 */
package com.welvidor.natives.zcommon.chatroom.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.fragment.room.AudienceFragment;
import com.welvidor.natives.zcommon.chatroom.fragment.room.HonorFragment;
import com.welvidor.natives.zcommon.chatroom.fragment.room.PrimaryChatFragment;
import com.welvidor.natives.zcommon.chatroom.fragment.room.PublicChatFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ChatRoomTabAdapter extends FragmentPagerAdapter {

	private PublicChatFragment publicFragment;
	private PrimaryChatFragment privateFragment;
	private AudienceFragment audienceFragment;
	private HonorFragment honorFragment;
	private Context context;
	private String[] tabTitles;
	/**
	 * Filled by createTabView and indexed by tab position; selectTab expects an entry for every
	 * one of the getCount() tabs.
	 */
	private List<ImageView> iconViews = new ArrayList<ImageView>();
	private List<TextView> titleViews = new ArrayList<TextView>();
	private List<View> tabViews = new ArrayList<View>();
	private View.OnTouchListener touchListener;

	/**
	 * Its length fixes getCount() at four, and it is indexed in step with tabTitles, so the title
	 * array needs at least four entries.
	 */
	private int[] tabIcons = new int[] { 
			R.drawable.tab_public_icon_selector, R.drawable.tab_private_icon_selector,
			R.drawable.tab_audience_icon_selector, R.drawable.tab_honor_icon_selector };
	private RoomData roomData;
	private View pointView;
	/**
	 * Package-visible so WeakAnimationRunnable can read it; null until animatePoint first runs,
	 * and null again after cancelAnimation.
	 */
	ObjectAnimator animator;
	public ChatRoomTabAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		tabTitles = this.context.getResources().getStringArray(R.array.chat_room_tab_titles);
	}

	/**
	 * Calling end() finishes the animator and fires the end callback, which sets the dot to GONE
	 * before the listeners are removed. Once pointView is cleared, animatePoint needs
	 * createTabView(1) to supply the dot again.
	 */
	public void cancelAnimation(){
			LogUtil.d("leakcanaryalpha check null");
			if(animator != null){
				LogUtil.d("leakcanarycancelAnimation()");
				animator.setRepeatCount(1);
				animator.end();
				animator.removeAllListeners();
				animator = null;
				pointView = null;
			}
	}
	
	/**
	 * Marks only the icon and title at index as selected, so an index outside 0 to 3 deselects
	 * every tab. All four tabs must already be built by createTabView, or get(i) throws.
	 */
	public void selectTab(int index) {
		for (int i = 0; i <= getCount() - 1; i++) {
			if (i == index) {
				iconViews.get(i).setSelected(true);
				titleViews.get(i).setSelected(true);
			} else {
				iconViews.get(i).setSelected(false);
				titleViews.get(i).setSelected(false);
			}
		}
	}

	public void setTouchListener(View.OnTouchListener listener) {
		this.touchListener = listener;
	}

	public void setRoomData(RoomData roomData) {
		this.roomData = roomData;
	}

	/**
	 * Needs pointView from createTabView(1). The animator is built only on the first call: repeat
	 * count -1 (INFINITE) with mode 2 (REVERSE) fades alpha from 1 to 0 and back with no end.
	 * Start or cancel is posted to the dot rather than called here, so it runs later from the
	 * view's message queue.
	 */
	public void animatePoint(boolean anim) {
		if(animator == null){
			animator = ObjectAnimator.ofFloat(pointView, "alpha", new float[] { 1f, 0f });
			animator.setRepeatCount(-1);
			animator.setRepeatMode(2);
		}
		if(anim){
			pointView.post(new WeakAnimationRunnable(this, true));
		}else{
			pointView.post(new WeakAnimationRunnable(this, false));
		}
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			// The dot is visible while it pulses and gone once the animation ends.
			@Override
			public void onAnimationStart(Animator animation) {
				pointView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				pointView.setVisibility(View.GONE);				
			}
		});
	}

	// Holds the adapter weakly so a pending post does not keep it alive
	static class WeakAnimationRunnable implements Runnable{
		private boolean show;
		private WeakReference<ChatRoomTabAdapter> owner;
		public WeakAnimationRunnable(ChatRoomTabAdapter owner, boolean show){
			this.show = show;
			this.owner = new WeakReference<ChatRoomTabAdapter>(owner);
		}
		@Override
		public void run() {
			// Reads animator when the runnable runs. If cancelAnimation has already cleared it by
			// then, nothing is done.
			ChatRoomTabAdapter tabAdapter = owner.get();
			if(tabAdapter  != null && tabAdapter.animator != null){
				// cancel() also reports an end to listeners, so the listener hides the dot.
				if(show){
					tabAdapter.animator.start();
				}else{
					tabAdapter.animator.cancel();
				}
			}
		}
	}
	/**
	 * Must be called for indexes 0, 1, 2 and 3 in that order, because add(index, ...) throws when
	 * index exceeds the list's current size. Tab 0 starts selected, so the headers match the
	 * pager's first page.
	 */
	public View createTabView(final int index) {
		View root = LayoutInflater.from(context).inflate(R.layout.ivp_common_tab_web_room, null);
		final TextView titleView = (TextView) root.findViewById(R.id.ivp_common_tab_tv);
		if(index == 1){
			pointView = root.findViewById(R.id.ivp_common_tab_point);
		}
		titleViews.add(index, titleView);
		titleView.setText(tabTitles[index]);

		final ImageView iconView = (ImageView) root.findViewById(R.id.ivp_common_tab_iv);
		iconViews.add(index, iconView);
		iconView.setImageResource(tabIcons[index]);

		if (index == 0) {
			iconViews.get(0).setSelected(true);
			titleViews.get(0).setSelected(true);
		}

		return root;
	}

	@Override
	public int getCount() {
		return tabIcons.length;
	}

	/**
	 * Each position from 0 to 3 builds its fragment once and returns the cached instance on later
	 * calls; any other position gets a new empty Fragment.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			if (publicFragment == null) {
				publicFragment = new PublicChatFragment();
			}
			fragment = publicFragment;
			break;
		case 1:
			if (privateFragment == null) {
				privateFragment = new PrimaryChatFragment();
			}
			fragment = privateFragment;
			break;
		case 2:
			if (audienceFragment == null) {
				audienceFragment = new AudienceFragment();
			}
			fragment = audienceFragment;
			break;
		case 3:
			if (honorFragment == null) {
				honorFragment = new HonorFragment();
			}
			fragment = honorFragment;
			break;
		default:
			fragment = new Fragment();
			break;
		}
		return fragment;

	}

	/**
	 * Defers to the base class, which uses the position as the id.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
}
