package com.fenbelio.cate.module.share;

import android.graphics.Bitmap;

import com.fenbelio.cate.AppContext;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Shares a web page to WeChat through AppContext.wxApi. Weibo and QQ go through WBShareActivity
 * and QQShareActivity.
 */
public class ShareHelper {

    private ShareHelper() {
    }

    public static ShareHelper Builder() {
        return new ShareHelper();
    }

    /**
     * Sends a web page link to WeChat.
     *
     * @param title title of the message
     * @param desc  description under the title
     * @param url   the page opened from the message
     * @param thumb thumbnail image, may be null
     * @param scene 1 shares to the timeline (moments), 0 to a chat session
     */
    public void shareWechat(String title, String desc, String url, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        AppContext.wxApi.sendReq(req);
    }
}
