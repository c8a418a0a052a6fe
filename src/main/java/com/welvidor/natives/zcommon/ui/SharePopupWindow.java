package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.ShareHelper;

/**
 * Shares a greeting card link to a WeChat friend or to WeChat Moments. toUser and subjectId name
 * the card's receiver and subject; the link already leads to the card, so only the link is sent.
 */
public class SharePopupWindow extends android.widget.PopupWindow implements View.OnClickListener {

	private Context context;
	private String url;

	public SharePopupWindow(Context context, int width, int height, String url, int toUser,
			int subjectId) {
		// The last argument makes the popup focusable, which lets the back key reach it.
		super(LayoutInflater.from(context).inflate(R.layout.ivp_common_share_popup_bg, null), width,
				height, true);
		this.context = context;
		this.url = url;
		// A background lets a tap outside and the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.ll_shareToWxCircle).setOnClickListener(this);
		getContentView().findViewById(R.id.ll_shareToWxFriend).setOnClickListener(this);
	}

	/**
	 * Shows the popup in the middle of the activity's window.
	 */
	public void showPopup() {
		// The context given to the constructor must be an Activity; any other Context throws
		// ClassCastException here.
		View parent = ((Activity) context).getWindow().getDecorView();
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		String title = context.getString(R.string.imi_popup_overflow_greeting_card);
		// Any other clicked view, meaning ll_shareToWxFriend, shares to a single chat.
		if (v.getId() == R.id.ll_shareToWxCircle) {
			// Only the url and the title carry content; the two empty strings are passed as they
			// are.
			ShareHelper.shareToWeChatTimeline(context, url, title, "", "");
		} else {
			ShareHelper.shareToWeChatSession(context, url, title, "", "");
		}
		dismiss();
	}
}
