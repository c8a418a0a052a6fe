package com.welvidor.natives.zcommon.mobilegame;

import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.librtmpwrapper.RtmpWrapper;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.FruitPanel;
import com.welvidor.natives.zcommon.chatroom.PrivateMessageListener;
import com.welvidor.natives.zcommon.chatroom.listener.JsInjector;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.HttpTask;
import java.util.regex.Pattern;

/**
 * 水果机
 */
public class IvpFruitActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
	View.OnClickListener, RtmpWrapper.RtmpStatusListener, RtmpWrapper.RtmpDataListener, HttpTask.ResponseListener,
	PrivateMessageListener, JsInjector, FruitPanel.FruitListener
{
	private BaseActivity2 mActivity;
	
	private  ImageView gameTextDesc;
	
	private FrameLayout fl_bet_timer;
	private ImageView timerView1, timerView2;
	
	private ImageButton ib_more,ib_auto,ib_mute;
	private LinearLayout ll_more,ll_fruit_auto,ll_fruit_mute;
	private LinearLayout ll_more2;
	private ImageButton ib_mute2;
	private RelativeLayout rl_fruit;
	
	private TextView tvBetStatus;
	
	private TextView mTvRoundNum;
	private LinearLayout ll_fruit_desk, ll_bet_bg, ll_bet_choose;
	private ImageButton ib1,ib2,ib3,ib4,ib5,ib6,ib7,ib8,ib9,
							ib10,ib11,ib12,ib13,ib14,ib15,ib16,ib17, ib18;
	private ImageButton[] iBtns;
	private ImageView ivFruit1,ivFruit2,ivFruit3,ivFruit4,ivFruit5,ivFruit6,ivFruit7,ivFruit8,ivFruit9,
							ivFruit10,ivFruit11,ivFruit12,ivFruit13,ivFruit14,ivFruit15,ivFruit16,ivFruit17, ivFruit18;
	
	private ImageView[] scrollPics;
	
	private ImageButton iv_coin_choose1,iv_coin_choose2,iv_coin_choose3,iv_coin_choose4;
	private ImageButton[] ivCoins;
	
	private TextView tv_coins_num;

	private ImageView[] pIvs;
	private ImageView p0, p2, p3, p4, p5,p6,
	p8,p9, p11,p12,p13,p15,p17;

	private TextView tv0, tv1, tv2, tv3, tv4, tv5;
	
	private ImageView iv_guide_bg, iv_guide_fruit, iv_guide_fruit_hand,iv_guide_bet, 
								iv_guide_bet_hand;
	
	private ImageView[] prizeIvs;
	private ImageView prizeIv0, prizeIv1, prizeIv2,prizeIv3,prizeIv4,prizeIv5;
	private ImageView[] luckys;
	private ImageView pLucky0, pLucky1,pLucky2,pLucky3,pLucky4,pLucky5;
	private ProgressBar prizeBar0, prizeBar1;

	private SoundPool soundPool;

	private int soundCountTimerId;

	private int soundPrepareBetId;

	private int soundReverseId;

	private int soundPrizeId;
	
	private ImageView iv_prize_fruit, iv_win_bg21,iv_win_bg22_1,iv_win_bg22_2,iv_win_bg23_1,
																						iv_win_bg23_2,iv_win_bg23_3;
	private LinearLayout ll_win_bg, ll_win_bg22, ll_win_bg23;
	private RelativeLayout ll_win_bg21;
	private TextView tv_win_bg21, tv_win_bg22_1,tv_win_bg22_2,tv_win_bg23_1,tv_win_bg23_2,
								tv_win_bg23_3;
	private ImageView iv_win_coin_1,iv_win_coin_2,iv_win_coin_3,iv_win_coin_4,
											iv_win_coin_5,iv_win_coin_6, iv_win_coin_7;
	
	
	/**
	 * 初始化视图
	 */
	private void initViews()
	{

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_fruit_auto = (LinearLayout) findViewById(R.id.ll_fruit_auto);
		ll_fruit_mute = (LinearLayout) findViewById(R.id.ll_fruit_mute);
		ib_more = (ImageButton) findViewById(R.id.ib_more);
		ib_auto = (ImageButton) findViewById(R.id.ib_auto);
		ib_mute = (ImageButton) findViewById(R.id.ib_mute);
		ll_more2 = (LinearLayout) findViewById(R.id.ll_more2);
		ib_mute2 = (ImageButton) findViewById(R.id.ib_mute2);
		rl_fruit = (RelativeLayout) findViewById(R.id.rl_fruit);
		rl_fruit.setOnClickListener(this);
		ib_more.setOnClickListener(this);
		ll_more2.setOnClickListener(this);
		ll_fruit_auto.setOnClickListener(this);
		ll_fruit_mute.setOnClickListener(this);
		// Checkbox images are only set to the chosen state here; when a mode is off the layout's
		// default image stays.
		if(CommonData.isExchangeMode(mActivity))
		{
			ib_auto.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
		}
		if(CommonData.isMuteMode(mActivity))
		{
			//静音按钮
			ib_mute.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
			// 静音
			ib_mute2.setBackgroundResource(R.drawable.ivp_game_fruit_choose_true);
		}
		
		ib1 = (ImageButton) findViewById(R.id.ibtn_1);
		ib2 = (ImageButton) findViewById(R.id.ibtn_2);
		ib3 = (ImageButton) findViewById(R.id.ibtn_3);
		ib4 = (ImageButton) findViewById(R.id.ibtn_4);
		ib5 = (ImageButton) findViewById(R.id.ibtn_5);
		ib6 = (ImageButton) findViewById(R.id.ibtn_6);
		ib7 = (ImageButton) findViewById(R.id.ibtn_7);
		ib8 = (ImageButton) findViewById(R.id.ibtn_8);
		ib9 = (ImageButton) findViewById(R.id.ibtn_9);
		ib10 = (ImageButton) findViewById(R.id.ibtn_10);
		ib11 = (ImageButton) findViewById(R.id.ibtn_11);
		ib12 = (ImageButton) findViewById(R.id.ibtn_12);
		ib13 = (ImageButton) findViewById(R.id.ibtn_13);
		ib14 = (ImageButton) findViewById(R.id.ibtn_14);
		ib15 = (ImageButton) findViewById(R.id.ibtn_15);
		ib16 = (ImageButton) findViewById(R.id.ibtn_16);
		ib17 = (ImageButton) findViewById(R.id.ibtn_17);
		ib18 = (ImageButton) findViewById(R.id.ibtn_18);
		ll_fruit_desk = (LinearLayout) findViewById(R.id.ll_fruit_desk);
		
		// iBtns and scrollPics must stay the same length and in the same order, because the sizing
		// loop below indexes both with the same i.
		iBtns = new ImageButton[18];
		iBtns[0] = ib1;
		iBtns[1] = ib2;
		iBtns[2] = ib3;
		iBtns[3] = ib4;
		iBtns[4] = ib5;
		iBtns[5] = ib6;
		iBtns[6] = ib7;
		iBtns[7] = ib8;
		iBtns[8] = ib9;
		iBtns[9] = ib10;
		iBtns[10] = ib11;
		iBtns[11] = ib12;
		iBtns[12] = ib13;
		iBtns[13] = ib14;
		iBtns[14] = ib15;
		iBtns[15] = ib16;
		iBtns[16] = ib17;
		iBtns[17] = ib18;
		for (int i = 0; i < iBtns.length; i++)
		{
			// Each bet button's view id is overwritten with its array index 0–17, so a click
			// handler can read the index from getId(); this replaces the layout's R.id value, so
			// findViewById with R.id.ibtn_* will not find these buttons after this loop.
			iBtns[i].setId(i);
		}
		
		ivFruit1 = (ImageView) findViewById(R.id.iv_fruit_1_icon);
		ivFruit2 = (ImageView) findViewById(R.id.iv_fruit_2_icon);
		ivFruit3 = (ImageView) findViewById(R.id.iv_fruit_3_icon);
		ivFruit4 = (ImageView) findViewById(R.id.iv_fruit_4_icon);
		ivFruit5 = (ImageView) findViewById(R.id.iv_fruit_5_icon);
		ivFruit6 = (ImageView) findViewById(R.id.iv_fruit_6_icon);
		ivFruit7 = (ImageView) findViewById(R.id.iv_fruit_7_icon);
		ivFruit8 = (ImageView) findViewById(R.id.iv_fruit_8_icon);
		ivFruit9 = (ImageView) findViewById(R.id.iv_fruit_9_icon);
		ivFruit10 = (ImageView) findViewById(R.id.iv_fruit_10_icon);
		ivFruit11 = (ImageView) findViewById(R.id.iv_fruit_11_icon);
		ivFruit12 = (ImageView) findViewById(R.id.iv_fruit_12_icon);
		ivFruit13 = (ImageView) findViewById(R.id.iv_fruit_13_icon);
		ivFruit14 = (ImageView) findViewById(R.id.iv_fruit_14_icon);
		ivFruit15 = (ImageView) findViewById(R.id.iv_fruit_15_icon);
		ivFruit16 = (ImageView) findViewById(R.id.iv_fruit_16_icon);
		ivFruit17 = (ImageView) findViewById(R.id.iv_fruit_17_icon);
		ivFruit18 = (ImageView) findViewById(R.id.iv_fruit_18_icon);
		
		scrollPics = new ImageView[18];
		scrollPics[0] = ivFruit1;
		scrollPics[1] = ivFruit2;
		scrollPics[2] = ivFruit3;
		scrollPics[3] = ivFruit4;
		scrollPics[4] = ivFruit5;
		scrollPics[5] = ivFruit6;
		scrollPics[6] = ivFruit7;
		scrollPics[7] = ivFruit8;
		scrollPics[8] = ivFruit9;
		scrollPics[9] = ivFruit10;
		scrollPics[10] = ivFruit11;
		scrollPics[11] = ivFruit12;
		scrollPics[12] = ivFruit13;
		scrollPics[13] = ivFruit14;
		scrollPics[14] = ivFruit15;
		scrollPics[15] = ivFruit16;
		scrollPics[16] = ivFruit17;
		scrollPics[17] = ivFruit18;
		
		

		p0 = (ImageView) findViewById(R.id.iv_0);
		p2 = (ImageView) findViewById(R.id.iv_2);
		p3 = (ImageView) findViewById(R.id.iv_3);
		p4 = (ImageView) findViewById(R.id.iv_4);
		p5 = (ImageView) findViewById(R.id.iv_5);
		p6 = (ImageView) findViewById(R.id.iv_6);
		p8 = (ImageView) findViewById(R.id.iv_8);
		p9 = (ImageView) findViewById(R.id.iv_9);
		p11 = (ImageView) findViewById(R.id.iv_11);
		p12 = (ImageView) findViewById(R.id.iv_12);
		p13 = (ImageView) findViewById(R.id.iv_13);
		p15 = (ImageView) findViewById(R.id.iv_15);
		p17 = (ImageView) findViewById(R.id.iv_17);
		
		// pIvs holds 13 views taken from the positions 0, 2, 3, 4, 5, 6, 8, 9, 11, 12, 13, 15 and
		// 17, so pIvs[k] is not position k; for example pIvs[6] is iv_8.
		pIvs = new ImageView[13];
		pIvs[0] = p0;
		pIvs[1] = p2;
		pIvs[2] = p3;
		pIvs[3] = p4;
		pIvs[4] = p5;
		pIvs[5] = p6;
		pIvs[6] = p8;
		pIvs[7] = p9;
		pIvs[8] = p11;
		pIvs[9] = p12;
		pIvs[10] = p13;
		pIvs[11] = p15;
		pIvs[12] = p17;
		
		// 点击位置可以下注的背景
		ll_bet_bg = (LinearLayout) findViewById(R.id.ll_bet_bg);
		ll_bet_choose = (LinearLayout) findViewById(R.id.ll_bet_choose);
		// 按屏幕宽度设置游戏桌面的宽度和高度
		ViewGroup.LayoutParams param = ll_fruit_desk.getLayoutParams();
		// The cast assumes the desk's parent is a FrameLayout; if the layout changes the parent
		// type this throws ClassCastException.
		FrameLayout.LayoutParams param2 = (android.widget.FrameLayout.LayoutParams)param;
		
		DebugLog.info("IvpFruitActivity", "000 width: " + CommonData.pendingTotal);
		// Only widths of exactly 540, 720 or 1080 get a new size; 480 or below, and any other
		// value above 480, keep the layout's own size.
		if(CommonData.pendingTotal > 480)
		{
			 if( CommonData.pendingTotal == 540 )
			{
				// The desk keeps an aspect of about 1.63 at each width, e.g. 355 by 218 at 540 and
				// 710 by 435 at 1080.
				param2.width =355;
				param2.height = 218;
			}else if(CommonData.pendingTotal == 720 )
			{
				param2.width =476;
				param2.height = 292;
			}
			else if(CommonData.pendingTotal == 1080 )
			{
				param2.width =710;
				param2.height = 435;
			}
		}
		
		ll_fruit_desk.setLayoutParams(param2);
		
		FrameLayout.LayoutParams param3 ;
		FrameLayout.LayoutParams param4 ;
		for (int i = 0; i < iBtns.length; i++)
		{
			// Both casts assume each bet button and fruit icon sits directly in a FrameLayout.
			param3 = (FrameLayout.LayoutParams)iBtns[i].getLayoutParams();
			param4 = (FrameLayout.LayoutParams)scrollPics[i].getLayoutParams();
			if(CommonData.pendingTotal > 480)
			{
				 if( CommonData.pendingTotal == 540 )
				{
					// Buttons and icons get the same width so each icon lines up over its button;
					// the widths scale with the screen, 84 at 540 and 165 at 1080.
					param3.width = 84;
					param4.width = 84;
				}else if(CommonData.pendingTotal == 720 )
				{
					param3.width = 110;
					param4.width = 110;
				}
				else if(CommonData.pendingTotal == 1080 )
				{
					param3.width = 165;
					param4.width = 165;
				}
			}
			
			iBtns[i].setLayoutParams(param3);
			scrollPics[i].setLayoutParams(param4);
			
			// Listeners are attached per index in the same loop, so every one of the 18 buttons
			// gets one even when no resize applies.
			initIbtnLisener(i);
		}
		
		iv_coin_choose1 = (ImageButton) findViewById(R.id.iv_coin_choose1);
		iv_coin_choose2 = (ImageButton) findViewById(R.id.iv_coin_choose2);
		iv_coin_choose3 = (ImageButton) findViewById(R.id.iv_coin_choose3);
		iv_coin_choose4 = (ImageButton) findViewById(R.id.iv_coin_choose4);
		ivCoins = new ImageButton[4];
		ivCoins[0] = iv_coin_choose1;
		ivCoins[1] = iv_coin_choose2;
		ivCoins[2] = iv_coin_choose3;
		ivCoins[3] = iv_coin_choose4;
		for (int i = 0; i < ivCoins.length; i++)
		{
			// Coin choosers are likewise renumbered 0–3, which overlaps the ids 0–3 given to the
			// first four bet buttons, so a shared handler cannot tell them apart by id alone.
			ivCoins[i].setId(i);
		}
		initBetCoinsListener();
		
		prizeIv0 = (ImageView) findViewById(R.id.iv_prize_fruit0);
		prizeIv1 = (ImageView) findViewById(R.id.iv_prize_fruit1);
		prizeIv2 = (ImageView) findViewById(R.id.iv_prize_fruit2);
		prizeIv3 = (ImageView) findViewById(R.id.iv_prize_fruit3);
		prizeIv4 = (ImageView) findViewById(R.id.iv_prize_fruit4);
		prizeIv5 = (ImageView) findViewById(R.id.iv_prize_fruit5);
		prizeIvs = new ImageView[6];
		prizeIvs[0] = prizeIv0;
		prizeIvs[1] = prizeIv1;
		prizeIvs[2] = prizeIv2;
		prizeIvs[3] = prizeIv3;
		prizeIvs[4] = prizeIv4;
		prizeIvs[5] = prizeIv5;
		
		pLucky0 = (ImageView) findViewById(R.id.iv_prize_lucky0);
		pLucky1 = (ImageView) findViewById(R.id.iv_prize_lucky1);
		pLucky2 = (ImageView) findViewById(R.id.iv_prize_lucky2);
		pLucky3 = (ImageView) findViewById(R.id.iv_prize_lucky3);
		pLucky4 = (ImageView) findViewById(R.id.iv_prize_lucky4);
		pLucky5 = (ImageView) findViewById(R.id.iv_prize_lucky5);
		luckys = new ImageView[6];
		luckys[0] = pLucky0;
		luckys[1] = pLucky1;
		luckys[2] = pLucky2;
		luckys[3] = pLucky3;
		luckys[4] = pLucky4;
		luckys[5] = pLucky5;
		
		prizeBar0 = (ProgressBar) 	findViewById(R.id.fruitPrizeBar0);
		prizeBar1 = (ProgressBar) 	findViewById(R.id.fruitPrizeBar1);
		
		tv0 = (TextView) findViewById(R.id.tv_apple_info);
		tv1 = (TextView) findViewById(R.id.tv_grape_info);
		tv2 = (TextView) findViewById(R.id.tv_orange_info);
		tv3 = (TextView) findViewById(R.id.tv_strawberry_info);
		tv4 = (TextView) findViewById(R.id.tv_pineapple_info);
		tv5 = (TextView) findViewById(R.id.tv_banana_info);
		
		//文字描述
		gameTextDesc = (ImageView) findViewById(R.id.iv_text_prompt);
		
		// 准备投币
		fl_bet_timer = (FrameLayout) findViewById(R.id.fl_bet_timer);
		timerView1 = (ImageView) findViewById(R.id.iv_timer_1);
		timerView2 = (ImageView) findViewById(R.id.iv_timer_2);
		
		//声音
		intSoundPoolListener();
		
		//中奖效果图
		iv_prize_fruit = (ImageView)findViewById(R.id.iv_showPrizeFruit);
		ll_win_bg = (LinearLayout) findViewById(R.id.ll_win_bg);
		ll_win_bg21 = (RelativeLayout)findViewById(R.id.ll_win_bg21);
		ll_win_bg22 = (LinearLayout) findViewById(R.id.ll_win_bg22);
		ll_win_bg23 = (LinearLayout) findViewById(R.id.ll_win_bg23);
		iv_win_bg21 = (ImageView)findViewById(R.id.iv_win_bg21);
		tv_win_bg21 = (TextView)findViewById(R.id.tv_win_bg21);
		iv_win_bg22_1 = (ImageView)findViewById(R.id.iv_win_bg22_1);
		iv_win_bg22_2 = (ImageView)findViewById(R.id.iv_win_bg22_2);
		tv_win_bg22_1 = (TextView)findViewById(R.id.tv_win_bg22_1);
		tv_win_bg22_2 = (TextView)findViewById(R.id.tv_win_bg22_2);
		iv_win_bg23_1 = (ImageView)findViewById(R.id.iv_win_bg23_1);
		iv_win_bg23_2 = (ImageView)findViewById(R.id.iv_win_bg23_2);
		iv_win_bg23_3 = (ImageView)findViewById(R.id.iv_win_bg23_3);
		tv_win_bg23_1 = (TextView)findViewById(R.id.tv_win_bg23_1);
		tv_win_bg23_2 = (TextView)findViewById(R.id.tv_win_bg23_2);
		tv_win_bg23_3 = (TextView)findViewById(R.id.tv_win_bg23_3);
		
		iv_win_coin_7 = (ImageView)findViewById(R.id.iv_win_coin_7);
		iv_win_coin_6 = (ImageView)findViewById(R.id.iv_win_coin_6);
		iv_win_coin_5 = (ImageView)findViewById(R.id.iv_win_coin_5);
		iv_win_coin_4 = (ImageView)findViewById(R.id.iv_win_coin_4);
		iv_win_coin_3 = (ImageView)findViewById(R.id.iv_win_coin_3);
		iv_win_coin_2 = (ImageView)findViewById(R.id.iv_win_coin_2);
		iv_win_coin_1 = (ImageView)findViewById(R.id.iv_win_coin_1);
		
		
		
		
		// 引导图
		iv_guide_bg = (ImageView)findViewById(R.id.iv_guide_bg);
		iv_guide_bg.setOnClickListener(this);
		iv_guide_fruit = (ImageView)findViewById(R.id.iv_guide_fruit);
		iv_guide_fruit_hand = (ImageView)findViewById(R.id.iv_guide_fruit_hand);
		iv_guide_bet= (ImageView)findViewById(R.id.iv_guide_bet);
		iv_guide_bet_hand = (ImageView)findViewById(R.id.iv_guide_bet_hand);
		
		tv_coins_num = (TextView)findViewById(R.id.tv_coins_num);
		// The coin count is shown from the cached user info at start, before any server update.
		tv_coins_num.setText(""+CommonData.getUserInfo(mActivity).money);
		
		tvBetStatus = (TextView)findViewById(R.id.tv_betStatus);
		
		mTvRoundNum = (TextView) findViewById(R.id.tv_fruit_round);
	}
	
	/**
	 * 加载音效
	 */
	private void intSoundPoolListener() 
	{
		
		// At most five sounds can play at the same time; a sixth stream stops the one with the
		// lowest priority.
		soundPool =  new SoundPool(5, AudioManager.STREAM_MUSIC, 0);  
		soundCountTimerId = soundPool.load(this, R.raw.count_timer, 1);
		soundPrepareBetId = soundPool.load(this, R.raw.preare_bet, 1);
		soundWaitPrizeId = soundPool.load(this, R.raw.wait_prize,1);
		soundScrollId = soundPool.load(this, R.raw.normal_move, 1);
		soundReverseId = soundPool.load(this, R.raw.lucky_move,1);
		soundPrizeId = soundPool.load(this, R.raw.win_prize, 1);
		// The listener is set after the load calls, so a sample that finishes loading first may
		// not fire it; soundFlag becomes true on the first completion of any sample, whatever its
		// status, not when all six are loaded.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) 
			{
				soundFlag = true;
			}
		});
		
	}
	
	/**
	 * Connection states of the chat link; CHAT_CONN_UNKOWN is the state before any attempt.
	 */
	public enum ChatConnState
	{
		CHAT_CONN_UNKOWN,
		CHAT_CONN_CONNECTING,
		CHAT_CONN_SUCCESS,
		CHAT_CONN_FAILED,
		CHAT_CONN_TIMEOUT;
	}

	
	/**
	 * Returns true only when both lists have the same length and the same gift id at each
	 * position, so the order counts; two empty lists count as the same.
	 */
	private boolean isFruitSame() {
		boolean is = false;
		if (flist.size() == flistTemp.size()) {
			for (int i = 0; i < flist.size(); i++) {
				// Gift ids are compared with !=, which matches values only if getGiftId returns a
				// primitive.
				if (flist.get(i).getGiftId() != flistTemp.get(i).getGiftId()) {
					return is;
				}
			}
			is = true;
		}

		return is;
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric; a null argument throws
	 * NullPointerException, and a long digit string can still overflow when it is parsed.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	
	 
}
