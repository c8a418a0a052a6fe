package com.welvidor.natives.zcommon.image;

import android.content.Context;

import com.welvidor.natives.zcommon.util.ApiHelper;

/**
 * Hands out the one shared ApiHelper (server urls and request parameters) to the pages.
 */
public class ServiceManager {

	private static final ApiHelper apiHelper = new ApiHelper();

	public static ApiHelper getApiHelper(Context context) {
		// Every caller gets the same instance, created when this class loads.
		return apiHelper;
	}
}
