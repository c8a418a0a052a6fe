/*
 * Reports app usage to Umeng through MobclickAgent and attaches a shared set of attributes to each
 * one-shot event. buildEventParams reads the current user from CommonData on every call, so each
 * event reflects the user at send time. Its app_version is whatever CommonData.version holds,
 * which RewardUtils.getAppVersionName fills in. Page tracking and timed events go straight to
 * MobclickAgent without the shared attributes.
 */
package com.welvidor.natives.zcommon.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.welvidor.natives.zcommon.CommonData;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng工具类 ，添加默认参数
 * 
 */
public class AnalyticsUtils {

	/**
	 * 添加默认参数，当前用户richLevel 等级
	 */
	private static Map<String,String> buildEventParams(Context context){
		// A fresh map per call, so callers may add keys without affecting other events.
		Map<String,String> map = new HashMap<String,String>();
		// uid -1: nobody is logged in.
		if(CommonData.getUserInfo(context).uid == -1){
			map.put("richLevel", "-1");
		}else{
			map.put("richLevel",String.valueOf(CommonData.getUserInfo(context).richLevel));
		}
		map.put("app_version",CommonData.version);//增加app版本
		
		// Buckets the balance into codes 0 to 12 by the first upper bound it does not exceed. For
		// example, money 750 passes 500 and stops at 1000, giving "3"; money 100 gives "1"; and
		// any amount of zero or less gives "0".
		if(CommonData.getUserInfo(context).money<=0){
			map.put("remain_amout","0");		
		}else if(CommonData.getUserInfo(context).money<=100){
			map.put("remain_amout","1");
		}else if(CommonData.getUserInfo(context).money<=500){
			map.put("remain_amout","2");
		}else if(CommonData.getUserInfo(context).money<=1000){
			map.put("remain_amout","3");
		}else if(CommonData.getUserInfo(context).money<=5000){
			map.put("remain_amout","4");
		}else if(CommonData.getUserInfo(context).money<=10000){
			map.put("remain_amout","5");
		}else if(CommonData.getUserInfo(context).money<=30000){
			map.put("remain_amout","6");
		}else if(CommonData.getUserInfo(context).money<=50000){
			map.put("remain_amout","7");
		}else if(CommonData.getUserInfo(context).money<=100000){
			map.put("remain_amout","8");
		}else if(CommonData.getUserInfo(context).money<=300000){
			map.put("remain_amout","9");
		}else if(CommonData.getUserInfo(context).money<=500000){
			map.put("remain_amout","10");
		}else if(CommonData.getUserInfo(context).money<=1000000){
			map.put("remain_amout","11");
		}else if(CommonData.getUserInfo(context).money>1000000){
			map.put("remain_amout","12");
		}
		return map;
	}

	public static void initAnalytics(Activity activity ){
		// Debug logging in the SDK follows the app's own DebugLog switch.
		MobclickAgent.setDebugMode(DebugLog.isEnabled());
	}
	
	public static void resumePageTracking(Activity activity ){//页面统计重新开始
		// Pair this with pausePageTracking on the same activity so the time spent on the page is
		// counted.
		MobclickAgent.onResume(activity);
	}
	
	public static void pausePageTracking(Activity activity ){//页面统计暂停
		MobclickAgent.onPause(activity);
	}
	
	public static void trackCustomEvent(Context context,String customEventID){
		MobclickAgent.onEvent(context, customEventID, buildEventParams(context));
	}
	
	public static void trackEventWithExtra(Context context,String customEventID,String key,String value){
		Map<String,String> map = buildEventParams(context);
		// A key equal to a default one, such as "richLevel", replaces the default value.
		map.put(key,value);
		MobclickAgent.onEvent(context, customEventID, map);
	}
	
	public static void trackCustomBeginEvent(Context context,String customEventID){
		// Begin and end calls with the same ID bracket one timed event; neither call attaches the
		// default attributes.
		MobclickAgent.onEventBegin(context, customEventID);//customEventID 表示用户自己定义的事件ID
	}
	
	public static void trackCustomEndEvent(Context context,String customEventID){
		MobclickAgent.onEventEnd(context, customEventID);//customEventID 表示用户自己定义的事件ID
	}
}
