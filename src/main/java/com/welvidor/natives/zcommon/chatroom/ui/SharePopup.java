/*
 * Shows a full-width popup of four share buttons. Each tap closes the popup and passes the tapped
 * view on to the listener given to the constructor, which tells the buttons apart by view id.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.R;

public class SharePopup extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View shareView;
	private View.OnClickListener clickListener;

	public SharePopup(Activity activity, View.OnClickListener clickListener) {
		super(activity);
		context = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clickListener = clickListener;

		// All four buttons go to this popup's onClick.
		shareView = inflater.inflate(R.layout.ivp_chatroom_popup_share, null);
		shareView.findViewById(R.id.menu_chatroom_share_wxsession)
				.setOnClickListener(this);
		shareView.findViewById(R.id.menu_chatroom_share_wxtimeline)
				.setOnClickListener(this);
		shareView.findViewById(R.id.menu_chatroom_share_qq).setOnClickListener(
				this);
		shareView.findViewById(R.id.menu_chatroom_share_qzone)
				.setOnClickListener(this);

		configurePopup(context);
	}

	private void configurePopup(Context context) {
		setContentView(shareView);
		// Full screen width; the height is 120 scaled by screen density, so a density of 2.0 gives
		// 240 pixels.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		float scale = context.getResources().getDisplayMetrics().density;
		setHeight((int) (120 * scale));

		// The background is fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 这里设置可以点击外部关闭该PopupWindow
		setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		// The popup is closed before the listener runs, and with a null listener a tap only closes
		// it.
		dismiss();
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
