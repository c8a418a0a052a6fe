package com.welvidor.natives.zcommon.pages;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * The reply of the rank index request (2047), handed to the page's handler: what 1 with the reply
 * text, or what 0 when the request failed.
 */
public class RankRequestCallback extends RequestCallBack<String> {

    private final RankPage page;

    public RankRequestCallback(RankPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Posted rather than handled here, so the page changes on the handler's main looper.
        page.handler.obtainMessage(1, responseInfo.result).sendToTarget();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // msg is passed on, but the handler reads only what.
        page.handler.obtainMessage(0, msg).sendToTarget();
    }
}
