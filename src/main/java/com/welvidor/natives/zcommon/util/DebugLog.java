/*
 * Wraps android.util.Log behind the static enabled flag. While the flag is false, each method logs
 * nothing and returns -1; otherwise it returns the matching Log call's result.
 */
package com.welvidor.natives.zcommon.util;

import android.util.Log;

public final class DebugLog {

	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static int verbose(String tag, String msg) {
		if (!enabled) {
			// -1 marks a skipped call and can't be mistaken for Log's byte count.
			return -1;
		}
		return Log.v(tag, msg);
	}

	public static int debug(String tag, String msg) {
		if (!enabled) {
			return -1;
		}
		return Log.d(tag, msg);
	}

	public static int info(String tag, String msg) {
		if (!enabled) {
			return -1;
		}
		return Log.i(tag, msg);
	}

	public static int warn(String tag, String msg) {
		if (!enabled) {
			return -1;
		}
		return Log.w(tag, msg);
	}

	public static int error(String tag, String msg) {
		if (!enabled) {
			return -1;
		}
		return Log.e(tag, msg);
	}

}
