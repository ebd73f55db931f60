package com.fenbelio.cate.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenbelio.cate.AppContext;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer. A granted sign-in hands its code to the listener
 * LoginActivity registered; the screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static WechatLoginListener wechatLoginListener = null;

    public static void setOnWechatLoginCallBack(WechatLoginListener listener) {
        wechatLoginListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that carries no WeChat answer has nothing to hand on.
        if (!AppContext.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && wechatLoginListener != null) {
            wechatLoginListener.getCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }

    public interface WechatLoginListener {
        void getCode(String code);
    }
}
