/*
 * Lets the signed-in user rate a cate party with produce, environment, service and overall star
 * ratings, a cost, a text and a level for each listed participant, and attach photos in six image
 * slots. The list shows one row per participant. A header holds the user's icon, nickname and
 * three rating bars, and a footer holds the cost, the text, the overall rating, the six slots and
 * the submit button. Submit runs checkInput, which copies the inputs into the CatePartyAssessPage
 * passed to newInstance. Then upLoadPic posts the photos, and only when that result is good does
 * doAssess post the page as JSON; both requests share one progress dialog. A slot tap opens a
 * camera-or-gallery dialog, and the result reaches showImage, which writes a thumbnail and records
 * it in fileDescList.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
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
import com.fenbelio.cate.bean.item.AssessUserInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.page.CatePartyAssessPage;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.CatePartyBuildAssessListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Cate-party Assess
 */
public class BuildCatePartyAssessActivity extends MFragmentActivity {

    /**
     * The produce, environment and service bars live in the list header and rbAll lives in the
     * footer, so each stays null until initHeadView or initFootView has run.
     */
    private RatingBar rbAll, rbProduce, rbEnvi, rbServe;
    private EditText etxCost, etxContent;
    private ListView listView;

    /**
     * Received from the intent; checkInput writes the user's answers into it and doAssess
     * serializes it.
     */
    private CatePartyAssessPage assessPage;
    private List<AssessUserInfo> userInfoList;
    private UserInfo userInfo;
    /**
     * Holds the per-participant levels set in the rows, which checkInput reads back before
     * sending.
     */
    private CatePartyBuildAssessListAdapter adatper;
    private long catePartyId;
    /**
     * Created in upLoadPic's onStart and dismissed by the handlers of either request, so doAssess
     * relies on upLoadPic having created it first.
     */
    private CircleProgress mDialog;

    /**
     * imgUri is the file that the camera or gallery result is written to; thumbnailUri is the
     * cache file that showImage falls back to when a callback passes a null Uri.
     */
    private Uri imgUri, thumbnailUri;
    /**
     * One entry per image slot, added in footer order, so index i is slot i + 1 and is also the
     * index used in fileDescList.
     */
    private List<ImageShowType> imgType = new ArrayList<>();
    /**
     * Thumbnails to upload, each under the request parameter name "file".
     */
    private List<FileDesc> fileDescList = new ArrayList<>();
    /**
     * The slot tapped last; showImage draws the new thumbnail into it.
     */
    private ImageView showImageView;

    /**
     * Puts the page in the extras under "extra_data", the key initData reads it back from.
     */
    public static void newInstance(Context c, CatePartyAssessPage assessPage) {
        Intent i = new Intent(c, BuildCatePartyAssessActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_data", assessPage);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_cate_party_assess);

        // initData must run before initView, because the adapter needs userInfoList and the header
        // needs userInfo.
        initActionBar();
        initData();
        initView();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionView.findViewById(R.id.title);
            title.setText(getString(R.string.title_cate_party_assess));
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            // The back arrow shares onClickListener, whose R.id.back case finishes the activity.
            back.setOnClickListener(onClickListener);
        }
    }

    private void initData() {
        // Requires the extras set by newInstance; without them getExtras returns null and this
        // line throws.
        assessPage = (CatePartyAssessPage) getIntent().getExtras().getSerializable("extra_data");
        catePartyId = assessPage.getCatepartyid();
        userInfoList = assessPage.getUserInfoList();
        userInfo = AppContext.getUserInfo();
        imgUri = Uri.fromFile(PathUtils.getIMGFilePath(getString(R.string.app_dicName)));
        thumbnailUri = Uri.fromFile(PathUtils.getIMGCachePath());
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.cate_party_assess_list);
        adatper = new CatePartyBuildAssessListAdapter(context, userInfoList);
        adatper.setOnIconClickListener(new CatePartyBuildAssessListAdapter.OnIconClickListener() {
            @Override
            public void onClick(long userId) {
                UserCenterActivity.newInstance(activity, userId);
            }
        });
        // The header is added before the adapter is set so that it sits above the participant
        // rows.
        initHeadView();
        listView.setAdapter(adatper);
        initFootView();
    }

    private void initHeadView() {
        View view = getLayoutInflater().inflate(R.layout.head_list_cate_party_assess, null);

        CircleImageView imgUserIcon = (CircleImageView) view.findViewById(R.id.cate_party_assess_user_icon);
        // The icon side is a fifth of the screen width, for example 216 px on a screen 1080 px
        // wide.
        ImageUtils.setImageViewSize(imgUserIcon, PhoneUtils.getScreenWidth() / 5, 1, 1);
        ImageLoader.getInstance().displayImage(userInfo.getUsericon(), imgUserIcon);

        TextView txvNickName = (TextView) view.findViewById(R.id.cate_party_assess_nickname);
        txvNickName.setText(userInfo.getNickname());

        rbProduce = (RatingBar) view.findViewById(R.id.assess_rating_produce);
        rbEnvi = (RatingBar) view.findViewById(R.id.assess_rating_envi);
        rbServe = (RatingBar) view.findViewById(R.id.assess_rating_serve);

        listView.addHeaderView(view);
    }

    private void initFootView() {
        View view = getLayoutInflater().inflate(R.layout.foot_list_cate_party_assess, null);

        etxCost = (EditText) view.findViewById(R.id.cate_party_assess_cost);
        etxContent = (EditText) view.findViewById(R.id.cate_party_assess_content);

        rbAll = (RatingBar) view.findViewById(R.id.assess_rating_all);

        // Three slots share the row after 40 dp of margins: on a 1080 px screen where 40 dp comes
        // to 120 px, each slot is (1080 - 120) / 3 = 320 px.
        int width = (PhoneUtils.getScreenWidth() - To.dip2px(context, 40)) / 3;
        ImageView imgOne = (ImageView) view.findViewById(R.id.cate_party_assess_img_1);
        ImageUtils.setImageViewSize(imgOne, width, 1, 1);
        imgOne.setOnClickListener(onImageClickListener);
        // Every slot starts with both flags false; the order of these adds fixes the index that
        // onImageClickListener uses.
        imgType.add(new ImageShowType(false, false, imgOne));

        ImageView imgTwo = (ImageView) view.findViewById(R.id.cate_party_assess_img_2);
        ImageUtils.setImageViewSize(imgTwo, width, 1, 1);
        imgTwo.setOnClickListener(onImageClickListener);
        imgType.add(new ImageShowType(false, false, imgTwo));

        ImageView imgThree = (ImageView) view.findViewById(R.id.cate_party_assess_img_3);
        ImageUtils.setImageViewSize(imgThree, width, 1, 1);
        imgThree.setOnClickListener(onImageClickListener);
        imgType.add(new ImageShowType(false, false, imgThree));

        ImageView imgFour = (ImageView) view.findViewById(R.id.cate_party_assess_img_4);
        ImageUtils.setImageViewSize(imgFour, width, 1, 1);
        imgFour.setOnClickListener(onImageClickListener);
        imgType.add(new ImageShowType(false, false, imgFour));

        ImageView imgFive = (ImageView) view.findViewById(R.id.cate_party_assess_img_5);
        ImageUtils.setImageViewSize(imgFive, width, 1, 1);
        imgFive.setOnClickListener(onImageClickListener);
        imgType.add(new ImageShowType(false, false, imgFive));

        ImageView imgSix = (ImageView) view.findViewById(R.id.cate_party_assess_img_6);
        ImageUtils.setImageViewSize(imgSix, width, 1, 1);
        imgSix.setOnClickListener(onImageClickListener);
        imgType.add(new ImageShowType(false, false, imgSix));

        TextView btnBuild = (TextView) view.findViewById(R.id.cate_party_assess_submit);
        btnBuild.setOnClickListener(onClickListener);

        listView.addFooterView(view);
    }

    /**
     * Checks fields in a fixed order, shows a toast for the first failure and returns false; only
     * when every check passes are the values written into assessPage. A rating below 1 means no
     * star was chosen.
     */
    private boolean checkInput() {
        boolean valid = false;

        if (rbProduce.getRating() < 1.0f) {
            ToastUtils.showShortTimeMsg(R.string.msg_assess_produce_null);
        } else if (rbEnvi.getRating() < 1.0f) {
            ToastUtils.showShortTimeMsg(R.string.msg_assess_envi_null);
        } else if (rbServe.getRating() < 1.0f) {
            ToastUtils.showShortTimeMsg(R.string.msg_assess_serve_null);
        } else if (rbAll.getRating() < 1.0f) {
            ToastUtils.showShortTimeMsg(R.string.msg_assess_all_null);
        } else if (!etxCost.getText().toString().matches("\\d+(\\.\\d+)?")) {
            ToastUtils.showShortTimeMsg(R.string.msg_cate_party_cost_null);
        } else {
            // Reads the list back from the adapter so that levels chosen in the rows are counted;
            // any participant left below level 1 stops submission.
            userInfoList = adatper.getUserInfoList();
            for (AssessUserInfo info : userInfoList) {
                if (info.getLevel() < 1) {
                    ToastUtils.showShortTimeMsg(R.string.msg_assess_user_null);
                    return valid;
                }
            }

            // The casts drop any fraction, so a bar at 3.5 stars is sent as 3.
            assessPage.getAssessHotelInfo().setEnvi((int) rbEnvi.getRating());
            assessPage.getAssessHotelInfo().setProduce((int) rbProduce.getRating());
            assessPage.getAssessHotelInfo().setServe((int) rbServe.getRating());
            // The cost was checked above to be a plain decimal number.
            assessPage.getAssessHotelInfo().setCost(Double.parseDouble(etxCost.getText().toString()));
            assessPage.setContent(etxContent.getText().toString());
            assessPage.setLevel((int) rbAll.getRating());
            assessPage.setUserInfoList(userInfoList);

            L.i(assessPage.toString());
            valid = true;
        }
        return valid;
    }

    /**
     * Posts the party id with the picked thumbnails; only a good result goes on to doAssess, so
     * the assessment is sent after the photos have been accepted. The request is still sent when
     * no photo was picked.
     */
    private void upLoadPic() {
        RequestParams params = AsyncHttpHelper.buildSingleCatePartyID(catePartyId, fileDescList);
        AsyncHttpHelper.post("http://app.example/cate/3015", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog opened here stays up through doAssess and is closed by whichever
                // handler ends the chain.
                mDialog = new CircleProgress(context, true);
                mDialog.setContentView(R.layout.loading_animation);
                mDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                // The server's recode decides success; otherwise its msg is shown and the chain
                // stops.
                if (AppContext.netIfOk(result.recode)) {
                    doAssess();
                } else {
                    mDialog.dismiss();
                    ToastUtils.showShortTimeMsg(result.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure here means doAssess is never called.
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Shows the option list in a cancelable dialog; item 0 takes a photo and item 1 picks an
     * image, and both use the base-class helpers writing to imgUri and reporting to
     * onImageHandelListener.
     */
    private void selectAddPic(View view) {
        ConfirmDialog mDialog = new ConfirmDialog(context);
        mDialog.setCancelable(true);
        mDialog.setConfirmTitle(null)
                .setCustomView(view, 0)
                .show();

        // Only a ListView gets item handling; any other view is just shown in the dialog.
        if (view instanceof ListView) {
            ((ListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is closed before the camera or gallery is launched.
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
     * Sends the whole page as JSON under the key "catepartyassess". On a good recode it shows the
     * server message, closes the dialog and finishes; on a bad recode it closes the dialog and
     * shows the message.
     */
    private void doAssess() {
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyassess", GsonUtils.toJson(assessPage));
        AsyncHttpHelper.post("http://app.example/cate/3014", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    ToastUtils.showShortTimeMsg(result.msg);
                    mDialog.dismiss();
                    finish();
                } else {
                    mDialog.dismiss();
                    ToastUtils.showShortTimeMsg(result.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only closes the dialog, with no message, and the activity
                // stays open.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds a thumbnail from the picked file, shows it in the tapped slot and records it for
     * upload.
     */
    private void showImage(Uri mImageUri) {
        Uri uri = mImageUri == null ? thumbnailUri : mImageUri;

        String filePath = uri.getPath();
        String thumbFilePath = PathUtils.getIMGCachePath().getPath();

        int angle = ImageUtils.getImageSpinAngle(filePath);
        int[] imgSize = ImageUtils.getImageSize(filePath);
        int width, height;

        // Scales so the shorter side becomes 720 and keeps the aspect ratio in integer math: a
        // 3000x4000 image gives 720x960, and a 4000x3000 image gives 960x720.
        if (imgSize[0] <= imgSize[1]) {
            width = 720;
            height = 720 * imgSize[1] / imgSize[0];
        } else {
            height = 720;
            width = 720 * imgSize[0] / imgSize[1];
        }
        try {
            // The rotation read from the file is passed on; an IOException is only logged, and the
            // decode below then reads whatever is at the thumbnail path.
            ImageUtils.createImageThumbnail(filePath, thumbFilePath, width, height, angle, 150);
        } catch (IOException e) {
            L.e(e);
        }

        showImageView.setImageBitmap(BitmapFactory.decodeFile(thumbFilePath));

        // Store the picked image for the clicked slot and reveal the next unused slot
        for (int i = 0; i < imgType.size(); i++) {
            ImageShowType showType = imgType.get(i);
            if (showType.clickNow) {
                // Appends when the list has no entry at index i yet, otherwise replaces that
                // entry's file: on the first pick the size is 0 and 0 - 1 < 0, so a new entry is
                // added.
                if (fileDescList.size() - 1 < i) {
                    FileDesc fileDesc = new FileDesc();
                    fileDesc.file = new File(thumbFilePath);
                    fileDesc.fileParam = "file";
                    fileDescList.add(fileDesc);
                } else {
                    fileDescList.get(i).file = new File(thumbFilePath);
                }

                // Clearing the flag means a later pick is not stored in this slot again unless the
                // slot is tapped again.
                imgType.get(i).clickNow = false;
            }

            // Stops at the first slot never tapped and makes it visible, so slots appear one at a
            // time as earlier ones are used.
            if (!showType.isClick) {
                showType.imageView.setVisibility(View.VISIBLE);
                break;
            }
        }
        L.i(fileDescList);
    }

    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the slot tapped now waits for the picker; an earlier, cancelled tap does not.
            for (ImageShowType type : imgType) type.clickNow = false;
            // Marks the tapped slot as used (isClick, never reset) and as the one waiting for a
            // picker result (clickNow).
            switch (v.getId()) {
                case R.id.cate_party_assess_img_1:
                    imgType.get(0).isClick = true;
                    imgType.get(0).clickNow = true;
                    break;
                case R.id.cate_party_assess_img_2:
                    imgType.get(1).isClick = true;
                    imgType.get(1).clickNow = true;
                    break;
                case R.id.cate_party_assess_img_3:
                    imgType.get(2).isClick = true;
                    imgType.get(2).clickNow = true;
                    break;
                case R.id.cate_party_assess_img_4:
                    imgType.get(3).isClick = true;
                    imgType.get(3).clickNow = true;
                    break;
                case R.id.cate_party_assess_img_5:
                    imgType.get(4).isClick = true;
                    imgType.get(4).clickNow = true;
                    break;
                case R.id.cate_party_assess_img_6:
                    imgType.get(5).isClick = true;
                    imgType.get(5).clickNow = true;
                    break;
            }

            // Remembered so that showImage knows which slot to draw into.
            showImageView = (ImageView) v;
            // The two entries are added in the order that selectAddPic maps to positions 0 (take
            // photo) and 1 (pick image).
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            adapter.add(getString(R.string.cate_party_build_tip_tack));
            adapter.add(getString(R.string.cate_party_build_tip_image));

            ListView lv = new ListView(context);
            lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lv.setPadding(0, To.dip2px(context, 4), 0, To.dip2px(context, 4));
            lv.setDividerHeight(0);
            lv.setAdapter(adapter);

            selectAddPic(lv);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cate_party_assess_submit:
                    // Nothing is uploaded unless every input check passes.
                    if(checkInput()){
                        upLoadPic();
                    }
                    break;
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Camera and gallery results both go through showImage; a crop result is ignored.
     */
    private OnImageHandelListener onImageHandelListener = new OnImageHandelListener() {
        @Override
        public boolean onSelectImage(Uri mImageUri) {
            showImage(mImageUri);
            return false;
        }

        @Override
        public boolean onTackPhoto(Uri mImageUri) {
            showImage(mImageUri);
            return false;
        }

        @Override
        public boolean onCropImage(Uri mImageUri) {
            return false;
        }

    };

    /**
     * Per-slot state: isClick records that the slot has ever been tapped, clickNow marks the slot
     * awaiting the current pick, and imageView is the slot's view.
     */
    private class ImageShowType {

        public boolean clickNow;

        public boolean isClick;

        public ImageView imageView;

        public ImageShowType(boolean clickNow, boolean isClick, ImageView imageView) {
            this.clickNow = clickNow;
            this.isClick = isClick;
            this.imageView = imageView;
        }
    }
}
