package com.welvidor.natives.zcommon.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Posts a request body to the open API and hands the reply to an HttpResultListener.
 */
public class HttpRequester {

	private final Context context;
	private final HttpResultListener listener;

	public HttpRequester(Context context, HttpResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Posts params (a JSON body) to {@link ProtocolUtils#getOpenUrl(int)} of acId; arg1 and extra
	 * come back with the reply.
	 */
	public void request(Object params, int acId, int arg1, Bundle extra) {
		// A new RequestSender for each call. The message reaches the listener unchanged.
		RequestSender.getInstance(context, new RequestSender.ResponseListener() {
			@Override
			public void onFetchResult(Message msg) {
				listener.onPostResult(msg);
			}
		}).sendRequest(acId, String.valueOf(params), arg1, extra);
	}
}
