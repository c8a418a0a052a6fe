/*
 * Keeps one shared Toast and rewrites its text on each call, so rapid messages replace one another
 * instead of queuing. The Toast is built from the first caller's context and reused afterwards.
 */
package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 避免一直toast 不会重复
 * 
 */
public class ToastUtils {

	private static Toast toast;

	public static void showToastResource(Context context, int id) {
		if (toast == null) {
			toast = Toast.makeText(context, context.getString(id),
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(context.getString(id));
		}

		toast.show();
	}

	public static void showToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}

		toast.show();
	}
	
}
