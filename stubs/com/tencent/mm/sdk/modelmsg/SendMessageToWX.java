/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX (WeChat open SDK, libammsdk, not served
 * by any registry): the request that shares a message to a WeChat chat (scene 0) or the moments
 * timeline (scene 1).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * Unlike the SDK, this has no WXSceneSession or WXSceneTimeline constants.
         */
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
