/*
 * Shows one host honor badge: its name, its description and how far the host is toward earning it,
 * with a close icon and an OK button that both dismiss. setBadgeInfo inflates a fresh layout and,
 * for non-null info, calls bindBadge. bindBadge finds all the views and picks a layout by badge
 * type: 0 for gift counts through bindGiftRows, 1 and 2 for a single count with fixed text, 3 for
 * three lover items and 4 for two vehicle items. Because the layout is re-inflated on every
 * setBadgeInfo, visibility changes made for an earlier badge do not carry over.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.BaseActivity2;
import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.HonorBadgeResponseInfo;
import com.welvidor.natives.zcommon.image.ImageLoader;

public class HostBadgeDialog extends Dialog implements View.OnClickListener {

	/**
	 * Supplies the localized strings used for the descriptions and targets of types 1 to 4.
	 */
	private BaseActivity2 activity;

	/**
	 * Set only through setBadgeInfo; when it is null, the freshly inflated layout is left unbound.
	 */
	private HonorBadgeResponseInfo badgeInfo; // 当前勋章信息
	
	private ImageView avatarView; // 勋章头像
	private TextView nameView; // 勋章名字
	private TextView descView; // 勋章描述
	private TextView getView; // 勋章达成条件
	private ImageView closeView; // 关闭对话框
	private ImageButton okButton; // 关闭对话框按钮
	
	private LinearLayout process1Layout; // 进度第一行（第1、2个）
	private LinearLayout process2Layout; // 进度第二行（第3、4个）
	private LinearLayout process11Layout; // 第1个
	private LinearLayout process12Layout; // 第2个
	private LinearLayout process21Layout; // 第3个
	private LinearLayout process22Layout; // 第4个
	private LinearLayout getDescLayout; // 数量达成的描述
	
	private TextView curNum0View;  // 第1个
	private TextView totalNum0View;
	private ImageView get0View;
	
	private TextView curNum1View; // 第2个
	private TextView totalNum1View;
	private ImageView get1View;
	
	private TextView curNum2View; // 第3个
	private TextView totalNum2View;
	private ImageView get2View;
	
	private TextView curNum3View; // 第4个
	private TextView totalNum3View;
	private ImageView get3View;
	
	private TextView desc2View; // 最后描述
	private TextView currentNumView; // 当前数量
	private TextView totalNumView; // 总数
	
	public HostBadgeDialog(BaseActivity2 context, int theme) {
		super(context, theme);
		activity = context;
	}
	
	/**
	 * Nothing is bound here; content comes from setBadgeInfo, which has to run before show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Requires bindBadge to have found the views first. giftNum and giftLimit are read at the same
	 * positions as giftId, so both arrays must be at least as long as giftId. The avatar here is
	 * the badge's lit image and the description comes from badgeInfo, unlike the fixed strings
	 * used by the other types.
	 */
	private void bindGiftRows() {
		getDescLayout.setVisibility(View.INVISIBLE);
		
		loadImage(avatarView, badgeInfo.getBadgeImgLight());
		descView.setText(badgeInfo.getBadgeDesc());
		
		int[] giftIds = badgeInfo.getGiftId();
		int length = giftIds.length;
		int[] giftNums = badgeInfo.getGiftNum();
		int[] giftLimits = badgeInfo.getGiftLimit();
		// Up to four gifts fill the two-by-two grid. A length of 0 or above 4 matches no case,
		// which leaves the rows at their layout defaults with no counts bound.
		if (length > 0) {
			switch (length) {
			// One gift: only the first slot of row one is filled, and its partner slot is hidden
			// with INVISIBLE, so it still takes space.
			case 1:
				int giftId0 = giftIds[0];
				int giftNum0 = giftNums[0];
				int giftLimit0 = giftLimits[0];
				
				process1Layout.setVisibility(View.VISIBLE);
				process12Layout.setVisibility(View.INVISIBLE);
				process2Layout.setVisibility(View.INVISIBLE);
				
				loadImage(get0View, CommonData.pngUrl + giftId0 + ".png");
				curNum0View.setText(giftNum0 + "");
				// Shown as current over target; for example, num 3 and limit 10 display "3" and "/
				// 10".
				totalNum0View.setText("/  " + giftLimit0);
				
				break;
			case 2:
				process1Layout.setVisibility(View.VISIBLE);
				process2Layout.setVisibility(View.INVISIBLE);
				
				loadImage(get0View, CommonData.pngUrl + giftIds[0] + ".png");
				curNum0View.setText(giftNums[0] + "");
				totalNum0View.setText("/  " + giftLimits[0]);
				
				loadImage(get1View, CommonData.pngUrl + giftIds[1] + ".png");
				curNum1View.setText(giftNums[1] + "");
				totalNum1View.setText("/  " + giftLimits[1]);
				
				break;
			// Three gifts: both rows are shown and only the fourth slot is hidden.
			case 3:
				process1Layout.setVisibility(View.VISIBLE);
				process2Layout.setVisibility(View.VISIBLE);
				process22Layout.setVisibility(View.INVISIBLE);
				
				loadImage(get0View, CommonData.pngUrl + giftIds[0] + ".png");
				curNum0View.setText(giftNums[0] + "");
				totalNum0View.setText("/  " + giftLimits[0]);
				
				loadImage(get1View, CommonData.pngUrl + giftIds[1] + ".png");
				curNum1View.setText(giftNums[1] + "");
				totalNum1View.setText("/  " + giftLimits[1]);
				
				loadImage(get2View, CommonData.pngUrl + giftIds[2] + ".png");
				curNum2View.setText(giftNums[2] + "");
				totalNum2View.setText("/  " + giftLimits[2]);
				
				break;
			case 4:
				process1Layout.setVisibility(View.VISIBLE);
				process2Layout.setVisibility(View.VISIBLE);
				
				loadImage(get0View, CommonData.pngUrl + giftIds[0] + ".png");
				curNum0View.setText(giftNums[0] + "");
				totalNum0View.setText("/  " + giftLimits[0]);
				
				loadImage(get1View, CommonData.pngUrl + giftIds[1] + ".png");
				curNum1View.setText(giftNums[1] + "");
				totalNum1View.setText("/  " + giftLimits[1]);
				
				loadImage(get2View, CommonData.pngUrl + giftIds[2] + ".png");
				curNum2View.setText(giftNums[2] + "");
				totalNum2View.setText("/  " + giftLimits[2]);
			
				loadImage(get3View, CommonData.pngUrl + giftIds[3] + ".png");
				curNum3View.setText(giftNums[3] + "");
				totalNum3View.setText("/  " + giftLimits[3]);
				
				break;
			}
		}
	}

	/**
	 * Must run after setContentView. It looks up every view first because each type branch reuses
	 * the same slots with different content. A type outside 0 to 4 gets only the name, the
	 * progress heading and the close handlers.
	 */
	private void bindBadge() {

		avatarView = (ImageView) findViewById(R.id.iv_hostbadge_avatar);
		
		nameView = (TextView) findViewById(R.id.tv_hostbadge_name);
		descView = (TextView) findViewById(R.id.tv_hostbadge_desc);
		getView = (TextView) findViewById(R.id.tv_hostbadge_get);
		
		nameView.setText(badgeInfo.getBadgeName());
		getView.setText(activity.getString(R.string.ivp_chatroom_honor_process_desc));
		
		closeView = (ImageView) findViewById(R.id.iv_hostbadge_close);
		// 关闭
		closeView.setOnClickListener(this);
		
		okButton = (ImageButton) findViewById(R.id.ib_hostbadge_ok);
		// OK
		okButton.setOnClickListener(this);
		
		process1Layout = (LinearLayout) findViewById(R.id.ll_process_1);
		process2Layout = (LinearLayout) findViewById(R.id.ll_process_2);
		
		process11Layout = (LinearLayout) findViewById(R.id.ll_process_1_1);
		process12Layout = (LinearLayout) findViewById(R.id.ll_process_1_2);
		
		process21Layout = (LinearLayout) findViewById(R.id.ll_process_2_1);
		process22Layout = (LinearLayout) findViewById(R.id.ll_process_2_2);
		
		getDescLayout = (LinearLayout) findViewById(R.id.ll_get_desc);
		desc2View = (TextView) findViewById(R.id.tv_get_desc);
		currentNumView = (TextView) findViewById(R.id.tv_get_currentnum);
		totalNumView = (TextView) findViewById(R.id.tv_get_totaltnum);
		
		get0View = (ImageView) findViewById(R.id.iv_hostbadge_get_0);
		get1View = (ImageView) findViewById(R.id.iv_hostbadge_get_1);
		get2View = (ImageView) findViewById(R.id.iv_hostbadge_get_2);
		get3View = (ImageView) findViewById(R.id.iv_hostbadge_get_3);
		
		curNum0View = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_0);
		curNum1View = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_1);
		curNum2View = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_2);
		curNum3View = (TextView) findViewById(R.id.tv_hostbadge_cureentnum_3);
		
		totalNum0View = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_0);
		totalNum1View = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_1);
		totalNum2View = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_2);
		totalNum3View = (TextView) findViewById(R.id.tv_hostbadge_totaltnum_3);
		
		if (badgeInfo.getType() == 0) {
			bindGiftRows();
		} else if (badgeInfo.getType() == 1 || badgeInfo.getType() == 2){
			// 守护、天使类型
			process1Layout.setVisibility(View.INVISIBLE);
			process2Layout.setVisibility(View.INVISIBLE);
			
			getDescLayout.setVisibility(View.VISIBLE);
			currentNumView.setText(badgeInfo.getNum() + "");
			
			if (badgeInfo.getType() == 1) {
				// 守护描述
				descView.setText(activity.getString(R.string.ivp_chatroom_honor_guard_desc));
				desc2View.setText(activity.getString(R.string.ivp_chatroom_host_new_guard));
				totalNumView.setText(activity.getString(R.string.ivp_chatroom_honor_guard_num));
				// These types set the avatar as a background drawable instead of loading a URL.
				avatarView.setBackgroundResource(R.drawable.ivp_chatroom_honor_guard_small);
			} else {
				// 天使
				descView.setText(activity.getString(R.string.ivp_chatroom_honor_angel_desc));
				desc2View.setText(activity.getString(R.string.ivp_chatroom_host_getprize));
				totalNumView.setText(activity.getString(R.string.ivp_chatroom_honor_angel_num));
				avatarView.setBackgroundResource(R.drawable.ivp_chatroom_honor_angel_small);
			}
			
		} else if (badgeInfo.getType() == 3) {
			// 求婚、玫瑰、亲吻进度
			process1Layout.setVisibility(View.VISIBLE);
			process2Layout.setVisibility(View.VISIBLE);
			// The lover type hides the fourth slot with GONE, so it takes no space, unlike the
			// INVISIBLE used in the gift rows.
			process22Layout.setVisibility(View.GONE);
			
			getDescLayout.setVisibility(View.INVISIBLE);
			
			descView.setText(activity.getString(R.string.ivp_chatroom_honor_lover_desc));
			
			// Slots 0 to 2 hold the propose, rose and kiss counts in that order, and the rose and
			// kiss targets share one string.
			get0View.setBackgroundResource(R.drawable.ivp_chatroom_honor_marry);
			get1View.setBackgroundResource(R.drawable.ivp_chatroom_honor_rose);
			get2View.setBackgroundResource(R.drawable.ivp_chatroom_honor_kiss);
			
			curNum0View.setText(badgeInfo.getProposeNum() + "");
			curNum1View.setText(badgeInfo.getRoseNum() + "");
			curNum2View.setText(badgeInfo.getKissNum() + "");
			
			totalNum0View.setText(activity.getString(R.string.ivp_chatroom_honor_lover_num_1));
			totalNum1View.setText(activity.getString(R.string.ivp_chatroom_honor_lover_num_2));
			totalNum2View.setText(activity.getString(R.string.ivp_chatroom_honor_lover_num_2));
			
			avatarView.setBackgroundResource(R.drawable.ivp_chatroom_honor_lover_small);
			
		} else if (badgeInfo.getType() == 4) {
			// 战车、跑车进度
			process1Layout.setVisibility(View.VISIBLE);
			// The vehicle type uses only row one: slot 0 holds the chariot count and slot 1 the
			// car count.
			process2Layout.setVisibility(View.INVISIBLE);
			
			getDescLayout.setVisibility(View.INVISIBLE);
			
			descView.setText(activity.getString(R.string.ivp_chatroom_honor_car_desc));
			
			get0View.setBackgroundResource(R.drawable.ivp_chatroom_honor_flametank);
			get1View.setBackgroundResource(R.drawable.ivp_chatroom_honor_sportcar);
			
			curNum0View.setText(badgeInfo.getChariotNum() + "");
			curNum1View.setText(badgeInfo.getCarNum() + "");
			
			totalNum0View.setText(activity.getString(R.string.ivp_chatroom_honor_car_num_1));
			totalNum1View.setText(activity.getString(R.string.ivp_chatroom_honor_car_num_2));
			
			avatarView.setBackgroundResource(R.drawable.ivp_chatroom_honor_car_small);
			
		}
	}
	
	/**
	 * Every URL image in this dialog, the avatar and the gift icons alike, is drawn circular.
	 */
	public void loadImage(ImageView view, String url) {
        ImageLoader.bindWithOptions(view,url, ImageLoader.circularOptions);
    }
	
	/**
	 * Inflates the layout on every call, so each badge starts from fresh view state.
	 */
	public void setBadgeInfo(HonorBadgeResponseInfo info) {
		badgeInfo = info;
		setContentView(R.layout.ivp_common_host_badge_dialog);
		if (badgeInfo != null) {
			bindBadge();
		}
	}

	@Override
	public void onClick(View v) {
		// The close icon and the OK button are the only views that register this listener, and
		// both just dismiss.
		if (v.getId() == R.id.iv_hostbadge_close 
				|| v.getId() == R.id.ib_hostbadge_ok) {
			dismiss();
		}
	}
}
