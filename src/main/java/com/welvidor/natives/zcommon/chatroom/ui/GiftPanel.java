/*
 * Builds a slide-in gift panel for a chat room in which the user picks a gift count and a
 * receiver, then sends through a lazily created GiftController. bind must run first, because it
 * wires every view, the shared SendGiftInfo, the callback and the animations that the other
 * methods use. The receiver list and the chosen count live in sendGiftInfo, and the chosen
 * receiver lives in selectUserInfo. Both pop menus write to these, and updateGiftUserList reorders
 * the list. Actions that leave the panel, such as charging, logging in and timer state, become
 * Message objects passed to ChatRoomCallback. A countdown timer drives an optional on-screen
 * god-wealth counter.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.helper.GiftController;
import com.welvidor.natives.zcommon.chatroom.helper.TextEllipsizer;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.chatroom.entity.GiftUserInfo;
import com.welvidor.natives.zcommon.chatroom.entity.SendGiftInfo;
import com.welvidor.natives.zcommon.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class GiftPanel extends LinearLayout implements View.OnClickListener {

	private View rootView;
	private Context context;

	private TextView tvMyGoldBeanNum;
	private TextView tvCharge;
	private LinearLayout llQuickMode;
	private ImageView ivChecked;
	private TextView tvGiftNum;
	private TextView tvGiftUser;
	private Button btnSendGift;

	private StringPopMenu giftNumMenu;
	private GiftPopMenu giftUserMenu;

	/**
	 * Receiver handed to GiftController before each send. It stays null until refreshSelectedUser
	 * seeds the host or updateGiftUserList picks someone, and sendGiftClick returns early while it
	 * is null.
	 */
	private GiftUserInfo selectUserInfo;
	private SendGiftInfo sendGiftInfo;
	private RoomData roomInfo;
	private FragmentManager fragmentManager;
	private GiftController giftSender;
	private ChatRoomCallback chatCallback;
	private RelativeLayout rlGodWealth;
	private TextView tvGodWealthTimer;
	private GodWealthTimer godWealthTimer;
	private GiftView giftView;

	private Toast toast;

	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;

	/**
	 * Set by showPanel, hidePanel and setShow when they are called, not when an animation ends, so
	 * it already reads false while the hide slide is still running.
	 */
	private boolean show;
	private RelativeLayout rlSendGift;

	public GiftPanel(Context context) {
		super(context);
		this.context = context;
		// Inflating with a null parent and then calling addView means the layout root gets default
		// LinearLayout params rather than its own layout_ attributes.
		rootView = LayoutInflater.from(context).inflate(R.layout.ivp_common_gift_panel, null);
		addView(rootView);
	}

	/**
	 * Wraps id, arg and obj in a Message for chatCallback. It fails if called before bind has set
	 * the callback.
	 */
	private void sendMessage(int id, int arg, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.arg1 = arg;
		msg.obj = obj;
		chatCallback.onSendMsg(msg);
	}

	/**
	 * Called only from bind. Every view field and click listener is null until this runs.
	 */
	private void findViews() {
		giftView = (GiftView) rootView.findViewById(R.id.giftview);
		tvMyGoldBeanNum = (TextView) rootView.findViewById(R.id.tv_myGoldBeanNum);
		tvCharge = (TextView) rootView.findViewById(R.id.tv_charge);
		llQuickMode = (LinearLayout) rootView.findViewById(R.id.ll_quickMode);
		ivChecked = (ImageView) rootView.findViewById(R.id.iv_checked);
		tvGiftNum = (TextView) rootView.findViewById(R.id.tv_giftNum);
		tvGiftUser = (TextView) rootView.findViewById(R.id.tv_giftUser);

		rlSendGift = (RelativeLayout) rootView.findViewById(R.id.rl_sendGift);
		btnSendGift = (Button) rootView.findViewById(R.id.btn_sendGift);

		tvGodWealthTimer = (TextView) rootView.findViewById(R.id.tv_godwealthTimer);
		rlGodWealth = (RelativeLayout) rootView.findViewById(R.id.rl_godWealth);
		tvCharge.setOnClickListener(this);
		llQuickMode.setOnClickListener(this);
		tvGiftNum.setOnClickListener(this);
		tvGiftUser.setOnClickListener(this);
		btnSendGift.setOnClickListener(this);
	}

	/**
	 * Applies the saved flag with showToast false, so startup neither shows a toast nor writes the
	 * preference back. It needs sendGiftInfo to exist, because showQuickMode reads it.
	 */
	private void initQuickMode() {
		if (PrefsHelper.getBoolean2("quickMode", context)) {
			showQuickMode(false);
		} else {
			hideQuickMode(false);
		}
	}

	/**
	 * Gives 17 digits of local time down to the millisecond plus three random digits, for 20
	 * characters in all. Two calls in the same millisecond can still match if their random digits
	 * match.
	 */
	public static String getTimestamp() {
		String str = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
		Random random = new Random();
		for (int i = 0; i < 3; i++) {
			str += random.nextInt(10);
		}
		return str;
	}

	/**
	 * Creates the list and sets the default count to the first quick amount only when no list
	 * exists yet, so an existing list and count are kept.
	 */
	private void initGiftUsers() {
		if (sendGiftInfo.getListGiftUser() == null) {
			ArrayList<GiftUserInfo> listGiftUser = new ArrayList<GiftUserInfo>();
			sendGiftInfo.setListGiftUser(listGiftUser);
			sendGiftInfo.setCurrentSelectedNum(RoomData.quickAmounts[0]);
		}
	}

	private void updateGoldAndNum() {
		tvMyGoldBeanNum.setText(roomInfo.amount + "");
		tvGiftNum.setText(sendGiftInfo.getCurrentSelectedNum());
	}

	private void initAnimations() {
		// Slide distance in pixels, the screen height minus three quarters of the width. For
		// example, 1920 high and 1080 wide gives 1920 - 810 = 1110, so the panel starts 1110 px
		// lower and moves into place over 200 ms.
		final int distance = CommonData.screenHeight - CommonData.screenWidth * 3 / 4;
		showAnimation = new TranslateAnimation(0, 0, distance, 0);
		showAnimation.setInterpolator(new LinearInterpolator());
		showAnimation.setDuration(200);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the slide-in is drawn. hideAnimation only sets GONE
				// when it ends, so the slide-out stays visible until it finishes.
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		hideAnimation = new TranslateAnimation(0, 0, 0, distance);
		hideAnimation.setInterpolator(new LinearInterpolator());
		hideAnimation.setDuration(200);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				setVisibility(View.GONE);
			}
		});
	}

	private void onChargeClick() {
		// A negative user id (userId) sends message 1004 in place of the charge or send action;
		// sendGift performs the same check.
		if (roomInfo.userId < 0) {
			sendMessage(1004, 2333, null);
		} else {
			sendMessage(1006, 0, roomInfo.roomId);
		}
	}

	private void onQuickModeClick() {
		// Turning quick mode off is immediate. Turning it on first needs the confirm dialog, until
		// its OK stores "quickTip" as true, and after that it turns on directly.
		if (PrefsHelper.getBoolean2("quickMode", context)) {
			hideQuickMode(true);
		} else {
			if (PrefsHelper.getBoolean2("quickTip", context)) {
				showQuickMode(true);
			} else {
				TipDialogs.showResDialogDefaultCancel(context, R.string.gift_quick_message, R.string.imi_common_button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PrefsHelper.putBoolean("quickTip", true, context);
								showQuickMode(true);
							}
						});
			}
		}
	}

	private void createGiftNumMenu() {
		// The pop menu is made a little wider than the anchor and shifted left, both scaled by
		// density. Its width is recomputed before every show because the text view's width can
		// change after it is first measured.
		int width = (int) (tvGiftNum.getWidth() + CommonData.density * 6);
		int offset = (int) (0 - CommonData.density * 5);
		int[] padding = new int[] { (int) (CommonData.density * 4), (int) (CommonData.density * 6),
										(int) (CommonData.density * 4),
										(int) (16 * CommonData.density) };
		// Built at first click rather than in bind, since its width comes from tvGiftNum's
		// measured width.
		giftNumMenu = new StringPopMenu(context, width, offset, padding, 0);
		giftNumMenu.addItems(context.getResources().getStringArray(R.array.imi_popmenu_item_gift_num_name_array));
		giftNumMenu.setItemClickListener(new StringPopMenu.OnItemSelectListener() {

			@Override
			public void onItemClick(int index) {
				// The menu position indexes RoomData.quickAmounts directly, so the string array
				// and quickAmounts must stay in the same order and length.
				sendGiftInfo.setCurrentSelectedNum(RoomData.quickAmounts[index]);
				tvGiftNum.setText(sendGiftInfo.getCurrentSelectedNum());
			}
		});
	}

	private void createGiftUserMenu() {
		// Same sizing rule as the count menu but with smaller margins: 4 dp wider and 4 dp further
		// left. updateGiftUserMenuOffset recomputes the width before each show.
		int width = (int) (tvGiftUser.getWidth() + CommonData.density * 4);
		int offset = (int) (0 - CommonData.density * 4);
		int[] padding = new int[] { (int) (CommonData.density * 2), (int) (CommonData.density * 1),
										(int) (CommonData.density * 2),
										(int) (10 * CommonData.density) };
		giftUserMenu = new GiftPopMenu(context, width, offset, padding, 1);
		// updateGiftUserList edits the list returned by getListGiftUser and then only calls
		// notifyDataSetChanged on this menu's adapter. It never calls setItems again.
		giftUserMenu.setItems(sendGiftInfo.getListGiftUser());
		giftUserMenu.setItemClickListener(new GiftPopMenu.OnItemSelectListener() {

			@Override
			public void onItemClick(int index) {
				// The clicked index is a position in the receiver list, so it reflects any
				// reordering done by updateGiftUserList.
				selectUserInfo = sendGiftInfo.getListGiftUser().get(index);
				tvGiftUser.setText(selectUserInfo.getUserName());
			}
		});
	}

	private void updateGiftUserMenuOffset() {
		int width = (int) (tvGiftUser.getWidth() + CommonData.density * 4);
		if (giftUserMenu != null) {
			giftUserMenu.setWidth(width);
		}
	}

	private void onGiftNum(View v) {
		if (giftNumMenu == null) {
			createGiftNumMenu();
		}
		updateGiftNumMenuOffset();
		giftNumMenu.showAsDropDown(v);
	}

	private void onGiftUser(View v) {
		if (giftUserMenu == null) {
			createGiftUserMenu();
		}
		updateGiftUserMenuOffset();
		giftUserMenu.showAsDropDown(v);
	}

	private void updateGiftNumMenuOffset() {
		int width = (int) (tvGiftNum.getWidth() + CommonData.density * 6);
		if (giftNumMenu != null) {
			giftNumMenu.setWidth(width);
		}
	}

	public void refreshSelectedUser() {
		// Seeds the host as the only receiver when a host id is set and the list is empty. For
		// example, density 3.0 and baseDensity 2.0 give an ellipsize length of 12 + 3 = 15. In
		// every other case it keeps the current selection.
		if (roomInfo.hostId != 0 && sendGiftInfo.getListGiftUser().size() == 0) {
			GiftUserInfo item = new GiftUserInfo();
			// The ellipsize length is 12 plus three times the gap between density and baseDensity,
			// cast to int.
			item.setUserName(TextEllipsizer.ellipsize(roomInfo.hostNick, 
					(int) (12.0F + 3.0F * (CommonData.density - CommonData.baseDensity))));
			item.setNickName(roomInfo.hostNick);
			item.setUserId(roomInfo.hostId);
			sendGiftInfo.getListGiftUser().add(item);
			selectUserInfo = item;
		}

		// If hostId is 0 and nobody has been chosen, this stays null and tvGiftUser keeps its
		// layout text.
		if (selectUserInfo != null) {
			tvGiftUser.setText(selectUserInfo.getUserName().toString());
		}
	}

	/**
	 * time is in seconds, so 90 starts a 90000 ms countdown that ticks every 1000 ms and sends
	 * 1018 with arg 1. A value of zero or less cancels any running timer, hides the counter and
	 * sends 1018 with arg 0.
	 */
	public void showGodWealthTimer(int time) {
		if (time > 0) {
			godWealthTimer = new GodWealthTimer(time * 1000, 1000);
			godWealthTimer.start();
			rlGodWealth.setVisibility(View.VISIBLE);
			sendMessage(1018, 1, null);
		} else {
			if (godWealthTimer != null) {
				godWealthTimer.cancel();
			}
			rlGodWealth.setVisibility(View.INVISIBLE);
			sendMessage(1018, 0, null);
		}
	}

	/**
	 * An inner class so that its callbacks can reach the panel's views and sendMessage.
	 */
	class GodWealthTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总时长
		 * @param countDownInterval
		 *            间隔时间
		 */
		public GodWealthTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Does the same as the non-positive branch of showGodWealthTimer when the countdown
			// runs out by itself.
			rlGodWealth.setVisibility(View.INVISIBLE);
			sendMessage(1018, 0, null);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Date date = new Date();
			// Formatting the remaining milliseconds as a date gives minutes and seconds only, so
			// 125000 ms shows as 02:05. Anything of an hour or more wraps around; the format uses
			// UTC so the device time zone does not shift the minutes.
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			date.setTime(millisUntilFinished);
			String Time = sdf.format(date);
			System.out.println(Time);
			tvGodWealthTimer.setText(Time);
		}
	}

	/**
	 * Sends directly with the given id, count and package flag, without reading sendGiftInfo. The
	 * controller is created once and reused, and the receiver is reset on each call so that later
	 * selection changes are picked up.
	 */
	public void sendGift(int giftId, int giftNum,int isPackage, boolean isGodWealth) {
		if (roomInfo.userId < 0) {
			sendMessage(1004, 2333, null);
		} else {
			if (giftSender == null) {
				giftSender = new GiftController(context, roomInfo, chatCallback);
			}
			giftSender.setReceiver(selectUserInfo);
			giftSender.fastSendGift(giftId, giftNum,isPackage, isGodWealth);
		}
	}

	/**
	 * Keeps at most 6 receivers, most recent last. An existing user moves to the end: [H,A,B]
	 * selecting A gives [H,B,A]. When the list is full, index 0 is kept and index 1 is dropped:
	 * [H,A,B,C,D,E] plus F gives [H,B,C,D,E,F].
	 */
	public void updateGiftUserList(int selectedUserId, String selectedUserName) {
		if (sendGiftInfo == null || sendGiftInfo.getListGiftUser() == null) {
			return;
		}

		boolean exist = false;
		int index = 0;
		// As in refreshSelectedUser, the shortened name goes into the user name shown in
		// tvGiftUser and the full name into the nick field.
		String shortName = TextEllipsizer.ellipsize(selectedUserName, 
				(int) (12.0F + 3.0F * (CommonData.density - CommonData.baseDensity)));
		List<GiftUserInfo> list = sendGiftInfo.getListGiftUser();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUserId() == selectedUserId) {
				exist = true;
				index = i;
				break;
			}
		}

		if (exist) {//选中列表中存在关注用户
			// With one entry nothing moves and selectUserInfo is not reassigned. An existing entry
			// also keeps its old stored names rather than taking selectedUserName.
			if (list.size() > 1) {
				GiftUserInfo item = list.get(index);
				for (int i = index; i < list.size() - 1; i++) {
					list.set(i, list.get(i + 1));
				}
				list.set(list.size() - 1, item);
				selectUserInfo = item;
			}
		} else {//选中列表中不存在
			GiftUserInfo item = new GiftUserInfo();
			item.setNickName(selectedUserName);
			item.setUserName(shortName);
			item.setUserId(selectedUserId);
			selectUserInfo = item;
			// The loop below starts at 1, so the first entry, usually the seeded host, is never
			// evicted, though it can still be moved by the exist branch.
			if (list.size() < 6) {
				list.add(item);
			} else {
				for (int i = 1; i < list.size() - 1; i++) {
					list.set(i, list.get(i + 1));
				}
				list.set(list.size() - 1, item);
			}
		}

		if (giftUserMenu != null) {
			giftUserMenu.getAdapter().notifyDataSetChanged();
		}

		if (selectUserInfo != null) {
			tvGiftUser.setText(selectUserInfo.getUserName().toString());
		}

	}

	/**
	 * Order matters. Views come first, then quick mode, which touches views and sendGiftInfo.
	 * initGiftUsers must come before refreshSelectedUser, which reads the list. The animations
	 * must exist before showPanel or hidePanel is called.
	 */
	public void bind(RoomData roomInfo, FragmentManager fragmentManager, ChatRoomCallback callback, boolean isOneSeat) {
		this.roomInfo = roomInfo;
		this.fragmentManager = fragmentManager;
		this.chatCallback = callback;
		sendGiftInfo = new SendGiftInfo();

		findViews();
		initQuickMode();
		initGiftUsers();
		refreshSelectedUser();
		updateGoldAndNum();
		initAnimations();
		giftView.init(roomInfo, fragmentManager, callback);
	}

	/**
	 * One Toast is reused, so a new text replaces the one on screen instead of queuing behind it.
	 */
	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * showToast true means a user action, so it also saves the flag. False, used at startup, only
	 * changes the views. In quick mode the send row and the selected gift's view are hidden.
	 */
	public void showQuickMode(boolean showToast) {
		ivChecked.setVisibility(View.VISIBLE);
		rlSendGift.setVisibility(View.GONE);
		if (showToast) {
			PrefsHelper.putBoolean("quickMode", true, context);
			showToast(context.getString(R.string.toast_gift_quick_start));
		}
		if (sendGiftInfo.getCurrentSelectedView() != null) {
			sendGiftInfo.getCurrentSelectedView().setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the counter through showGodWealthTimer, which sends 1018 with arg 0, then also sends
	 * 1017.
	 */
	public void stopGodWealthTimer() {
		showGodWealthTimer(0);
		sendMessage(1017, 0, null);
	}

	public void hideQuickMode(boolean showToast) {
		ivChecked.setVisibility(View.GONE);
		rlSendGift.setVisibility(View.VISIBLE);
		if (showToast) {
			PrefsHelper.putBoolean("quickMode", false, context);
			showToast(context.getString(R.string.toast_gift_quick_close));
		}
	}

	/**
	 * Each show also passes 0 to giftView.setReqGiftStoreTimes.
	 */
	public void showPanel() {
		startAnimation(showAnimation);
		show = true;
		giftView.setReqGiftStoreTimes(0);
	}

	public void hidePanel() {
		startAnimation(hideAnimation);
		show = false;
	}

	/**
	 * Sends the gift chosen in the grid. A missing selection shows a toast and stops. The current
	 * page index is copied into sendGiftInfo before it is handed to the controller.
	 */
	public void sendGiftClick() {
		if (sendGiftInfo == null || selectUserInfo == null) {
			return;
		}

		Log.i("GiftPanel","AAA mSendGiftInfo.getGiftSelected(): " + sendGiftInfo.getGiftSelected());

		// 判读是否选中
		if (!sendGiftInfo.getGiftSelected()) {
			showToast(context.getString(R.string.imi_const_tip_choosegiftFirst));
			return;
		}

		sendGiftInfo.setPageIndex(giftView.getCurrentPageIndex());

		if (giftSender == null) {
			giftSender = new GiftController(context, roomInfo, chatCallback);
		}
		giftSender.setSendGiftInfo(sendGiftInfo);
		giftSender.setReceiver(selectUserInfo);
		giftSender.sendSelectedGift();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_charge:
				onChargeClick();
				break;
			case R.id.ll_quickMode:
				onQuickModeClick();
				break;
			case R.id.tv_giftNum:
				onGiftNum(v);
				break;
			case R.id.tv_giftUser:
				onGiftUser(v);
				break;
			case R.id.btn_sendGift:

				sendGiftClick();

				break;
		}
	}

	/**
	 * setText runs only when the text differs, so a repeated call with the same label does
	 * nothing.
	 */
	public void setBtnSendText(String str) {
		if (!btnSendGift.getText().toString().equals(str)) {
			btnSendGift.setText(str);
		}
	}

	/**
	 * Sets the count from outside the menu and shows the stored value.
	 */
	public void setCurrentSelectedNum(String currentSelectedNum) {
		sendGiftInfo.setCurrentSelectedNum(currentSelectedNum);
		tvGiftNum.setText(sendGiftInfo.getCurrentSelectedNum());
	}

	public GiftView getGiftView() {
		return giftView;
	}

	public GiftUserInfo getSelectUserInfo() {
		return selectUserInfo;
	}

	public SendGiftInfo getSendGiftInfo() {
		return sendGiftInfo;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public TextView getTvMyGoldBeanNum() {
		return tvMyGoldBeanNum;
	}

}
