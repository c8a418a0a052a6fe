/*
 * Displays a room's guards as a horizontal strip of avatars with nicknames, along with a buy
 * button and slide animations for showing and hiding. bind must run first: it stores the room
 * data, slide offset and guard list. It then calls initViews, which finds the views, sets the
 * title, hides the buy controls when the current user is already a guard and builds the strip. It
 * also calls initAnimations, which creates both slides. Avatars load in batches of ten, the first
 * at build time and later ones as the strip scrolls. Tapping an avatar requests that user's
 * profile and shows it in one lazily created, reused dialog.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.entity.ResponseInfo;
import com.welvidor.natives.zcommon.entity.GuardUserInfo;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.HonorFansDialog;
import com.welvidor.natives.zcommon.ui.MyHorizontalScrollView;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class GuardPanelView extends FrameLayout implements View.OnClickListener,
		MyHorizontalScrollView.OnScrollListener {
	private Context mContext;
	private View mContentView;

	private TextView mTvTitleDesc;
	private Button mBtnBuy;
	private RelativeLayout mRlBuyBtn;
	private MyHorizontalScrollView mHsvListView;
	private LinearLayout mLlContainer;

	// 标志View显示状态
	private boolean mShow;
	/**
	 * Pixel offset on the Y axis: the show slide starts here and the hide slide ends here, with
	 * the laid-out position as the other end. bind sets it before initAnimations reads it.
	 */
	private int mAnimFromY = 0;

	// 滑动动画
	private TranslateAnimation mShowAnim;
	private TranslateAnimation mHideAnim;

	private RoomData mRoomInfo;
	private RoomAudienceInfo mUserInfo;
	private HonorFansDialog mUserInfoDlg;

	private OnBuyListener mBuyListener;

	// 守护列表数据
	private List<GuardUserInfo> mGuardUserList = new ArrayList<GuardUserInfo>();
	/**
	 * Scroll position at which the last avatar batch was loaded.
	 */
	private int mLastScrollX = 0;
	// 加载次数数
	private int mLoadIndex = 0;
	/**
	 * Batch count: for example, 25 guards give 25 / 10 + 1 = 3. It is only set when there are more
	 * than ten guards.
	 */
	private int mLoadTotalTimes = 0;

	public GuardPanelView(Context context, OnBuyListener listener) {
		super(context);
		mContext = context;
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.ivp_common_guard_panel, null);

		addView(mContentView);

		mBuyListener = listener;
	}

	/**
	 * Linear scan by uid; returns false for an empty list.
	 */
	private boolean isGuard(int userId) {
		boolean flag = false;

		for (int i = 0; i < mGuardUserList.size(); i++) {
			if (userId == mGuardUserList.get(i).getUid()) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	private void initViews() {
		mTvTitleDesc = (TextView) mContentView
				.findViewById(R.id.tv_guard_title_desc);

		mBtnBuy = (Button) mContentView.findViewById(R.id.btn_guard_buy);
		mBtnBuy.setOnClickListener(this);

		mRlBuyBtn = (RelativeLayout) mContentView
				.findViewById(R.id.rl_guard_buy);

		// Needs mRoomInfo, so bind must have set it; the host nickname fills the format string.
		String title = String.format(mContext.getResources().getString(
				R.string.ivp_mod_guard), mRoomInfo.hostNick);
		mTvTitleDesc.setText(title);

		mHsvListView = (MyHorizontalScrollView) mContentView
				.findViewById(R.id.hsv_guard_list);
		mHsvListView.setOnScrollListener(this);

		if (isGuard(mRoomInfo.userId)) {
			mBtnBuy.setVisibility(View.INVISIBLE);
			mRlBuyBtn.setVisibility(View.GONE);
		}

		// Must be found before refreshGuardList, which fills it with rows.
		mLlContainer = (LinearLayout) mContentView
				.findViewById(R.id.ll_scroll_container);
		refreshGuardList();
	}

	private void initAnimations() {
		Log.i("GuardPanel", "000 guardPanelAnimFromY: " + mAnimFromY);

		mShowAnim = new TranslateAnimation(0, 0, mAnimFromY, 0);
		mShowAnim.setInterpolator(new LinearInterpolator());
		mShowAnim.setDuration(250);
		mShowAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start because the hide slide leaves the panel GONE.
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mHideAnim = new TranslateAnimation(0, 0, 0, mAnimFromY);
		mHideAnim.setInterpolator(new LinearInterpolator());
		mHideAnim.setDuration(250);
		mHideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set to GONE after sliding out so the hidden panel takes no space or touches.
				setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("NewApi")
	private void refreshGuardList() {
		// Every row is rebuilt on each call, so after addGuard every avatar past the first ten
		// shows the default image until a later batch load reaches it.
		mLlContainer.removeAllViews();

		for (int i = 0; i < mGuardUserList.size(); i++) {
			// 用作放一个头像和一个名字
			RelativeLayout layout = new RelativeLayout(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);

			// 头像
			ImageView avatarImg = new ImageView(mContext);
			int imgWidth = (int) (43 * CommonData.density);
			int imgHeight = (int) (43 * CommonData.density);
			RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(
					imgWidth, imgHeight);
			imgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			imgLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			avatarImg.setLayoutParams(imgLayout);
			// The id only has to be unique within this row, so that the nickname can be placed
			// below it; row 3 gets 7.
			avatarImg.setId(i * 2 + 1);
			avatarImg
					.setBackgroundResource(R.drawable.ivp_common_defualt_avatar_64);
			int padding = 2;
			avatarImg.setPadding(padding, padding, padding, padding);
			// Copied into a final variable so the click handler knows its row.
			final int index = i;
			avatarImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String uid = ProtocolUtils.buildUserIdJson(
							mGuardUserList.get(index).getUid()).toString();

					RequestSender.getInstance(mContext, new RequestSender.ResponseListener() {

						@Override
						public void onFetchResult(Message msg) {
							// The response is read as a ResponseInfo; on code 200 its data is
							// serialised again and parsed as a RoomAudienceInfo, whose type comes
							// from the message's arg1.
							String data = msg.obj.toString();
							Gson gson = new Gson();
							ResponseInfo callBackInfo = gson.fromJson(data,
									ResponseInfo.class);
							if (callBackInfo.getCode() == 200) {
								data = gson.toJson(callBackInfo.getData());

								mUserInfo = gson.fromJson(data, RoomAudienceInfo.class);

								if (mUserInfoDlg == null) {
									ensureDialog();
								}

								// A response that arrives while the dialog is open updates
								// mUserInfo but does not refresh the dialog.
								if (!mUserInfoDlg.isShowing()) {
									mUserInfo.setType(msg.arg1);
									mUserInfoDlg.setData(mUserInfo,
											mRoomInfo);

									mUserInfoDlg.show();
									// Size is applied after show(), once the dialog's window
									// attributes exist, e.g. 340×420 scaled by density.
									setDialogDimens(mUserInfoDlg);
								}
							}
						}
					}).sendRequest(2185, uid, 0, null);
				}
			});
			// Only the first batch of ten avatars loads here; onScrollChanged loads the rest.
			if (i < 10) {
				loadAvatar(avatarImg, mGuardUserList.get(i).getAvatar());
			}
			// The avatar sits at index 0 of the row, which onScrollChanged relies on when it
			// fetches the ImageView.
			layout.addView(avatarImg, 0, imgLayout);

			// 昵称
			TextView textView = new TextView(mContext);
			textView.setTextAppearance(mContext,
					R.style.indicator_view_text_small);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams nickLayout = new RelativeLayout.LayoutParams(
					(int) (60 * CommonData.density),
					LayoutParams.WRAP_CONTENT);
			nickLayout.addRule(RelativeLayout.BELOW, i * 2 + 1);
			textView.setLayoutParams(nickLayout);
			textView.setText(mGuardUserList.get(i).getNickname());
			layout.addView(textView, 1, nickLayout);

			mLlContainer.addView(layout);

		}

		if (10 < mGuardUserList.size()) {
			Log.i("GuardPanel", "mGuardUserList.size(): " + mGuardUserList.size());
			mLoadTotalTimes = mGuardUserList.size() / 10 + 1;
			Log.i("GuardPanel", "mLoadTotalTimes: " + mLoadTotalTimes);
		}
	}

	private void ensureDialog() {
		if (mUserInfoDlg == null) {
			// Needs the context to be an Activity; the cast fails otherwise.
			mUserInfoDlg = new HonorFansDialog((Activity) mContext,
					R.style.GiftStarDialog);
			mUserInfoDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
	}

	private void setDialogDimens(HonorFansDialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (340 * CommonData.density);
		lp.height = (int) (420 * CommonData.density);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * mShow changes at once, before the slide finishes.
	 */
	public void showPanel() {
		startAnimation(mShowAnim);
		mShow = true;
	}

	@Override
	public void onScrollChanged(int scrollX) {
		Log.i("GuardPanel", "scrollX: " + scrollX);

		// Loads one batch each time the strip has moved more than 100px to the right of the last
		// load point. For example, starting from 0, scrolling to 150 loads guards 10 to 19 and
		// moves the mark to 150. Scrolling left never loads.
		if (100 < (scrollX - mLastScrollX)) {
			mLoadIndex++;

			Log.i("GuardPanel", "mLoadIndex: " + mLoadIndex);

			// 加载下一批（每批10个）头像
			for (int i = mLoadIndex * 10; i < (mLoadIndex + 1) * 10; i++) {
				if (i < mGuardUserList.size()) {
					// Row i matches guard i because refreshGuardList adds one row per guard in
					// list order.
					RelativeLayout rl = (RelativeLayout) mLlContainer.getChildAt(i);
					ImageView imgView = (ImageView) rl.getChildAt(0);
					loadAvatar(imgView, mGuardUserList.get(i).getAvatar());
				} else {
					break;
				}
			}

			mLastScrollX = scrollX;
		}
	}

	public void loadAvatar(ImageView view, String url) {
		// Avatars are drawn circular and stretched to fill the view.
		ImageOptions options = new ImageOptions.Builder().setCircular(true)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).build();
		ImageLoader.bindWithOptions(view, url, options);
	}

	public void bind(RoomData info, int animFromY,
			ArrayList<GuardUserInfo> guardUserList, ChatRoomCallback callback) {
		mRoomInfo = info;
		mAnimFromY = animFromY;

		mGuardUserList = guardUserList;

		initViews();
		initAnimations();
	}

	/**
	 * Touches views, so it must follow bind; the buy controls are hidden and the whole strip is
	 * rebuilt.
	 */
	public void addGuard(GuardUserInfo guardUserInfo) {
		mRlBuyBtn.setVisibility(View.GONE);
		mBtnBuy.setVisibility(View.INVISIBLE);
		mGuardUserList.add(guardUserInfo);

		refreshGuardList();
	}

	public void hidePanel() {
		startAnimation(mHideAnim);
		mShow = false;
	}

	public boolean getShow() {
		return mShow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guard_buy:
			// mBuyListener, as given to the constructor, must be non-null here.
			mBuyListener.onBuyClick();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Claiming ACTION_DOWN makes the panel receive the rest of the gesture, so touches do not
		// fall through to views beneath it.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setShow(boolean show) {
		mShow = show;
	}

	public interface OnBuyListener {
		void onBuyClick();
	}
}
