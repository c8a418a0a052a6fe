/*
 * Builds request payloads and endpoint URLs for the app's calls to several backend services.
 * Device identifiers, channel values, the server level and the URL bases are static fields.
 * initDeviceInfo, setTestServer and setBaseUrl fill them, and every builder reads them at call
 * time. initDeviceInfo therefore has to run before any builder that embeds imei, vendorId or
 * appVersion, or those values go out as null or defaults. The JSON builders wrap their fields in a
 * "data" object next to a "requeststamp" from getRequestStamp, and the map builders return flat
 * form parameters. JSON errors are only logged, so a builder can return a partly filled object
 * instead of throwing.
 */
package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.PushActions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUtils {

	private static final String TAG = "ProtocolUtils";
	/**
	 * Read by getYeepayUrl, the one-argument getOpenUrl, getBuyCarUrl, getFruitUrl and
	 * getZhuanpanUrl to choose a backup host. initDeviceInfo overwrites it with
	 * CommonData.getDivideInfo, so the initial 1 lasts only until that call.
	 */
	public static int serverLevel = 1;// 1:主服务器、大于1:备用服务器
	public static boolean testMode = false;// true：测试服务器 false:正式服务器
	/**
	 * Stays empty until setBaseUrl runs, so getCarListUrl and getVipUrl return bare relative paths
	 * such as "/mall/vip?userId=..." if they are called before it.
	 */
	private static String baseUrl = "";
	/**
	 * setTestServer reassigns this and the host fields below, so a getter's result depends on the
	 * last setTestServer call made before it.
	 */
	private static String apiBaseUrl = "http://api1.live-site.example:76/app";
	private static String apiBackupUrl = "http://api2.live-site.example:45/app";// 备用服务器
	/**
	 * The fruit, wheel and shop hosts come in primary and backup pairs. A getter picks the S2
	 * member when serverLevel is above 1, unless fromType 1114 forces a fixed host.
	 */
	private static String fruitUrl = "http://slots.host-a.example";
	private static String fruitS2Url = "http://slots2.host-a.example";
	private static String zhuanpanUrl = "http://wheel.host-a.example/";
	private static String zhuanpanS2Url = "http://wheel2.host-a.example/";
	/**
	 * getWallUrl uses this only when fromType is 1111. It has the same value in both branches of
	 * setTestServer.
	 */
	private static String jifenwallUrl = "http://points.host-b.example/";
	private static String wxUrl = "http://shop.host-a.example";
	private static String wxS2Url = "http://shop2.host-a.example";
	/**
	 * initDeviceInfo sets this to the decimal text of an integer manifest value, for example 1234
	 * becomes "1234". Before that it is null, and string concatenation writes null as "null" into
	 * URLs and query strings.
	 */
	public static String vendorId;
	/**
	 * Replaced by initDeviceInfo from manifest metadata. The values 1114 and 1111 switch the URL
	 * getters to fixed hosts, and many builders send it as fromType, regTerm or type.
	 */
	public static int fromType = 1110;
	private static String appVersion;
	/**
	 * initDeviceInfo replaces null with "" in imei and imsi. mobileSn holds Build.MODEL.
	 */
	private static String imei;
	private static String imsi;
	private static String mobileSn;
	/**
	 * Both are derived in setBaseUrl. viewCardUrl ends with "voiceCardId=", so the caller appends
	 * the card id.
	 */
	public static String createCardUrl;
	public static String viewCardUrl;

    public static String getYeepayUrl() {
        // Host precedence is fromType 1114 first, then serverLevel. With fromType 1110 and
        // serverLevel 2 the backup host is used; with fromType 1114 and serverLevel 2 the fixed
        // host wins.
        String baseUrl = apiBaseUrl;
        if (fromType == 1114) {
            baseUrl = "http://api3.live-site.example:27/app";
        } else if (serverLevel > 1) {
            baseUrl = apiBackupUrl;
        }
        // A null appVersion is formatted as "null", so the URL still builds before initDeviceInfo
        // has run.
        String url = String.format("%s/yeepay?VERS=%s", baseUrl, appVersion);
        // The URL is written to the log at error level on every call.
        DebugLog.error(TAG, url);
        return url;
    }

	/**
	 * 获取礼包链接
	 */
	public static String getOpenUrl(int acId) {
		// Uses the same host precedence as getYeepayUrl. The userId comes from
		// CommonData.getCurrentUid when the call is made, so the link follows whichever user is
		// current at that moment.
		String baseUrl = apiBaseUrl;
		if (fromType == 1114) {
			baseUrl = "http://api3.live-site.example:27/app";
		} else if (serverLevel > 1) {
			baseUrl = apiBackupUrl;
		}
		// Each value is concatenated without URL encoding, so any '&' or '=' in vendorId or
		// appVersion would change how the query parses.
		return baseUrl + "/open/open.do?ACID=" + acId + "&VERS=" + appVersion + "&fromType=" + fromType
				+ "&vendorId=" + vendorId + "&userId=" + CommonData.getCurrentUid();
	}

	/**
	 * 获取礼包链接
	 */
	public static String getOpenUrl(int acId, int serverLevel) {
		// The serverLevel parameter hides the static field here, so the caller's value picks the
		// backup host. For example, passing 2 selects apiBackupUrl even while the field is 1.
		String baseUrl = apiBaseUrl;
		if (fromType == 1114) {
			baseUrl = "http://api3.live-site.example:27/app";
		} else if (serverLevel > 1) {
			baseUrl = apiBackupUrl;
		}
		String url = baseUrl + "/open/open.do?ACID=" + acId + "&VERS=" + appVersion + "&fromType=" + fromType
				+ "&vendorId=" + vendorId + "&userId=" + CommonData.getCurrentUid();
		// Unlike the one-argument overload, this variant logs the finished URL.
		DebugLog.error(TAG, url);
		return url;
	}

	/**
	 * 获取汽车列表链接
	 */
	public static String getCarListUrl(int userId, String sessionId) {
		// Passes an empty roomId, so the query ends up containing "roomId=" with no value.
		String url = baseUrl + "/mall/carList";
		return buildRoomUrl(url, userId, sessionId, "");
	}

	/**
	 * 给房间内某个人礼物的json
	 */
	public static String buildRoomGiftJson(int userId, String roomId, String onlyKey,
			int sendUserId, int receiveUserId) {
		// Returns the serialized text rather than the JSONObject. Because the catch is broad, any
		// failure still returns whatever was built before it.
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("userId", userId);
			objInner.put("roomId", roomId);
			objInner.put("onlyKey", onlyKey);
			objInner.put("sendUserId", sendUserId);
			objInner.put("receiveUserId", receiveUserId);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object.toString();
	}

	/**
	 * 拼接支付请求参数串
	 * 
	 * @param uid
	 *            用户Id
	 * @param totalFee
	 *            消费的点数
	 * @param imei
	 *            设备imei
	 * @param roomId
	 *            房间ID
	 * @param sessionId
	 *            用户的sessionId
	 */
	public static String buildPayQuery(int uid, String totalFee, String imei,
			String roomId, String sessionId) {
		// Produces an ampersand-joined body with no leading '?'. Only the last pair has no
		// trailing '&'. Values are concatenated as-is, so a null roomId or sessionId is sent as
		// "null".
		String postStr = "";
		postStr += "requeststamp=" + getRequestStamp() + "&";
		postStr += "uid=" + uid + "&";
		postStr += "totalFee=" + totalFee + "&";
		postStr += "fromType=" + fromType + "&";
		postStr += "vendorId=" + vendorId + "&";
		// gameActivity is fixed at 1. The imei field comes from the argument, not from the static
		// imei that initDeviceInfo sets.
		postStr += "gameActivity=" + 1 + "&";
		postStr += "roomId=" + roomId + "&";
		postStr += "imei=" + imei + "&";
		postStr += "sessionId=" + sessionId;
		return postStr;
	}

	/**
	 * 拼成该房间游戏链接
	 * */
	public static String buildRoomUrl(String url, int userId, String sessionId,
			String roomId) {
		// The query starts with '?', so the url passed in must not already carry a query string.
		// For example, base "/mall/vip" with userId 5 gives "/mall/vip?userId=5&sessionId=...".
		String curl = url + "?userId=" + userId;
		curl += "&sessionId=" + sessionId;
		curl += "&roomId=" + roomId;
		curl += "&fromType=" + fromType;
		curl += "&v=" + appVersion;
		curl += "&vendorId=" + vendorId;
		// sessionId 不写入日志
		DebugLog.debug(TAG, url + "?userId=" + userId + "&roomId=" + roomId);
		return curl;
	}

	/**
	 * 获取水果机请求参数
	 */
	public static HashMap<String, String> buildFruitParams(String roomId, String userId,
			String sessionId, int fruitId, int coin) {
		// The session id travels under the key userSecretKey. coinType and serialId are fixed at
		// "1", and the numeric arguments are turned into strings because the map holds only
		// strings.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		params.put("userId", userId);
		params.put("userSecretKey", sessionId);
		params.put("fruitId", String.valueOf(fruitId));
		params.put("coin", String.valueOf(coin));
		params.put("coinType", "1");
		params.put("serialId", "1");
		return params;
	}

	/**
	 * 商城购买商品
	 */
	public static JSONObject buildBuyGoodsJson(int uid, int pkgId, int goodNum) {
		// For uid 5, pkgId 12 and goodNum 3 the result has the shape
		// {"requeststamp":"<stamp>","data":{"uid":5,"pkgId":12,"goodNum":3}}. Key order in the
		// serialized text is not guaranteed.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjdata = new JSONObject();
			jsObjdata.put("uid", uid);
			jsObjdata.put("pkgId", pkgId);
			jsObjdata.put("goodNum", goodNum);
			jsObj.put("data", jsObjdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 家族扮演列表Json
	 * 
	 * @param uid
	 *            用户id
	 * @param familyId
	 *            家族id
	 * @param pageno
	 *            分页:当前第几页
	 * @param pageNum
	 *            分页:每页个数
	 */
	public static JSONObject buildFamilyPageJson(int uid, int familyId, int pageno,
			int pageNum) {
		// The parameters pageno and pageNum are sent under the keys pageNo and pageSize.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjdata = new JSONObject();
			jsObjdata.put("uid", uid);
			jsObjdata.put("familyId", familyId);
			jsObjdata.put("pageNo", pageno);
			jsObjdata.put("pageSize", pageNum);
			jsObj.put("data", jsObjdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取历史消息列表json
	 */
	public static JSONObject buildQueryListJson(int uid, int clickUserId, int flag,
			int begin, int limit) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// The clicked user is sent as targetUid, and flag is sent as type.
			jsObjData.put("targetUid", clickUserId);
			jsObjData.put("type", flag);
			jsObjData.put("begin", begin);
			jsObjData.put("limit", limit);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 生产支付订单号
	 */
	public static JSONObject buildPayOrderJson(int uid, int totalFee, int fromType,
			String roomId, String vendorId) {
		// The fromType and vendorId parameters hide the static fields, so the caller's values are
		// sent rather than the ones initDeviceInfo loaded.
		JSONObject jsonObject= new JSONObject();
		try {
			jsonObject.put("requeststamp", getRequestStamp());
			JSONObject jsObjdata = new JSONObject();
			jsObjdata.put("uid", uid);
			jsObjdata.put("totalFee", totalFee);
			jsObjdata.put("fromType", fromType);
			jsObjdata.put("roomId", roomId);
			jsObjdata.put("vendorId", vendorId);
			jsonObject.put("data", jsObjdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Maps cardType to cardTypeCombine and cardNo to sn, and adds the static fromType and vendorId
	 * with gameActivity fixed at 1. The card password sits in the payload as given.
	 */
	public static JSONObject buildCardPayJson(int uid, int cardType, int payMoney,
			String cardNo, String password, int cardMoney, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("cardTypeCombine", cardType);
			jsObjData.put("payMoney", payMoney);
			jsObjData.put("sn", cardNo);
			jsObjData.put("password", password);
			jsObjData.put("cardMoney", cardMoney);
			jsObjData.put("fromType", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObjData.put("gameActivity", 1);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 充值Json
	 */
	public static JSONObject buildPayJson(int uid, int totalFee, String roomId) {
		// Sends the same pay fields as buildCardPayJson without the card-specific ones. Here
		// totalFee is a JSON number.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("totalFee", totalFee);
			jsObjData.put("fromType", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObjData.put("gameActivity", 1);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 大厅标签切换获取列表 json
	 */
	public static JSONObject buildFlagJson(int uid, int pagenum, int[] flag) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Joins the decimal text of each entry, then appends "000". For example, {1,0,2} gives
			// "102000" and {12,3} gives "123000", so a multi-digit entry cannot be told apart from
			// two single digits. An empty array gives "000".
			String mFlag = "";
			// A null array throws NullPointerException out of the method, because only
			// JSONException is caught.
			for (int i : flag) {
				mFlag += i;
			}
			mFlag += "000";
			jsObjData.put("flag", mFlag);
			jsObjData.put("pagenum", pagenum);
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 用户信息Json
	 */
	public static JSONObject buildInfoJson(int uid, Object info, int type) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// JSONObject.put with a null value removes the key, so a null info leaves "info" out
			// of data entirely.
			jsObjData.put("info", info);
			jsObjData.put("type", type);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 在线观众列表Json
	 */
	public static JSONObject buildAudienceJson(int uid, String roomId, int begin,
			int acquireNum) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("uid", uid);
			objInner.put("roomId", roomId);
			objInner.put("begin", begin);
			// acquireNum is sent under the key onlyAudienceNum.
			objInner.put("onlyAudienceNum", acquireNum);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 礼物信息 JSON字段
	 */
	public static JSONObject buildGiftSendJson(int uid, String roomId, int giftId,
			int receiveuid, int type, int giftNum, int isGiftLevel,
			int isConsumeStorage, int isLianSong, int lianSongTime) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("uid", uid);
			objInner.put("giftId", giftId);
			// The key names differ from the parameter names: receiveuid goes out as receiveUid and
			// isGiftLevel as giftLevel. The static fromType is added as well.
			objInner.put("receiveUid", receiveuid);
			objInner.put("roomId", roomId);
			objInner.put("type", type);
			objInner.put("giftNum", giftNum);
			objInner.put("giftLevel", isGiftLevel);
			objInner.put("fromType", fromType);
			objInner.put("isConsumeStorage", isConsumeStorage);
			objInner.put("isLianSong", isLianSong);
			objInner.put("lianSongTime", lianSongTime);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 创建战队请求的Json
	 */
	public static JSONObject buildTeamJson(int userId, String fn, int tid, String tn,
			int sealId, String rid) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("userId", userId);
			objInner.put("fn", fn);
			objInner.put("tid", tid);
			objInner.put("tn", tn);
			objInner.put("rid", rid);
			// The seal id is sent under the key seal.
			objInner.put("seal", sealId);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 修改个人签名的json
	 */
	public static JSONObject buildRankJson(int userId, String fn, int tid, String tn,
			String msg, String rid) {
		// Uses the same identifying keys as buildTeamJson, with msg in place of seal.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", userId);
			jsObjData.put("fn", fn);
			jsObjData.put("tid", tid);
			jsObjData.put("tn", tn);
			jsObjData.put("msg", msg);
			jsObjData.put("rid", rid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 修改密码Json
	 */
	public static JSONObject buildChangePwdJson(int uid, String oldpwd, String newpwd) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// Both passwords are placed in the payload exactly as given.
			jsObjData.put("oldpwd", oldpwd);
			jsObjData.put("newpwd", newpwd);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;

	}

	/**
	 * 用户主账户充值Json
	 */
	public static JSONObject buildSubjectPayJson(int uid, String subject, String totalFee,
			String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("subject", subject);
			// totalFee is a String here, so it goes out as a JSON string, whereas buildPayJson
			// sends a number.
			jsObjData.put("totalFee", totalFee);
			jsObjData.put("fromType", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObjData.put("gameActivity", 1);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 发送fromType Json
	 */
	public static JSONObject buildFromTypeJson(String uid, int fromtype) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// Sends the fromtype argument, not the static fromType.
			jsObjData.put("fromType", fromtype);
			jsObj.put("data", jsObjData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 贵族页面json
	 */
	public static JSONObject buildTabPageJson(String uid, int tablId, int pagenum) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// tablId is sent under the key tabId.
			jsObjData.put("tabId", tablId);
			jsObjData.put("pagenum", pagenum);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 是否免费领取座驾json
	 */
	public static JSONObject buildUidJson(String roomId, int uid, String userSecretKey) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsObj;

	}

	/**
	 * 获取座驾信息的Json
	 */
	public static JSONObject buildTargetDateJson(String uid, String targetData) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjdata = new JSONObject();
			jsObjdata.put("uid", uid);
			// targetData is sent under the key targetDate.
			jsObjdata.put("targetDate", targetData);
			jsObj.put("data", jsObjdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 邮箱注册Json
	 */
	public static JSONObject buildRegisterJson(String email, String password,
			String umengDeviceToken) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("password", password);
			jsObjData.put("email", email);
			// regTerm carries the static fromType, and appId is the fixed value 1000.
			jsObjData.put("regTerm", fromType);
			jsObjData.put("appId", 1000);
			jsObjData.put("umengDeviceToken", umengDeviceToken);
			jsObj.put("data", jsObjData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 说明:用户安装第三方应用后调用接口对应用点击/安装信息做更新 Json
	 */
	public static JSONObject buildAppInfoJson(Context context) {
		JSONObject root = new JSONObject();
		try {
			root.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("fromType", fromType);
			// The device id is read from the telephony service at call time, not from the imei
			// field that initDeviceInfo cached.
			jsObjData.put("deviceId",((TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			// The app list comes from the strings saved in PrefsHelper, decoded by
			// buildAppInfoArray.
			jsObjData.put("appInfoList", buildAppInfoArray(context));
			root.put("data", jsObjData);
			DebugLog.info(TAG, "2139,data: " + jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 请求点卡
	 */
	public static JSONObject buildUidJson(String uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject mobData = new JSONObject();
			// uid is a String here, so it goes out as a JSON string, while buildUidJson(int) sends
			// a number.
			mobData.put("uid", uid);
			jsObj.put("data", mobData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取版本号的Json
	 */
	public static JSONObject buildVersionJson(String appversion, int type) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("type", type);
			jsObjData.put("version", appversion);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取roomType的json
	 */
	public static JSONObject buildRoomTypeJson(String roomId, int uid, int type) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("roomId", roomId);
			jsObjData.put("uid", uid);
			jsObjData.put("type", type);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 请求用户的等级
	 */
	public static JSONObject buildUidRankJson(String uid, String rank) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("rank", rank);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取时间戳（后接3位随机数字）
	 * 
	 * @return 时间戳
	 */
	public static String getRequestStamp() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe, so no
		// instance is shared between callers. The 17-digit pattern uses the default time zone.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
		String requestStamp = ft.format(new Date());
		Random r = new Random();
		// Appends three digits from 0 to 9, giving 20 characters for four-digit years. Two calls
		// in the same millisecond collide with a chance of 1 in 1000.
		for (int i = 0; i < 3; i++) {
			requestStamp += r.nextInt(10);
		}
		return requestStamp;
	}

	/**
	 * 手机快速登录Json
	 * @param umengDeviceToken 友盟deviceToken
	 */
	public static JSONObject buildMobileLoginJson(String mobileNo, String password,
			String mobileCode, String umengDeviceToken) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The payload carries no device or channel fields, unlike the registration builders.
			jsObjData.put("mobileNo", mobileNo);
			jsObjData.put("password", password);
			jsObjData.put("mobileCode", mobileCode);
			jsObjData.put("umengDeviceToken", umengDeviceToken);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 新的快速注册Json
	 */
	public static JSONObject buildMobileRegisterJson(String mobileNo, String psd,
			String nickName, String codeNum, String umengDeviceToken) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("mobileNo", mobileNo);
			jsObjData.put("password", psd);
			jsObjData.put("nickname", nickName);
			jsObjData.put("code", codeNum);
			// imei and imsi come from the static fields. After initDeviceInfo they are strings,
			// possibly empty. Before it they are null, and put then drops the keys.
			jsObjData.put("imei", imei);
			jsObjData.put("imsi", imsi);
			jsObjData.put("regTerm", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObjData.put("umengDeviceToken", umengDeviceToken);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 第三方登陆Json
	 */
	public static JSONObject buildThirdPartyLoginJson(String token, String openId,
			String expiresIn, String nickname, String type, String umengDeviceToken) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Adds regTerm, vendorId, the device identifiers, mobileSn and the fixed appId 1000 to
			// the token fields, so initDeviceInfo must have run for these to be filled.
			jsObjData.put("token", token);
			jsObjData.put("openId", openId);
			jsObjData.put("expiresIn", expiresIn);
			jsObjData.put("nickname", nickname);
			jsObjData.put("type", type);
			jsObjData.put("regTerm", fromType);
			jsObjData.put("vendorId",vendorId);
			jsObjData.put("imei", imei);
			jsObjData.put("imsi", imsi);
			jsObjData.put("mobileSn", mobileSn);
			jsObjData.put("appId", 1000);
			jsObjData.put("umengDeviceToken", umengDeviceToken);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Loads device model, server level, telephony ids, channel values and app version into the
	 * static fields. Call it once before the URL getters and the builders that read those fields,
	 * since none of them load the values themselves.
	 */
	public static void initDeviceInfo(Context context) {
		mobileSn = android.os.Build.MODEL;
		// This replaces any serverLevel set earlier, so a manual override has to come after this
		// call.
		serverLevel = CommonData.getDivideInfo(context);
		// 查询手机信息
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		// Replacing null with "" keeps the imei and imsi keys present in later JSON, because
		// putting null would remove them.
		if (imei == null) {
			imei = "";
		}
		if (imsi == null) {
			imsi = "";
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is absent, so a manifest without IVP_FROM_TYPE
			// yields fromType 0 and none of the special-host branches match.
			fromType = appInfo.metaData.getInt("IVP_FROM_TYPE");
			vendorId = Integer.toString(appInfo.metaData.getInt("UMENG_CHANNEL"));
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换测试服务器（true）与正式服务器（false）
	 */
	public static void setTestServer(Boolean testServer) {
		// The Boolean is unboxed, so passing null throws NullPointerException. In the test branch
		// each primary and backup pair points to the same host, so serverLevel stops changing the
		// API, fruit and wheel targets.
		if (testServer) {
			apiBaseUrl = "http://api.host-b.example/app";
			apiBackupUrl = "http://api.host-b.example/app";
			fruitUrl = "http://slots.host-b.example";
			fruitS2Url = "http://slots.host-b.example";
			zhuanpanUrl = "http://wheel.host-b.example";
			zhuanpanS2Url = "http://wheel.host-b.example";
			jifenwallUrl = "http://points.host-b.example/";
			wxUrl = "http://shop.host-b.example";
		} else {
			apiBaseUrl = "http://api1.live-site.example:76/app";
			apiBackupUrl = "http://api2.live-site.example:45/app";
			fruitUrl = "http://slots.host-a.example";
			fruitS2Url = "http://slots2.host-a.example";
			zhuanpanUrl = "http://wheel.host-a.example/";
			zhuanpanS2Url = "http://wheel2.host-a.example/";
			jifenwallUrl = "http://points.host-b.example/";
			wxUrl = "http://shop.host-a.example";
			wxS2Url = "http://shop2.host-a.example";
		}
	}

	/**
	 * Sets the base for getCarListUrl, getVipUrl and both card URLs, so it must be called before
	 * any of them.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
		createCardUrl = url + "/voiceCard/createCard";
		viewCardUrl = url + "/voiceCard/viewCard?voiceCardId=";
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * 获取积分墙路径
	 */
	public static String getWallUrl(int acId) {
		// The host is set only for fromType 1111 or 1114. Any other value leaves it empty and
		// returns a relative path. For example, fromType 1110 and acId 7 give
		// "app/open/open.do?ACID=7&VERS=...".
		String baseUrl = "";
		if (ProtocolUtils.fromType == 1111) {
			baseUrl = ProtocolUtils.jifenwallUrl;
		} else if (ProtocolUtils.fromType == 1114) {
			baseUrl = "http://wall.live-site.example/";
		}
		// The path has no leading '/', so it relies on the selected host ending in '/'.
		baseUrl += "app/open/open.do?ACID=" + acId;
		baseUrl += "&VERS=" + ProtocolUtils.appVersion;
		baseUrl += "&fromType=" + ProtocolUtils.fromType;
		baseUrl += "&vendorId=" + ProtocolUtils.vendorId;
		baseUrl += "&userId=" + CommonData.getCurrentUid();
		DebugLog.info(TAG, baseUrl);
		return baseUrl;
	}


	/**
	 * 获取vip页面地址
	 * 
	 * @param userId
	 *            用户id
	 * @param sessionId
	 *            登陆sessionId
	 */
	public static String getVipUrl(int userId, String sessionId) {
		// Like getCarListUrl, this needs setBaseUrl to have run and sends an empty roomId.
		String url = baseUrl + "/mall/vip";
		return buildRoomUrl(url, userId, sessionId, "");
	}

	public static HashMap<String, String> buildUserParams(String userId, String roomId,
			String sessionId) {
		// The session id is sent as userSecretKey. buildUserParams2 and buildUserParams3 return
		// the same three entries.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		return params;
	}


	/**
	 * 获取领取大礼包请求参数
	 * 
	 * @param userId
	 *            用户Id
	 * @param roomId
	 *            房间Id
	 * @param sessionId
	 *            用户会话信息
	 */
	public static HashMap<String, String> buildAwardParams(String userId, String roomId,
			String sessionId, int category, int nextValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		// Prepending "" turns the ints into decimal strings, and category is sent as awardType.
		params.put("awardType", "" + category);
		params.put("nextValue", "" + nextValue);
		return params;
	}

	/**
	 * 领取任务Json
	 */
	public static JSONObject buildMissionJson(int uid, int missionId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// The data object holds just these two ids.
			jsObjData.put("missionId", missionId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 兑换限量商品
	 */
	public static JSONObject buildGiftExchangeJson(int uid, int giftSn, int giftNum) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("giftSn", giftSn);
			jsObjData.put("giftNum", giftNum);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 兑换家族礼物
	 */
	public static JSONObject buildFamilyGiftJson(int uid, int familyId, int giftSn,
			int giftNum) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("familyId", familyId);
			jsObjData.put("giftSn", giftSn);
			jsObjData.put("giftNum", giftNum);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildToUserJson(int uid, int toUserId, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Uses the key userId rather than uid. buildToUserJson2 builds an identical payload.
			jsObjData.put("userId", uid);
			jsObjData.put("toUserId", toUserId);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 顶部Msg消息 Json
	 */
	public static JSONObject buildEmceeMsgJson(int toId, String toName, int fromId,
			String fromName, String roomId, String msg) {
		// The short keys ti, tn, fi and fn carry the target and sender ids and names. isEmcee is a
		// fixed JSON true.
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("fromType", fromType);
			objInner.put("ti", toId);
			objInner.put("tn", toName);
			objInner.put("fi", fromId);
			objInner.put("fn", fromName);
			objInner.put("roomId", roomId);
			objInner.put("isEmcee", true);
			objInner.put("msg", msg);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 请求佩戴的勋章图片Json data:{uid:,roomId:, pubId:, regTerm:}
	 */
	public static JSONObject buildPubJson(int uid, String roomId, String pubId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("roomId", roomId);
			jsObjData.put("pubId", pubId);
			// regTerm is sent as a string here, while buildRegisterJson and the login builders
			// send it as a number.
			jsObjData.put("regTerm", String.valueOf(fromType));
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Each saved entry must split on '_' into at least three parts, because parts 1 and 2 are read
	 * without a length check. Part 1 is the appId and part 2 a state code.
	 */
	private static JSONArray buildAppInfoArray(Context context) {
		JSONArray array = new JSONArray();
		Set<String> data = PrefsHelper.getDeviceStrings(context);
		if (!data.isEmpty()) {
			for (String info : data) {
				JSONObject json = new JSONObject();
				String[] str = info.split("_");
				try {
					json.put("appId", str[1]);
					// Codes map to click and install counts as follows: "0" gives 0 and 0, "1"
					// gives 1 and 0, "2" or "3" gives 1 and 1. For example, "x_42_2" gives appId
					// "42" with both counts 1. Any other code leaves only appId set.
					if (str[2].equals("0")) {
						json.put("appClickCount", 0);
						json.put("appInstallCount", 0);
					} else if (str[2].equals("1")) {
						json.put("appClickCount", 1);
						json.put("appInstallCount", 0);
					} else if (str[2].equals("2") || str[2].equals("3")) {
						json.put("appClickCount", 1);
						json.put("appInstallCount", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
			}
		}
		return array;
	}

	/**
	 * 关注好友json
	 */
	public static JSONObject buildFollowJson(int selfUid, int clickUserId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", selfUid);
			// The clicked user is sent as followingUid.
			jsObjData.put("followingUid", clickUserId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 标记用户状态Json
	 */
	public static JSONObject buildUserStateJson(int selfUid, int familyId,
			int userState) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", selfUid);
			jsObjData.put("familyId", familyId);
			jsObjData.put("userState", userState);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildToUserJson. The two differ only in the call site that uses
	 * them.
	 */
	public static JSONObject buildToUserJson2(int uid, int toUserId, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObjData.put("toUserId", toUserId);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 版本更新Json
	 */
	public static JSONObject buildVersionCheckJson(int uid, String oldversion) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("oldVersion", oldversion);
			// fromType is sent under the key type here. The device fields come from
			// initDeviceInfo.
			jsObjData.put("type", fromType);
			jsObjData.put("vendorId",vendorId);
			jsObjData.put("imei", imei);
			jsObjData.put("imsi", imsi);
			jsObjData.put("mobileSn", mobileSn);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取手机验证码
	 */
	public static JSONObject buildMobileCodeJson(int uid, String mobileNo, String code) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("mobileNo", mobileNo);
			jsObjData.put("code", code);
			jsObjData.put("imei", imei);
			jsObjData.put("imsi", imsi);
			// Sends the static device and channel fields alongside the number and code, so it
			// depends on initDeviceInfo as well.
			jsObjData.put("fromType", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 请求水果机的游戏规则
	 */
	public static JSONObject buildVersionJson(String appversion) {
		// Same as buildVersionJson(String, int) but without the type key.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("version", appversion);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取用户的头衔信息
	 */
	public static JSONObject buildRoomUidJson(String roomId, int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The data object has just roomId and uid.
			jsObjData.put("roomId", roomId);
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取用户的等级和信息
	 */
	public static JSONObject buildRankCodeJson(String uid, String rankCode) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("rankCode", rankCode);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static String getBuyCarUrl() {
		String url = "";
		// Uses the shop hosts, not the baseUrl from setBaseUrl. The host precedence matches
		// getFruitUrl.
		String baseUrl = wxUrl;
		if (fromType == 1114) {
			baseUrl = "http://shop.partner-site.example";
		} else if (serverLevel > 1) {
			baseUrl = wxS2Url;
		}
		url = baseUrl + "/mall/buyCar";
		return url;
	}

	/**
	 * Maps codes 300 to 304 onto paths under the chosen host, and returns "" for any other code.
	 * For example, 301 with serverLevel 2 and fromType 1110 gives fruitS2Url + "/userBet/bet".
	 */
	public static String getFruitUrl(int serverType) {
		String url = "";
		String baseUrl = fruitUrl;
		if (fromType == 1114) {
			baseUrl = "http://slots.partner-site.example:8080";
		} else if (serverLevel > 1) {
			baseUrl = fruitS2Url;
		}
		switch (serverType) {
		case 300:
			url = baseUrl + "/user/loadInitData";
			break;
		case 301:
			url = baseUrl + "/userBet/bet";
			break;
		case 302:
			url = baseUrl + "/user/getPrize";
			break;
		case 303:
			url = baseUrl + "/user/syncStatus";
			break;
		case 304:
			url = baseUrl + "/user/giftExchange";
			break;
		default:
			break;
		}
		DebugLog.debug(TAG, "fruitURL:= " + url);
		return url;
	}

	/**
	 * Maps codes 305 to 309 the same way and returns "" for any other code. Unlike getFruitUrl, it
	 * does not log.
	 */
	public static String getZhuanpanUrl(int serverType) {
		String url = "";
		String baseUrl = zhuanpanUrl;
		if (fromType == 1114) {
			baseUrl = "http://wheel.partner-site.example";
		} else if (serverLevel > 1) {
			baseUrl = zhuanpanS2Url;
		}
		switch (serverType) {
		case 305:
			url = baseUrl + "/user/loadInitData";
			break;
		case 306:
			url = baseUrl + "/user/refresh";
			break;
		case 307:
			url = baseUrl + "/prize/lottery";
			break;
		case 308:
			url = baseUrl + "/prize/gettime";
			break;
		case 309:
			url = baseUrl + "/prize/getonetime";
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * 获取蜜桃岛页面链接地址（固定地址，与参数无关）
	 */
	public static String getMtgUrl(int serverType) {
		String baseUrl = "http://island.live-site.example/index.action?from=7866";
		return baseUrl;
	}

	/**
	 * 水果机活动赠送
	 */
	public static HashMap<String, String> buildUserParams2(String userId, String roomId,
			String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		return params;
	}

	/**
	 * Same as buildUserParams but without roomId.
	 */
	public static HashMap<String, String> buildUserKeyParams(String userId,
			String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("userSecretKey", sessionId);
		return params;
	}

	/**
	 * 水果机活动赠送
	 */
	public static HashMap<String, String> buildUserParams3(String userId, String roomId,
			String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("roomId", roomId);
		params.put("userSecretKey", sessionId);
		return params;
	}

	/**
	 * 获取设置voiceCard接口的Json
	 */
	public static JSONObject buildZUserJson(int uid, int zUserId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The key here is "uId" with a capital I. JSON keys are case-sensitive, so it is not
			// interchangeable with the "uid" the other builders send.
			jsObjData.put("uId", uid);
			jsObjData.put("zUserId", zUserId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取领取任务Json
	 */
	public static JSONObject buildTaskIdxJson(int uid, int taskId, int idx) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("taskId", taskId);
			// idx is sent as given, next to the task id.
			jsObjData.put("idx", idx);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildRoomIdJson(int userId, int id, String roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("userId", userId);
			objInner.put("id", id);
			objInner.put("roomId", roomId);
			// Adds the static fromType to the room and id fields.
			objInner.put("fromType", fromType);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 意见反馈Json
	 */
	public static JSONObject buildVersionInfoJson(int uid, String mContent) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// The feedback text goes under propose, the OS release under systemVersion, and
			// vendorId is sent as channel.
			jsObjData.put("propose", mContent);
			jsObjData.put("version", appVersion);
			jsObjData.put("systemVersion", android.os.Build.VERSION.RELEASE);
			jsObjData.put("channel", vendorId);
			jsObjData.put("fromType", fromType);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildContentJson(int userId, String roomId, String content) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("userId", userId);
			objInner.put("roomId", roomId);
			objInner.put("content", content);
			// The content is sent as given, with the static fromType.
			objInner.put("fromType", fromType);
			object.put("data", objInner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * The data holds roomId alone. The overload that takes an int also adds userId.
	 */
	public static JSONObject buildRoomJson(String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * The session id is sent under sessionId, not userSecretKey as in the other map builders.
	 */
	public static HashMap<String, String> buildCarParams(String userId, String carSn,
			String sessionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("carSn", carSn);
		params.put("sessionId", sessionId);
		return params;
	}

	/**
	 * 仅发送fromType字段 Json
	 */
	public static JSONObject buildFromTypeOnlyJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			// The data object holds fromType alone.
			objInner.put("fromType", fromType);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	public static JSONObject buildUidJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// uid is a JSON number here, unlike the String overload.
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取不同尺寸的拥有数量 json
	 */
	public static JSONObject buildTypeJson(int uid, int type) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Uses the key userId. The one-argument buildTypeJson instead sends uid, with the
			// static fromType as type.
			jsObjData.put("userId", uid);
			jsObjData.put("type", type);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**********************
	 * 商品修改
	 * **********************/
	/**
	 * vipJson
	 */
	public static JSONObject buildPkgVipJson(int uid, int pkgVipid, int pkgId){
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObjData.put("pkgVipId", pkgVipid);
			jsObjData.put("pkgId", pkgId);
			jsObjData.put("fromType", fromType);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * pkgId 为 0 的 vipJson
	 */
	public static JSONObject buildPkgVipDefaultJson(int uid, int pkgVipid){
		// Delegates with pkgId fixed at 0, so both methods share one payload layout.
		int pkgId = 0;
		return buildPkgVipJson(uid,pkgVipid,pkgId);
}

	/**
	 * 主播，观众语音设置down接口参数
	 */
	public static JSONObject buildToUserRoomJson(int uid, int toUserId, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObjData.put("toUserId", toUserId);
			jsObjData.put("roomId", roomId);
			// Adds the static fromType to the user, target and room ids.
			jsObjData.put("fromType", fromType);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 家族和公会上报
	 */
	public static JSONObject buildUserRoomJson(int uid, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Same as buildToUserRoomJson without toUserId.
			jsObjData.put("userId", uid);
			jsObjData.put("roomId", roomId);
			jsObjData.put("fromType", fromType);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 上报用户动态
	 */
	public static JSONObject buildUidJson2(String uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// uid is a String here. buildUidJson2(int) sends a number under the same key.
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取座驾列表 json
	 */
	public static JSONObject buildTypeJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// type carries the static fromType, not a caller value.
			jsObjData.put("type", fromType);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildCarJson(int uid, int carId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			// The car id goes out as a JSON number under carSn, while buildCarParams sends carSn
			// as a string.
			jsObjData.put("carSn", carId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 搜索发送关键字 json
	 */
	public static JSONObject buildKeywordJson(int uid, String keyword) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// Unlike buildKeywordJson(String), this one adds uid.
			jsObjData.put("keyword", keyword);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取动态版本号
	 */
	public static JSONObject buildVersionJson2(String version) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The data object holds the version string alone.
			jsObjData.put("version", version);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 上报在线时长
	 */
	public static JSONObject buildUidJson2(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// Builds the same payload as buildUidJson(int).
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 七牛上传 Json
	 */
	public static JSONObject buildPkgJson(int uid, int pkgSn) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			// pkgSn is sent as pkgId, and the user is sent under userId. buildPkgJson2 uses uid
			// instead.
			jsObjData.put("pkgId", pkgSn);
			jsObj.put("data", jsObjData);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return jsObj;
	}

	/**
	 * 推送app激活 json 
	 */
	public static JSONObject buildChannelKeyJson(int uid, String token) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("fromType", fromType);
			// vendorId is sent as channelId and token as key, with the static fromType.
			jsObjData.put("channelId", vendorId);
			jsObjData.put("key", token);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 发送key字段 json 搜索
	 */

	public static JSONObject buildKeywordJson(String keyword) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The data object holds only the keyword.
			jsObjData.put("keyword", keyword);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取商品信息json
	 */
	public static JSONObject buildUidJson3(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The user goes under userId, which gives the same payload as buildUidJson4.
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return jsObj;
	}

	/**
	 * 获取商品信息json 获取商品信息 性别
	 */
	public static JSONObject buildPkgJson2(int uid, int pkgsn) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// Uses the key uid, where buildPkgJson uses userId.
			jsObjData.put("pkgId", pkgsn);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 绑定手机Json
	 */
	public static JSONObject buildMobileBindJson(int uid, String mobileNo) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("mobileNo", mobileNo);
			// packageName is always the empty string here, while fromType and vendorId come from
			// the static fields.
			jsObjData.put("packageName", "");
			jsObjData.put("fromType", fromType);
			jsObjData.put("vendorId", vendorId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 加群
	 */
	public static JSONObject buildCodeAppJson(String code) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("code", code);
			jsObjData.put("fromType", fromType);
			// appId is read from PushActions at call time, not the fixed 1000 used by the
			// registration builders.
			jsObjData.put("appId", PushActions.getWeChatAppId());
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 上传问题反馈 json
	 */
	public static JSONObject buildTypeUidJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// fromType is sent under type, together with the static vendorId.
			jsObjData.put("type", fromType);
			jsObjData.put("uid", uid);
			jsObjData.put("vendorId", vendorId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildFamilyJson(int uid, int familyId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// The data object holds uid and familyId only.
			jsObjData.put("familyId", familyId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 圣骑士剧情
	 */
	public static JSONObject buildRoomJson(int uid, String roomId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Uses the key userId, unlike buildRoomJson(String), which sends roomId alone.
			jsObjData.put("userId", uid);
			jsObjData.put("roomId", roomId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取商品信息json 获取商品信息 性别2
	 */
	public static JSONObject buildUidJson4(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// The payload matches buildUidJson3.
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return jsObj;
	}

	/**
	 * 获取自己完成的任务 json
	 */
	public static JSONObject buildTaskJson(int uid, int taskId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			// The data object holds uid and taskId only.
			jsObjData.put("taskId", taskId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	public static JSONObject buildRoomTypeOnlyJson(int userId, String roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("requeststamp", getRequestStamp());
			JSONObject objInner = new JSONObject();
			objInner.put("userId", userId);
			objInner.put("roomId", roomId);
			// Adds the static fromType to userId and roomId.
			objInner.put("fromType", fromType);
			object.put("data", objInner);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 拼成字符的用户ID
	 */
	public static JSONObject buildUidStringJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// String.valueOf makes uid a JSON string, so 42 is sent as "42".
			jsObjData.put("uid", String.valueOf(uid));
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 获取房间内主播信息 json
	 */
	public static JSONObject buildEmceeJson(int userId, int emceeId) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			// Both ids are sent as JSON numbers.
			jsObjData.put("userId", userId);
			jsObjData.put("emceeId", emceeId);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	static public JSONObject buildRunwayJson(int uid, String runwaySn) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			// The runway id is sent as a string under runwaySn.
			jsObjData.put("runwaySn", runwaySn);
			jsObj.put("data", jsObjData);
		} catch (Exception e) {
			DebugLog.debug(TAG, e.toString());
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUidJson(int). Only requeststamp differs from call to call.
	 */
	public static JSONObject buildUidRequestJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * 同时发送 uid 和 userId 字段
	 */
	public static JSONObject buildUidAndUserIdJson(int uid) {
		// The same id is written under both uid and userId.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUidJson(int).
	 */
	public static JSONObject buildUidQueryJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("uid", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * buildUserIdRequestJson, buildUserIdQueryJson, buildUserIdInfoJson and buildUserIdDataJson
	 * all build this same userId-only payload.
	 */
	public static JSONObject buildUserIdJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUserIdJson.
	 */
	public static JSONObject buildUserIdRequestJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUserIdJson.
	 */
	public static JSONObject buildUserIdQueryJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUserIdJson.
	 */
	public static JSONObject buildUserIdInfoJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}

	/**
	 * Builds the same payload as buildUserIdJson.
	 */
	public static JSONObject buildUserIdDataJson(int uid) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("requeststamp", getRequestStamp());
			JSONObject jsObjData = new JSONObject();
			jsObjData.put("userId", uid);
			jsObj.put("data", jsObjData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObj;
	}
}
