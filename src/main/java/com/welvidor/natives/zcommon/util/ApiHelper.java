package com.welvidor.natives.zcommon.util;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the photo, private message and reward list requests, in the open API's form
 * {"requeststamp":…,"data":{…}}; the urls are {@link ProtocolUtils#getOpenUrl(int)}.
 */
public class ApiHelper {

	private static final String TAG = "ApiHelper";

	/**
	 * The body for an xUtils post: the session id as the header "sessionId" and the JSON text.
	 */
	public static RequestParams buildRequestParams(String sessionId, JSONObject body) {
		RequestParams params = new RequestParams();
		params.addHeader("sessionId", sessionId);
		try {
			// If the charset is refused, the error is logged and the params go back with the
			// header but no body.
			params.setBodyEntity(new StringEntity(body.toString(), "utf-8"));
		} catch (UnsupportedCharsetException e) {
			DebugLog.error(TAG, e.toString());
		}
		return params;
	}

	/**
	 * Base of a zone photo's share link (on the web site of {@link ProtocolUtils#getBaseUrl()});
	 * the photo id and "?fromType=N" are appended.
	 */
	public static String getShareUrl() {
		// The caller appends the rest, for example base + "/zone/share/" + 42 + "?fromType=N".
		return ProtocolUtils.getBaseUrl() + "/zone/share/";
	}

	/**
	 * 2136: one page of the reward missions.
	 */
	public static JSONObject buildPageParams(Context context, String userId, int page) {
		// In every builder a failed put is logged, and the partly filled data is still wrapped and
		// returned.
		JSONObject data = new JSONObject();
		try {
			// userId goes out as a JSON string here but as a number in the other builders. The
			// context is not read.
			data.put("userId", userId);
			data.put("page", page);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2113: one page of the user's photos.
	 */
	public static JSONObject buildPhotoListParams(int userId, int page) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("page", page);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2114: sends one of the user's photos into a room.
	 */
	public static JSONObject buildSendPhotoParams(int userId, String roomId, int photoId) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			// Putting a null value removes the key in org.json, so a null roomId leaves "roomId"
			// out of the body.
			data.put("roomId", roomId);
			data.put("photoId", photoId);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2068: gives nums red hearts to a photo.
	 */
	public static JSONObject buildRedHeartParams(int userId, int photoId, int nums) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("photoId", photoId);
			data.put("nums", nums);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2104: puts the user toUserId on (type 1) the blacklist.
	 */
	public static JSONObject getBlacklistParams(int userId, int toUserId, int type) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("toUserId", toUserId);
			data.put("type", type);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2105: reports the user toUserId.
	 */
	public static JSONObject getReportParams(int userId, int toUserId) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("toUserId", toUserId);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2100: a private message, type 1 a gift (content is the gift id) or 2 a text.
	 */
	public static JSONObject getSendMessageParams(int userId, int toUserId, int type,
			String content) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("toUserId", toUserId);
			data.put("type", type);
			// A null content leaves the "content" key out rather than sending null.
			data.put("content", content);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 2101: who may send the user private messages.
	 */
	public static JSONObject getMsgLimitUrl(int userId, int msgLimit, int fansLimit,
			int focusLimit, int vipLimit) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("msgLimit", msgLimit);
			data.put("fansLimit", fansLimit);
			data.put("focusLimit", focusLimit);
			data.put("vipLimit", vipLimit);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	/**
	 * 1069: count photo posts from start, of the kind type.
	 */
	public JSONObject getDynamicParams(int userId, int start, int count, int order, int mediaType,
			int type) {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userId);
			data.put("start", start);
			data.put("count", count);
			data.put("order", order);
			data.put("mediaType", mediaType);
			data.put("type", type);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return wrap(data);
	}

	private static JSONObject wrap(JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			// The stamp is taken when the body is built, so a body built early and sent later
			// carries the earlier stamp.
			json.put("requeststamp", ProtocolUtils.getRequestStamp());
			json.put("data", data);
		} catch (JSONException e) {
			DebugLog.error(TAG, e.toString());
		}
		return json;
	}
}
