/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat open SDK, libammsdk, not
 * served by any registry): receives what IWXAPI.handleIntent reads from the entry intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
