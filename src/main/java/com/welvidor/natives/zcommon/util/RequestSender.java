package com.welvidor.natives.zcommon.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.ui.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a request body to the app's servers on a background thread and reports the reply on the
 * main thread, either to a {@link ResponseCallback} (the url, body and callback are given) or to a
 * {@link ResponseListener} (the request code picks the url, see {@link #sendRequest(int, String,
 * int, Bundle)}).
 */
public class RequestSender {

	private static final String TAG = "RequestSender";

	/**
	 * Milliseconds: 15 s to connect and 20 s to read the reply.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Shared by all senders. A cached pool adds threads as needed, so requests do not queue behind
	 * each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Hooks, toasts, the dialog and the listener all run through this handler.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;
	private ResponseListener listener;
	private boolean showLoading;
	private boolean silent;
	private String url;
	private String body;
	private HashMap<String, String> params;
	/**
	 * Query params stay on the instance across sends, while each send resets the body or the form
	 * params.
	 */
	private final Map<String, String> queryParams = new HashMap<String, String>();
	private LoadingDialog loadingDialog;

	private RequestSender(Context context, ResponseListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static RequestSender getInstance(Context context) {
		// Every call returns a new sender, so no state is shared between callers.
		return new RequestSender(context, null);
	}

	public static RequestSender getInstance(Context context, ResponseListener listener) {
		return new RequestSender(context, listener);
	}

	/**
	 * 0 when there is no connected network, 1 for Wi-Fi, 2 for any other connection.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * Shows a LoadingDialog from the start of the request until its reply is handled (only when
	 * the context is an Activity).
	 */
	public RequestSender setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		return this;
	}

	/**
	 * A silent request shows none of the default toasts (server message, session expired).
	 */
	public RequestSender setSilent(boolean silent) {
		this.silent = silent;
		return this;
	}

	public RequestSender setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Adds a parameter to the query string of the url.
	 */
	public RequestSender addParam(String key, String value) {
		queryParams.put(key, value);
		return this;
	}

	/**
	 * The request body, sent as is (JSON text).
	 */
	public RequestSender setBody(String body) {
		this.body = body;
		// Body and form params exclude each other; whichever setter was called last wins.
		this.params = null;
		return this;
	}

	/**
	 * Form parameters, sent url-encoded as the request body in place of a text body.
	 */
	public RequestSender setParams(HashMap<String, String> params) {
		this.params = params;
		this.body = null;
		return this;
	}

	/**
	 * Sends to the url and body set before.
	 */
	public void sendRequest(ResponseCallback callback) {
		execute(callback);
	}

	public void sendRequest(String url, String body, ResponseCallback callback) {
		setUrl(url);
		setBody(body);
		execute(callback);
	}

	public void sendRequest(int acId, String body) {
		sendRequest(acId, body, 0, null);
	}

	/**
	 * Posts the body to {@link ProtocolUtils#getOpenUrl(int)} of the request code and hands the
	 * reply to the listener: what = the request code and obj = the reply text when the server
	 * answered, what = 0 and obj = "" when it did not; arg1 and data are given back as passed.
	 */
	public void sendRequest(int acId, String body, int arg1, Bundle data) {
		setUrl(ProtocolUtils.getOpenUrl(acId));
		setBody(body);
		executeForListener(acId, arg1, data);
	}

	/**
	 * Posts the form parameters to the fruit machine (300-304) or wheel (305-309) url of the
	 * request code; the reply goes to the listener as for {@link #sendRequest(int, String, int,
	 * Bundle)}.
	 */
	public void sendRequest(HashMap<String, String> params, int id, int arg1, Bundle data) {
		// Codes 305 and up use the wheel url, and every lower code uses the fruit machine url.
		setUrl(id >= 305 ? ProtocolUtils.getZhuanpanUrl(id) : ProtocolUtils.getFruitUrl(id));
		setParams(params);
		executeForListener(id, arg1, data);
	}

	private void executeForListener(final int id, final int arg1, final Bundle data) {
		// Shown before the network check. deliverToListener dismisses it on every path.
		showLoadingDialog();
		if (getNetworkType(context) == 0) {
			// Posted rather than delivered at once, so the listener runs after sendRequest
			// returns, just as it does for a real reply.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliverToListener(0, "", arg1, data);
				}
			});
			return;
		}
		// Url, body and content type are fixed on the calling thread, so later setter calls do not
		// change a request in flight.
		final String requestUrl = buildUrl();
		final byte[] requestBody = buildBody();
		final String contentType = getContentType();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = post(requestUrl, requestBody, contentType);
				} catch (IOException e) {
					DebugLog.error(TAG, "request " + id + " failed: " + e);
					reply = null;
				}
				final String result = reply;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							deliverToListener(0, "", arg1, data);
						} else {
							deliverToListener(id, result, arg1, data);
						}
					}
				});
			}
		});
	}

	private void deliverToListener(int what, String obj, int arg1, Bundle data) {
		dismissLoadingDialog();
		if (listener == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.setData(data);
		listener.onFetchResult(msg);
	}

	private void execute(final ResponseCallback callback) {
		// Hooks, toasts and the dialog need the main thread, so a call from another thread is
		// re-posted there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					execute(callback);
				}
			});
			return;
		}
		// onPrepare runs before the network check, so it is called even with no connection.
		toast(callback.onPrepare());
		showLoadingDialog();
		if (getNetworkType(context) == 0) {
			// Posted so that the error hooks run after sendRequest returns.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onTransportError(callback, true);
				}
			});
			return;
		}
		final String requestUrl = buildUrl();
		final byte[] requestBody = buildBody();
		final String contentType = getContentType();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				boolean networkError = false;
				try {
					reply = post(requestUrl, requestBody, contentType);
				} catch (HttpStatusException e) {
					DebugLog.error(TAG, requestUrl + " answered HTTP " + e.getMessage());
				} catch (IOException e) {
					DebugLog.error(TAG, requestUrl + " failed: " + e);
					networkError = true;
				}
				final String result = reply;
				final boolean noConnection = networkError;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						JSONObject json = null;
						// An empty or non-JSON reply leaves json null and is handled like an HTTP
						// error.
						if (result != null) {
							try {
								json = new JSONObject(result);
							} catch (JSONException e) {
								DebugLog.error(TAG, requestUrl + " answered no JSON: " + result);
							}
						}
						if (json == null) {
							onTransportError(callback, noConnection);
						} else {
							dispatch(callback, json);
						}
					}
				});
			}
		});
	}

	/**
	 * A request that got no usable reply goes to the callback's onNetworkError (no connection, or
	 * the connection failed) or onFailure() (the server answered with an HTTP error or a body that
	 * is not JSON); a callback that overrides only one of the two gets both kinds there.
	 */
	private void onTransportError(ResponseCallback callback, boolean noConnection) {
		boolean networkHook = callback.overrides("onNetworkError");
		boolean failureHook = callback.overrides("onFailure");
		int res;
		// A callback overriding only onNetworkError gets both kinds there, and one overriding only
		// onFailure() gets both kinds there. One overriding neither gets onNetworkError for no
		// connection and onFailure() otherwise. Both default to returning 0.
		if (noConnection ? (networkHook || !failureHook) : (networkHook && !failureHook)) {
			res = callback.onNetworkError();
		} else {
			res = callback.onFailure();
		}
		toast(res);
		finish(callback);
	}

	/**
	 * A parsed reply goes to onSuccess, whatever its code, except that a code the callback has a
	 * hook for goes to that hook instead: 401/10032 (session expired) to onSessionInvalid, and any
	 * other code that is not a success (code 200 or result 1) to onFailure(JSONObject).
	 */
	private void dispatch(ResponseCallback callback, JSONObject json) {
		// optString also turns a numeric code into text, so 200 and "200" both match. A missing
		// result reads as 0.
		String code = json.optString("code");
		// For example, {"code":"500","result":1} counts as success and {} does not.
		boolean success = "200".equals(code) || json.optInt("result") == 1;
		// The session check comes first, so a 401 goes here even when onFailure(JSONObject) is
		// overridden. Without this hook, a 401 falls through to the next branches.
		if (("401".equals(code) || "10032".equals(code))
				&& callback.overrides("onSessionInvalid", JSONObject.class)) {
			if (!silent) {
				toast(R.string.toast_common_session_error);
			}
			callback.onSessionInvalid(json);
		} else if (!success && callback.overrides("onFailure", JSONObject.class)) {
			int res = callback.onFailure(json);
			// A result above 0 toasts that resource, 0 toasts the server's message, and below 0
			// toasts nothing.
			if (res > 0) {
				toast(res);
			} else if (res == 0 && !silent && !TextUtils.isEmpty(json.optString("message"))) {
				Toast.makeText(context, json.optString("message"), Toast.LENGTH_SHORT).show();
			}
		} else {
			callback.onSuccess(json);
		}
		finish(callback);
	}

	private void finish(ResponseCallback callback) {
		dismissLoadingDialog();
		callback.onFinish();
	}

	private void toast(int resId) {
		if (resId > 0) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	private void showLoadingDialog() {
		// Only an Activity that is not finishing can host the dialog. Any other context gets no
		// dialog and no error.
		if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	private String buildUrl() {
		if (queryParams.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		// Joins with '&' when the url already has a query, so "a?x=1" becomes "a?x=1&k=v".
		builder.append(url.indexOf('?') < 0 ? '?' : '&');
		builder.append(encode(queryParams));
		return builder.toString();
	}

	private byte[] buildBody() {
		// Form params take precedence over the body. With neither set, a 0-byte body is sent.
		String text = params != null ? encode(params) : (body == null ? "" : body);
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this throw is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private String getContentType() {
		return params != null ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "application/json; charset=UTF-8";
	}

	private static String encode(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as "key=" with nothing after it.
				if (entry.getValue() != null) {
					builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

	/**
	 * Returns the reply body of an HTTP 200 answer.
	 */
	private static String post(String requestUrl, byte[] requestBody, String contentType)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			// The body length is declared up front, so a Content-Length header is sent and the
			// connection does not buffer the body.
			connection.setFixedLengthStreamingMode(requestBody.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(requestBody);
			} finally {
				out.close();
			}
			// Any status other than 200, including other 2xx codes, is thrown as
			// HttpStatusException.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(status);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int count;
				while ((count = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, count);
				}
				// Decoded as UTF-8 whatever charset the response declares.
				return buffer.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static class HttpStatusException extends IOException {
		HttpStatusException(int status) {
			super(String.valueOf(status));
		}
	}

	public interface ResponseListener {
		void onFetchResult(Message msg);
	}

	/**
	 * Reply hooks, all called on the main thread. The int hooks return a string resource id that
	 * is toasted (0 or less: none).
	 */
	public static class ResponseCallback {

		/**
		 * Called before the request is sent.
		 */
		public int onPrepare() {
			return 0;
		}

		/**
		 * No connection, or the connection failed.
		 */
		public int onNetworkError() {
			return 0;
		}

		/**
		 * The server answered with an HTTP error or with a body that is not JSON.
		 */
		public int onFailure() {
			return 0;
		}

		/**
		 * The parsed reply, whatever its code, unless a hook below is overridden for that code.
		 */
		public void onSuccess(JSONObject json) {
		}

		/**
		 * Code 401 or 10032; the sender has toasted the session error (unless silent).
		 */
		public void onSessionInvalid(JSONObject json) {
		}

		/**
		 * A code other than success; returning 0 toasts the reply's "message" (unless silent).
		 */
		public int onFailure(JSONObject json) {
			return 0;
		}

		/**
		 * Called last, after every outcome.
		 */
		public void onFinish() {
		}

		public int getRequestFlag() {
			return 0;
		}

		boolean overrides(String name, Class<?>... parameterTypes) {
			try {
				// getMethod sees public methods only, so a hook counts as overridden only when it
				// is public and declared below ResponseCallback. An override that just calls super
				// still counts.
				return getClass().getMethod(name, parameterTypes).getDeclaringClass()
						!= ResponseCallback.class;
			} catch (NoSuchMethodException e) {
				return false;
			}
		}
	}
}
