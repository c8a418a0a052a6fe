/*
 * Reports screen on and off to a ScreenListener, once from PowerManager when register runs and
 * afterwards from system broadcasts. setListener must come before register, because it also builds
 * the IntentFilter that register hands to the receiver. The receiver also hears user-present and
 * close-system-dialogs broadcasts but only logs them, and unregister removes the receiver.
 */
package com.welvidor.natives.zcommon.mobilegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.welvidor.natives.zcommon.util.DebugLog;

public class ScreenStateWatcher {

	private SystemEventReceiver receiver;
	private ScreenListener listener;
	private IntentFilter filter;

	private Context context;

	/**
	 * The receiver is built here but registered only by register.
	 */
	public ScreenStateWatcher(Context context) {
		this.context = context;
		receiver = new SystemEventReceiver();
	}

	public void register() {
		if (receiver != null) {
			// Screen broadcasts come from the system, which reaches a not-exported receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
		// The current state is pushed at once because the broadcasts only report later changes.
		checkScreenState();
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void checkScreenState() {
		PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// With no listener set, this check does nothing.
		if (pManager.isScreenOn()) {
			if (listener != null) {
				listener.onScreenOn();
			}
		} else {
			if (listener != null) {
				listener.onScreenOff();
			}
		}
	}

	public void unregister() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread; screen on and off go
	 * straight to the listener.
	 */
	class SystemEventReceiver extends BroadcastReceiver {

		/**
		 * Extra keys for close-system-dialogs broadcasts; only reasonKey is read.
		 */
		final String reasonKey = "reason";
		final String globalActionsKey = "globalactions";
		final String recentAppsKey = "recentapps";
		final String homeKey = "homekey";
		final String callKey = "call";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.info("EventWatcher", "action: " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					DebugLog.info("EventWatcher", "action:" + action + ",reason:" + reason);
					if (listener != null) {
					}
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// screen on
				listener.onScreenOn();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// screen off
				listener.onScreenOff();
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				// unlock
			}
		}

	}

	public static interface ScreenListener {
		public void onScreenOn();

		public void onScreenOff();

	}

}
