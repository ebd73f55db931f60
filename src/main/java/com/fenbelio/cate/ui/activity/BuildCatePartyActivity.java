/*
 * Lets a signed-in user compose and post an event listing with a title, description, start and
 * stop times, a place with coordinates, an enroll method, a cost, a contact name and phone, and
 * one photo. The form opens blank or from a saved draft. Edits made through the dialogs and picker
 * screens are written back as a draft row keyed by draftsId. Submitting validates the fields, asks
 * for confirmation, posts them and deletes the draft on success. The TextViews hold the current
 * values; saveDrafts and checkInputData copy them into the string and time fields, and submitData
 * reads those copies. A photo goes from camera or gallery through a 3:4 crop and the watermark
 * screen, then is scaled into a cache file that becomes the upload.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.PathUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.belvirix.frwe.utils.net.FileDesc;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.drafts.CatePartyDraftsBean;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.CPBuildType;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class BuildCatePartyActivity extends MFragmentActivity {

    /**
     * Opens an empty form. The empty Bundle is still attached so that initDate can call getExtras
     * without a null check; with no "extra_data" entry, a fresh draft id is used.
     */
    public static void newInstance(Context c) {
        Intent i = new Intent(c, BuildCatePartyActivity.class);
        Bundle bd = new Bundle();
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    /**
     * Reopens a saved draft. The bean goes under "extra_data" and its id under "extra_flag", which
     * are the keys initDate reads, so later saves update that same draft row instead of creating a
     * new one.
     */
    public static void newInstance(Context c, String draftsId, CatePartyDraftsBean draftsBean) {
        Intent i = new Intent(c, BuildCatePartyActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("extra_data", draftsBean);
        bd.putString("extra_flag", draftsId);
        i.putExtras(bd);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
    }

    /**
     * Starts false and becomes true on the first saveDrafts call; showExit asks for confirmation
     * only once it is true.
     */
    private boolean isSave;
    private TextView txvTitle;
    private TextView txvStartTime;
    private TextView txvHotel;
    private TextView txvPlace;
    private TextView txvEnroll;
    private TextView txvCost;
    private TextView txvStopTime;
    private TextView txvName;
    private TextView txvPhone;
    private ImageView imgCheck;
    private UserInfo userInfo;
    /**
     * Key of the draft row that saveDrafts creates or updates and that a successful submit
     * deletes.
     */
    private String draftsId;//草稿箱 id
    /**
     * Target file for the camera or gallery image, before cropping.
     */
    private Uri imgUri;
    /**
     * Target of the crop; it points at the same cache path that displayImage later overwrites with
     * the scaled thumbnail.
     */
    private Uri thumbnailUri;
    private EditText etxContent;
    /**
     * The string fields below are snapshots of the views, refreshed by saveDrafts and
     * checkInputData; submitData sends these snapshots, not the live view text.
     */
    private String title;
    private String hotel;
    /**
     * Coordinates come only from the drafts bean or the city picker result. They start empty, so a
     * form with no chosen place sends empty strings.
     */
    private String lng = "", lat = "";
    private String place;
    private String enroll;
    private String cost;
    private String name;
    private String phone;
    private String content;
    private long startTime;
    private long stopTime;
    /**
     * Upload descriptor for the photo. checkInputData treats the photo as present only when
     * displayImage (or a restored draft) has set fileParam.
     */
    private FileDesc fileDesc = new FileDesc();
    private CatePartyDraftsBean draftsBean = new CatePartyDraftsBean();
    private CircleProgress mDialog;
    /**
     * Tells the shared calendar result which field to fill: 1 is the start time, 2 is the stop
     * time.
     */
    private int selectTimeFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initDate must run before initView, because initView fills the views from draftsBean,
        // name and phone.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_cate_party);
        initDate();
        initView();
    }

    /**
     * The name, phone and coordinates set here are read by initView. For a new form they come from
     * the account; a draft overrides name, lat and lng. The phone keeps the account's mobile
     * number.
     */
    private void initDate() {
        imgUri = Uri.fromFile(PathUtils.getIMGFilePath(getString(R.string.app_dicName)));
        thumbnailUri = Uri.fromFile(PathUtils.getIMGCachePath());
        userInfo = AppContext.getUserInfo();
        if (userInfo != null) {
            phone = userInfo.getMobile();
            name = userInfo.getNickname();
        }
        // A fresh id is taken first and is replaced only when a draft is passed in, so each blank
        // form writes its own new draft row.
        draftsId = DBFactory.getRandomNo();
        Bundle bd = getIntent().getExtras();
        if (bd.getSerializable("extra_data") != null) {
            draftsBean = (CatePartyDraftsBean) bd.getSerializable("extra_data");
            draftsId = bd.getString("extra_flag");
            name = draftsBean.name;
            // Null coordinates from an older draft become empty strings, matching the defaults.
            lat = (draftsBean.lat == null) ? "" : draftsBean.lat;
            lng = (draftsBean.lng == null) ? "" : draftsBean.lng;
        }
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            final RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionView.findViewById(R.id.title);
            title.setText(getString(R.string.title_cate_party_build));
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            // The back arrow uses the shared click listener, so it goes through showExit the same
            // way as the hardware back key.
            back.setOnClickListener(onClickListener);
        }
    }

    private void initView() {
        initActionBar();
        // Runs before the views are looked up. Its dialogs may appear over the form, but the form
        // is still built.
        canBuild();
        etxContent = (EditText) findViewById(R.id.cate_party_build_desc);
        // The description box shares the listener, but its id has no case in the switch, so taps
        // on it do nothing extra.
        etxContent.setOnClickListener(onClickListener);
        etxContent.setText(draftsBean.content);
        RelativeLayout llyTitle = (RelativeLayout) findViewById(R.id.cate_party_build_title_item);
        txvTitle = (TextView) findViewById(R.id.cate_party_build_title);
        llyTitle.setOnClickListener(onClickListener);
        txvTitle.setText(draftsBean.title);
        // The tags tell inputText which keyboard type and length limit to use. Only the fields
        // edited through inputText get one.
        txvTitle.setTag(CPBuildType.TITLE);
        RelativeLayout llyName = (RelativeLayout) findViewById(R.id.cate_party_build_name_item);
        txvName = (TextView) findViewById(R.id.cate_party_build_name);
        llyName.setOnClickListener(onClickListener);
        txvName.setText(name);
        txvName.setTag(CPBuildType.NAME);
        RelativeLayout llyPhone = (RelativeLayout) findViewById(R.id.cate_party_build_phone_item);
        txvPhone = (TextView) findViewById(R.id.cate_party_build_phone);
        llyPhone.setOnClickListener(onClickListener);
        txvPhone.setText(phone);
        txvPhone.setTag(CPBuildType.PHONE);
        RelativeLayout llyEnroll = (RelativeLayout) findViewById(R.id.cate_party_build_enroll_item);
        txvEnroll = (TextView) findViewById(R.id.cate_party_build_enroll);
        llyEnroll.setOnClickListener(onClickListener);
        txvEnroll.setText(draftsBean.enroll);
        RelativeLayout llyCost = (RelativeLayout) findViewById(R.id.cate_party_build_cost_item);
        txvCost = (TextView) findViewById(R.id.cate_party_build_cost);
        llyCost.setOnClickListener(onClickListener);
        txvCost.setText(draftsBean.cost);
        txvCost.setTag(CPBuildType.COST);
        imgCheck = ((ImageView) findViewById(R.id.build_cate_party_check_image));
        // A draft's photo is shown straight from its stored file and is reused as the upload, so a
        // restored draft can pass the photo check without picking a new image.
        if (draftsBean.fileDesc != null && draftsBean.fileDesc.file != null) {
            imgCheck.setImageBitmap(BitmapFactory.decodeFile(draftsBean.fileDesc.file.getPath()));
            fileDesc = draftsBean.fileDesc;
        }
        RelativeLayout llyStartTime = (RelativeLayout) findViewById(R.id.cate_party_build_start_time_item);
        txvStartTime = (TextView) findViewById(R.id.cate_party_build_start_time);
        llyStartTime.setOnClickListener(onClickListener);
        txvStartTime.setText(draftsBean.startTime);
        RelativeLayout llyStopTime = (RelativeLayout) findViewById(R.id.cate_party_build_stop_time_item);
        txvStopTime = (TextView) findViewById(R.id.cate_party_build_stop_time);
        llyStopTime.setOnClickListener(onClickListener);
        txvStopTime.setText(draftsBean.stopTime);
        RelativeLayout rlyHotel = (RelativeLayout) findViewById(R.id.cate_party_build_hotel_item);
        txvHotel = (TextView) findViewById(R.id.cate_party_build_hotel);
        rlyHotel.setOnClickListener(onClickListener);
        txvHotel.setText(draftsBean.hotel);
        txvHotel.setTag(CPBuildType.HOTEL);
        RelativeLayout llyPlace = (RelativeLayout) findViewById(R.id.cate_party_build_place_item);
        txvPlace = (TextView) findViewById(R.id.cate_party_build_place);
        llyPlace.setOnClickListener(onClickListener);
        txvPlace.setText(draftsBean.place);
        LinearLayout llyAddPic = (LinearLayout) findViewById(R.id.cate_party_build_add_pic);
        llyAddPic.setOnClickListener(onClickListener);
        TextView btnSubmit = (TextView) findViewById(R.id.cate_party_build_submit);
        btnSubmit.setOnClickListener(onClickListener);
    }

    /**
     * Checks run in order and stop at the first failure. With no user, or with an empty or null
     * token, only a toast is shown. With a token, a missing or invalid mobile number, or an empty
     * nickname, signature or eat value, opens one profile prompt.
     */
    private void canBuild() {
        if (userInfo == null) {
            ToastUtils.showShortTimeMsg(R.string.msg_login_null);
        } else {
            String nickname = userInfo.getNickname();
            String sign = userInfo.getSignature();
            String eat = userInfo.getEat();
            // This local variable shadows the phone field; the check uses the account's stored
            // mobile, not the form text.
            String phone = userInfo.getMobile();
            if (AppContext.getInstance().getToken() == null || AppContext.getInstance().getToken().isEmpty()) {
                ToastUtils.showShortTimeMsg(R.string.msg_login_null);
            } else {
                if (phone == null || phone.isEmpty() || !InputCheckUtils.isValidMobile(phone)) {
                    jumpToEditUserInfo();
                } else if (nickname == null || nickname.isEmpty()) {
                    jumpToEditUserInfo();
                } else if (sign == null || sign.isEmpty()) {
                    jumpToEditUserInfo();
                } else if (eat == null || eat.isEmpty()) {
                    jumpToEditUserInfo();
                }
            }

        }
    }

    /**
     * OK opens the profile editor and leaves this form open underneath it; Cancel closes the form.
     */
    private void jumpToEditUserInfo() {
        new MaterialDialog.Builder(BuildCatePartyActivity.this)
                .content(R.string.msg_info_lack)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.general_app_orange)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_4)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        EditUserInfoActivity.newInstance(BuildCatePartyActivity.this);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Handles clicks for every row, the back arrow, the photo area and the submit button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.back://返回
                    showExit();
                    break;

                case R.id.cate_party_build_title_item://标题
                    inputText(txvTitle, getString(R.string.cate_party_build_tip_title));
                    break;

                case R.id.cate_party_build_name_item://联系人
                    inputText(txvName, getString(R.string.cate_party_build_tip_name));
                    break;

                case R.id.cate_party_build_phone_item://电话
                    inputText(txvPhone, getString(R.string.cate_party_build_tip_phone));
                    break;

                case R.id.cate_party_build_start_time_item://开始时间
                    // Both time rows open the same calendar screen. Setting the flag before
                    // launching it is what routes the returned date to the right TextView in
                    // onActivityResult.
                    selectTimeFlag = 1;
                    SelectCalendarActivity.newInstance(BuildCatePartyActivity.this);
                    break;

                case R.id.cate_party_build_stop_time_item://结束时间
                    selectTimeFlag = 2;
                    SelectCalendarActivity.newInstance(BuildCatePartyActivity.this);
                    break;

                case R.id.cate_party_build_hotel_item://关键字
                    inputText(txvHotel, getString(R.string.cate_party_build_tip_hotel));
                    break;

                case R.id.cate_party_build_place_item://地址
                    // The text typed in the hotel row is passed to the city picker. Its result
                    // sets the place text and both coordinates.
                    SelectCityActivity.newInstance(BuildCatePartyActivity.this, txvHotel.getText().toString());
                    break;

                case R.id.cate_party_build_enroll_item://报名方式
                    selectOption();
                    break;

                case R.id.cate_party_build_cost_item://本次花费
                    inputText(txvCost, getString(R.string.cate_party_build_tip_cost));
                    break;

                case R.id.cate_party_build_add_pic://图片
                    selectAddPic();
                    break;

                case R.id.cate_party_build_submit://提交
                    // Validation runs before the confirmation dialog. It also refreshes the
                    // snapshot fields that submitData sends once the user confirms.
                    if (checkInputData()) {
                        tipNotice(getString(R.string.cate_party_build_notice_title), getString(R.string.cate_party_build_notice));
                    }
                    break;
            }
        }
    };

    /**
     * With no draft saved in this session, the form closes at once. Otherwise a dialog asks first,
     * and Cancel simply dismisses it and stays on the form.
     */
    private void showExit() {
        if (!isSave) {
            finish();
        } else {
            new MaterialDialog.Builder(BuildCatePartyActivity.this)
                    .content(R.string.cate_party_build_exit)
                    .positiveText(android.R.string.ok)
                    .positiveColorRes(R.color.general_app_orange)
                    .negativeText(android.R.string.cancel)
                    .negativeColorRes(R.color.gray_level_4)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void selectAddPic() {
        new MaterialDialog.Builder(BuildCatePartyActivity.this)
                .items(R.array.cate_party_img_choose)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Indexes follow the order of the cate_party_img_choose array: 0 is the
                        // camera, 1 is the gallery. Any other index does nothing. Both write into
                        // imgUri and continue in onImageHandelListener.
                        switch (i) {
                            case 0://相机
                                doTackPhoto(imgUri, onImageHandelListener);
                                break;

                            case 1://本地
                                doSelectImage(imgUri, onImageHandelListener);
                                break;
                        }
                    }
                }).show();
    }

    private void selectOption() {
        new MaterialDialog.Builder(BuildCatePartyActivity.this)
                .items(R.array.cate_party_enrolls)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The chosen label itself becomes the enroll value, and the draft is
                        // written at once.
                        txvEnroll.setText(charSequence);
                        saveDrafts();
                    }
                })
                .show();
    }

    private void tipNotice(String title, String content) {
        new MaterialDialog.Builder(BuildCatePartyActivity.this)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.general_app_orange)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_4)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the positive button submits; dismissing the dialog leaves the form
                        // unchanged.
                        submitData();
                    }
                })
                .show();
    }

    /**
     * The view passed in must carry a CPBuildType tag, because the switch below reads it. The
     * callers pass only the title, name, phone, hotel and cost views, and initView tags each of
     * them.
     */
    private void inputText(final TextView view, String title) {
        etxContent.clearFocus();
        // Moves focus off the description so the tapped row is the focused view while the dialog
        // is open.
        view.requestFocus();
        final CPBuildType inputType = (CPBuildType) view.getTag();
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(BuildCatePartyActivity.this);
        dialog.title(title)
                .widgetColorRes(R.color.general_app_orange)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.general_app_orange)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_4);
        switch (inputType) {
            case HOTEL:
                dialog.inputType(InputType.TYPE_CLASS_TEXT);
                break;

            case COST:
                dialog.inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;

            case TITLE:
                dialog.inputType(InputType.TYPE_CLASS_TEXT);
                // The title accepts at most 7 characters and the name at most 16. Cost allows
                // digits with a decimal point, and phone uses the phone keypad.
                dialog.inputMaxLength(7);
                break;

            case NAME:
                dialog.inputType(InputType.TYPE_CLASS_TEXT);
                dialog.inputMaxLength(16);
                break;

            case PHONE:
                dialog.inputType(InputType.TYPE_CLASS_PHONE);
                break;

            default:
                break;
        }
        // The dialog opens prefilled with the field's current text, so OK without edits keeps the
        // value.
        dialog.input("", view.getText(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog materialDialog, CharSequence ch) {
                // Runs before the view text is updated below, so this save reads the field as it
                // was before this edit.
                saveDrafts();
                switch (inputType) {
                    case COST:
                        // Text that is no number, and costs above 3000, are refused: a toast is
                        // shown, the dialog reopens and the field keeps its old text.
                        if (!ch.toString().matches("\\d+(\\.\\d+)?")) {
                            ToastUtils.showShortTimeMsg(R.string.msg_cate_party_cost_null);
                            dialog.show();
                        } else if (Double.parseDouble(ch.toString()) > 3000) {
                            ToastUtils.showShortTimeMsg(R.string.msg_cate_party_cost_max);
                            dialog.show();
                        } else {
                            view.setText(ch);
                        }
                        break;

                    default:
                        view.setText(ch);
                        break;
                }
            }
        }).show();
    }

    /**
     * Copies every field into draftsBean and into the snapshot fields, then writes the bean as
     * JSON with the description and the image path under draftsId. It is called after each dialog
     * edit, after the enroll choice, after every activity result and after a photo is shown.
     */
    private void saveDrafts() {
        isSave = true;
        title = txvTitle.getText().toString();
        draftsBean.title = title;
        content = etxContent.getText().toString();
        draftsBean.content = content;
        draftsBean.startTime = txvStartTime.getText().toString();
        hotel = txvHotel.getText().toString();
        draftsBean.hotel = hotel;
        place = txvPlace.getText().toString();
        draftsBean.place = place;
        enroll = txvEnroll.getText().toString();
        draftsBean.enroll = enroll;
        cost = txvCost.getText().toString();
        draftsBean.cost = cost;
        draftsBean.stopTime = txvStopTime.getText().toString();
        name = txvName.getText().toString();
        draftsBean.name = name;
        phone = txvPhone.getText().toString();
        draftsBean.phone = phone;
        draftsBean.fileDesc = fileDesc;
        draftsBean.lat = lat;
        draftsBean.lng = lng;
        /**
         * 1.保存数据，创建草稿
         */
        String image;
        // With no photo yet, the image column is written as an empty string.
        if (fileDesc.file == null) {
            image = "";
        } else {
            image = fileDesc.file.getAbsolutePath();
        }
        try {
            DBFactory.getDrafts().createOrUpdate(draftsId, 1, content, image, GsonUtils.toJson(draftsBean));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads every view into the snapshot fields, then tests them in order. The first failing
     * test shows its toast and returns false, so only one message appears per tap.
     */
    private boolean checkInputData() {
        boolean flag = true;
        title = txvTitle.getText().toString();
        name = txvName.getText().toString();
        phone = txvPhone.getText().toString();
        content = etxContent.getText().toString();
        enroll = txvEnroll.getText().toString();
        cost = txvCost.getText().toString();
        place = txvPlace.getText().toString();
        hotel = txvHotel.getText().toString();
        // Times are parsed with the "yyyy-MM-dd HH:mm" pattern, for example "2030-05-01 18:30",
        // the same text the calendar screen puts in the field.
        startTime = To.string2Long(txvStartTime.getText().toString(), "yyyy-MM-dd HH:mm");
        stopTime = To.string2Long(txvStopTime.getText().toString(), "yyyy-MM-dd HH:mm");
        if (title == null || title.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_title_null);
            flag = false;
        } else if (content == null || content.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_content_null);
            flag = false;
        } else if (startTime <= 0 || startTime <= Calendar.getInstance().getTimeInMillis()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_start_time_error);
            flag = false;
        } else if (place == null || place.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_place_null);
            flag = false;
        } else if (enroll == null || enroll.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_enroll_null);
            flag = false;
        } else if (cost == null || cost.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_cost_null);
            flag = false;
        } else if (Double.parseDouble(cost) > 3000) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_cost_max);
            flag = false;
        } else if (stopTime <= 0 || stopTime <= Calendar.getInstance().getTimeInMillis()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_stop_time_short);
            flag = false;
        } else if (name == null || name.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_name_null);
            flag = false;
        } else if (phone == null || phone.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_phone_null);
            flag = false;
        } else if (!InputCheckUtils.isValidMobile(phone)) {
            ToastUtils.showLongTimeMsg(R.string.msg_phone_null);
            flag = false;
        } else if (startTime - stopTime <= 1000 * 60 * 60 * 6) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_stop_time_short);
            flag = false;
        } else if (fileDesc.fileParam == null || fileDesc.fileParam.isEmpty()) {
            ToastUtils.showLongTimeMsg(R.string.msg_cate_party_photo_null);
            flag = false;
        }
        return flag;
    }

    /**
     * Reads the snapshot fields filled by checkInputData; it is reached only from the confirmation
     * dialog opened after that check passes.
     */
    private void submitData() {
        RequestParams params = AsyncHttpHelper.buildCatePartyParams(title, name, phone, startTime, stopTime,
                content, place, enroll, cost, hotel, lng, lat, fileDesc);
        AsyncHttpHelper.post("http://api.example/cate/3010", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress dialog is created in onStart, and both onSuccess and onFailure
                // dismiss it.
                mDialog = new CircleProgress(BuildCatePartyActivity.this, true);
                mDialog.setText(R.string.msg_cate_party_send);
                mDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any JSON success response is treated as done: the server's message is shown, the
                // draft is deleted and the form closes.
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                mDialog.dismiss();
                assert result != null;
                ToastUtils.showLongTimeMsg(result.msg);
                try {
                    DBFactory.getDrafts().deleteById(draftsId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the draft row stays, and the form stays open for a retry.
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }

        });
    }

    /**
     * 1.调用系统相册
     * 2.裁剪图片
     * 3.对裁剪的图片处理、显示
     */
    private OnImageHandelListener onImageHandelListener = new OnImageHandelListener() {
        @Override
        public boolean onSelectImage(Uri imageUri) {
            // Camera and gallery results both go to the same 3:4 crop into thumbnailUri.
            doCropImage(imageUri, thumbnailUri, 3, 4, onImageHandelListener);
            return false;
        }

        @Override
        public boolean onTackPhoto(Uri imageUri) {
            doCropImage(imageUri, thumbnailUri, 3, 4, onImageHandelListener);
            return false;
        }

        @Override
        public boolean onCropImage(Uri imageUri) {
            // The cut goes through the watermark editor; its result (request 3) is displayed.
            BuildWarterMarkActivity.newInstanceForResult(BuildCatePartyActivity.this, imageUri.getPath(),
                    BuildWarterMarkActivity.Scale.SCALE_3_4);
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three results are handled here: the watermark result (request 3), a calendar date and a
        // city choice.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && RESULT_OK == resultCode) {
            String path = data.getStringExtra("filepath");
            displayImage(path);
        } else if (requestCode == SelectCalendarActivity.REQUEST_SELECT_DATE && resultCode == SelectCalendarActivity.RESPONSE_SELECT_DATE) {
            String time = data.getStringExtra(SelectCalendarActivity.RESULT_SELECT_DATE);
            // A date with a flag other than 1 or 2 is dropped.
            if (selectTimeFlag == 1) {
                txvStartTime.setText(time);
            } else if (selectTimeFlag == 2) {
                txvStopTime.setText(time);
            }
        } else if (requestCode == SelectCityActivity.REQUEST_SELECT_CITY && resultCode == SelectCityActivity.RESPONSE_SELECT_CITY) {
            String city = data.getStringExtra(SelectCityActivity.RESULT_SELECT_CITY);
            // Both coordinates are replaced together with the place text, so they stay consistent
            // with the shown city.
            lat = data.getStringExtra(SelectCityActivity.RESULT_SELECT_LAT);
            lng = data.getStringExtra(SelectCityActivity.RESULT_SELECT_LNG);
            txvPlace.setText(city);
        }
        // Runs for every result, including cancelled ones and unmatched request codes, so
        // returning from any launched screen writes the draft and sets isSave.
        saveDrafts();
    }

    /**
     * 1.将图片按比例缩放，存储。
     * 2.显示图片。
     */
    private void displayImage(String filePath) {
        // The thumbnail goes to the cache path that thumbnailUri also points to, replacing the
        // crop output there.
        String thumbFilePath = PathUtils.getIMGCachePath().getPath();
        int angle = ImageUtils.getImageSpinAngle(filePath);
        int[] imgSize = ImageUtils.getImageSize(filePath);
        int width = 720;
        // The width is fixed at 720 and the height keeps the aspect ratio with integer division.
        // For example, a 1080 by 1440 image gives 720 * 1440 / 1080 = 960.
        int height = width * imgSize[1] / imgSize[0];
        try {
            ImageUtils.createImageThumbnail(filePath, thumbFilePath, width, height, angle, 100);
        } catch (IOException e) {
            // A failed thumbnail is only logged. The steps below still decode whatever file is at
            // the cache path.
            L.e(e);
        }
        // 设置imageview的大小比例为3/4
        ImageUtils.setImageViewSize(imgCheck, PhoneUtils.getScreenWidth() - 10, 3, 4);
        imgCheck.setImageBitmap(BitmapFactory.decodeFile(thumbFilePath));
        // Pointing the upload at the thumbnail, not at the picked original, is what sends the
        // scaled, rotated image. fileParam "file" marks the photo as present for checkInputData.
        fileDesc.file = new File(thumbFilePath);
        fileDesc.fileParam = "file";
        saveDrafts();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same exit logic as the action bar arrow. False is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExit();
        }
        return false;
    }
}
