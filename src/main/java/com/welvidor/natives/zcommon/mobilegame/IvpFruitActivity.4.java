package com.welvidor.natives.zcommon.mobilegame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.ChatEmojiHelper;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.RoomMessageHandler;
import com.welvidor.natives.zcommon.chatroom.adapter.EmotionGridAdapter;
import com.welvidor.natives.zcommon.chatroom.ChatEventListener;
import com.welvidor.natives.zcommon.chatroom.viewflow.ChgCircleFlowIndicator;
import com.welvidor.natives.zcommon.chatroom.viewflow.ViewFlow;
import com.welvidor.natives.zcommon.entity.RoomAudienceInfo;
import com.welvidor.natives.zcommon.mobilegame.roomtab.RoomTabAdapter;
import com.welvidor.natives.zcommon.ui.UserInfoDialog;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.RequestSender;
import com.welvidor.natives.zcommon.widget.ClearEditText;
import java.util.ArrayList;
import java.util.List;

public class IvpFruitActivity extends BaseActivity2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		RtmpWrapper.ChatFmsConnListener, RtmpWrapper.ChatServiceListener,
		RequestSender.ResponseListener,
		PrivateMessageListener, ChatEventListener,
		RoomMessageHandler.FruitListener {
	private View mInputGroupLayout;
	private LinearLayout mLlToolbarInput;
	private LinearLayout mLlToolbarEmoflipView;
	private ClearEditText mEdtToolbarInput;
	private ImageButton mBtnToolbarSmile;
	private Button mBtnToolbarChatSend;
	private Button mSendGiftBtn;
	private ImageView mIvClearContent;

	private RoomMessageHandler mRoomRecvMsg;

	/** 房间数据对象 */
	private RoomData mRoomData;
	/** 房间对话框 个人信息显示 */
	private UserInfoDialog mUiDialog;

	private BaseActivity2 mActivity;
	private RoomTabAdapter fruitPageAdapter;
	private ViewPager mViewPager;
	private TabLayout tabLayout;
	private WebView mMsgShowingWebView;
	private ViewFlow qv_input_emo_viewflow;
	private ChgCircleFlowIndicator qv_input_emo_viewflowindic;
	private ArrayList<List<Integer>> mExpressionIconArray;
	private boolean bTalk2All;
	private View.OnClickListener qv_Toolbar_listener;// 发消息底部工具栏的监听事件
	private InputMethodManager qv_imm;
	private View.OnTouchListener tabTouchListener;

	private static int qv_pageEmoNum;
	public enum ChatConnState {
		CHAT_CONN_UNKOWN,
		CHAT_CONN_CONNECTING,
		CHAT_CONN_SUCCESS,
		CHAT_CONN_FAILED,
		CHAT_CONN_TIMEOUT
	}

	/** 计时器，每次 tick 递增计数，结束时归零 */
	class AlternatingTimer extends CountDownTimer {
		int tickCount;

		@Override
		public void onFinish() {
			tickCount = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int i = tickCount % 2;
			tickCount++;
		}

		protected AlternatingTimer() {
			super(0L, 0L);
		}
	}


	private FrameLayout layoutContainer;


	private void initInputToolBar() {
		mInputGroupLayout = LayoutInflater.from(mActivity).inflate(
				R.layout.ivp_common_chatroom_toolbar, null);
		RelativeLayout.LayoutParams inputGroupLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputGroupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mActivity.addContentView(mInputGroupLayout, inputGroupLayoutParams);
		final Button standardExpressionSwitchBtn = (Button) findViewById(R.id.standard_expression_switch_btn);
		final Button vipExpressionSwitchBtn = (Button) findViewById(R.id.vip_expression__switch_btn);
		mSendGiftBtn = (Button) findViewById(R.id.send_gift_btn);

		findViewById(R.id.fly_msg_btn).setVisibility(View.GONE);

		mIvClearContent = (ImageView) findViewById(R.id.iv_clear_content);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (21 * CommonData.minScale),
				(int) (21 * CommonData.minScale));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(0, 0, (int) (10 * CommonData.minScale), 0);
		mIvClearContent.setLayoutParams(layoutParams);

		mLlToolbarInput = (LinearLayout) mInputGroupLayout
				.findViewById(R.id.ll_toolbar_middle_group);
		mLlToolbarEmoflipView = (LinearLayout) mInputGroupLayout
				.findViewById(R.id.input_emo_show_flip_view);
		mLlToolbarEmoflipView.setVisibility(View.GONE);
		mEdtToolbarInput = (ClearEditText) mInputGroupLayout
				.findViewById(R.id.editText_input);
		mEdtToolbarInput
				.setPadding((int) (10 * CommonData.minScale),
						0,
						(int) (10 * CommonData.minScale),
						0);
		initTalkMsgWebView();

		mBtnToolbarSmile = (ImageButton) mInputGroupLayout
				.findViewById(R.id.imgbtn_smile);
		mBtnToolbarChatSend = (Button) mInputGroupLayout
				.findViewById(R.id.input_chat_send_button);

		mEdtToolbarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mMsgShowingWebView.setVisibility(View.VISIBLE);

					togglePrivateOrPublicPanel();
					if (mRoomData != null && mRoomData.webViewMain != null) {
						mRoomData.webViewMain.setVisibility(View.GONE);
						mRoomData.webViewPreview.setVisibility(View.GONE);
					}

				} else {
					mMsgShowingWebView.setVisibility(View.GONE);
					if (mRoomData != null && mRoomData.webViewMain != null) {
						mRoomData.webViewMain.setVisibility(View.VISIBLE);
						mRoomData.webViewPreview.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mEdtToolbarInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {
					mSendGiftBtn.setVisibility(View.VISIBLE);
					mBtnToolbarChatSend.setVisibility(View.INVISIBLE);

					if (!bTalk2All) {
						mIvClearContent.setVisibility(View.VISIBLE);
					}

				} else {
					mSendGiftBtn.setVisibility(View.INVISIBLE);
					mBtnToolbarChatSend.setVisibility(View.VISIBLE);

					if (!bTalk2All) {
						mIvClearContent.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		/** 将上面各种地方的代码的事件绑定 合在一起 */
		mEdtToolbarInput.setOnClickListener(qv_Toolbar_listener);
		mBtnToolbarSmile.setOnClickListener(qv_Toolbar_listener);
		mBtnToolbarChatSend.setOnClickListener(qv_Toolbar_listener);

		mSendGiftBtn.setOnClickListener(qv_Toolbar_listener);
		mIvClearContent.setOnClickListener(qv_Toolbar_listener);

		qv_input_emo_viewflow = (ViewFlow) mInputGroupLayout
				.findViewWithTag("input_emo_viewflow");
		qv_input_emo_viewflowindic = (ChgCircleFlowIndicator) mInputGroupLayout
				.findViewWithTag("input_emo_viewflowindic");
		qv_input_emo_viewflowindic.init();

		TypedArray qv_standardEmoImage = getResources().obtainTypedArray(
				R.array.emoji_images);
		int pageNum = qv_standardEmoImage.length() / qv_pageEmoNum;
		if (qv_standardEmoImage.length() % qv_pageEmoNum != 0) {
			pageNum++;
		}
		TypedArray qv_vipExpressionImage = getResources().obtainTypedArray(
				R.array.ivp_vip_expression_icon_array);
		int vipPageNum = qv_vipExpressionImage.length() / qv_pageEmoNum;
		if (qv_vipExpressionImage.length() % qv_pageEmoNum != 0) {
			vipPageNum++;
		}
		qv_input_emo_viewflow.setmSideBuffer(pageNum + vipPageNum);
		qv_input_emo_viewflowindic.pageCount = pageNum + vipPageNum;
		qv_input_emo_viewflow
				.setFlowIndicator(qv_input_emo_viewflowindic);

		for (int i = 0; i < (pageNum + vipPageNum); i++) {
			List<Integer> lIDList = new ArrayList<Integer>();
			if (i < pageNum) {
				int qv_num;
				int qv_numbegin = i * qv_pageEmoNum;
				qv_num = qv_standardEmoImage.length() - qv_numbegin >= qv_pageEmoNum ? qv_pageEmoNum
						: qv_standardEmoImage.length() - qv_numbegin;
				for (int j = 0; j < qv_num; j++)
					lIDList.add(qv_standardEmoImage.getResourceId(qv_numbegin
							+ j, 0));
			} else {
				int qv_num;
				int qv_numbegin = (i - pageNum) * qv_pageEmoNum;
				qv_num = qv_vipExpressionImage.length() - qv_numbegin >= qv_pageEmoNum ? qv_pageEmoNum
						: qv_vipExpressionImage.length() - qv_numbegin;
				for (int j = 0; j < qv_num; j++)
					lIDList.add(qv_vipExpressionImage
							.getResourceId(qv_numbegin
									+ j, 0));
			}
			mExpressionIconArray.add(lIDList);
		}

		EmotionGridAdapter adapter = new EmotionGridAdapter(mExpressionIconArray);
		final int standardPageNum = pageNum;
		adapter.setItemClickListener(new EmotionGridAdapter.EmotionItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int selection = mEdtToolbarInput.getSelectionStart();
				int emoShowingPageIndex = qv_input_emo_viewflow
						.getSelectedItemPosition();
				if (emoShowingPageIndex >= standardPageNum) {
					if (CommonData.getUserInfo(IvpFruitActivity.this).vip >= 3) {

							int i = (emoShowingPageIndex - standardPageNum)
									* qv_pageEmoNum
									+ position;
							qv_sendMsg(ChatEmojiHelper.vipEmojiPlaceholders[i]);

					}else{
						Toast.makeText(IvpFruitActivity.this, R.string.imi_vip_expression_use_tip,Toast.LENGTH_SHORT).show();
					}
				} else {
					mEdtToolbarInput
							.getText()
							.insert(selection,
									ChatEmojiHelper.emojiPlaceholders[emoShowingPageIndex
											* qv_pageEmoNum + position]);
				}
			}
		});
		qv_input_emo_viewflow.setAdapter(adapter);
		qv_input_emo_viewflow
				.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

					@Override
					public void onViewSwitch(View view, int position) {
						if (position < standardPageNum) {
							vipExpressionSwitchBtn.setSelected(false);
							standardExpressionSwitchBtn.setSelected(true);
						} else {
							vipExpressionSwitchBtn.setSelected(true);
							standardExpressionSwitchBtn.setSelected(false);
						}
					}
				});

		vipExpressionSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vipExpressionSwitchBtn.setSelected(true);
				standardExpressionSwitchBtn.setSelected(false);
				qv_input_emo_viewflow.setSelection(standardPageNum);
			}
		});
		standardExpressionSwitchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vipExpressionSwitchBtn.setSelected(false);
				standardExpressionSwitchBtn.setSelected(true);
				qv_input_emo_viewflow.setSelection(0);
			}
		});

		qv_standardEmoImage.recycle();
		qv_vipExpressionImage.recycle();
		qv_imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}


	private void initRecvMsg() {

		layoutContainer = (FrameLayout) findViewById(R.id.layoutcontainer);
		mRoomRecvMsg = new RoomMessageHandler(this, mRoomData, this);
        mRoomRecvMsg.setFruitListener(this);
	}


	private void initRoomDialog() {
		mUiDialog = new UserInfoDialog(this, R.style.GiftStarDialog,
				new UserInfoDialog.ActionListener() {

					@Override
					public void onAction(int actionId) {
						onUserInfoAction(actionId);
					}
				});
	}

	private void initScreenData() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CommonData.retryCount = dm.heightPixels;
		CommonData.pendingTotal = dm.widthPixels;
		CommonData.minScale = dm.density;
		// 调试显示屏幕的高度、密度
		DebugLog.debug("IvpFruitActivity", "h=" + CommonData.retryCount + "|density="
				+ CommonData.minScale);
	}





	private void initTabView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.fruit_tab_indicator);
		getLayoutInflater();
		fruitPageAdapter = new  RoomTabAdapter(getSupportFragmentManager(),this);
		mViewPager.setAdapter(fruitPageAdapter);
		mViewPager.addOnPageChangeListener(this);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setSelectedTabIndicatorHeight(0);
        for (int i = 0;i<tabLayout.getTabCount();i++){
          tabLayout.getTabAt(i).setCustomView(fruitPageAdapter.createTabView(i));
            LinearLayout parent = (LinearLayout)tabLayout.getChildAt(0);
            LinearLayout child = (LinearLayout) parent.getChildAt(i);
            child.setPadding(0,0,0,0);
        }
		mViewPager.setOffscreenPageLimit(3);
		mRoomData.privateMessageListener = this;
	}

	private void initTalkMsgWebView() {
		this.mMsgShowingWebView = (WebView) findViewById(R.id.msg_showing_webView);
		mMsgShowingWebView.getSettings().setJavaScriptEnabled(true);
		mMsgShowingWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mMsgShowingWebView.loadUrl("file:///android_asset/imifun/chat.html"); // 使用h5页面显示聊天内容
		int r = Color.argb(0xa6, 0xff, 0xff, 0xff);
		this.mMsgShowingWebView.setBackgroundColor(r); // 设置背景色

		this.mMsgShowingWebView.addJavascriptInterface(this, "android");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mMsgShowingWebView.setLayerType(
					android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		this.mMsgShowingWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                tabTouchListener.onTouch(v , event);
				qv_imm.hideSoftInputFromWindow(
						mEdtToolbarInput.getWindowToken(), 0);
				return hideShowingMsgWebView();
			}

		});


		mRoomData.webViewAlt = mMsgShowingWebView; // 将消息显示框设为房间共享的数据
	}

	private void initUserInfo() {
		mRoomData.audienceInfo = new RoomAudienceInfo();
		mRoomData.audienceInfo.setId(0);
		mRoomData.audienceInfo.setName(getString(R.string.imi_const_allpeople));
	}

}
