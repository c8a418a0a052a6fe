/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayResp (WeChat open SDK, libammsdk, not served by any
 * registry): WeChat's answer to a pay request, delivered to the app's WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
