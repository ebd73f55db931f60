/*
 * Stand-in for the Sina Weibo Android SDK 3.x's IWeiboShareAPI implementation, which is not served
 * here. A plain stand-in that plays the Weibo client: it keeps the last request, checks the shared
 * web page's title and actionUrl, and answers as the client would, by starting the sending
 * activity again with the response (ERR_OK, or ERR_FAIL naming the missing field).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.constant.WBConstants;

final class WeiboShareAPIImpl implements IWeiboShareAPI {
    static volatile BaseRequest lastRequest;

    private final String appKey;
    private boolean registered;

    WeiboShareAPIImpl(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && !appKey.isEmpty();
        return registered;
    }

    @Override
    public boolean sendRequest(final Activity activity, BaseRequest request) {
        if (!registered || request == null) {
            return false;
        }
        lastRequest = request;
        SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse();
        resp.transaction = request.transaction;
        String problem = check(request);
        if (problem == null) {
            resp.errCode = WBConstants.ErrorCode.ERR_OK;
        } else {
            resp.errCode = WBConstants.ErrorCode.ERR_FAIL;
            resp.errMsg = problem;
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent(WBConstants.ACTIVITY_REQ_SDK);
        intent.setClass(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * @return what is wrong with the request, or null
     */
    private static String check(BaseRequest request) {
        if (!(request instanceof SendMessageToWeiboRequest)) {
            return "unsupported request";
        }
        WeiboMessage message = ((SendMessageToWeiboRequest) request).message;
        if (message == null || message.mediaObject == null) {
            return "no media object";
        }
        String missing = message.mediaObject.missingField();
        return missing == null ? null : "missing " + missing;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || intent.getExtras() == null
                || intent.getExtras().getInt(WBConstants.Response.COMMAND_TYPE) != WBConstants.COMMAND_TO_WEIBO) {
            return false;
        }
        handler.onResponse(new SendMessageToWeiboResponse(intent.getExtras()));
        return true;
    }
}
