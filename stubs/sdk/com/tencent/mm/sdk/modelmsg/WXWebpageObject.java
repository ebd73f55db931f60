/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject), which is not
 * served here. A plain stand-in.
 */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

/**
 * A web page shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl);
    }
}
