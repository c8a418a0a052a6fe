/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMusicObject (WeChat open SDK, libammsdk, not served
 * by any registry): a music link as the media of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;
    public String musicDataUrl;
    public String musicLowBandDataUrl;
}
