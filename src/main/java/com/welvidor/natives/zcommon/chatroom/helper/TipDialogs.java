/*
 * Builds and immediately shows confirmation dialogs that share the tip title, taking the message
 * either as a string resource or as plain text. The variants differ only in the message type and
 * in whether the cancel label is passed in or fixed to the common cancel string.
 */
package com.welvidor.natives.zcommon.chatroom.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

public class TipDialogs {
	public static Dialog showResDialog(Context ctx, int resText,
									   int confirmResId, int cancelResId,
									   DialogInterface.OnClickListener listener) {
		// The cancel button gets no listener, so only the confirm button calls back. The dialog is
		// already shown when returned, letting the caller dismiss it later.
		Dialog dialog = new DialogBuilder.Builder(ctx).setTitle(R.string.imi_const_tip_tip).setMessage(resText).setPositiveButton(confirmResId, listener).setNegativeButton(cancelResId, null).create();
		dialog.show();
		return dialog;
	}
	
	public static Dialog showResDialogDefaultCancel(Context ctx, int resText,
			int confirmResId, DialogInterface.OnClickListener listener) {
		Dialog dialog = new DialogBuilder.Builder(ctx).setTitle(R.string.imi_const_tip_tip)
				.setMessage(resText).setPositiveButton(confirmResId, listener)
				.setNegativeButton(R.string.imi_common_button_cancel, null).create();
		dialog.show();
		return dialog;
	}
	
	public static Dialog showTextDialog(Context ctx, String text,
			int confirmResId, int cancelResId, DialogInterface.OnClickListener listener) {
		Dialog dialog = new DialogBuilder.Builder(ctx).setTitle(R.string.imi_const_tip_tip).setMessage(text).setPositiveButton(confirmResId, listener).setNegativeButton(cancelResId, null).create();
		dialog.show();
		return dialog;
	}
	
	public static Dialog showTextDialogDefaultCancel(Context ctx, String text,
			int confirmResId, DialogInterface.OnClickListener listener) {
		Dialog dialog = new DialogBuilder.Builder(ctx).setTitle(R.string.imi_const_tip_tip)
				.setMessage(text).setPositiveButton(confirmResId, listener)
				.setNegativeButton(R.string.imi_common_button_cancel, null).create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Has a single OK button without a listener and returns nothing, so the caller cannot dismiss
	 * it.
	 */
	public static void showOkDialog(Context ctx, String message) {
		Dialog dialog = new DialogBuilder.Builder(ctx).setTitle(R.string.imi_const_tip_tip).setMessage(message)
				.setPositiveButton(R.string.imi_common_button_ok, null).create();
		dialog.show();
	}
}
