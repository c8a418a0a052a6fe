/*
 * Holds process-wide state for the signed-in user, the gift catalogues and the local resource
 * folders, and persists most of it in the SharedPreferences files "UserInfoProfile", "fruit",
 * "giftLists" and "molieLiveGiftLists". The user profile is one lazily built UserInfo cache:
 * getUserInfo fills it from preferences, saveUserInfo fills it from a login response, and the
 * setters write through to both the cache and storage. Gift data goes from server JSON into
 * comma-joined preference strings, then initGiftLists and loadGiftLists rebuild the in-memory
 * lists, which notifyGiftsLoaded or refreshMobileLiveGifts copy into the shared chat emoji list.
 * initGiftDirectories must run before anything reads the Dir paths, and sendEnterRoomRequest
 * reports its outcome through an Android Handler.
 */
package com.welvidor.natives.zcommon;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.mobilelive.gift.callback.GiftMessageListener;
import com.welvidor.natives.zcommon.chatroom.ChatEmojiHelper;
import com.welvidor.natives.zcommon.chatroom.ChatRoomCallback;
import com.welvidor.natives.zcommon.chatroom.GiftLoader;
import com.welvidor.natives.zcommon.chatroom.RoomData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.FileUtils2;
import com.welvidor.natives.zcommon.util.PrefsHelper;
import com.welvidor.natives.zcommon.util.ProtocolUtils;
import com.welvidor.natives.zcommon.util.RequestSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so the class acts as one shared store for the whole process: a
 * cached user, gift list or directory path set by one caller is seen by all others.
 */
public class CommonData {
	
	public static int pendingCount = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 0;
	public static float baseDensity = 1.5f;

	/**
	 * These lists start null. initGiftLists creates and empties the seven catalogue lists
	 * (storeGiftList is not touched there) and loadGiftLists fills them. loadGiftXml can swap in
	 * new list objects, so code that keeps a reference to an older list will not see later loads.
	 */
	public static List<GiftInfo> giftDisplayList, giftNoDisplayList, hotGifts,
			luckyGifts, interestGifts, loveGifts, luxuryGifts,storeGiftList;
	/**
	 * The URL values are built-in defaults; initGiftLists overwrites pngUrl, swfUrl and gifUrl
	 * from the "giftLists" preferences when a non-empty value was saved. The Dir fields stay null
	 * until initGiftDirectories runs. badgePngUrl and carPngBigUrl are the prefixes that
	 * saveBadgeInfos and saveCarInfos append "<id>.png" to.
	 */
	public static String version = "0",
			pngUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/png/",
			swfUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/swf/android/",
			gifUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/gif/",
			png32Url = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/png/32x32/",
			carPngUrl = "http://static.gift-cdn.example/ivp/images/car_show_mobile/png/",
			carSwfUrl = "http://static.gift-cdn.example/ivp/images/car_show_mobile/swf/",
			pngDir, swfDir, gifDir, png32Dir, carPngDir,
			carPngBigDir, carSwfDir, swfLimitNum, badgePngDir,
			badgePngUrl = "http://static.gift-cdn.example/ivp/images/badge_show_mobile/png/",
			voiceDir,
			badgePngBigUrl = "http://static.gift-cdn.example/ivp/images/badge_show_mobile/png_big/",
			zoneDir,
			carPngBigUrl = "http://static.gift-cdn.example/ivp/images/car_show_mobile/png/big/",
			runwayPngUrl = "http://static.gift-cdn.example/ivp/images/runway_show_mobile/png/",
			luckyGameUrl = "http://static.gift-cdn.example/ivp/images/game_mobile/lucky/";
	public static int loadState = 0,hasActivity = 0;
	public static WebView webView = null;
	public static boolean shieldGiftEffect;
	public static int pageIndex = 0;
	public static String activities = null;
	public static String cachedKey = null, activeWxSwitch = "1";
	public static int registerType = 0;
	public static String wxAuthCode = null, emptyText = "";
	public static int festivalNeedTimer = -1;
	public static String uploadUrl = "";
	public static int onlineLimit = 500;

	/**
	 * Passes a null context, so it never reads preferences: it returns the cached uid, or -1 when
	 * no user has been loaded or saved yet in this process.
	 */
	public static int getCurrentUid() {
		return getUid(null);
	}
	
	/**
	 * The first call builds the cached UserInfo from "UserInfoProfile", using -1 for a missing
	 * uid, 1 for a missing account type and "" or 0 elsewhere, so a non-null context is required
	 * then. Later calls return the same object and only re-read email, which becomes "" when
	 * context is null. Other cached fields change only through the setters, saveUserInfo or
	 * clearUserInfo.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = new UserInfo();
			SharedPreferences prefs = context.getSharedPreferences(
					"UserInfoProfile", MODE_PRIVATE);
			userInfo.openId = prefs.getString("openid", "");
			userInfo.email = prefs.getString("email", "");
			userInfo.password = prefs.getString("password", "");
			userInfo.uid = prefs.getInt("uid", -1);
			userInfo.accType = prefs.getInt("accType", 1);
			userInfo.nickName = prefs.getString("nickName", "");
			userInfo.mobileNo = prefs.getString("mobileNo", "");
			userInfo.sessionId = prefs.getString("sessionId", "");
			userInfo.avatarUrl = prefs.getString("avatarUrl", "");
			userInfo.uploadUrl = prefs.getString("uploadUrl", "");
			userInfo.liveHostNum = prefs.getString("liveHostNum", "");
			userInfo.followerUser = prefs.getString("followerUser", "");
			userInfo.taskFinished = prefs.getInt("taskFinished", 0);
			// The key is "richlevel" in lower case here and in every writer, and likewise
			// "mobileRoomID"; renaming one means changing all reads and writes together.
			userInfo.richLevel = prefs.getInt("richlevel", 0);
			userInfo.level = prefs.getInt("level", 0);
			userInfo.money = prefs.getLong("money", 0);
			userInfo.vip = prefs.getInt("vip", 0);
			userInfo.authen = prefs.getInt("authen", 0);
			userInfo.authToken = prefs.getString("auth_token", "");
			userInfo.easemobKey = prefs.getString("easemobKey", "");
			userInfo.mediaUpUrl = prefs.getString("mediaUpUrl", "");
			userInfo.mobileRoomId = prefs.getString("mobileRoomID", "");
			userInfo.hasRecharged = prefs.getInt("hasRecharged", 0);
			userInfo.isNewer = prefs.getInt("isNewer", 0);
			userInfo.is2WeekUser = prefs.getInt("is2WeekUser", 0);
		} else {
			if(context != null){
				SharedPreferences prefs = context.getSharedPreferences(
						"UserInfoProfile", MODE_PRIVATE);
				userInfo.email = prefs.getString("email", "");
			}else{
				userInfo.email = "";
			}
		}
		return userInfo;
	}

	public static boolean loaded = false;
	
	/**
	 * With a context it goes through getUserInfo, loading the cache from preferences if needed.
	 * Without one it never touches storage and falls back to -1 when nothing is cached.
	 */
	public static int getUid(Context context) {
		if (context != null) {
			return getUserInfo(context).uid;
		} else {
			if (userInfo != null) {
				return userInfo.uid;
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Stored in the "fruit" preferences file and read back by isGuideMode, which defaults to
	 * false.
	 */
	public static void setGuideMode(Context context, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("guideMode", flag);
		editor.commit();
	}

	/**
	 * Write-through setter: it updates the cached user only if the cache already exists, but
	 * always commits to "UserInfoProfile", so a later first getUserInfo call still sees the new
	 * value. setUid, setRichLevel, setOpenId, setPassword and setSessionId follow the same
	 * pattern.
	 */
	public static void setVipLevel(Context context, int vipLevel) {
		if (userInfo != null) {
			userInfo.vip = vipLevel;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vip", vipLevel);
		editor.commit();
	}

	public static void setUid(Context context, int uid) {
		if (userInfo != null) {
			userInfo.uid = uid;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("uid", uid);
		editor.commit();
	}

	/**
	 * Unlike the user setters above, it has no UserInfo field to update, so only the preference
	 * entry changes.
	 */
	public static void setPayToken(Context context, String payToken) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pay_token", payToken);
		editor.commit();
	}

	/**
	 * The single cached profile that every user method reads and writes. It is null until
	 * getUserInfo or saveUserInfo first creates it, and while it is null getUid(null) and
	 * getCurrentUid report -1.
	 */
	private static UserInfo userInfo = null;

	/**
	 * The flag is stored per user id under "firstPrize_<userId>", so each account on the device
	 * has its own value.
	 */
	public static void setFirstPrize(Context context, int userId, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstPrize_" + userId, flag);
		editor.commit();
	}

	/**
	 * Must run before loadGiftLists, which adds to these lists without creating them. Clearing
	 * them first means a repeated load does not stack a second copy of every gift.
	 */
	public static void initGiftLists(Context context) {
		if (giftDisplayList == null) {
			giftDisplayList = new ArrayList<GiftInfo>();
		}
		if (giftNoDisplayList == null) {
			giftNoDisplayList = new ArrayList<GiftInfo>();
		}

		if (hotGifts == null) {
			hotGifts = new ArrayList<GiftInfo>();
		}
		if (luckyGifts == null) {
			luckyGifts = new ArrayList<GiftInfo>();
		}
		if (interestGifts == null) {
			interestGifts = new ArrayList<GiftInfo>();
		}
		if (loveGifts == null) {
			loveGifts = new ArrayList<GiftInfo>();
		}
		if (luxuryGifts == null) {
			luxuryGifts = new ArrayList<GiftInfo>();
		}
		giftDisplayList.clear();
		giftNoDisplayList.clear();
		hotGifts.clear();
		luckyGifts.clear();
		interestGifts.clear();
		loveGifts.clear();
		luxuryGifts.clear();

		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		// An empty saved string counts as unset and falls back to the built-in default, so saving
		// "" never leaves a URL blank.
		if (!prefs.getString("pngFilePath", "").equals("")) {
			CommonData.pngUrl = prefs.getString("pngFilePath", "");
		} else {
			CommonData.pngUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/png/";
		}
		if (!prefs.getString("swfFilePath", "").equals("")) {
			CommonData.swfUrl = prefs.getString("swfFilePath", "");
		} else {
			CommonData.swfUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/swf/android/";
		}

		if (!prefs.getString("gifFilePath", "").equals("")) {
			CommonData.gifUrl = prefs.getString("gifFilePath", "");
		} else {
			CommonData.gifUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/gif/";
		}
		// swfLimitNum is kept as a string, and "10" is used when nothing was saved.
		if (!prefs.getString("swfLimitNum", "").equals("")) {
			CommonData.swfLimitNum = prefs.getString("swfLimitNum", "");
		} else {
			CommonData.swfLimitNum = "10";
		}

		DebugLog.debug(logTag, "pngFilePath>>" + CommonData.pngUrl);
		DebugLog.debug(logTag, "swfFilePath>>" + CommonData.swfUrl);
		DebugLog.debug(logTag, "gifFilePath>>" + CommonData.gifUrl);
		DebugLog.debug(logTag, "swfLimitNum>>" + CommonData.swfLimitNum);

	}
	
	/**
	 * Fallback catalogue parsed from the bundled asset "imifun/gift.xml". It assigns the loader's
	 * own lists instead of filling the existing ones.
	 */
	public static void loadGiftXml(Context context) {
		GiftLoader loader = new GiftLoader(context,
				"imifun/gift.xml");
		loader.load();

		giftDisplayList = loader.getAllGifts();
		giftNoDisplayList = loader.getOtherGifts();
		hotGifts = loader.getCategory1Gifts();
		luckyGifts = loader.getCategory2Gifts();
		interestGifts = loader.getCategory3Gifts();
		loveGifts = loader.getCategory4Gifts();
		luxuryGifts = loader.getCategory5Gifts();
		DebugLog.debug(logTag, "解析内置gift.xml文件");
	}

	public static void saveUserInfo(Context context, JSONObject json,
			String email, String password, String openid) {
		saveUserInfo(context, json, email, password, openid, 1);
	}

	/**
	 * Required keys are read with getInt/getString, so a single missing key throws JSONException.
	 * In that case, as with a null json, the profile is reset to a signed-out state with uid -1.
	 * Fields that the reset does not list, such as authToken, easemobKey and hasRecharged, keep
	 * whatever the cache held before. The credentials and accType passed in are kept either way,
	 * and everything is committed to "UserInfoProfile" in one edit.
	 */
	public static void saveUserInfo(Context context, JSONObject json,
			String email, String password, String openid, int accType) {
		boolean dataExpt = false;
		// Creating the cache here lets a login succeed even if getUserInfo was never called in
		// this process.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		if (json != null) {
			try {
				userInfo.uid = json.getInt("uid");
				userInfo.sessionId = json.getString("sessionId");
				userInfo.nickName = json.getString("nickName");
				userInfo.mobileNo = json.optString("mobileNo", "");
				
				userInfo.avatarUrl = json.getString("avatarUrl");
				userInfo.uploadUrl = json.getString("uploadUrl");
				userInfo.liveHostNum = json.getString("liveHostNum");
				userInfo.followerUser = json.getString("followerUser");
				userInfo.richLevel = json.getInt("richLevel");
				userInfo.level = json.getInt("level");
				userInfo.money = json.getLong("virtualCurrency");// 虚拟币
				userInfo.vip = json.getInt("vip");
				userInfo.authen = json.getInt("isAuthenticated");
				// firstChargeTimes and guajiTimes are static counters kept outside UserInfo, and
				// freeTimes is reset to 0 on every successful parse. getNextGuajiReward reads
				// guajiTimes.
				CommonData.firstChargeTimes = json.getInt("firstChargeTimes");
				CommonData.guajiTimes = json.getInt("guajiTimes");

				CommonData.freeTimes = 0;
				userInfo.hasRecharged = json.optInt("hasRecharged");
				userInfo.authToken = json.optString("token");
				userInfo.easemobKey = json.optString("easemobKey");
				userInfo.isNewer = json.optInt("isNewer");
				userInfo.is2WeekUser = json.optInt("is2WeekUser");
				userInfo.mediaUpUrl = json.optString("mediaUpUrl");
				userInfo.mobileRoomId = json.optString("mRoomId");
				// Reached only after every field has parsed, so it never runs for a failed or null
				// response.
				IvpApplication.checkActiveInfo();
			} catch (JSONException e) {
				dataExpt = true;
				e.printStackTrace();
			}
		} else {
			dataExpt = true;
		}
		if (dataExpt) {
			userInfo.uid = -1;
			userInfo.nickName = "";
			userInfo.sessionId = "";
			userInfo.avatarUrl = "";
			userInfo.uploadUrl = "";
			userInfo.liveHostNum = "";
			userInfo.followerUser = "";
			userInfo.mobileNo = "";
			userInfo.richLevel = 0;
			userInfo.level = 0;
			userInfo.money = 0;
			userInfo.vip = 0;
			userInfo.authen = 0;
			userInfo.isNewer = 0;
			userInfo.is2WeekUser = 0;
			userInfo.mediaUpUrl = "";
			userInfo.mobileRoomId = "";
		}

		// taskFinished is reset to 0 on every save, whether the response parsed or not.
		userInfo.taskFinished = 0;
		userInfo.password = password;
		userInfo.email = email;
		userInfo.accType = accType;
		userInfo.openId = openid;
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("openid", openid);
		editor.putString("email", email);
		editor.putString("password", password);
		editor.putInt("accType", accType);
		editor.putInt("uid", userInfo.uid);
		editor.putString("nickName", userInfo.nickName);
		editor.putString("mobileNo", userInfo.mobileNo);
		editor.putString("sessionId", userInfo.sessionId);
		editor.putString("avatarUrl", userInfo.avatarUrl);
		editor.putString("uploadUrl", userInfo.uploadUrl);
		editor.putString("liveHostNum", userInfo.liveHostNum);
		editor.putString("followerUser", userInfo.followerUser);
		editor.putInt("taskFinished", userInfo.taskFinished);
		editor.putInt("richlevel", userInfo.richLevel);
		editor.putInt("level", userInfo.level);
		editor.putLong("money", userInfo.money);
		editor.putInt("vip", userInfo.vip);
		editor.putInt("authen", userInfo.authen);
		editor.putString("auth_token", userInfo.authToken);
		editor.putString("easemobKey", userInfo.easemobKey);
		editor.putString("mediaUpUrl", userInfo.mediaUpUrl);
		editor.putString("mobileRoomID", userInfo.mobileRoomId);
		editor.putInt("hasRecharged", userInfo.hasRecharged);
		editor.putInt("isNewer", userInfo.isNewer);
		editor.putInt("is2WeekUser", userInfo.is2WeekUser);
		// hasInvited is written as true on every call, whatever the response contained.
		editor.putBoolean("hasInvited", true);

		editor.commit();
	}
	
	/**
	 * Runs only when the stored "badgeVersion" differs, ignoring case, from the JSON "version".
	 * The version is saved after the loop, so a JSONException, for example a missing "badgeInfos"
	 * array, skips that save and the next call tries again. Each badge becomes one "_"-joined
	 * string under "badgeId_<id>": id 4 named "Star" with empty desc and getMethod gives
	 * "4_Star___" followed by badgePngUrl and "4.png".
	 */
	public static void saveBadgeInfos(JSONObject json, Context context) {
		try {
			String ver = json.optString("version");
			if (!PrefsHelper.getString3("badgeVersion", context).equalsIgnoreCase(
					ver)) {
				JSONArray badgeInfos = json.getJSONArray("badgeInfos");
				if (badgeInfos.length() > 0) {
					for (int i = 0; i < badgeInfos.length(); i++) {
						JSONObject badgeInfo = badgeInfos.getJSONObject(i);
						int id = badgeInfo.optInt("id");
						String name = badgeInfo.optString("name");
						String desc = badgeInfo.optString("desc");
						String getMethod = badgeInfo.optString("getMethod");
						String pngUrl = CommonData.badgePngUrl + id + ".png";
						PrefsHelper.putString("badgeId_" + String.valueOf(id), id
								+ "_" + name + "_" + desc + "_" + getMethod + "_"
								+ pngUrl, context);
					}
				}
				PrefsHelper.putString("badgeVersion", ver, context);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Uses the same version gate as saveBadgeInfos, with "carVersion". Here "getMethod" must be a
	 * JSON object, or the resulting JSONException ends the loop before the version is stored. Its
	 * four fields are comma-joined inside the "_"-joined record: canBuy 1, gold 500, days 30 and
	 * remark "x" give "1,500,30,x". The picture URL uses carPngBigUrl.
	 */
	public static void saveCarInfos(JSONObject json, Context context) {
		try {
			String ver = json.optString("version");
			if (!PrefsHelper.getString3("carVersion", context).equalsIgnoreCase(
					ver)) {
				JSONArray carInfos = json.getJSONArray("carInfos");
				if (carInfos.length() > 0) {
					for (int i = 0; i < carInfos.length(); i++) {
						JSONObject carInfo = carInfos.getJSONObject(i);
						int id = carInfo.optInt("id");
						String name = carInfo.optString("name");
						String desc = carInfo.optString("desc");
						JSONObject getMethod = carInfo.getJSONObject("getMethod");
						String gm = "";
						gm += getMethod.optInt("canBuy") + ",";
						gm += getMethod.optInt("gold") + ",";
						gm += getMethod.optInt("days") + ",";
						gm += getMethod.optString("remark");

						String pngUrl = CommonData.carPngBigUrl + id + ".png";
						PrefsHelper.putString("carId_" + String.valueOf(id), id
								+ "_" + name + "_" + desc + "_" + gm + "_"
								+ pngUrl, context);
					}
				}
				PrefsHelper.putString("carVersion", ver, context);
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * getUserInfo runs first so the cache exists, loaded from preferences if needed, before its
	 * fields are overwritten. Email, accType and easemobKey survive; easemobKey is written back
	 * unchanged. After the main commit, the password, openid, expires_in, access_token, pay_token,
	 * pf and pfkey entries are cleared through their own setters, each with its own commit.
	 */
	public static void clearUserInfo(Context context) {
		int uid = -1;
		String nickName = "";
		String sessionId = "";
		String avatarUrl = "";
		String uploadUrl = "";
		String liveHostNum = "";
		String followerUser = "";
		String mobileNo = "";
		int taskFinished = 0;
		int richLevel = 0;
		int level = 0;
		long money = 0;
		int vip = 0;
		int authen = 0;
		int isNewer = 0;
		int is2WeekUser = 0;
		String mediaUpUrl = "";
		String mobileRoomId = "";
		getUserInfo(context);
		userInfo.uid = uid;
		userInfo.nickName = nickName;
		userInfo.sessionId = sessionId;
		userInfo.avatarUrl = avatarUrl;
		userInfo.uploadUrl = uploadUrl;
		userInfo.liveHostNum = liveHostNum;
		userInfo.followerUser = followerUser;
		userInfo.taskFinished = taskFinished;
		userInfo.richLevel = richLevel;
		userInfo.level = level;
		userInfo.money = money;
		userInfo.vip = vip;
		userInfo.authen = authen;
		userInfo.isNewer = isNewer;
		userInfo.is2WeekUser = is2WeekUser;
		userInfo.authToken = "";
		userInfo.mobileNo = mobileNo;
		userInfo.mediaUpUrl = mediaUpUrl;
		userInfo.mobileRoomId = mobileRoomId;
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("uid", uid);
		editor.putString("nickName", nickName);
		editor.putString("mobileNo", mobileNo);
		editor.putString("sessionId", sessionId);
		editor.putString("avatarUrl", avatarUrl);
		editor.putString("uploadUrl", uploadUrl);
		editor.putString("liveHostNum", liveHostNum);
		editor.putString("followerUser", followerUser);
		editor.putInt("taskFinished", taskFinished);
		editor.putInt("richlevel", richLevel);
		editor.putInt("level", level);
		editor.putLong("money", money);
		editor.putInt("vip", vip);
		editor.putInt("authen", authen);
		editor.putString("auth_token", "");
		editor.putString("easemobKey", userInfo.easemobKey);
		editor.putString("mediaUpUrl", mediaUpUrl);
		editor.putString("mobileRoomID", mobileRoomId);
		editor.commit();
		setPassword(context, "");
		setOpenId(context, "");
		setExpiresIn(context, 0);
		setAccessToken(context, "");
		setPayToken(context, "");
		setPf(context, "");
		setPfKey(context, "");
	}

	/**
	 * Kept only in preferences, not in UserInfo; returns 0 when it was never set.
	 */
	public static int getDivideInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		int divideInfo = prefs.getInt("divideInfo", 0);
		return divideInfo;
	}

	public static void setDivideInfo(Context context, int divideInfo) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("divideInfo", divideInfo);
		editor.commit();
	}

	public static void setRichLevel(Context context, int richLevel) {
		if (userInfo != null) {
			userInfo.richLevel = richLevel;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("richlevel", richLevel);
		editor.commit();
	}

	public static void setOpenId(Context context, String openId) {
		if (userInfo != null) {
			userInfo.openId = openId;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("openid", openId);
		editor.commit();
	}

	/**
	 * Reads preferences directly rather than the cache, so it returns the last committed value
	 * even if the cached object was never built.
	 */
	public static String getOpenId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		return prefs.getString("openid", "");
	}

	public static void setPassword(Context context, String password) {
		if (userInfo != null) {
			userInfo.password = password;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("password", password);
		editor.commit();
	}

	public static void setSessionId(Context context, String sessionId) {
		if (userInfo != null) {
			userInfo.sessionId = sessionId;
		}
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sessionId", sessionId);
		editor.commit();
	}

	public static void setExchangeMode(Context context, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("exchangeMode", flag);
		editor.commit();
	}

	public static void setMuteMode(Context context, boolean flag) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("muteMode", flag);
		editor.commit();
	}

	public static boolean isGuideMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);

		return prefs.getBoolean("guideMode", false);
	}

	public static boolean isExchangeMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		return prefs.getBoolean("exchangeMode", false);
	}

	public static boolean isMuteMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		return prefs.getBoolean("muteMode", false);
	}

	/**
	 * Defaults to true, so a user id that was never recorded reads as true.
	 */
	public static boolean isFirstPrize(Context context, int userId) {
		SharedPreferences prefs = context.getSharedPreferences("fruit",
				MODE_PRIVATE);
		return prefs.getBoolean("firstPrize_" + userId, true);
	}

	/**
	 * Each gift is stored under "<giftSn>_<categoryId>" as nine comma-joined parts, in the order
	 * loadGiftLists parses them: giftSn, giftName, giftSenderCurrency, lotteryType, displayType,
	 * giftType, categoryId, vipLevel, richLevel. "id_category" indexes all keys, for example
	 * "12_1,12_3,15_2". Edits are committed only after the whole loop, so a JSONException leaves
	 * the saved catalogue as it was. Older keys are not removed, but only those named in the index
	 * are read back.
	 */
	public static void saveGiftList(Context context, JSONArray json) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder idStr = new StringBuilder();
		try {
			for (int i = 0; i < json.length(); i++) {
				String giftId = json.getJSONObject(i).getString("giftSn");
				String giftName = json.getJSONObject(i).getString("giftName");
				String giftPrice = json.getJSONObject(i).getString(
						"giftSenderCurrency");
				String giftType = json.getJSONObject(i).getString("lotteryType");
				String displayType = json.getJSONObject(i).getString(
						"displayType");
				String giftGifType = json.getJSONObject(i).getString("giftType");
				String giftCategoryType = json.getJSONObject(i).getString(
						"categoryId");
				String gift_message = giftId + "," + giftName + "," + giftPrice
						+ "," + giftType + "," + displayType + "," + giftGifType
						+ "," + giftCategoryType + ","
						+ json.getJSONObject(i).optInt("vipLevel") + ","
						+ json.getJSONObject(i).optInt("richLevel");
				editor.putString(giftId + "_" + giftCategoryType, gift_message);
				idStr.append(giftId + "_" + giftCategoryType + ",");
			}
			// Drops the comma appended after the last key. An empty array stores "", which
			// loadGiftLists treats as no saved catalogue.
			if (idStr.length() > 0) {
				idStr.deleteCharAt(idStr.length() - 1);
			}
			editor.putString("id_category", idStr.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getGiftVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		return prefs.getString("version", "0");
	}

	public static void setPngFilePath(Context context, String pngUrl) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pngFilePath", pngUrl);
		editor.commit();
	}

	/**
	 * Appends "android/" before storing, so callers pass the shared swf base and initGiftLists
	 * reads back the platform folder; for example ".../swf/" is stored as ".../swf/android/".
	 */
	public static void setSwfFilePath(Context context, String swfUrl) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("swfFilePath", swfUrl + "android/");
		editor.commit();
	}

	public static void setGifFilePath(Context context, String gifUrl) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gifFilePath", gifUrl);
		editor.commit();
	}

	public static void setSwfLimitNum(Context context, String swfLimitNum) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("swfLimitNum", swfLimitNum);
		editor.commit();
	}

	public static void setGiftVersion(Context context, String version) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("version", version);
		editor.commit();
	}

	private static String logTag = "DownGiftSwfService";

	/**
	 * Rebuilds the in-memory catalogue from the strings saveGiftList wrote; initGiftLists must run
	 * first because this method only adds to the lists. Each record needs at least five
	 * comma-separated parts, and parts six to nine may be absent, in which case they default to 0.
	 */
	public static void loadGiftLists(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("giftLists",
				MODE_PRIVATE);
		String idStr = prefs.getString("id_category", "");
		if (!idStr.equals("")) {
			String[] idAndCategory = idStr.split(",");
			for (int i = 0; i < idAndCategory.length; i++) {
				String gift_message = prefs.getString(
						idAndCategory[i].toString(), "");
				String[] gift_info = gift_message.split(",");
				int giftId = 0;
				String giftName = "";
				int giftPrice = 0;
				int giftType = 0;
				int displayType = 0;// 是否显示到 礼物面板，1表示显示，0表示不显示
				int giftGifType = 0;// 礼物展现形式：0：swf,1:gif
				int giftCategoryType = 0;// 礼物列表切换类型：
				// 1.热门礼物l 2.幸运礼物l 3.儒雅礼物l 4.爱情礼物l 5.奢华礼物l
				int vipLevel = 0;
				int richLevel = 0;

				// Empty numeric parts keep their default 0; a non-numeric part throws
				// NumberFormatException out of the method.
				if (gift_info[0] != null && !gift_info[0].toString().equals("")) {
					giftId = Integer.parseInt(gift_info[0].toString());
				}

				if (gift_info[1] != null) {
					giftName = gift_info[1].toString();
				}

				if (gift_info[2] != null && !gift_info[2].toString().equals("")) {
					giftPrice = Integer.parseInt(gift_info[2].toString());
				}

				if (gift_info[3] != null && !gift_info[3].toString().equals("")) {
					giftType = Integer.parseInt(gift_info[3].toString());
				}
				if (gift_info[4] != null && !gift_info[4].toString().equals("")) {
					displayType = Integer.parseInt(gift_info[4].toString());
				}
				if (gift_info.length >= 6 && gift_info[5] != null
						&& !gift_info[5].toString().equals("")) {
					giftGifType = Integer.parseInt(gift_info[5].toString());
				}

				if (gift_info.length >= 7 && gift_info[6] != null
						&& !gift_info[6].toString().equals("")) {
					giftCategoryType = Integer
							.parseInt(gift_info[6].toString());
				}

				if (gift_info.length >= 8 && gift_info[7] != null
						&& !gift_info[7].toString().equals("")) {
					vipLevel = Integer.parseInt(gift_info[7].toString());
				}

				if (gift_info.length >= 9 && gift_info[8] != null
						&& !gift_info[8].toString().equals("")) {
					richLevel = Integer.parseInt(gift_info[8].toString());
				}

				// setGiftLocalType receives the fourth part (saved from "lotteryType"), while
				// setGiftGifType receives the sixth part (saved from "giftType").
				GiftInfo gi = new GiftInfo();
				gi.setGiftId(giftId);
				gi.setGiftPrice(giftPrice);
				gi.setGiftLocalType(giftType);
				gi.setGiftName(giftName);
				gi.setDisplayType(displayType);
				gi.setGiftGifType(giftGifType);
				gi.setGiftCategoryType(giftCategoryType);
				gi.setVipLevel(vipLevel);
				gi.setRichLevel(richLevel);
				// Any nonzero displayType counts as shown. One giftSn can be saved under several
				// categories, for example keys "12_1" and "12_3": the display list keeps only the
				// first, while hotGifts and interestGifts each get their own entry. Shown gifts
				// with a category outside 1 to 5 join no category list.
				if (displayType == 0) {
					giftNoDisplayList.add(gi);
				} else {
					if (!hasGiftInDisplayList(giftId)) {
						giftDisplayList.add(gi);
					}

					switch (giftCategoryType) {
					case 1:
						hotGifts.add(gi);
						break;
					case 2:
						luckyGifts.add(gi);
						break;
					case 3:
						interestGifts.add(gi);
						break;
					case 4:
						loveGifts.add(gi);
						break;
					case 5:
						luxuryGifts.add(gi);
						break;
					default:
						break;
					}
				}
			}

		} else {
			// With no saved catalogue, the bundled XML is used only if nothing is displayed yet;
			// after initGiftLists has emptied the list, this fallback runs every time.
			if (giftDisplayList.size() == 0) {
				loadGiftXml(context);
			}
		}
		DebugLog.debug(logTag, "SIZE giftDisplayList:" + giftDisplayList.size()
				+ "_giftNoDisplayList:" + giftNoDisplayList.size());
		DebugLog.debug(logTag,
				"gifts_hot:" + hotGifts.size() + "_gifts_lucky:"
						+ luckyGifts.size() + "_gifts_interest:"
						+ interestGifts.size() + "_gifts_love:"
						+ loveGifts.size() + "_gifts_luxury" + luxuryGifts.size());
	}

	/**
	 * Linear scan over the display list, so loading n shown gifts costs on the order of n squared
	 * comparisons.
	 */
	private static boolean hasGiftInDisplayList(int giftId) {
		if (giftDisplayList != null) {
			for (int i = 0; i < giftDisplayList.size(); i++) {
				if (giftDisplayList.get(i).getGiftId() == giftId) {
					return true;
				}
			}
		}
		return false;
	}

	// 移动礼物列表

	public static List<GiftInfo> mobileGiftDisplayList, mobileGiftNoDisplayList;
	/**
	 * Defaults for the mobile live catalogue; initMobileLiveGiftLists replaces them from
	 * "molieLiveGiftLists" when a non-empty value is saved.
	 */
	public static String mobileLivePngUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/png/",
			mobileLiveSwfUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/swf/android/",
			mobileLiveGifUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/gif/";
	/**
	 * Set by saveUserInfo from the login response; guajiTimes also feeds getNextGuajiReward.
	 */
	public static int freeTimes = 0, firstChargeTimes = 0, guajiTimes = 0;
	
	/**
	 * Mobile counterpart of notifyGiftsLoaded: it resets and reloads the mobile lists, then
	 * replaces ChatEmojiHelper.giftInfoList with the shown mobile gifts followed by the hidden
	 * ones. refreshChatEmotionGifts writes the same shared list, so whichever runs last decides
	 * its contents. Message what 2001 goes to the listener directly on the calling thread.
	 */
	public static void refreshMobileLiveGifts(Context context,
			GiftMessageListener listener) {
		CommonData
				.initMobileLiveGiftLists(context);
		loadMobileLiveGiftLists(context);

		ChatEmojiHelper.giftInfoList.clear();
		ChatEmojiHelper.giftInfoList.addAll(mobileGiftDisplayList);
		ChatEmojiHelper.giftInfoList.addAll(mobileGiftNoDisplayList);

		Message m1 = new Message();
		m1.what = 2001;
		listener.onGiftMessage(m1);
	}
	
	/**
	 * When RequestSender reports network type 0, it shows a toast, sends nothing and returns
	 * false. Otherwise it returns true once the request is handed to RequestSender, not when the
	 * request succeeds. The outcome arrives on Handler h: what 1 with the response JSON string in
	 * obj, for both success and a server failure body, or what 0 with no obj for network errors
	 * and failures without a body. arg1 is always 0.
	 */
	public static boolean sendEnterRoomRequest(final Context ctx, final int uid,
			final String roomId, final String sender, final String pubId,
			String sessionId, final int dataType, RoomData roomData,
			final Handler h) {
		boolean requestSend = true;
		int state = RequestSender.getNetworkType(ctx);
		if (state == 0) {
			requestSend = false;
			Toast.makeText(ctx, ctx.getString(R.string.toast_common_net_error),
					Toast.LENGTH_LONG).show();
		} else {
			// roomId must start with an integer before any "-": "3-abc" gives count 3. A
			// non-numeric prefix throws NumberFormatException before roomData is touched. count is
			// stored as both retryCount and pendingCount.
			String[] arrs = roomId.split("-");
			int count = Integer.parseInt(arrs[0]);
			roomData.retryCount = count;
			roomData.lastSender = roomId;
			roomData.lastSenderName = sender;
			roomData.lastMessage = pubId;
			roomData.lastType = dataType;
			roomData.pendingCount = count;
			// Request code 1004 selects the endpoint through ProtocolUtils. The caller's
			// sessionId, not the cached one, is sent as the "sessionId" parameter.
			String url = ProtocolUtils
					.getOpenUrl(1004);
			JSONObject json = ProtocolUtils.buildPubJson(uid, roomId, pubId);
			DebugLog.debug("CommonData", "json request>>" + json.toString());

			RequestSender
					.getInstance(ctx)
					.setUrl(url)
					.addParam("sessionId", sessionId)
					.setBody(json.toString())
					.sendRequest(new RequestSender.ResponseCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							// This message is identical to the one from the body-carrying
							// onFailure, so the handler can tell success from failure only by
							// parsing obj.
							String result = json.toString();
							DebugLog.debug("CommonData", "result = " + result);
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = 1;
							msg.obj = result;
							h.sendMessage(msg);
						}

						@Override
						public int onFailure(JSONObject json) {
							String result = json.toString();
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = 1;
							msg.obj = result;
							h.sendMessage(msg);
							return -1;
						}

						@Override
						public int onNetworkError() {
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = 0;
							h.sendMessage(msg);
							// Posts to the handler first, then returns whatever the base callback
							// returns for this case.
							return super.onNetworkError();
						}

						@Override
						public int onFailure() {
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = 0;
							h.sendMessage(msg);
							return super.onFailure();
						}
					});

		}
		return requestSend;
	}

	/**
	 * The order matters: initGiftLists clears the lists and resolves URLs, loadGiftLists fills
	 * them from preferences or the bundled XML, and refreshChatEmotionGifts copies the result for
	 * chat. Bundled images are then copied into pngDir, which only initGiftDirectories sets.
	 * Message what 1007 is sent for a signed-out user (uid 0 or below, including the -1 default)
	 * and 1008 otherwise.
	 */
	public static void notifyGiftsLoaded(Context context,
			ChatRoomCallback listener) {
		CommonData.initGiftLists(context);
		CommonData.loadGiftLists(context);
		CommonData.refreshChatEmotionGifts();
		FileUtils2.copyAssets(context, "imifun/img/gift", pngDir);
		Message msg = new Message();
		if (getUserInfo(context).uid <= 0) {
			msg.what = 1007;
		} else {
			msg.what = 1008;
		}
		listener.onSendMsg(msg);
	}
	
	/**
	 * Replaces the shared chat list with the shown gifts followed by the hidden ones, in list
	 * order.
	 */
	public static void refreshChatEmotionGifts() {
		ChatEmojiHelper.giftInfoList.clear();
		ChatEmojiHelper.giftInfoList.addAll(CommonData.giftDisplayList);
		ChatEmojiHelper.giftInfoList.addAll(CommonData.giftNoDisplayList);

		DebugLog.debug(logTag,
				"ChatEmotion.giftList.size "
						+ ChatEmojiHelper.giftInfoList.size());
	}
	
	/**
	 * Mobile counterpart of initGiftLists: it creates or empties only the two mobile lists and
	 * resolves the three mobile URLs, with empty saved strings falling back to the defaults. There
	 * is no swf limit value here.
	 */
	public static void initMobileLiveGiftLists(Context context) {
		if (mobileGiftDisplayList == null) {
			mobileGiftDisplayList = new ArrayList<GiftInfo>();
		}
		if (mobileGiftNoDisplayList == null) {
			mobileGiftNoDisplayList = new ArrayList<GiftInfo>();
		}

		mobileGiftDisplayList.clear();
		mobileGiftNoDisplayList.clear();

		SharedPreferences prefs = context.getSharedPreferences(
				"molieLiveGiftLists", MODE_PRIVATE);
		if (!prefs.getString("mobileLivePngFilePath", "").equals("")) {
			CommonData.mobileLivePngUrl = prefs.getString("mobileLivePngFilePath",
					"");
		} else {
			CommonData.mobileLivePngUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/png/";
		}
		if (!prefs.getString("mobileLiveSwfFilePath", "").equals("")) {
			CommonData.mobileLiveSwfUrl = prefs.getString("mobileLiveSwfFilePath",
					"");
		} else {
			CommonData.mobileLiveSwfUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/swf/android/";
		}

		if (!prefs.getString("mobileLiveGifFilePath", "").equals("")) {
			CommonData.mobileLiveGifUrl = prefs.getString("mobileLiveGifFilePath",
					"");
		} else {
			CommonData.mobileLiveGifUrl = "http://static.gift-cdn.example/ivp/images/gift_show_mobile/gif/";
		}

		DebugLog.debug(logTag, "mobileLivePngFilePath>>"
				+ CommonData.mobileLivePngUrl);
		DebugLog.debug(logTag, "mobileLiveSwfFilePath>>"
				+ CommonData.mobileLiveSwfUrl);
		DebugLog.debug(logTag, "mobileLiveGifFilePath>>"
				+ CommonData.mobileLiveGifUrl);

	}

	/**
	 * Uses the same record format and "id_category" index as saveGiftList, but in the separate
	 * "molieLiveGiftLists" file, so the two catalogues and their versions never overwrite each
	 * other.
	 */
	public static void saveMobileLiveGiftList(Context context, JSONArray json) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder idStr = new StringBuilder();
		try {
			for (int i = 0; i < json.length(); i++) {
				String giftId = json.getJSONObject(i).getString("giftSn");
				String giftName = json.getJSONObject(i).getString("giftName");
				String giftPrice = json.getJSONObject(i).getString(
						"giftSenderCurrency");
				String giftType = json.getJSONObject(i).getString("lotteryType");
				String displayType = json.getJSONObject(i).getString(
						"displayType");
				String giftGifType = json.getJSONObject(i).getString("giftType");
				String giftCategoryType = json.getJSONObject(i).getString(
						"categoryId");
				String gift_message = giftId + "," + giftName + "," + giftPrice
						+ "," + giftType + "," + displayType + "," + giftGifType
						+ "," + giftCategoryType + ","
						+ json.getJSONObject(i).optInt("vipLevel") + ","
						+ json.getJSONObject(i).optInt("richLevel");
				editor.putString(giftId + "_" + giftCategoryType, gift_message);
				idStr.append(giftId + "_" + giftCategoryType + ",");
			}
			if (idStr.length() > 0) {
				idStr.deleteCharAt(idStr.length() - 1);
			}
			editor.putString("id_category", idStr.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getMobileGiftVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		return prefs.getString("version", "0");
	}

	public static void setMobileGiftVersion(Context context, String version) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Follows the same parsing rules as loadGiftLists, but gifts are only split into shown and
	 * hidden lists: there are no categories and no bundled XML fallback. An empty index leaves
	 * both lists as initMobileLiveGiftLists left them.
	 */
	public static void loadMobileLiveGiftLists(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		String idStr = prefs.getString("id_category", "");
		if (!idStr.equals("")) {
			String[] idAndCategory = idStr.split(",");
			for (int i = 0; i < idAndCategory.length; i++) {
				String gift_message = prefs.getString(
						idAndCategory[i].toString(), "");
				String[] gift_info = gift_message.split(",");
				int giftId = 0;
				String giftName = "";
				int giftPrice = 0;
				int giftType = 0;
				int displayType = 0;// 是否显示到 礼物面板，1表示显示，0表示不显示
				int giftGifType = 0;// 礼物展现形式：0：swf,1:gif
				int giftCategoryType = 0;// 礼物列表切换类型：
				// 1.热门礼物l 2.幸运礼物l 3.儒雅礼物l 4.爱情礼物l 5.奢华礼物l
				int vipLevel = 0;
				int richLevel = 0;

				if (gift_info[0] != null && !gift_info[0].toString().equals("")) {
					giftId = Integer.parseInt(gift_info[0].toString());
				}

				if (gift_info[1] != null) {
					giftName = gift_info[1].toString();
				}

				if (gift_info[2] != null && !gift_info[2].toString().equals("")) {
					giftPrice = Integer.parseInt(gift_info[2].toString());
				}

				if (gift_info[3] != null && !gift_info[3].toString().equals("")) {
					giftType = Integer.parseInt(gift_info[3].toString());
				}
				if (gift_info[4] != null && !gift_info[4].toString().equals("")) {
					displayType = Integer.parseInt(gift_info[4].toString());
				}
				if (gift_info.length >= 6 && gift_info[5] != null
						&& !gift_info[5].toString().equals("")) {
					giftGifType = Integer.parseInt(gift_info[5].toString());
				}

				if (gift_info.length >= 7 && gift_info[6] != null
						&& !gift_info[6].toString().equals("")) {
					giftCategoryType = Integer
							.parseInt(gift_info[6].toString());
				}

				if (gift_info.length >= 8 && gift_info[7] != null
						&& !gift_info[7].toString().equals("")) {
					vipLevel = Integer.parseInt(gift_info[7].toString());
				}

				if (gift_info.length >= 9 && gift_info[8] != null
						&& !gift_info[8].toString().equals("")) {
					richLevel = Integer.parseInt(gift_info[8].toString());
				}

				GiftInfo gi = new GiftInfo();
				gi.setGiftId(giftId);
				gi.setGiftPrice(giftPrice);
				gi.setGiftLocalType(giftType);
				gi.setGiftName(giftName);
				gi.setDisplayType(displayType);
				gi.setGiftGifType(giftGifType);
				gi.setGiftCategoryType(giftCategoryType);
				gi.setVipLevel(vipLevel);
				gi.setRichLevel(richLevel);
				if (displayType == 0) {
					mobileGiftNoDisplayList.add(gi);
				} else {
					if (!hasGiftInMobileDisplayList(giftId)) {
						mobileGiftDisplayList.add(gi);
					}
				}
			}
		}
		DebugLog.debug(
				logTag,
				"SIZE mobileGiftDisplayList:"
						+ mobileGiftDisplayList.size()
						+ "mobileGiftNoDisplayList:"
						+ mobileGiftNoDisplayList.size());
	}

	/**
	 * Same linear duplicate check as hasGiftInDisplayList, run over the mobile display list.
	 */
	private static boolean hasGiftInMobileDisplayList(int giftId) {
		if (mobileGiftDisplayList != null) {
			for (int i = 0; i < mobileGiftDisplayList.size(); i++) {
				if (mobileGiftDisplayList.get(i).getGiftId() == giftId) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setMobileLivePngFilePath(Context context, String url) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mobileLivePngFilePath", url);
		editor.commit();
	}

	/**
	 * Like setSwfFilePath, it appends "android/" to the given base before saving.
	 */
	public static void setMobileLiveSwfFilePath(Context context, String url) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mobileLiveSwfFilePath", url + "android/");
		editor.commit();
	}

	public static void setMobileLiveGifFilePath(Context context, String url) {
		SharedPreferences prefs = context.getSharedPreferences("molieLiveGiftLists",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mobileLiveGifFilePath", url);
		editor.commit();
	}

	/**
	 * Both switches live in "UserInfoProfile" but outside UserInfo, and clearUserInfo does not
	 * touch them.
	 */
	public static void setFruitSwitch(Context context, boolean b) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fruitSwitch", b);
		editor.commit();
	}

	public static void setGameCenterSwitch(Context context, boolean b) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("gameCenterSwitch", b);
		editor.commit();
	}

	/**
	 * Returns false when the switch was never saved.
	 */
	public static boolean isFruitSwitchOn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		return prefs.getBoolean("fruitSwitch", false);
	}

	/**
	 * expires_in, access_token, pf and pfkey are kept only in preferences; clearUserInfo resets
	 * them to 0 or "".
	 */
	public static void setExpiresIn(Context context, long expiresIn) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("expires_in", expiresIn);
		editor.commit();
	}

	public static void setAccessToken(Context context, String token) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", token);
		editor.commit();
	}

	public static void setPf(Context context, String pf) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pf", pf);
		editor.commit();
	}

	public static void setPfKey(Context context, String pfkey) {
		SharedPreferences prefs = context.getSharedPreferences("UserInfoProfile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pfkey", pfkey);
		editor.commit();
	}

	/**
	 * Uses the app's external files folder when external storage is mounted, or the internal files
	 * folder otherwise, and stores ten subfolder paths, each ending in "/", in the static Dir
	 * fields. If storage is mounted but getExternalFilesDir returns null, it logs and returns
	 * without setting anything, so the Dir fields keep earlier values, or stay null on a first
	 * call.
	 */
	public static void initGiftDirectories(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		File pngFolder = null, swfFolder = null, gifFolder = null, png32Folder = null, carPngFolder = null, carSwfFolder = null, badgePng = null, voiceFolder = null ,zoneFolder = null, carPngBigFolder;

		if (sdCardExist) {
			File f = context.getExternalFilesDir(null);
			if (f == null) {
				DebugLog.error("CommonData",
						"==> sd mounted but ExternalFilesDir is null !!!");
				return;
			}
			CommonData.pngDir = f.getAbsolutePath() + "/png/";
			CommonData.swfDir = f.getAbsolutePath() + "/swf/";
			CommonData.gifDir = f.getAbsolutePath() + "/gif/";
			CommonData.png32Dir = f.getAbsolutePath() + "/png32/";
			CommonData.carPngDir = f.getAbsolutePath() + "/carpng/";
			CommonData.carPngBigDir = f.getAbsolutePath() + "/carpng/big/";
			CommonData.carSwfDir = f.getAbsolutePath() + "/carswf/";
			CommonData.badgePngDir = f.getAbsolutePath() + "/badgepng/";
			CommonData.voiceDir = f.getAbsolutePath() + "/voice/";
			CommonData.zoneDir = f.getAbsolutePath() +"/zone/";

		} else {
			// The internal fallback uses the same subfolder names, so readers of the Dir fields
			// need not know which root was chosen.
			CommonData.pngDir = context.getFilesDir().getAbsolutePath() + "/png/";
			CommonData.swfDir = context.getFilesDir().getAbsolutePath() + "/swf/";
			CommonData.gifDir = context.getFilesDir().getAbsolutePath() + "/gif/";
			CommonData.png32Dir = context.getFilesDir().getAbsolutePath()
					+ "/png32/";
			CommonData.carPngDir = context.getFilesDir().getAbsolutePath()
					+ "/carpng/";
			CommonData.carPngBigDir = context.getFilesDir().getAbsolutePath()
					+ "/carpng/big/";
			CommonData.carSwfDir = context.getFilesDir().getAbsolutePath()
					+ "/carswf/";
			CommonData.badgePngDir = context.getFilesDir().getAbsolutePath()
					+ "/badgepng/";
			CommonData.voiceDir = context.getFilesDir().getAbsolutePath()
					+ "/voice/";
			CommonData.zoneDir = context.getFilesDir().getAbsolutePath()
					+ "/zone/";
		}
		pngFolder = new File(pngDir);
		swfFolder = new File(swfDir);
		gifFolder = new File(gifDir);
		png32Folder = new File(png32Dir);
		carPngFolder = new File(carPngDir);
		carSwfFolder = new File(carSwfDir);
		badgePng = new File(badgePngDir);
		carPngBigFolder = new File(carPngBigDir);
		voiceFolder = new File(voiceDir);
		zoneFolder = new File(zoneDir);

		// mkdirs also creates missing parents, so "carpng/big" is created whether or not "carpng"
		// already exists.
		if (!pngFolder.exists()) {
			pngFolder.mkdirs();
		}
		if (!swfFolder.exists()) {
			swfFolder.mkdirs();
		}
		if (!gifFolder.exists()) {
			gifFolder.mkdirs();
		}
		if (!png32Folder.exists()) {
			png32Folder.mkdirs();
		}
		if (!carPngFolder.exists()) {
			carPngFolder.mkdirs();
		}
		if (!carPngBigFolder.exists()) {
			carPngBigFolder.mkdirs();
		}
		if (!carSwfFolder.exists()) {
			carSwfFolder.mkdirs();
		}
		if (!badgePng.exists()) {
			badgePng.mkdirs();
		}
		if(!voiceFolder.exists()){
			voiceFolder.mkdirs();
		}
		if(!zoneFolder.exists()){
			zoneFolder.mkdirs();
		}
	}

	public static String[] pairValues = new String[2];
	/**
	 * leftGainEggNum is read together with guajiTimes by getNextGuajiReward.
	 */
	public static int hammerCount = 0, leftGainEggNum = 0;

	/**
	 * Ten rewards: they double from 10 up to 320, then stay at 600. getNextGuajiReward reuses the
	 * last entry for any index past the end.
	 */
	public static final int[] guajiRewardTable = { 10, 20, 40, 80, 160, 320, 600, 600,
			600, 600 };

	/**
	 * index = guajiTimes - leftGainEggNum. With guajiTimes 5 and leftGainEggNum 2 the index is 3
	 * and the reward is 80; with 14 and 1 the index is 13, past the end, so the reward is 600. It
	 * returns -1 when leftGainEggNum is 0 or less, or when leftGainEggNum exceeds guajiTimes and
	 * the index goes negative.
	 */
	public static int getNextGuajiReward() {
		int ret = -1;
		if (CommonData.leftGainEggNum > 0) {
			int idx = CommonData.guajiTimes - CommonData.leftGainEggNum;
			if (idx >= CommonData.guajiRewardTable.length) {
				ret = CommonData.guajiRewardTable[CommonData.guajiRewardTable.length - 1];
			} else if (idx >= 0) {
				ret = CommonData.guajiRewardTable[idx];
			}
		}
		return ret;
	}
	
	/**
	 * Plain holder for the cached profile. Strings without an initializer start null until
	 * getUserInfo or saveUserInfo fills them; both use "" for missing keys.
	 */
	public static class UserInfo {
		public int uid = 0;
		public String nickName = "";
		public String sessionId = "";
		public String avatarUrl = "";
		public String uploadUrl;
		public String liveHostNum;
		public String followerUser;
		public int taskFinished;
		public int richLevel = 0;
		/**
		 * money is a long because it holds "virtualCurrency", read with getLong and persisted with
		 * putLong under "money".
		 */
		public long money = 0;
		public int level;
		public int vip;
		public int authen = 0;
		public int accType;
		public int hasRecharged;
		public int isNewer = 0;
		public int is2WeekUser = 0;
		public String authToken;
		public String openId;
		public String password;
		public String email;
		public String unusedText = "";
		public String easemobKey;
		public String mobileNo = "";

		public String mediaUpUrl;
		public String mobileRoomId;
		/**
		 * 1 keeps the user out of chat rooms. No reply sets it, so it stays 0.
		 */
		public int roomMode;
	}
}
