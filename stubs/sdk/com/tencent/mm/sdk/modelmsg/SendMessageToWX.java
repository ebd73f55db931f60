/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX), which is not
 * served here. A plain stand-in.
 */
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to a WeChat chat or to the timeline (moments).
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** scene: a chat. */
        public static final int WXSceneSession = 0;
        /** scene: the timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        /**
         * A message with a title and a media object that holds what it needs (a web page's URL),
         * sent to a chat or to the timeline.
         */
        @Override
        public boolean checkArgs() {
            return message != null && !TextUtils.isEmpty(message.title)
                    && message.mediaObject != null && message.mediaObject.checkArgs()
                    && (scene == WXSceneSession || scene == WXSceneTimeline);
        }
    }
}
