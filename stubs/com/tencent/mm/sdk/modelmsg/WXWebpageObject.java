/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat open SDK, libammsdk, not served
 * by any registry): a web page link as the media of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
