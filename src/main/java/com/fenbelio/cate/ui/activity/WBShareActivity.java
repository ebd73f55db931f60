/*
 * Shares a web page to Weibo through the SDK handle kept in AppContext. newInstance packs the
 * title, description, link, thumbnail URL and share type into extras. onCreate registers the app
 * and sends the share request at once. The Weibo client returns through onNewIntent, where
 * handleWeiboResponse calls back into onResponse, which toasts the outcome and finishes.
 */
package com.fenbelio.cate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {


    /**
     * Packs the share fields under extra_data through extra_data3 and the type under extra_flag;
     * onCreate and getWebPageObj read them back.
     */
    public static void newInstance(Activity activity, String title, String description, String url, String thumbUrl, WBShareType type) {
        Intent it = new Intent(activity, WBShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", title);
        bundle.putString("extra_data1", description);
        bundle.putString("extra_data2", url);
        bundle.putString("extra_data3", thumbUrl);
        bundle.putSerializable("extra_flag", type);
        it.putExtras(bundle);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(it);
    }


    public enum WBShareType {
        WEB_PAGE
    }

    /**
     * Read from the extras in onCreate; sendMessage uses it to choose the media object.
     */
    private WBShareType type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbshare);
        type = (WBShareType) getIntent().getExtras().getSerializable("extra_flag");
        AppContext.wbShareApi.registerApp();
        // When the activity is recreated with saved state, the Weibo result carried by the
        // launching intent is handled before the share is sent.
        if (savedInstanceState != null) {
            AppContext.wbShareApi.handleWeiboResponse(getIntent(), this);
        }
        sendMessage();
    }


    private void sendMessage() {
        WeiboMessage message = new WeiboMessage();
        switch (type) {
            case WEB_PAGE:
                message.mediaObject = getWebPageObj();
                break;
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        AppContext.wbShareApi.sendRequest(this, request);
    }

    public WebpageObject getWebPageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Builds the page object from the extras, with a generated GUID as its identify value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getIntent().getExtras().getString("extra_data");
        mediaObject.description = getIntent().getExtras().getString("extra_data1");
        mediaObject.actionUrl = getIntent().getExtras().getString("extra_data2");
        String thumbUrl = getIntent().getExtras().getString("extra_data3");
        Bitmap thumb = null;
        if (thumbUrl != null && !thumbUrl.isEmpty()) {
            // loadImageSync blocks the calling thread until the image loads, and returns null if
            // loading fails.
            thumb = ImageLoader.getInstance().loadImageSync(thumbUrl);
        }
        // 没有缩略图地址(或取不到缩略图)时使用应用图标
        if(thumb == null){
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        }
        mediaObject.setThumbImage(thumb);
        return mediaObject;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从微博返回当前应用时，在此接收微博客户端返回的数据
        AppContext.wbShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // The success and failure codes each show a toast, and all three handled codes finish the
        // activity; any other code leaves it open.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastUtils.showShortTimeMsg("分享成功");
                finish();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                finish();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastUtils.showShortTimeMsg("分享失败");
                L.i("Error Message：" + baseResp.errMsg
                        + "Error code：" + baseResp.errCode);
                finish();
                break;
        }
    }
}
