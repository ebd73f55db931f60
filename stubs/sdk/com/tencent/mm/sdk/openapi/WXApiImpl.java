/*
 * Stand-in for the WeChat Open SDK's IWXAPI implementation, which is not served here. A plain
 * stand-in that plays the WeChat app: it takes requests that pass their checks, keeps the last
 * one, and answers a sign-in as WeChat would, by starting the app's <package>.wxapi.WXEntryActivity
 * with the response in its extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class WXApiImpl implements IWXAPI {
    private static final String COMMAND_TYPE = "_wxapi_command_type";
    private static final AtomicLong authCount = new AtomicLong();

    static volatile BaseReq lastRequest;

    private final Context context;
    private final String appId;

    WXApiImpl(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    /**
     * @return whether appId is the one this api was made for (any, if it was made without one)
     */
    @Override
    public boolean registerApp(String appId) {
        return this.appId == null || this.appId.equals(appId);
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        lastRequest = req;
        if (req instanceof SendAuth.Req) {
            answerAuth((SendAuth.Req) req);
        }
        return true;
    }

    /**
     * The user approves: a code derived from the app id, the request and a running count comes
     * back through WXEntryActivity.
     */
    private void answerAuth(SendAuth.Req req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.lang = "zh_CN";
        resp.country = "CN";
        resp.code = hash(appId + ":" + req.scope + ":" + req.state + ":" + req.transaction + ":"
                + authCount.incrementAndGet());
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent();
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || extras.getInt(COMMAND_TYPE) != ConstantsAPI.COMMAND_SENDAUTH) {
            return false;
        }
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
