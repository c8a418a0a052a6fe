/*
 * Builds a full-width popup bar with three camera actions (flash, camera toggle, beauty). The
 * flash and beauty items show the on/off state passed to the constructor. The constructor inflates
 * the layout, routes all three items to this window's click handler, sets the state-dependent
 * icons and labels, and only then sizes the window. A tap closes the popup and forwards the tapped
 * view to the caller's listener, which tells the items apart by view id.
 */
package com.welvidor.natives.ivp.mobilelive.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class CameraPopupWindow extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View contentView;
	private android.view.View.OnClickListener mClickListener;
	
	public CameraPopupWindow(Activity context, boolean isFlashOn, boolean isBeautyOn,
			android.view.View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		mClickListener = clickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout params are not applied;
		// the window size comes from initPopup instead.
		contentView = inflater.inflate(R.layout.ivp_live_popup_camera, null);
		
		// Add event listeners
		contentView.findViewById(R.id.menu_live_flash).setOnClickListener(this);
		contentView.findViewById(R.id.menu_live_camera_toggle).setOnClickListener(this);
		contentView.findViewById(R.id.menu_live_beauty).setOnClickListener(this);
		
		// Set flash and beauty icons and labels for the current state
		if(isFlashOn) {
			((ImageView) contentView.findViewById(R.id.iv_live_flash))
					.setImageResource(R.drawable.ivp_live_room_pop_flash_open);
			((TextView) contentView.findViewById(R.id.tv_live_flash)).setText(R.string.imi_live_room_flash_close);
		} else {
			((ImageView) contentView.findViewById(R.id.iv_live_flash))
					.setImageResource(R.drawable.ivp_live_room_pop_flash_close);
			((TextView) contentView.findViewById(R.id.tv_live_flash)).setText(R.string.imi_live_room_flash_open);
		}
		// When an item is on, it gets the "open" drawable paired with the "close" string, and the
		// reverse when it is off; the beauty item follows the same pairing as flash.
		if(isBeautyOn) {
			((ImageView) contentView.findViewById(R.id.iv_live_beauty))
					.setImageResource(R.drawable.ivp_live_room_pop_beauty_open);
			((TextView) contentView.findViewById(R.id.tv_live_beauty)).setText(R.string.imi_live_room_beauty_close);
		} else {
			((ImageView) contentView.findViewById(R.id.iv_live_beauty))
					.setImageResource(R.drawable.ivp_live_room_pop_beauty_close);
			((TextView) contentView.findViewById(R.id.tv_live_beauty)).setText(R.string.imi_live_room_beauty_open);
		}
		
		// This must run after contentView is inflated, because initPopup hands that view to
		// setContentView.
		initPopup(context);
	}

	private void initPopup(Context context) {
		setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 48 dp converted to pixels and truncated by the cast: density 3.0 gives 144 px,
        // and density 1.5 gives 72 px.
        setHeight((int) (48 * context.getResources().getDisplayMetrics().density));

        setBackgroundDrawable(new ColorDrawable(0));

        // A focusable popup takes key events, so the back key closes it.
        setFocusable(true);
	}

    @Override
    public void onClick(View v) {
        // Every tap dismisses the popup before the caller's listener runs; with a null listener,
        // taps only close it.
        dismiss();
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }
}
