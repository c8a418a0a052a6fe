/*
 * Runs a 14-slot gift roller inside a dialog, driven by server responses. onCreate builds the
 * views, then sends request 305 for the prize list and 308 for the side list, and onFetchResult
 * routes each reply by its message code. A start click sends 307, and a positive position starts
 * scrollRunnable, which moves a highlight one slot every 250 ms. Three seconds later
 * computeLeftSteps fixes how many steps remain, then finishRound empties the landing slot and
 * flyGiftToTarget animates its icon across a window overlay. The fields currentPos, stopPos,
 * leftSteps, scrolling, animating and refreshPending carry this state between the handler
 * callbacks and the click handler.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpBindMobileActivity;
import com.welvidor.natives.zcommon.chatroom.helper.TipDialogs;
import com.welvidor.natives.zcommon.entity.RollerGiftInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.DialogBuilder;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollerDialog extends Dialog implements View.OnClickListener, RequestSender.ResponseListener {
	/**
	 * Coin cost of a reset, indexed by 6 - resetTimes, so 6 resets left costs 2000 and 1 left
	 * costs 64000.
	 */
	private static final int[] refreshCoinCosts={2000,4000,8000,16000,32000,64000};

	private TextView timeTipText;


	/**
	 * The 14 slot layouts in roller order; a list index is the slot index used by gifts,
	 * flashViews, giftViews and hideViews.
	 */
	private ArrayList<LinearLayout> slotLayouts = new ArrayList<LinearLayout>();
	public Context context;

	private LinearLayout giftSlot1, giftSlot2, giftSlot3, giftSlot4, giftSlot5, giftSlot6, giftSlot7,
			giftSlot8, giftSlot9, giftSlot10, giftSlot11, giftSlot12, giftSlot13, giftSlot14;
	private Button okButton, cancelButton;
	private ImageButton closeButton, startButton, hideButton, getTimeButton, resetButton;
	private FrameLayout rollerContainer;
	private LinearLayout getTimeLayout;
	private TextView resetPromptText;
	private RelativeLayout giftDescLayout;
	private TextView giftDescText;
	private TextView resetTimesText;
	private TextView refreshCoinsText;
	private LinearLayout refreshCoinPrompt;
	private ViewGroup overlay;

	/**
	 * The three parameters are kept for the request builders that every request method calls.
	 */
	public RollerDialog(Context context, int theme, String usrParam, String roomParam, String tkParam) {
		super(context, theme);
		this.context = context;
		this.userParam = usrParam;
		this.roomParam = roomParam;
		this.tokenParam = tkParam;
	}


	private int remainTime = 0;
	private int resetTimes = 0;
	private Toast toast;
	private ArrayList<RollerGiftInfo> gifts;
	private RollerLingList rollerAdapter;
	/**
	 * Parallel lists filled by initViews, one entry per slot, indexed like slotLayouts.
	 */
	private ArrayList<ImageView> flashViews = new ArrayList<ImageView>();
	private ArrayList<ImageView> giftViews = new ArrayList<ImageView>();
	private ArrayList<ImageView> hideViews = new ArrayList<ImageView>();
	private int scrollDelay = 250; // 滑动间隔250ms
	private Handler scrollHandler = new Handler();
	/**
	 * Set true by onRollResult and set false by finishRound or close, which makes scrollRunnable
	 * stop reposting itself.
	 */
	private boolean scrolling = false;
	/**
	 * Counts every step of the spin and is reduced modulo 14 only in finishRound; it starts at -1,
	 * and because -1 % 14 is -1 in Java, no slot is lit on the first tick.
	 */
	private int currentPos = -1;
	/**
	 * -1 means the landing slot is not known yet, so advanceStep keeps stepping and never finishes
	 * the round.
	 */
	private int stopPos = -1;
	/**
	 * Steps still to take before landing; -1 until computeLeftSteps runs.
	 */
	private int leftSteps = -1;
	private int targetPos = -1;
	private String userParam;
	private String roomParam;
	private String tokenParam;
	/**
	 * True from a start click until the draw fails or the fly animation ends; it blocks further
	 * start, get-time and reset clicks.
	 */
	private boolean animating = false;
	/**
	 * Read from the 307 response and passed to showGiftEffect when the fly animation ends.
	 */
	private int giftId = -1;
	/**
	 * True while the reset coin prompt is open, which blocks the start button.
	 */
	private boolean refreshPending = false;

	/**
	 * The overlay is a LinearLayout, so the margins place the view at the window coordinates it
	 * had in its slot, at a size of 33 density-scaled pixels.
	 */
	private View placeView(ViewGroup mRollerContainer, View mResultView, int[] startLocation) {
		int startX = startLocation[0];
		int startY = startLocation[1];

		// Add to mRollerContainer
		mRollerContainer.addView(mResultView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startX;
		lp.topMargin = startY;
		// The 33 px base size is scaled by CommonData.density, as are the fly target coordinates.
		lp.width = (int) (33 * CommonData.density);
		lp.height = (int) (33 * CommonData.density);
		mResultView.setLayoutParams(lp);
		return mResultView;
	}

	/**
	 * Also called after a successful reset (306), so it resets the content view and rebuilds the
	 * slot and view lists from the new layout.
	 */
	private void initViews() {
		setContentView(R.layout.ivp_common_popup_roller);
		rollerAdapter = new RollerLingList(context, (ListView) findViewById(R.id.lv_roller_ling),
				(TextView) findViewById(R.id.tv_ling_remain_time),this);
		startButton = (ImageButton) findViewById(R.id.ib_roller_start);
		startButton.setOnClickListener(this);
		getTimeButton = (ImageButton) findViewById(R.id.ib_roller_gettime);
		getTimeButton.setOnClickListener(this);
		resetButton = (ImageButton) findViewById(R.id.ib_roller_reset);
		resetButton.setOnClickListener(this);
		resetTimesText = (TextView)findViewById(R.id.tv_roller_reset_times);
		rollerContainer = (FrameLayout) findViewById(R.id.fl_roller_container);
		getTimeLayout = (LinearLayout) findViewById(R.id.ll_roller_gettime);
		closeButton = (ImageButton) findViewById(R.id.ib_roller_close);
		closeButton.setOnClickListener(this);
		refreshCoinPrompt = (LinearLayout) findViewById(R.id.ll_roller_refresh_coin_prompt);
		refreshCoinsText = (TextView)findViewById(R.id.tv_roller_refresh_coins);
		okButton = (Button) findViewById(R.id.btn_roller_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_roller_cancel);
		cancelButton.setOnClickListener(this);
		giftDescLayout = (RelativeLayout) findViewById(R.id.ll_roller_gift_desc);
		giftDescText = (TextView) findViewById(R.id.tv_roller_gift_desc_1);


		giftSlot1 = (LinearLayout) findViewById(R.id.ll_roller_gift_1);
		giftSlot2 = (LinearLayout) findViewById(R.id.ll_roller_gift_2);
		giftSlot3 = (LinearLayout) findViewById(R.id.ll_roller_gift_3);
		giftSlot4 = (LinearLayout) findViewById(R.id.ll_roller_gift_4);
		giftSlot5 = (LinearLayout) findViewById(R.id.ll_roller_gift_5);
		giftSlot6 = (LinearLayout) findViewById(R.id.ll_roller_gift_6);
		giftSlot7 = (LinearLayout) findViewById(R.id.ll_roller_gift_7);
		giftSlot8 = (LinearLayout) findViewById(R.id.ll_roller_gift_8);
		giftSlot9 = (LinearLayout) findViewById(R.id.ll_roller_gift_9);
		giftSlot10 = (LinearLayout) findViewById(R.id.ll_roller_gift_10);
		giftSlot11 = (LinearLayout) findViewById(R.id.ll_roller_gift_11);
		giftSlot12 = (LinearLayout) findViewById(R.id.ll_roller_gift_12);
		giftSlot13 = (LinearLayout) findViewById(R.id.ll_roller_gift_13);
		giftSlot14 = (LinearLayout) findViewById(R.id.ll_roller_gift_14);
		// Clearing first keeps exactly 14 entries when initViews runs again after a reset.
		if (!slotLayouts.isEmpty()) {
			slotLayouts.clear();
		}
		slotLayouts.add(giftSlot1);
		slotLayouts.add(giftSlot2);
		slotLayouts.add(giftSlot3);
		slotLayouts.add(giftSlot4);
		slotLayouts.add(giftSlot5);
		slotLayouts.add(giftSlot6);
		slotLayouts.add(giftSlot7);
		slotLayouts.add(giftSlot8);
		slotLayouts.add(giftSlot9);
		slotLayouts.add(giftSlot10);
		slotLayouts.add(giftSlot11);
		slotLayouts.add(giftSlot12);
		slotLayouts.add(giftSlot13);
		slotLayouts.add(giftSlot14);

		if (!giftViews.isEmpty()) {
			giftViews.clear();
		}
		if (!flashViews.isEmpty()) {
			flashViews.clear();
		}
		if (!hideViews.isEmpty()) {
			hideViews.clear();
		}

		// Each slot layout holds its own gift icon, flash overlay and hide overlay, looked up by
		// the same ids inside that slot.
		for (int i = 0; i < slotLayouts.size(); i++) {
			final LinearLayout gift = slotLayouts.get(i);
			ImageView giftIcon = (ImageView) gift.findViewById(R.id.iv_roller_gift);
			giftViews.add(giftIcon);
			ImageView flash = (ImageView) gift.findViewById(R.id.iv_roller_flash);
			flashViews.add(flash);
			ImageView hide = (ImageView) gift.findViewById(R.id.iv_roller_hide);
			hideViews.add(hide);
		}
		resetPromptText = (TextView) findViewById(R.id.tv_roller_reset_text_prompt);
		timeTipText = (TextView) findViewById(R.id.tv_roller_time_tip);
		hideButton = (ImageButton) findViewById(R.id.ib_ling_hidden);
		hideButton.setOnClickListener(this);
		// Also zeroes remainTime, which is why the reset handler saves and restores it around its
		// call to this method.
		setRemainTime(0);
	}

	/**
	 * Posted on scrollHandler; it keeps reposting itself every scrollDelay while scrolling is
	 * true.
	 */
	public Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scrolling) {
				advanceStep();
				scrollHandler.postDelayed(this, scrollDelay);
			} else {
				// The first run after scrolling becomes false stops reposting and sets the flag
				// back to true.
				Log.i("RollerDialog", "AAA this round is over ,mScrollHdl stopped!!");
				scrollHandler.removeCallbacks(this);
				scrolling = true;
			}
		}
	};

	/**
	 * Starts stepping at once but reveals the landing slot only after 3000 ms, so every spin lasts
	 * at least about 12 ticks at 250 ms.
	 */
	private void startRoll() {
		scrollHandler.post(scrollRunnable);
		Log.i("RollerDialog", "roller start, mStopPos: " + stopPos);
		// By the time this runs, onRollResult has already set targetPos, because that assignment
		// follows startRoll on the same thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				stopPos = targetPos;
				Log.i("RollerDialog", "3 seconds after, mStopPos: " + stopPos);
				computeLeftSteps();
			}
		}, 3000);
	}

	/**
	 * A transparent full-window layer on the decor view that holds the flying gift icons above the
	 * dialog content.
	 */
	private ViewGroup createOverlay() {
		ViewGroup mRollerContainer = (ViewGroup) getWindow().getDecorView();
		final LinearLayout overlayLayout = new LinearLayout(context);
		final LinearLayout.LayoutParams overlayLP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		overlayLayout.setLayoutParams(overlayLP);
		overlayLayout.setBackgroundResource(android.R.color.transparent);

		// The new layer is added before the old one is removed, and only the latest one is kept in
		// overlay.
		mRollerContainer.addView(overlayLayout);
		// Remove the previous overlay
		if (overlay != null) {
			mRollerContainer.removeView(overlay);
		}
		overlay = overlayLayout;

		return overlay;
	}

	/**
	 * Runs once per tick: it lights the current slot, then either ends the round or moves one slot
	 * forward.
	 */
	public void advanceStep() {

		Log.i("RollerDialog", "leftSteps: " + leftSteps);
		highlightSlot(currentPos);
		// The round ends only after the stop slot is known and the countdown has reached zero, so
		// the slot lit on this tick is the landing slot.
		if (stopPos != -1 && leftSteps <= 0) {
			finishRound();
		} else {
			currentPos++;
			if (leftSteps > 0) {
				leftSteps--;
			}
		}

	}

	/**
	 * Only ids 24, 25, 26 and 38 map to an effect id; for any other id, effectId is -1 and nothing
	 * is posted.
	 */
	public void showGiftEffect(int effectGiftId) {
		// Map the roller gift id to its effect gift id
		int effectId;
		switch (effectGiftId) {
		case 24:
			effectId = 8001;
			break;
		case 25:
			effectId = 8002;
			break;
		case 26:
			effectId = 8003;
			break;
		case 38:
			effectId = 8004;
			break;
		default:
			effectId = -1;
			break;
		}
		if (effectId != -1) {
			final int sentGiftId = effectId;
			// The posted runnable only logs the mapped id after 100 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("RollerDialog", "AAA 3 seconds after, sendMsgToRoomHandler: msg: 1020 giftId: "
							+ sentGiftId);
				}
			}, 100);
		}
	}

	/**
	 * Sends request 309, whose reply updates rollerAdapter or asks the user to bind a phone
	 * number.
	 */
	public void requestRoll(int awardType, int nextValue) {
		HashMap<String, String> params = ProtocolUtils.buildAwardParams(userParam, roomParam,
				tokenParam, awardType, nextValue);
		RequestSender.getInstance(context, this).sendRequest(params, 309, 0, null);
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of the visible one instead of
	 * queueing.
	 */
	public void showToast2(String content) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	/**
	 * Throws JSONException when data, prize or resetTime is missing, and onFetchResult's catch
	 * logs it.
	 */
	public void parsePrizes(JSONObject jo, int type) throws JSONException {
		JSONArray ja = jo.getJSONObject("data").getJSONArray("prize");
		Log.i("RollerDialog", "0000 roller prize: " + ja);
		resetTimes = jo.getJSONObject("data").getInt("resetTime");
		Log.i("RollerDialog", "0000 roller mResetTime: " + resetTimes);
		// Only the info reply (type 0) carries getTime; the reset reply (type 1) keeps the
		// remainTime that the caller restored.
		if( type == 0 ){
			remainTime = jo.getJSONObject("data").getInt("getTime");
		}
		gifts = new ArrayList<RollerGiftInfo>();
		for (int i = 0; i < ja.length(); i++) {
			RollerGiftInfo gift = new RollerGiftInfo();
			int giftId = ja.getJSONObject(i).getInt("id");
			gift.setId(giftId);
			// Id 0 marks an empty slot, so name and num are blanked instead of read.
			if (giftId != 0) {
				gift.setName(ja.getJSONObject(i).getString("name"));
				gift.setNum(ja.getJSONObject(i).getString("num"));
			} else {
				gift.setName("");
				gift.setNum("");
			}
			gifts.add(gift);
		}
		setRemainTime(remainTime);
		// refreshGiftViews reads one entry per slot, so the prize array must hold at least 14
		// entries.
		refreshGiftViews();
	}

	/**
	 * Counts forward around the 14-slot ring, for example currentPos 17 (slot 3) to stopPos 9
	 * gives 6 steps, and to stopPos 1 gives 14 - (3 - 1) = 12 steps.
	 */
	public void computeLeftSteps() {
		if (stopPos >= currentPos % 14) {
			leftSteps = stopPos - currentPos % 14;
		} else {
			leftSteps = 14 - ((currentPos % 14) - stopPos);
		}
		Log.i("RollerDialog", "000 leftSteps: " + leftSteps);
		Log.i("RollerDialog", "000 currentPos: " + (currentPos % 14));
	}

	/**
	 * Position is 1-based from the server; a value of 0 or below is an error code that unlocks the
	 * start button and shows a prompt for 2 seconds.
	 */
	public void onRollResult(int position) {
		Log.i("RollerDialog", "000 this pos: " + position);
		if (position <= 0) {
			animating = false;
			if(position == -2){
				resetPromptText.setText(context.getString(R.string.imi_roller_getprize_prompt));
			}
			if(position == -1){
				resetPromptText.setText(context.getString(R.string.imi_roller_empty_prompt));
			}
			if(position == 0){
				resetPromptText.setText(context.getString(R.string.imi_roller_need_refresh));
			}
			resetPromptText.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resetPromptText.setVisibility(View.INVISIBLE);
				}
			}, 2000);
		} else {
			scrolling = true;
			startRoll();
			// Converts the 1-based position to a slot index, for example position 5 becomes slot
			// 4.
			targetPos = position - 1;
		}
	}

	public void finishRound() {
		// Brings the step count back into 0..13 so it can index slots and gifts; here it equals
		// stopPos.
		currentPos = currentPos % 14;
		Log.i("RollerDialog", "this round is over,currentPos: " + currentPos);
		leftSteps = -1;
		/* check lucky gift */
		RollerGiftInfo info = gifts.get(stopPos);
		// Ids 33 and 34 show an extra toast, which needs context to be a BaseActivity.
		if (info.getId() == 33) {
			((BaseActivity) context).showToast(R.string.imi_roller_goodnum_1);
		} else if (info.getId() == 34) {
			((BaseActivity) context).showToast(R.string.imi_roller_goodnum_2);
		}
		stopPos = -1;
		scrolling = false;
		TextView text = (TextView) slotLayouts.get(currentPos).findViewById(R.id.tv_roller_text_content);
		text.setText("");
		// Setting id 0 marks the slot empty, so refreshGiftViews and the slot click listener treat
		// it as blank.
		gifts.get(currentPos).setId(0);
		gifts.get(currentPos).setName("");
		gifts.get(currentPos).setNum("");
		flyGiftToTarget(currentPos);
	}

	/**
	 * Lights only the flash view at currentPos % 14; a negative position lights none.
	 */
	public void highlightSlot(int currentPos) {
		int cpos = currentPos % 14;
		for (int i = 0; i < flashViews.size(); i++) {
			if (cpos == i) {
				flashViews.get(i).setVisibility(View.VISIBLE);
			} else {
				flashViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sends request 305, whose reply fills the prize list through parsePrizes with type 0.
	 */
	public void requestInfo() {
		HashMap<String, String> params = ProtocolUtils.buildUserKeyParams(userParam, tokenParam);
		RequestSender.getInstance(context, this).sendRequest(params, 305, 0, null);
	}

	/**
	 * Moves the slot's gift icon out of its slot into a fresh overlay at the same window position,
	 * then slides it over 3 seconds toward a fixed density-scaled point.
	 */
	public void flyGiftToTarget(int pos) {
		createOverlay();
		int toX = (int)(133 * CommonData.density);
		int toY = (int)(150 * CommonData.density);
		ImageView mResultView;
		int[] location = null;
		mResultView = giftViews.get(pos);
		mResultView.setVisibility(View.VISIBLE);
		flashViews.get(pos).setVisibility(View.INVISIBLE);
		// The hide view covers the emptied slot once its icon has left.
		hideViews.get(pos).setVisibility(View.VISIBLE);
		location = new int[2];
		// The window location must be read before the view is removed from its parent, because a
		// detached view no longer reports it.
		mResultView.getLocationInWindow(location);
		ViewGroup parent = (ViewGroup) mResultView.getParent();
		parent.removeView(mResultView);

		mResultView = (ImageView) placeView(overlay, mResultView, location);

		int fromX = location[0];
		int fromY = location[1];
		
		Log.i("RollerDialog", "fromX: " + fromX + " ,fromY: " + fromY);
		Log.i("RollerDialog", "toX: " + toX + " ,toY: " + toY);
		// The translation deltas are relative to the icon's starting point. Example: starting at x
		// 40 with a target of 133 * density = 133 at scale 1 moves it 93 px right. fillAfter
		// keeps the icon where it lands.
		Animation mFlyAnim = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		mFlyAnim.setDuration(3000);
		final AnimationSet mAnimation = new AnimationSet(false);
		mAnimation.setFillAfter(true);
		mAnimation.addAnimation(mFlyAnim);
		mFlyAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				showGiftEffect(giftId);
			}
		});
		mResultView.startAnimation(mAnimation);
	}

	/**
	 * Sends request 307, the draw; its reply carries the landing position and giftId.
	 */
	public void requestLotto() {
		HashMap<String, String> params = ProtocolUtils.buildUserParams(userParam, roomParam,
				tokenParam);
		RequestSender.getInstance(context, this).sendRequest(params, 307, 0, null);
	}

	/**
	 * Shows the count only when it is positive; zero or a negative value hides it.
	 */
	public void setRemainTime(int time) {
		remainTime = time;
		if (remainTime > 0) {
			timeTipText.setText("" + remainTime);
			timeTipText.setVisibility(View.VISIBLE);
		} else {
			timeTipText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends request 306, whose success reply rebuilds the views and reloads the prizes.
	 */
	public void requestReset() {
		HashMap<String, String> params = ProtocolUtils.buildUserParams2(userParam, roomParam,
				tokenParam);
		RequestSender.getInstance(context, this).sendRequest(params, 306, 0, null);
	}


	/**
	 * Sends request 308, whose reply updates rollerAdapter.
	 */
	public void requestRefreshInfo() {
		HashMap<String, String> params = ProtocolUtils.buildUserParams3(userParam, roomParam,
				tokenParam);
		RequestSender.getInstance(context, this).sendRequest(params, 308, 0, null);
	}

	/**
	 * Ids above 60 load a remote image named by the id; lower ids use a local background from
	 * FruitGameHelper.
	 */
	public void refreshGiftViews() {
		resetTimesText.setText(String.valueOf(resetTimes));
		for (int i = 0; i < slotLayouts.size(); i++) {
			RollerGiftInfo gift = gifts.get(i);
			LinearLayout slot = slotLayouts.get(i);
			ImageView giftImage = (ImageView) slot.findViewById(R.id.iv_roller_gift);
			if (gift.getId() > 60) {
				ImageLoader.bind(giftImage, CommonData.luckyGameUrl + gift.getId() + ".png");
			} else {
				FruitGameHelper.setRollerBackground(giftImage, gift.getId());
			}
			TextView giftText = (TextView) slot.findViewById(R.id.tv_roller_text_content);
			giftText.setText(gift.getNum());

			// The tag stores the slot index so the shared listener can find its gift entry.
			slot.setTag(i);
			slot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Log.i("RollerDialog", "press pos: " + pos);
					if (gifts.get(pos).getId() != 0) {
						String giftName = gifts.get(pos).getName();
						Log.i("RollerDialog", "name: " + giftName);
						giftDescText.setText(giftName);
						giftDescLayout.setVisibility(View.VISIBLE);
						// The overlay is hidden while the description is shown and is shown again
						// when the description hides after 3 seconds.
						if (overlay != null) {
							overlay.setVisibility(View.INVISIBLE);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								giftDescLayout.setVisibility(View.INVISIBLE);
								if (overlay != null) {
									overlay.setVisibility(View.VISIBLE);
								}
							}
						}, 3000);
					}
				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.ib_roller_start ){
			// Setting animating here blocks repeated draws until the reply is handled or the fly
			// animation ends.
			if (!refreshPending && !animating) {
				requestLotto();
				animating = true;
			}
		} else if (v.getId() == R.id.ib_roller_gettime) {
			// Dropping the overlay reference means a later createOverlay adds a new layer without
			// removing this hidden one.
			if(!animating ){
				requestRefreshInfo();
				rollerContainer.setVisibility(View.INVISIBLE);
				if (overlay != null) {
					overlay.setVisibility(View.INVISIBLE);
					overlay = null;
				}
				getTimeLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.ib_roller_reset) {
			// Resets are allowed only with 1 to 6 resets left, which keeps 6 - resetTimes inside
			// the six-entry cost table.
			if (!animating && resetTimes<=6 && resetTimes>0) {
				Log.i("RollerDialog","coin: "+context.getString(R.string.imi_roller_refresh_coins, refreshCoinCosts[6-resetTimes]));
				refreshCoinsText.setText(context.getString(R.string.imi_roller_refresh_coins, refreshCoinCosts[6-resetTimes]));
				refreshCoinPrompt.setVisibility(View.VISIBLE);
				refreshPending = true;
			}
		} else if (v.getId() == R.id.btn_roller_ok) {
			// The reset request goes out only after the user confirms the coin cost.
			requestReset();
			refreshCoinPrompt.setVisibility(View.INVISIBLE);
			refreshPending = false;
		} else if( v.getId() == R.id.btn_roller_cancel ){
			refreshCoinPrompt.setVisibility(View.INVISIBLE);
			refreshPending = false;
		} else if (v.getId() == R.id.ib_roller_close) {
			// Clearing scrolling makes a running scrollRunnable stop on its next tick.
			currentPos = -1;
			leftSteps = -1;
			stopPos = -1;
			scrolling = false;
			refreshCoinPrompt.setVisibility(View.INVISIBLE);
			refreshPending = false;
			dismiss();
		} else if (v.getId() == R.id.ib_ling_hidden) {
			// The overlay is shown again only if flyGiftToTarget has created one since the
			// get-time button cleared it.
			rollerContainer.setVisibility(View.VISIBLE);
			if (overlay != null) {
				overlay.setVisibility(View.VISIBLE);
			}
			getTimeLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before the requests go out, because the replies write into them.
		super.onCreate(savedInstanceState);
		initViews();
		requestInfo();
		requestRefreshInfo();
	}

	@Override
	public void onFetchResult(Message msg) {
		// A message with what 0 or a null message is ignored. Any JSON or parse failure below is
		// logged; a draw response that fails before the spin starts unlocks the start button.
		if (msg == null || msg.what == 0) {
			return;
		}
		boolean rollStarted = false;
		try {
			JSONObject jor = new JSONObject(msg.obj.toString());
			if (msg.what == 305) {
				if (jor.optInt("result") == 1) {
					parsePrizes(jor, 0);
				} else if (jor.optInt("result") == -1) {
				}
			} else if (msg.what == 307) {
				Log.i("RollerDialog", "0000 LOT json: " + jor);
				// Stays 0 for any result other than 1, -7 and -9, which makes onRollResult show
				// the need-refresh prompt.
				int pos = 0;
				int result = jor.getInt("result");
				if (result == 1) {
					pos = jor.getJSONObject("data").getInt("position");
				} else if (result == -7) {
					String tipText = "";
					// request error
					int errPos = jor.getInt("position");
					Log.i("RollerDialog", "errpos: " + errPos);
					if (errPos == -1) {
						tipText = context.getString(R.string.imi_roller_empty_prompt);
					} else if (errPos == -2) {
						tipText = context.getString(R.string.imi_roller_getprize_prompt);
					}
					animating = false;
					resetPromptText.setText(tipText);
					resetPromptText.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							resetPromptText.setText("");
							resetPromptText.setVisibility(View.INVISIBLE);
						}
					}, 2000);
					return;
				}else if( result == -9 ){
					// A -9 reply carries position at the top level rather than under data.
					pos = jor.getInt("position");
				}
				Log.i("RollerDialog", "pos: " + pos);
				// Set before onRollResult so that a later parse failure does not unlock the start
				// button for a spin that has already begun.
				rollStarted = true;
				onRollResult(pos);
				giftId = jor.getJSONObject("data").getInt("giftId");
			} else if (msg.what == 306) {
				if (jor.optInt("result") == 1) {
					// initViews zeroes remainTime, so the value is saved here and restored before
					// parsePrizes, which does not read getTime for type 1.
					int keptTime = remainTime;
					initViews();
					requestRefreshInfo();
					remainTime = keptTime;
					parsePrizes(jor, 1);
				} else if (jor.optInt("result") == -8) {
					// On -8 a charge dialog opens; confirming it dismisses this dialog and calls
					// doPay on the context as a BaseActivity.
					TipDialogs.showResDialog(context,
							R.string.imi_roller_charge,R.string.imi_roller_charge_ok,R.string.imi_roller_charge_cancel,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismiss();
									((BaseActivity) RollerDialog.this.context).doPay();
								}
							});
				} else if (jor.optInt("result") == -10) {
				}
			} else if (msg.what == 308) {
				if (jor.optInt("result") == 1) {
					Log.i("RollerDialog", "MSG:308 : " + jor.toString() + " : " + System.currentTimeMillis());
					rollerAdapter.update(jor.getJSONObject("data"));
				}
			} else if(msg.what == 309){
				if( jor.optInt("result")==1 ){
					Log.i("RollerDialog", "MSG:309 : " + jor.toString() + " : " + System.currentTimeMillis());
					rollerAdapter.update(jor.getJSONObject("data"));
				} else if(jor.optInt("result")== -1000){
					DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
					builder.setTitle( R.string.imi_const_tip_tip ).setMessage(R.string.ivp_common_roller_need_bind_mobileNo)
					.setPositiveButton( R.string.ivp_common_bind_mobileNo_immediately, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, IvpBindMobileActivity.class);
							context.startActivity(intent);
						}
					})
					.setNegativeButton( R.string.ivp_common_bind_mobileNo_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					builder.create().show();
				} else{
					// Any other 309 result still passes the whole reply to the adapter before
					// showing the failure toast.
					rollerAdapter.update(jor);
					showToast2(context.getString(R.string.imi_roller_get_failed));
				}
			}
		} catch (Exception e) {
			Log.e("RollerDialog", "response parse failed, what: " + msg.what, e);
			// Only a draw that failed before onRollResult ran is unlocked here; other failures are
			// only logged.
			if (msg.what == 307 && !rollStarted) {
				animating = false;
				showToast2(context.getString(R.string.imi_roller_get_failed));
			}
		}
	}

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    }

}
