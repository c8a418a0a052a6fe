package com.welvidor.natives.zcommon.util;

import android.os.Message;

/**
 * Gets the reply of an HttpRequester request on the main thread: what = the request code (0 when
 * the request failed), obj = the reply text, arg1 and data as given to the request.
 */
public interface HttpResultListener {
	/**
	 * obj is "" when what is 0, so check what before parsing obj.
	 */
	void onPostResult(Message msg);
}
