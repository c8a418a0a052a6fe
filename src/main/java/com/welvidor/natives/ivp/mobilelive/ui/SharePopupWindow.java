/*
 * Builds a full-width popup bar with four share items; each one dismisses the popup and then
 * forwards the tapped view to the caller's listener. The constructor inflates the layout, wires
 * the items to this window, then sizes the window.
 */
package com.welvidor.natives.ivp.mobilelive.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View contentView;
	private android.view.View.OnClickListener mClickListener;
	
	public SharePopupWindow(Activity context, android.view.View.OnClickListener clickListener) {
		super(context);
		this.context = context;
		mClickListener = clickListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout params are ignored;
		// initPopup sets the size.
		contentView = inflater.inflate(R.layout.ivp_live_popup_share, null);
		
		contentView.findViewById(R.id.menu_live_share_wxsession).setOnClickListener(this);
		contentView.findViewById(R.id.menu_live_share_wxtimeline).setOnClickListener(this);
		contentView.findViewById(R.id.menu_live_share_qq).setOnClickListener(this);
		contentView.findViewById(R.id.menu_live_share_qzone).setOnClickListener(this);
		
		initPopup(context);
	}

	private void initPopup(Context context) {
		setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 48 dp in pixels, truncated by the cast: density 2.0 gives 96 px.
        setHeight((int) (48 * context.getResources().getDisplayMetrics().density));

        setBackgroundDrawable(new ColorDrawable(0));

        // Being focusable lets the popup take key events such as back.
        setFocusable(true);
	}

    @Override
    public void onClick(View v) {
        // The popup closes on every tap, before the listener runs; a null listener only closes it.
        dismiss();
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }
}
