/*
 * Wraps one private SharedPreferences file, named by prefsName, with static getters and setters
 * for strings, ints, booleans and a per-device string set. Every method opens the file through
 * getPrefs, and every write goes through an Editor and commit(), so it runs synchronously and
 * returns whether the write succeeded.
 */
package com.welvidor.natives.zcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

public class PrefsHelper {

	/**
	 * Changing this name points every method at a different preferences file, and values stored
	 * under the old name are no longer read.
	 */
	private static String prefsName = "parenting";
	
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static boolean putString(String key, String value, Context context){
		Editor edit = getPrefs(context).edit();
		edit.putString(key, value);
		return edit.commit();
	}
	
	public static String getString3(String key, Context ctx){
		// A missing key falls back to an empty string; getString2 lets the caller choose the
		// fallback instead.
		return getPrefs(ctx).getString(key, "");
	}
	
	public static String getString2(String key, String defValue, Context ctx){
		return getPrefs(ctx).getString(key, defValue);
	}
	
	@SuppressLint("NewApi")
	public static Set<String> getDeviceStrings(Context context){
		// The set is keyed by the phone's device id from TelephonyManager, and removeDeviceEntries
		// deletes that same key.
		String device = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// A missing key yields a new empty HashSet; a stored set belongs to SharedPreferences and
		// should be copied before it is changed.
		return getPrefs(context).getStringSet(device, new HashSet<String>());
	}
	
	public static boolean putInt(String key, int value, Context context){
		Editor edit = getPrefs(context).edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	
	/**
	 * A missing key reads as 0.
	 */
	public static int getInt(String key, Context context){
		return getPrefs(context).getInt(key, 0);
	}
	
	public static boolean putBoolean(String key, boolean value, Context context){
		Editor edit = getPrefs(context).edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}
	
	public static boolean removeDeviceEntries(Context context){
		SharedPreferences prefs = getPrefs(context);
		String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Editor editor = prefs.edit();
		editor.remove(deviceId);
		return editor.commit();
	}
	
	public static boolean getBoolean2(String key, Context context){
		// A missing key reads as false.
		return getPrefs(context).getBoolean(key, false);
	}
}
