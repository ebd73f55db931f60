/*
 * Displays one avatar image at full screen width and lets the user save it or replace it. The
 * image address and an optional nickname come from the launch Intent. With no nickname, the change
 * button opens a two-item dialog for taking a photo or picking an image. The result is cropped,
 * then showImage writes a 320-pixel-wide thumbnail into fileDesc and uploadIcon posts it, showing
 * the new icon and closing the screen on an OK reply. The save button downloads the displayed
 * image into a local file.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.async.AsyncNetTask;
import com.belvirix.frwe.utils.async.AsyncTaskCallable;
import com.belvirix.frwe.utils.async.IProgressListener;
import com.belvirix.frwe.utils.net.FileDesc;
import com.belvirix.frwe.utils.net.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;

import java.io.File;
import java.io.IOException;

public class MineAvatarActivity extends MFragmentActivity implements View.OnClickListener {

    private ImageView imgIcon;
    /**
     * imgUri is both the output target for the camera or gallery and the destination file for the
     * save button; thumbnailUri receives the cropped image.
     */
    private Uri imgUri;
    private Uri thumbnailUri;
    /**
     * showImage fills this with the thumbnail file and uploadIcon reads it, so showImage must run
     * before each upload.
     */
    private FileDesc fileDesc = new FileDesc();
    private String photo, nickName;
    /**
     * The upload's onPre creates this progress dialog, and both onSuccess and onFailure dismiss
     * it.
     */
    private CircleProgress mDialog;

    /**
     * filePath is the image address that is both shown and downloaded. A non-empty nickName turns
     * the change button into a plain label.
     */
    public static void newInstance(Context c, String filePath, String nickName) {
        Intent i = new Intent(c, MineAvatarActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putString("extra_tag", filePath);
        bd.putString("extra_data", nickName);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_avatar);
        initActionbar();
        initData();
        initView();
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            ((TextView) v.findViewById(R.id.title)).setText(R.string.title_mine_avatar);
            v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initData() {
        // Both target URIs are set once here, so every new photo, crop and save reuses the same
        // file paths.
        imgUri = Uri.fromFile(PathUtils.getIMGFilePath(getString(R.string.app_dicName)));
        thumbnailUri = Uri.fromFile(PathUtils.getIMGCachePath());
        Bundle bd = getIntent().getExtras();
        photo = bd.getString("extra_tag");
        nickName = bd.getString("extra_data");
    }

    private void initView() {
        imgIcon = (ImageView) findViewById(R.id.avatar_image);
        ImageUtils.setImageViewSize(imgIcon, PhoneUtils.getScreenWidth(), 1, 1);
        ImageLoader.getInstance().displayImage(photo, imgIcon);

        TextView btnChange = (TextView) findViewById(R.id.avatar_change);
        // Only a null or empty nickname leaves the change button active. Otherwise it shows the
        // nickname in orange on a transparent background and ignores clicks.
        if (nickName == null || nickName.isEmpty()) {
            btnChange.setOnClickListener(this);
        } else {
            btnChange.setBackgroundColor(getResources().getColor(R.color.transparent));
            btnChange.setText(nickName);
            btnChange.setTextColor(getResources().getColor(R.color.general_app_orange));
            btnChange.setClickable(false);
        }
        TextView btnSave = (TextView) findViewById(R.id.avatar_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_change:
                // The order of the adapter fixes the item positions: 0 takes a photo and 1 selects
                // an image, matching the checks in selectAddPic.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1);
                adapter.add(getString(R.string.cate_party_build_tip_tack));
                adapter.add(getString(R.string.cate_party_build_tip_image));
                ListView lv = new ListView(c);
                lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                lv.setPadding(0, To.dip2px(c, 4), 0, To.dip2px(c, 4));
                lv.setDividerHeight(0);
                lv.setAdapter(adapter);
                selectAddPic(lv);
                break;
            case R.id.avatar_save:
                // Save downloads the image at photo into the path of imgUri off the main thread,
                // then shows that path in a toast.
                doAsync(new AsyncTaskCallable<File>() {
                    @Override
                    public File onAsync(IProgressListener progressListener) throws Exception {
                        return ImageUtils.loadImageFromNetwork(photo, imgUri.getPath());
                    }

                    @Override
                    public void onPost(File result) {
                        ToastUtils.showLongTimeMsg("已保存到 " + imgUri.getPath() + " 文件");
                    }
                });
                break;
        }
    }

    /**
     * Shows view inside a cancelable dialog and attaches the item listener only when view is a
     * ListView. Choosing an item dismisses the dialog first, then starts capture or selection
     * writing to imgUri; any other position only closes the dialog.
     */
    private void selectAddPic(View view) {
        final ConfirmDialog mDialog = new ConfirmDialog(c);
        mDialog.setCancelable(true);
        mDialog.setConfirmTitle(null).setCustomView(view, 0).show();
        if (view instanceof ListView) {
            ((ListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDialog.dismiss();
                    if (position == 0) {
                        doTackPhoto(imgUri, onImageHandelListener);
                    } else if (position == 1) {
                        doSelectImage(imgUri, onImageHandelListener);
                    }
                }
            });
        }
    }

    /**
     * Chains the image steps: a selected or captured image is sent to cropping into thumbnailUri,
     * and the crop result is shown and uploaded.
     */
    private OnImageHandelListener onImageHandelListener = new OnImageHandelListener() {
        @Override
        public boolean onSelectImage(Uri imageUri) {
            doCropImage(imageUri, thumbnailUri, 1000, 999, onImageHandelListener);
            return false;
        }

        @Override
        public boolean onTackPhoto(Uri imageUri) {
            doCropImage(imageUri, thumbnailUri, 1000, 999, onImageHandelListener);
            return false;
        }

        @Override
        public boolean onCropImage(Uri imageUri) {
            // showImage fills fileDesc, which uploadIcon sends, so this order must be kept.
            showImage(imageUri);
            uploadIcon();
            return false;
        }
    };

    private void showImage(Uri mImageUri) {
        Uri uri;
        // A null result falls back to thumbnailUri, the crop output path.
        if (mImageUri == null) {
            uri = thumbnailUri;
        } else {
            uri = mImageUri;
        }
        String filePath = uri.getPath();
        String thumbFilePath = PathUtils.getIMGCachePath().getPath();
        int angle = ImageUtils.getImageSpinAngle(filePath);
        int[] imgSize = ImageUtils.getImageSize(filePath);
        int width = 320;
        // Keeps the aspect ratio at a fixed width of 320: a 1200x900 source gives 320*900/1200 =
        // 240. Multiplying first leaves integer truncation only to the final division.
        int height = width * imgSize[1] / imgSize[0];
        try {
            // Writes the thumbnail to the cache path, passing the rotation angle read from the
            // source. An IOException is only logged, and fileDesc is still pointed at that path
            // afterwards.
            ImageUtils.createImageThumbnail(filePath, thumbFilePath, width, height, angle, 50);
        } catch (IOException e) {
            L.e(e);
        }
        fileDesc.file = new File(thumbFilePath);
        fileDesc.fileParam = "file";
    }

    private void uploadIcon() {
        // onPre shows the progress dialog, and onAsync posts fileDesc with no other parameters and
        // parses the reply as a BaseField.
        doAsync(new AsyncNetTask<BaseField>(false, "http://food-api.example/cate/2003", c) {
            @Override
            public void onPre() {
                mDialog = new CircleProgress(c, true);
                mDialog.setText(R.string.msg_mine_upload).show();
            }

            @Override
            public BaseField onAsync(IProgressListener progressListener) throws Exception {
                return GsonUtils.fromJson(NetUtils.executePost("http://food-api.example/cate/2003", null, fileDesc), BaseField.class);
            }

            @Override
            protected void onSuccess(BaseField result) {
                mDialog.dismiss();
                // Only an OK recode updates the view and closes the screen. Any other code only
                // dismisses the dialog and leaves the screen open.
                if (AppContext.netIfOk(result.recode)) {
                    ToastUtils.showShortTimeMsg(R.string.msg_mine_uploaded);
                    UserInfo info = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                    imgIcon.setImageResource(c.getResources().getColor(R.color.white_100));
                    // Resizes the view from the screen width times 10/45; for example, a width of
                    // 1080 px gives 240.
                    ImageUtils.setImageViewSize(imgIcon, PhoneUtils.getScreenWidth() * 10 / 45, 1, 1);
                    assert info != null;
                    ImageLoader.getInstance().displayImage(info.getUsericon(), imgIcon);
                    finish();
                }
            }

            @Override
            protected void onFailure(String cache) {
                mDialog.dismiss();
            }
        });
    }
}
