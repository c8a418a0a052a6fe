/*
 * Slide-in action panel for the chat room. It has fixed buttons for charge, mall, horn and me,
 * plus four slots whose content depends on the fruit switch, the first-charge item and up to two
 * activities. The call order is the constructor, then init to bind views and build the animations,
 * then update to fill the slots and slide in; hide slides the panel out. A red dot shows while a
 * value stored through PrefsHelper differs from the current one, and tapping the item stores the
 * current value. Every tap reaches the ActionListener as an int code plus hasRedPoint().
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.entity.ActivitiesInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.util.PrefsHelper;

import java.util.List;

public class ShakePanel extends FrameLayout implements View.OnClickListener {
	// View initiation
	public boolean show;
	/**
	 * Set by update only when the new mall marker differs from the stored one; the mall tap writes
	 * it back under "mallRed".
	 */
	private String mallRedValue;
	private Context context;
	private View panelView;

	private ImageView chargeButton;
	private ImageView mallButton;
	private ImageView hornButton;
	private ImageView meButton;
	private ImageView activeButton0;
	private RelativeLayout activeLayout0;
	private TextView activeName0;
	private ImageView activeButton1;
	private RelativeLayout activeLayout1;
	private TextView activeName1;
	private ImageView activeButton2;
	private RelativeLayout activeLayout2;
	private TextView activeName2;
	private ImageView activeButton3;
	private RelativeLayout activeLayout3;
	private TextView activeName3;

	private ImageView mallRedPoint;
	private ImageView activeRedPoint0;
	private ImageView activeRedPoint1;
	private ImageView activeRedPoint2;
	private ImageView activeRedPoint3;

	// Animation initiation
	private int animFromY = 0;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;

	// 主要信息
	private RoomData roomData;
	/**
	 * Kept from the last update so onClick can build keys from entries 0 and 1. It must be
	 * non-null before any tap.
	 */
	private List<ActivitiesInfo> activities;

	// Interface for click event
	private ActionListener listener;

	public interface ActionListener {
		/**
		 * Receives the action code and whether any red dot is still visible after the tapped
		 * item's dot was cleared.
		 */
		public void onActionSelected(int action, boolean hasRedPoint);
	}

	public ShakePanel(Context context, ActionListener l) {
		super(context);
		this.context = context;
		panelView = LayoutInflater.from(this.context).inflate(
				R.layout.ivp_common_shake_panel, null);
		this.addView(panelView);
		this.listener = l;
	}
	
	/**
	 * Turns a slot into the first-charge item. Its dot is visible when the boolean preference
	 * "first_charge_gift_btn_state" is true and invisible otherwise.
	 */
	private void setupFirstChargePkg(RelativeLayout rl, ImageView icon, TextView name, ImageView red) {
		rl.setVisibility(View.VISIBLE);
		icon.setBackgroundResource(R.drawable.ivp_common_chatroom_shake_first_charge_pkg);
		name.setText(R.string.first_charge_vip_pkg_text);
		boolean hasReceivedFirstChargePkg = PrefsHelper.getBoolean2("first_charge_gift_btn_state", getContext());
		if(hasReceivedFirstChargePkg){
			red.setVisibility(View.VISIBLE);
		}else{
			red.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fills two consecutive slots from activities 0 and 1. A dot shows when the activity's update
	 * time differs, ignoring case, from the value stored under "activeRed" plus its id. For
	 * example, stored "a" and time "b" show the dot, and a tap that stores "b" keeps it off. An
	 * empty list hides both slots; a one-entry list hides the second.
	 */
	private void setupActivityItems(List<ActivitiesInfo> activities,
			RelativeLayout rl1, ImageView icon1, TextView name1,
			ImageView red1, RelativeLayout rl2, ImageView icon2, TextView name2, ImageView red2) {
		// 消除，选择红点问题。
		if (activities.size() > 0) {
			String activeRedValue = PrefsHelper.getString3("activeRed"
					+ activities.get(0).getId(), context);
			// When hasActivity is not 1, a slot keeps whatever visibility and content it had before;
			// it is only hidden when the list is too short.
			if (CommonData.hasActivity == 1) {
				Log.i("ShakePanel", "SHOW active RED");
				rl1.setVisibility(View.VISIBLE);
				name1.setText(activities.get(0).getActivityName());
				ImageLoader.bindWithOptions(icon1, activities.get(0)
						.getIcon(), ImageLoader.circularOptions);
				if (!(activities.get(0).getUpdateTime())
						.equalsIgnoreCase(activeRedValue)) {
					red1.setVisibility(View.VISIBLE);
				} else {
					red1.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			rl1.setVisibility(View.INVISIBLE);
			red1.setVisibility(View.INVISIBLE);
		}

		if (activities.size() > 1) {
			String activeRedValue = PrefsHelper.getString3("activeRed"
					+ activities.get(1).getId(), context);
			if (CommonData.hasActivity == 1) {
				Log.i("ShakePanel", "SHOW active RED");
				rl2.setVisibility(View.VISIBLE);
				name2.setText(activities.get(1).getActivityName());
				ImageLoader.bindWithOptions(icon2, activities.get(1)
						.getIcon(), ImageLoader.circularOptions);
				if (!(activities.get(1).getUpdateTime())
						.equalsIgnoreCase(activeRedValue)) {
					red2.setVisibility(View.VISIBLE);
				} else {
					red2.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			rl2.setVisibility(View.INVISIBLE);
			red2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the icon ImageViews get this panel as their click listener. Slot layouts and name views
	 * are not clickable here.
	 */
	private void bindViews() {
		chargeButton = (ImageView) panelView.findViewById(R.id.iv_shake_charge);
		chargeButton.setOnClickListener(this);
		mallButton = (ImageView) panelView.findViewById(R.id.iv_shake_mall);
		mallButton.setOnClickListener(this);
		hornButton = (ImageView) panelView.findViewById(R.id.iv_shake_horn);
		hornButton.setOnClickListener(this);
		meButton = (ImageView) panelView.findViewById(R.id.iv_shake_me);
		meButton.setOnClickListener(this);
		
		activeButton0 = (ImageView) panelView.findViewById(R.id.iv_shake_active_0);
		activeButton0.setOnClickListener(this);
		activeLayout0 = (RelativeLayout) panelView.findViewById(R.id.rl_active_0);
		activeName0 = (TextView) panelView.findViewById(R.id.tv_active_name_0);

		activeButton1 = (ImageView) panelView.findViewById(R.id.iv_shake_active_1);
		activeButton1.setOnClickListener(this);
		activeLayout1 = (RelativeLayout) panelView.findViewById(R.id.rl_active_1);
		activeName1 = (TextView) panelView.findViewById(R.id.tv_active_name_1);
		
		activeButton2 = (ImageView) panelView.findViewById(R.id.iv_shake_active_2);
		activeButton2.setOnClickListener(this);
		activeLayout2 = (RelativeLayout) panelView.findViewById(R.id.rl_active_2);
		activeName2 = (TextView) panelView.findViewById(R.id.tv_active_name_2);

		activeButton3 = (ImageView) panelView.findViewById(R.id.iv_shake_active_3);
		activeButton3.setOnClickListener(this);
		activeLayout3 = (RelativeLayout) panelView.findViewById(R.id.rl_active_3);
		activeName3 = (TextView) panelView.findViewById(R.id.tv_active_name_3);

		mallRedPoint = (ImageView) panelView.findViewById(R.id.iv_mall_red_point);
		activeRedPoint0 = (ImageView) panelView.findViewById(R.id.iv_active_red_point_0);
		activeRedPoint1 = (ImageView) panelView.findViewById(R.id.iv_active_red_point_1);
		activeRedPoint2 = (ImageView) panelView.findViewById(R.id.iv_active_red_point_2);
		activeRedPoint3 = (ImageView) panelView.findViewById(R.id.iv_active_red_point_3);
		
		Log.i("ShakePanel", "CommonData.activeStatus: " + CommonData.hasActivity);
	}

	private void initAnimations() {
		int fromY = animFromY;
		Log.i("ShakePanel", "000 shakePanelAnimFromY: " + fromY);

		// The four-float constructor takes absolute pixel deltas. With animFromY 600 the panel
		// starts 600 px below its place and rises over 250 ms; hide reverses this.
		showAnimation = new TranslateAnimation(0, 0, fromY, 0);
		showAnimation.setInterpolator(new LinearInterpolator());
		showAnimation.setDuration(250);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Making the panel visible at the start lets a panel left GONE by the slide-out be
				// drawn while it slides in.
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		hideAnimation = new TranslateAnimation(0, 0, 0, fromY);
		hideAnimation.setInterpolator(new LinearInterpolator());
		hideAnimation.setDuration(250);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel becomes GONE only when the slide-out ends, so it stays drawn while
				// moving.
				setVisibility(View.GONE);
			}
		});
	}

	// 隐藏选择栏
	public void hide() {
		startAnimation(hideAnimation);
		// show is cleared as soon as the slide-out starts, not when the panel turns GONE.
		show = false;
	}

	// 初始化
	public void init(RoomData roomData, int animFromY) {
		// Must run before update, hide or any tap, because bindViews and initAnimations fill every
		// view and animation field.
		this.roomData = roomData;
		this.animFromY = animFromY;
		bindViews();
		initAnimations();
	}

	// 显示选择栏
	public void update(String mallRedValue, List<ActivitiesInfo> activities) {
		this.activities = activities;

		// mallRedValue must not be null. The dot shows while it differs, ignoring case, from the
		// stored "mallRed" value.
		if (!mallRedValue.equalsIgnoreCase(PrefsHelper.getString3("mallRed",
				context))) {
			mallRedPoint.setVisibility(View.VISIBLE);
			this.mallRedValue = mallRedValue;
		} else {
			mallRedPoint.setVisibility(View.INVISIBLE);
		}
		
		// With the fruit switch on: slot 0 is fruit, slot 1 first charge, slots 2 and 3 activities
		// 0 and 1. With it off: slot 0 is first charge, slots 1 and 2 activities, slot 3 hidden.
		// onClick mirrors this mapping, so both must change together.
		if (CommonData.isFruitSwitchOn(context)) {
			activeLayout0.setVisibility(View.VISIBLE);
			activeButton0.setBackgroundResource(R.drawable.ivp_common_chatroom_shake_fruit);
			activeName0.setText(R.string.imi_room_more_fruit);
			activeRedPoint0.setVisibility(View.INVISIBLE);
			
			setupFirstChargePkg(activeLayout1, activeButton1,activeName1,activeRedPoint1);
			setupActivityItems(activities,activeLayout2,activeButton2,activeName2,activeRedPoint2,activeLayout3,activeButton3,activeName3,activeRedPoint3);
		} else {
			setupFirstChargePkg(activeLayout0, activeButton0,activeName0,activeRedPoint0);
			setupActivityItems(activities,activeLayout1,activeButton1,activeName1,activeRedPoint1,activeLayout2,activeButton2,activeName2,activeRedPoint2);
			activeLayout3.setVisibility(View.INVISIBLE);
			activeRedPoint3.setVisibility(View.INVISIBLE);
		}

		// The slide-in runs on every update, even if the panel is already showing.
		startAnimation(showAnimation);
		show = true;
	}

	// 动态刷新红点，在调用前请先判断面板是否显示
	public boolean hasRedPoint() {
		// Slot 0 counts too: it holds the first-charge item when fruit is off.
		if (mallRedPoint.getVisibility() == View.VISIBLE
				|| activeRedPoint0.getVisibility() == View.VISIBLE
				|| activeRedPoint1.getVisibility() == View.VISIBLE
				|| activeRedPoint2.getVisibility() == View.VISIBLE
				|| activeRedPoint3.getVisibility() == View.VISIBLE) {
			// Only VISIBLE dots make this true; INVISIBLE or GONE ones count as absent.
			return true;
		} else {
			return false;
		}
	}

	public boolean getShow() {
		return show;
	}

	@Override
	public void onClick(View v) {
		// These default to empty strings, but the slot branches check the list size first, so an
		// empty key is never written.
		String key0 = "";
		String updateTime0 = "";
		String key1 = "";
		String updateTime1 = "";
		if (activities.size() > 0) {
			key0 = "activeRed" + activities.get(0).getId();
			updateTime0 = (activities.get(0).getUpdateTime());
		}
		if (activities.size() > 1) {
			key1 = "activeRed" + activities.get(1).getId();
			updateTime1 = (activities.get(1).getUpdateTime());
		}

		// Action codes: 0 charge, 2 fruit, 3 mall, 4 horn, 5 activity 0, 6 activity 1, 7 me, 8
		// first-charge item.
		switch (v.getId()) {
		case R.id.iv_shake_charge:
			listener.onActionSelected(0, hasRedPoint());
			break;
		case R.id.iv_shake_mall:
			// The dot is cleared before hasRedPoint runs, so the listener sees only the remaining
			// dots.
			if (mallRedPoint.getVisibility() == View.VISIBLE) {
				mallRedPoint.setVisibility(View.INVISIBLE);
			}
			// Storing the marker keeps the mall dot off on later updates until a different value
			// arrives.
			PrefsHelper.putString("mallRed", mallRedValue, context);
			listener.onActionSelected(3, hasRedPoint());
			break;
		case R.id.iv_shake_horn:
			//喇叭
			listener.onActionSelected(4, hasRedPoint());
			break;
		case R.id.iv_shake_me:
			listener.onActionSelected(7, hasRedPoint());
			break;
		case R.id.iv_shake_active_0:
			if (CommonData.isFruitSwitchOn(context)) {
				listener.onActionSelected(2, hasRedPoint());
			} else {
				//首充礼包
				listener.onActionSelected(8, hasRedPoint());
			}
			break;
		case R.id.iv_shake_active_1:

			if (CommonData.isFruitSwitchOn(context)) {
				//首充礼包
				listener.onActionSelected(8, hasRedPoint());
			} else {
				// With fruit off, slot 1 holds activity 0, so key0 is stored; with an empty list
				// the tap does nothing.
				if (activities.size() > 0) {
					if (activeRedPoint1.getVisibility() == View.VISIBLE) {
						activeRedPoint1.setVisibility(View.INVISIBLE);
					}
					
					PrefsHelper.putString(key0, updateTime0, context);
					listener.onActionSelected(5, hasRedPoint());
				}
			}
			break;
		// Slot 2 holds activity 0 when fruit is on and activity 1 when it is off, so the key and
		// code follow the switch.
		case R.id.iv_shake_active_2:

			if (CommonData.isFruitSwitchOn(context)) {
				if (activities.size() > 0) {
					if (activeRedPoint2.getVisibility() == View.VISIBLE) {
						activeRedPoint2.setVisibility(View.INVISIBLE);
					}
					
					PrefsHelper.putString(key0, updateTime0, context);
					listener.onActionSelected(5, hasRedPoint());
				}
			} else {
				if (activities.size() > 1) {
					if (activeRedPoint2.getVisibility() == View.VISIBLE) {
						activeRedPoint2.setVisibility(View.INVISIBLE);
					}
					
					PrefsHelper.putString(key1, updateTime1, context);
					listener.onActionSelected(6, hasRedPoint());
				}
			}

			break;
		case R.id.iv_shake_active_3:

			// Slot 3 reacts only with fruit on, where it holds activity 1; otherwise a tap does
			// nothing.
			if (CommonData.isFruitSwitchOn(context)) {
				if (activities.size() > 1) {
					if (activeRedPoint3.getVisibility() == View.VISIBLE) {
						activeRedPoint3.setVisibility(View.INVISIBLE);
					}
				
					PrefsHelper.putString(key1, updateTime1, context);
					listener.onActionSelected(6, hasRedPoint());
				}
			}

			break;
		default:
			break;
		}

	}

	// 拦截划划走事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true for ACTION_DOWN makes this panel receive the rest of the gesture, so
		// touches on its empty areas do not reach views beneath it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;

		default:
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Changes only the flag; visibility and animation are untouched.
	 */
	public void setShow(boolean show) {
		this.show = show;

	}
}
