/*
 * Full-height overlay that walks the user through hints, one per tap: follow, then fast gift, then
 * shake, then a say-hello tip, and the next tap hides it. The constructor inflates the guide
 * layout and pins the fast-gift and shake icons to the right edge at fixed scaled distances above
 * CommonData.screenHeight. It places the follow icon relative to three quarters of
 * CommonData.screenWidth. stepIndex records the current hint, and onClick advances it.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.CommonData;

public class ShakeGuideView extends RelativeLayout implements View.OnClickListener {

	private ImageView shakeGuide;

	private ImageView shakeGuideTip;

	private ImageView fastGiftGuide;

	private ImageView fastGiftGuideTip;

	private ImageView followGuide;
	
	private ImageView followGuideTip;

	/**
	 * Runs from 0 to 3 and moves forward by one per tap; it is left at 3 once the overlay is
	 * hidden.
	 */
	private int stepIndex = 0;

	private View guideView;

	private Context context;

	public ShakeGuideView(Context context) {
		super(context);
		this.context = context;
		guideView = LayoutInflater.from(this.context).inflate(
						R.layout.ivp_common_room_guide, null);
		// The overlay height is taken from CommonData.screenHeight, which the code treats as the
		// screen height, so the margins below are measured from the bottom of that height.
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, CommonData.screenHeight);//屏幕高度
		
		
		shakeGuide = (ImageView) guideView.findViewById(R.id.iv_shake_guide);
		shakeGuideTip = (ImageView) guideView
				.findViewById(R.id.iv_shake_guide_tip);
		// The shake and fast-gift icons are both 42 scaled units square and use
		// CommonData.density, not the resources' density.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				(int) (42 * CommonData.density),
				(int) (42 * CommonData.density));
		
		
		// Places the shake icon 165 scaled units above the bottom; with screenHeight 1280 and
		// density 2 the top margin is 1280 - 330 = 950.
		params3.topMargin = (int) (CommonData.screenHeight - 165 * CommonData.density);
		params3.rightMargin = (int) (10 * CommonData.density);
		
		
		
		
		params3.addRule(ALIGN_PARENT_RIGHT);
		shakeGuide.setLayoutParams(params3);

		fastGiftGuide = (ImageView) guideView
				.findViewById(R.id.iv_fast_gift_guide);
		fastGiftGuideTip = (ImageView) guideView
				.findViewById(R.id.iv_fast_gift_guide_tip);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				(int) (42 * CommonData.density),
				(int) (42 * CommonData.density));
		
		
		// Fast gift sits 100 scaled units above the shake icon, at 265 rather than 165 above the
		// bottom; with screenHeight 1280 and density 2 that gives 1280 - 530 = 750.
		params2.topMargin = (int) (CommonData.screenHeight - 265 * CommonData.density);
		params2.rightMargin = (int) (10 * CommonData.density);
		
		
		
		params2.addRule(ALIGN_PARENT_RIGHT);
		fastGiftGuide.setLayoutParams(params2);

		followGuide = (ImageView) guideView.findViewById(R.id.iv_follow_guide);
		followGuideTip = (ImageView) guideView.findViewById(R.id.iv_follow_guide_tip);
		//id=iv_follow_guide 
		int margin = CommonData.screenWidth * 3 / 4;
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This uses the resource display density. With screenWidth 720 and scale 2, the follow
		// icon gets top margin 540 - 4 = 536 and right margin 20.
		float scale = getResources().getDisplayMetrics().density ;
		params4.setMargins(0, (int) (margin - 2 * scale), (int) (10 * scale), 0);
		params4.addRule(ALIGN_PARENT_RIGHT);
		followGuide.setLayoutParams(params4);
		
		guideView.setOnClickListener(this);
		addView(guideView, params);
	}

	@Override
	public void onClick(View v)
	{
		// Each step hides the current hint pair and shows the next one.
		switch (stepIndex) {
		case 0:
			//关注主播引导
		    followGuide.setVisibility(View.GONE);
		    followGuideTip.setVisibility(View.GONE);
			//可以显示快捷礼物了
			fastGiftGuide.setVisibility(View.VISIBLE);
			fastGiftGuideTip.setVisibility(View.VISIBLE);
			stepIndex = 1;
			break;
		case 1:
			fastGiftGuide.setVisibility(View.GONE);
			fastGiftGuideTip.setVisibility(View.GONE);
			shakeGuide.setVisibility(View.VISIBLE);
			shakeGuideTip.setVisibility(View.VISIBLE);
			stepIndex = 2;
			break;
		case 2:
			shakeGuide.setVisibility(View.GONE);
			shakeGuideTip.setVisibility(View.GONE);
			// The say-hello tip has no field of its own and is looked up through this view's
			// hierarchy, which contains guideView.
			findViewById(R.id.iv_say_hello_tip).setVisibility(View.VISIBLE);
			stepIndex = 3;
			break;
		case 3:
			// Only guideView is hidden; this view stays attached.
			guideView.setVisibility(View.GONE);
			break;
		}
	}
}
