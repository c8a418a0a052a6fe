/*
 * Progress dialog that shows its own inflated layout in place of the built-in spinner and message
 * text, with an optional dimmed backdrop behind it.
 */
package com.welvidor.natives.zcommon.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvidor.natives.ivp.R;

public class LoadingDialog extends ProgressDialog {
	private Context context;
	private View dialogView;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	public void applyDimWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams winLayoutParams =
				window.getAttributes();
		// FLAG_DIM_BEHIND lets dimAmount take effect; the window's other flags are kept.
		winLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Alpha 1 keeps the dialog fully opaque, while dimAmount 0.5 darkens everything behind it
		// to half brightness.
		winLayoutParams.alpha = 1;
		winLayoutParams.dimAmount = 0.5f;
		window.setAttributes(winLayoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater factory = LayoutInflater.from(context);
		// Inflated with a null parent, so the layout's root parameters are dropped and the dialog
		// window sizes the view; setContentView then replaces whatever ProgressDialog.onCreate
		// built.
		dialogView = factory.inflate(R.layout.ivp_common_progress_dialog, null);
		setContentView(dialogView);
	}
}
