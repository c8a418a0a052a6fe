/*
 * Popup menu with three fixed rows that fades in, passes the tapped row to a caller-supplied
 * listener and then closes itself. The caller tells rows apart by the view it receives, which is
 * the row layout, so its id is one of the three row ids.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class PeriodPopupWindow extends PopupWindow implements View.OnClickListener {

	private View.OnClickListener listener;

	private View contentView;

	public PeriodPopupWindow(Activity context, View.OnClickListener listener, String[] items) {
		super(context);
		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ivp_common_popup_wealth, null);

		// 渐变效果动画
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		// The fade runs once over 300 ms and keeps its final alpha of 1, so the content stays
		// visible after it ends.
		animation.setDuration(300);
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		contentView.startAnimation(animation);

		setContentView(contentView);
		// The width is 70 dp in pixels; at density 2.0, for example, the popup is 140 px wide, and
		// the height follows the content.
		int width = (int) (70.0F * context.getResources().getDisplayMetrics().density);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background together with focus lets an outside touch or a back press close
		// the popup; the transparent colour leaves the layout's own look intact.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);

		LinearLayout dayLayout = (LinearLayout) contentView.findViewById(R.id.ll_day);
		dayLayout.setOnClickListener(this);
		LinearLayout weekLayout = (LinearLayout) contentView.findViewById(R.id.ll_week);
		weekLayout.setOnClickListener(this);
		LinearLayout monthLayout = (LinearLayout) contentView.findViewById(R.id.ll_month);
		monthLayout.setOnClickListener(this);

		// A non-null array must hold at least three strings, used in row order; a null array keeps
		// the texts from the layout.
		if (items != null) {
			setItemText(dayLayout, items[0]);
			setItemText(weekLayout, items[1]);
			setItemText(monthLayout, items[2]);
		}
	}

	private void setItemText(LinearLayout layout, String text) {
		// The first child of each row must be a TextView, or the cast throws ClassCastException.
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss and receives the row layout itself, not its inner
		// TextView.
		listener.onClick(v);
		dismiss();
	}

}
