package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.welvidor.natives.ivp.R;

/**
 * An action sheet: a dialog along the bottom of the screen, as wide as the screen, that a tap
 * outside closes. The caller sets its content view after show().
 */
public class ActionSheetBuilder {

	private Activity activity;

	public ActionSheetBuilder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the dialog unshown.
	 */
	public Dialog build() {
		Dialog dialog = new Dialog(activity, R.style.dialog);
		// A tap outside cancels the dialog, so any cancel listener runs.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The decor is made first, since making it resets a floating window to wrap its content.
		window.getDecorView();
		window.setGravity(Gravity.BOTTOM);
		// Full width and wrapped height; with bottom gravity it sits on the screen's lower edge.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
