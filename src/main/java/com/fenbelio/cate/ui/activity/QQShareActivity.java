/*
 * Hands a prepared share to the Tencent SDK and closes when it reports back. newInstance puts
 * title, image, target link, summary and app name into a bundle that is passed unchanged to the
 * SDK, together with a flag. Flag 1 shares to QQ with a single image string, and flag 2 shares to
 * Qzone with a one-item image list. onActivityResult routes the SDK's reply to the shared
 * listener, which finishes the screen on every outcome, and onDestroy releases the SDK's
 * resources.
 */
package com.fenbelio.cate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends MActivity {

    public static void newInstance(Activity activity, String title, String imgUrl, String url,
                                   String desc, String appName, int flag) {
        Intent intent = new Intent(activity, QQShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        // A flag other than 1 or 2 stores no image, and onCreate then starts no share.
        if(flag == 1){
            bundle.putString("imageUrl", imgUrl);
        }else if(flag == 2){
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(imgUrl);
            bundle.putStringArrayList("imageUrl", imageUrls);
        }

        bundle.putString("targetUrl", url);
        bundle.putString("summary", desc);
        bundle.putString("appName", appName);
        bundle.putInt("extra_flag", flag);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqshare);
        Bundle bd = getIntent().getExtras();
        if(bd.getInt("extra_flag") == 1){
            AppContext.mTencent.shareToQQ(activity, bd, listener);
        }else if(bd.getInt("extra_flag") == 2){
            AppContext.mTencent.shareToQzone(activity, bd, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes go to the same listener; without this forwarding the listener would
        // never receive the share result.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.handleResultData(data, listener);
        } else if (requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.handleResultData(data, listener);
        }
    }

    /**
     * Field initializers run when the object is constructed, so listener is already set when
     * onCreate uses it, even though it is declared further down.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtils.showShortTimeMsg("分享成功");
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showShortTimeMsg("分享失败");
            finish();
        }

        @Override
        public void onCancel() {
            // A cancel closes the screen without a toast, unlike success and error.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.mTencent.releaseResource();
    }

}
