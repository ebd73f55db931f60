/*
 * Lets the user preview a captured photo, add text and post it with a scaled copy to the server.
 * onCreate sets up the action bar, reads the photo path from the intent, then builds the view.
 * showImage writes a resized, rotated thumbnail to a cache path and sizes the preview from that
 * file. doSubmit uploads that same thumbnail with the entered text. The dimming overlay and
 * loading view start hidden and are shown only while a submit request runs.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.net.FileDesc;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 创建cateshow
 */
public class BuildCateShowActivity extends MActivity {

    /**
     * One instance handles clicks for the action bar back button and the layout buttons; it exists
     * from construction, so both initActionBar and initView can register it.
     */
    private ButtonOnclickListener l = new ButtonOnclickListener();
    /**
     * Upload descriptor; doSubmit fills its file and parameter name just before building the
     * request.
     */
    private FileDesc fileDes = new FileDesc();
    /**
     * Path of the original photo from the "filepath" extra; newInstance always puts it in the
     * extras that initData reads.
     */
    private String filepath;
    /**
     * Thumbnail path written by showImage and uploaded by doSubmit, so the server receives the
     * scaled copy, not the original photo.
     */
    private String thumbFilePath;
    private EditText et_content;
    private View black_bg;

    /**
     * Puts the photo path under "filepath", the key initData reads back.
     */
    public static void newInstance(Context c, String filepath) {
        Intent i = new Intent(c, BuildCateShowActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putString("filepath", filepath);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_cate_show);
        initActionBar();
        // initData must run before initView, because showImage in initView reads filepath and
        // thumbFilePath.
        initData();
        initView();
    }

    private void initData() {
        // 获取intent过来的数据
        filepath = getIntent().getExtras().getString("filepath");
        // The thumbnail goes to the path given by the image cache helper, not next to the
        // original.
        thumbFilePath = PathUtils.getIMGCachePath().getPath();
    }

    private void initView() {
        // 遮罩层
        black_bg = findViewById(R.id.black_bg);
        // The overlay is stretched to the full screen height so it covers the whole page while a
        // request is running.
        ViewGroup.LayoutParams params = black_bg.getLayoutParams();
        params.height = PhoneUtils.getScreenHeight();// 设置当前控件布局的高度
        black_bg.setLayoutParams(params);// 将设置好的布局参数应用到控件中
        black_bg.setVisibility(View.GONE);
        findViewById(R.id.loading).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.loading_text)).setText(R.string.msg_cate_show_sending);
        // 拦截遮罩层下方控件的点击
        findViewById(R.id.black_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 头像
        CircleImageView portrait = (CircleImageView) findViewById(R.id.portrait);
        TextView username = (TextView) findViewById(R.id.username);
        TextView date = (TextView) findViewById(R.id.date);
        // 获取用户信息
        UserInfo info = AppContext.getUserInfo();
        // Shows the time the screen opened, not the time the photo was taken.
        date.setText(To.long2YMDHM(new Date().getTime()));
        username.setText(info.getNickname());
        ImageLoader.getInstance().displayImage(info.getUsericon(), portrait);
        findViewById(R.id.temporary).setOnClickListener(l);// 暂存
        findViewById(R.id.submit).setOnClickListener(l);// 提交

        et_content = (EditText) findViewById(R.id.edit);// 照片内容
        ImageView iv_content = (ImageView) findViewById(R.id.img);// 显示图片
        // Besides showing the preview, this creates the thumbnail file that submit later uploads.
        showImage(iv_content);
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (null != actionbar) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_add_foodie_show);
            view.findViewById(R.id.back).setOnClickListener(l);
        }
    }

    /**
     * 显示拍摄的图片
     */
    private void showImage(ImageView view) {

        // If the short-to-long side ratio is above 0.5625, the shorter side is capped at 720;
        // otherwise the longer side is capped at 1080. The other side follows the ratio. Example:
        // 3000x4000 gives ratio 0.75, so width 720, height 720*4000/3000=960, quality 120. For
        // 1000x2000 the ratio is 0.5, so height 1080, width 540, quality 150.
        int minSize = 720;// 小尺寸
        int maxSize = 1080;// 大尺寸
        // 计算图片的旋转角度
        int angle = ImageUtils.getImageSpinAngle(filepath);
        int[] imgSize = ImageUtils.getImageSize(filepath);
        // If a side reads as 0, the ratio is 0 or NaN, so no branch matches and the size and
        // quality stay 0.
        int newWidth = 0;
        int newHeight = 0;
        int quality = 0;
        // 高图
        if (imgSize[0] <= imgSize[1]) {
            double ratio = ((double) imgSize[0]) / ((double) imgSize[1]);

            if (ratio <= 1 && ratio > 0.5625) {

                if (imgSize[0] > minSize) {
                    newWidth = minSize;
                } else {
                    newWidth = imgSize[0];
                }
                // Integer arithmetic truncates the derived side toward zero.
                newHeight = newWidth * imgSize[1] / imgSize[0];
                quality = 120;
            } else if (ratio <= 0.5625 && ratio > 0) {
                if (imgSize[1] > maxSize) {
                    newHeight = maxSize;
                } else {
                    newHeight = imgSize[1];
                }
                newWidth = newHeight * imgSize[0] / imgSize[1];
                quality = 150;

            }
        } else {// 宽图
            double ratio = ((double) imgSize[1]) / ((double) imgSize[0]);
            if (ratio <= 1 && ratio > 0.5625) {

                if (imgSize[1] > minSize) {
                    newHeight = minSize;
                } else {
                    newHeight = imgSize[1];
                }
                newWidth = newHeight * imgSize[0] / imgSize[1];
                quality = 120;
            } else if (ratio <= 0.5625 && ratio > 0) {
                if (imgSize[0] > maxSize) {
                    newWidth = maxSize;
                } else {
                    newWidth = imgSize[0];
                }
                newHeight = newWidth * imgSize[1] / imgSize[0];
                quality = 150;

            }
        }
        // On IOException the error is only logged, and preview and upload go on with whatever file
        // is at thumbFilePath.
        try {
            // 生成拍摄图片的快照到指定文件
            ImageUtils.createImageThumbnail(filepath, thumbFilePath, newWidth, newHeight, angle, quality);// 通过指定的宽、高创建快照
        } catch (IOException e) {
            L.e(e);
        }
        int[] thumbSize = ImageUtils.getImageSize(thumbFilePath);
        // Tall thumbnails are limited to half the screen height. Example: a 1920 screen and a
        // 720x960 thumbnail give 960 >= 960, so height 960 and width 720*960/960=720. Shorter
        // thumbnails are sized from the screen width. Both branches subtract 20dp.
        if (thumbSize[1] >= PhoneUtils.getScreenHeight() / 2) {
            // 压缩高度
            newHeight = PhoneUtils.getScreenHeight() / 2;
            newWidth = thumbSize[0] * newHeight / thumbSize[1];
            // 左右预留图片各10dp
            ImageUtils.setImageViewSize(view, newWidth - To.dip2px(c, 20), thumbSize[0], thumbSize[1]);
        } else {
            // 左右预留图片各10dp
            ImageUtils.setImageViewSize(view, PhoneUtils.getScreenWidth() - To.dip2px(c, 20), thumbSize[0], thumbSize[1]);
        }
        // 设置预览图片
        view.setImageBitmap(BitmapFactory.decodeFile(thumbFilePath));

    }

    /**
     * Sends the thumbnail as the "file" part, together with the entered text, through the shared
     * helper.
     */
    private void doSubmit() {
        /**
         * 封装网络请求参数
         */
        fileDes.file = new File(thumbFilePath);
        fileDes.fileParam = "file";
        RequestParams params = AsyncHttpHelper.buildAddShowTimeParams(et_content.getText().toString(), fileDes);
        AsyncHttpHelper.post("http://food-share.example/cate/2004", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Showing the overlay on start blocks further taps, so submit cannot be pressed
                // again mid-request.
                black_bg.setVisibility(View.VISIBLE);
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                ToastUtils.showShortTimeMsg(result.msg);
                // The server message is always shown. Only when netIfOk accepts the result code
                // does the screen close and open the list. Otherwise the overlay is hidden so the
                // user can retry.
                if (AppContext.netIfOk(result.recode)) {
                    finish();
                    CateShowListActivity.newInstance(c);
                }
                black_bg.setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any network or HTTP failure hides the overlay and shows a generic network error,
                // keeping the entered text.
                black_bg.setVisibility(View.GONE);
                findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }

        });
    }

    /**
     * 点击按钮监听
     */
    private class ButtonOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back closes the screen without uploading; submit starts the upload. Other ids fall
            // through with no action.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.submit:
                    doSubmit();
                    break;
            }

        }
    }
}
