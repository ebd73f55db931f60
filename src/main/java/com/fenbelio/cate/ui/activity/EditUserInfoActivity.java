/*
 * Shows the signed-in user's profile and lets each field be edited and saved one at a time.
 * initData seeds info from the AppContext cache, then fetches the latest profile and calls
 * initView, which fills every row and attaches its click handler. Most rows go through inputData,
 * which opens a dialog chosen by an INPUT_* code; on accept it writes the new text into the row
 * and calls updateInfo, which posts name/value pairs and caches the profile the server returns.
 * Other rows open separate screens, and onActivityResult re-fetches the profile, hobbies and work
 * list so their changes can be shown. initView must run before the handlers, checkMust or
 * onActivityResult read the row TextView fields.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.view.citypicker.CityPicker;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.HobbyItemInfo;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.bean.item.WorkInfoItemInfo;
import com.fenbelio.cate.bean.page.HobbyItemPage;
import com.fenbelio.cate.bean.page.WorkInfoItemPage;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditUserInfoActivity extends MFragmentActivity {

    /**
     * Dialog kinds for inputData; the values are only compared in its switch, so a new code needs
     * a matching case there or the tap does nothing.
     */
    public static final int INPUT_INT = 1;
    public static final int INPUT_STRING = 2;
    public static final int INPUT_DATE = 3;
    public static final int INPUT_RADIO = 4;
    public static final int INPUT_ADDRESS = 5;
    public static final int INPUT_PHONE = 6;

    /**
     * Profile shown on screen: starts as the AppContext cache, then is replaced by the fetched
     * profile in initData and by the server's reply after each updateInfo; selectDate reads its
     * birthday.
     */
    private UserInfo info;
    /**
     * Rows kept as fields because checkMust, selectDate (txvCon) and onActivityResult read or
     * write them outside initView; all stay null until initView has run.
     */
    private TextView txvNickname;
    private TextView txvPhone;
    private TextView txvEat;
    private TextView txvSign;
    private TextView txvRole;
    private TextView txvCon;

    private TextView txvHobby;
    private LinearLayout llyWork;

    /**
     * Holds whichever progress dialog was shown last, either by updateInfo or by the submit
     * button; the matching response handler or the timer dismisses it, so a newer dialog replaces
     * the reference to an older one.
     */
    private CircleProgress mDialog;

    /**
     * Set each time the address dialog is built and read back in that dialog's positive-button
     * callback.
     */
    private CityPicker cityPicker;

    /**
     * Starts the screen with an empty extras bundle; nothing in this class reads extras.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView's findViewById calls; initData fills the rows
        // only after its request returns.
        setContentView(R.layout.activity_edit_user_info);
        initActionBar();
        initData();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        // getActionBar can return null, for example under a theme without one; then the custom
        // title and back button are simply not set up.
        if (null != actionbar) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout actionView = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) actionView.findViewById(R.id.title);
            title.setText(getString(R.string.title_edit_user_info));
            title.setTextColor(getResources().getColor(R.color.white));
            ImageView back = (ImageView) actionView.findViewById(R.id.back);
            // Back closes the screen without any further request, since each field is posted as
            // soon as it is edited.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initData() {
        // Cached profile, used as the fallback if the request below fails.
        info = AppContext.getUserInfo();

        // Fetches the current profile. Only when recode passes netIfOk is info replaced and
        // initView run; a reply with a failing recode leaves the rows unfilled and unclickable.
        AsyncHttpHelper.get("http://api.example/cate/2002", AsyncHttpHelper.buildDefauleParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            info = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                            initView();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {

                        // On a network failure the cached profile still fills the rows if one
                        // exists; with no cache nothing is bound and only the toast appears.
                        if (info != null)
                            initView();

                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }

    /**
     * Binds each row to its value in info and wires its tap. Text rows pass their label as the
     * dialog title and their current text as the prefill; username and role become read-only once
     * they hold a value.
     */
    private void initView() {

        txvNickname = (TextView) findViewById(R.id.edit_nickname);
        txvNickname.setText(info.getNickname());
        final TextView txvNicknameLabel = (TextView) findViewById(R.id.edit_nickname_label);
        findViewById(R.id.edit_nickname_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvNickname, INPUT_STRING, "nickname", txvNickname.getText().toString(),
                        txvNicknameLabel.getText().toString());
            }
        });

        final TextView txvUserName = (TextView) findViewById(R.id.edit_user_name);
        // Username can be set only once: when present it is shown, the arrow is hidden and no
        // listener is attached. When it is empty the row opens a string dialog, and updateInfo
        // locks the row after the server returns a username.
        if (info.getUsername() != null && !info.getUsername().isEmpty()) {
            txvUserName.setText(info.getUsername());
            findViewById(R.id.edit_user_name_arrows).setVisibility(View.INVISIBLE);
        } else {
            final TextView txvUserNameLabel = (TextView) findViewById(R.id.edit_user_name_label);
            findViewById(R.id.edit_user_name_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputData(txvUserName, INPUT_STRING, "username", txvUserName.getText().toString(),
                            txvUserNameLabel.getText().toString());
                }
            });
        }

        txvRole = (TextView) findViewById(R.id.edit_user_role);
        // Role follows the same once-only rule, but it is chosen in SelectRoleActivity;
        // onActivityResult shows the new role and locks the row.
        if (info.getCharacter() != null && !info.getCharacter().isEmpty()) {
            txvRole.setText(info.getCharacter());
            findViewById(R.id.edit_user_role_arrows).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.edit_user_role_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectRoleActivity.newInstance(activity);
                }
            });
        }

        // The option texts come from a string array resource, and the chosen text is posted as-is
        // under the key "sex".
        final TextView txvSex = (TextView) findViewById(R.id.edit_user_sex);
        txvSex.setText(info.getSex());
        final TextView txvSexLabel = (TextView) findViewById(R.id.edit_user_sex_label);
        LinearLayout llySex = (LinearLayout) findViewById(R.id.edit_user_sex_item);
        llySex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvSex, INPUT_RADIO, "sex", txvSex.getText().toString(), txvSexLabel.getText()
                        .toString(), getResources().getStringArray(R.array.edit_user_sex_options));
            }
        });

        final TextView txvBirthday = (TextView) findViewById(R.id.edit_user_birthday);
        // Birthday is a nullable millisecond value and is shown as year-month-day only when
        // present.
        if (info.getBirthday() != null)
            txvBirthday.setText(To.long2YMD(info.getBirthday()));

        final TextView txvBirthdayLabel = (TextView) findViewById(R.id.edit_user_birthday_label);
        findViewById(R.id.edit_user_birthday_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvBirthday, INPUT_DATE, "birthday", txvBirthday.getText().toString(), txvBirthdayLabel.getText()
                        .toString());
            }
        });

        // Constellation can be picked directly here, and selectDate also overwrites it with the
        // sign derived from a newly chosen birthday.
        txvCon = (TextView) findViewById(R.id.edit_user_con);
        txvCon.setText(info.getConstellation());
        final TextView txvConLabel = (TextView) findViewById(R.id.edit_user_con_label);
        findViewById(R.id.edit_user_con_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvCon, INPUT_RADIO, "constellation", txvCon.getText().toString(),
                        txvConLabel.getText().toString(), getResources().getStringArray(R.array.edit_user_con_options));
            }
        });

        // Address is kept as "province city district" separated by single spaces; the
        // INPUT_ADDRESS branch parses that format back to preset the picker.
        final TextView txvAddress = (TextView) findViewById(R.id.edit_user_address);
        txvAddress.setText(info.getAddress());
        final TextView txvAddressLabel = (TextView) findViewById(R.id.edit_user_address_label);
        findViewById(R.id.edit_user_address_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvAddress, INPUT_ADDRESS, "address", txvAddress.getText().toString(), txvAddressLabel.getText()
                        .toString());
            }
        });

        // Work entries come from their own request and are inflated into this container; the add
        // button opens the editor with null in place of an existing entry.
        llyWork = (LinearLayout) findViewById(R.id.edit_user_work);
        addWorkInfo(llyWork);

        findViewById(R.id.edit_user_add_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditWorkActivity.newInstance(activity, null);
            }
        });

        final TextView txvEdu = (TextView) findViewById(R.id.edit_user_edu);
        txvEdu.setText(info.getEducationlevel());
        final TextView txvEduLabel = (TextView) findViewById(R.id.edit_user_edu_label);
        findViewById(R.id.edit_user_edu_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputData(txvEdu, INPUT_RADIO, "educationlevel", txvEdu.getText().toString(), txvEduLabel.getText()
                        .toString(), getResources().getStringArray(R.array.edit_user_edu_options));
            }
        });

        final TextView txvEmail = (TextView) findViewById(R.id.edit_user_email);
        txvEmail.setText(info.getEmail());
        final TextView txvEmailLabel = (TextView) findViewById(R.id.edit_user_email_label);
        findViewById(R.id.edit_user_email_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvEmail, INPUT_STRING, "email", txvEmail.getText().toString(), txvEmailLabel.getText()
                        .toString());
            }
        });

        final TextView txvWechat = (TextView) findViewById(R.id.edit_user_wechat);
        txvWechat.setText(info.getWechat());
        final TextView txvWechatLabel = (TextView) findViewById(R.id.edit_user_wechat_label);
        findViewById(R.id.edit_user_wechat_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvWechat, INPUT_STRING, "wechat", txvWechat.getText().toString(), txvWechatLabel.getText()
                        .toString());
            }
        });

        // Phone is not edited in a dialog: INPUT_PHONE opens the mobile flow of RegisterActivity,
        // and onActivityResult shows the new number.
        txvPhone = (TextView) findViewById(R.id.edit_user_phone);
        txvPhone.setText(info.getMobile());
        final TextView txvPhoneLabel = (TextView) findViewById(R.id.edit_user_phone_label);
        findViewById(R.id.edit_user_phone_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvPhone, INPUT_PHONE, "mobile",
                        txvPhone.getText().toString(),
                        txvPhoneLabel.getText()
                                .toString());
            }
        });

        // Uses INPUT_INT for a numeric keyboard, but the value is still posted as text.
        final TextView txvQQ = (TextView) findViewById(R.id.edit_user_qq);
        txvQQ.setText(info.getQq());
        final TextView txvQQLabel = (TextView) findViewById(R.id.edit_user_qq_label);
        findViewById(R.id.edit_user_qq_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvQQ, INPUT_INT, "qq", txvQQ.getText().toString(), txvQQLabel.getText()
                        .toString());
            }
        });

        txvSign = (TextView) findViewById(R.id.edit_user_signature);
        txvSign.setText(info.getSignature());
        final TextView txvSignLabel = (TextView) findViewById(R.id.edit_user_signature_label);
        findViewById(R.id.edit_user_signature_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvSign, INPUT_STRING, "signature", txvSign.getText().toString(), txvSignLabel.getText()
                        .toString());
            }
        });

        final TextView txvVeryLong = (TextView) findViewById(R.id.edit_user_long);
        txvVeryLong.setText(info.getVerylong());
        final TextView txvVeryLongLabel = (TextView) findViewById(R.id.edit_user_long_label);
        findViewById(R.id.edit_user_long_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvVeryLong, INPUT_STRING, "verylong", txvVeryLong.getText().toString(), txvVeryLongLabel
                        .getText().toString());
            }
        });

        final TextView txvWish = (TextView) findViewById(R.id.edit_user_wish);
        txvWish.setText(info.getWish());
        final TextView txvWishLabel = (TextView) findViewById(R.id.edit_user_wish_label);
        findViewById(R.id.edit_user_wish_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData(txvWish, INPUT_STRING, "wish", txvWish.getText().toString(), txvWishLabel.getText()
                        .toString());
            }
        });

        // Filled asynchronously by getHobby; editing happens in EditHobbyActivity and the text is
        // refreshed in onActivityResult.
        txvHobby = (TextView) findViewById(R.id.edit_user_hobby);
        getHobby();
        findViewById(R.id.edit_user_hobby_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditHobbyActivity.newInstance(activity);
            }
        });

        // The current eat text is handed to the editor screen, and onActivityResult shows the
        // value from the re-fetched profile.
        txvEat = (TextView) findViewById(R.id.edit_user_eat);
        txvEat.setText(info.getEat());
        findViewById(R.id.edit_user_eat_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditEatInfoActivity.newInstance(activity, txvEat.getText().toString());
            }
        });

        // Password changes reuse RegisterActivity in its FIX_PW mode.
        findViewById(R.id.edit_user_password_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.newInstance(activity, RegisterActivity.RegType.FIX_PW);
            }
        });

        // Submit sends no data: once checkMust passes it shows a progress dialog and starts the
        // two-second timer, whose onFinish closes the screen.
        findViewById(R.id.edit_user_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkMust()) {
                    mDialog = new CircleProgress(context, true);
                    mDialog.setText(R.string.msg_edit_user_save).show();
                    countDownTimer.start();
                }
            }
        });
    }

    /**
     * Fetches the work entries and rebuilds the list, one inflated row per entry, each row opening
     * EditWorkActivity with its own entry. Because the container is cleared first,
     * onActivityResult can call this again without duplicating rows.
     */
    private void addWorkInfo(final LinearLayout llyWork) {
        AsyncHttpHelper.get("http://api.example/cate/2031", AsyncHttpHelper.buildDefauleParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            WorkInfoItemPage itemPage = GsonUtils.fromJson(result.data.toString(),
                                    WorkInfoItemPage.class);

                            // Cleared only after a successful reply, so a failed refresh leaves
                            // the previous rows on screen.
                            llyWork.removeAllViews();
                            assert itemPage != null;

                            // The loop variable shadows the info field; each row's listener
                            // captures its own entry.
                            for (final WorkInfoItemInfo info : itemPage.getWorkinfoitem()) {
                                // Inflated with a null parent, so the layout params of the item's
                                // root element are not applied; addView then uses the container's
                                // default params.
                                View view = getLayoutInflater().inflate(R.layout.item_layout_edit_work, null);
                                view.findViewById(R.id.edit_user_company_item)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                EditWorkActivity.newInstance(activity, info);
                                            }
                                        });

                                ((TextView) view.findViewById(R.id.edit_user_company_name)).setText(info.getCompany());
                                ((TextView) view.findViewById(R.id.edit_user_work_time)).setText(info.getWorktime());
                                ((TextView) view.findViewById(R.id.edit_user_work_address)).setText(info.getWorkaddress());
                                ((TextView) view.findViewById(R.id.edit_user_work_post)).setText(info.getWorker());
                                llyWork.addView(view);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });

    }

    /**
     * Checks the displayed text of nickname, eat and signature in that order; the first empty one
     * gets a toast and false is returned, so only one message shows per tap.
     */
    private boolean checkMust() {
        boolean valid = false;
        String nickName = txvNickname.getText().toString();
        String eat = txvEat.getText().toString();
        String sig = txvSign.getText().toString();

        if (nickName.isEmpty()) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_nickname_null);
        } else if (eat.isEmpty()) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_eat_null);
        } else if (sig.isEmpty()) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_sign_null);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Fetches the hobby list and shows it joined with commas, for example ["reading", "golf"]
     * builds "reading,golf," and the trim below leaves "reading,golf". An empty list sets empty
     * text; a failure leaves the text unchanged.
     */
    private void getHobby() {
        AsyncHttpHelper.get("http://api.example/cate/2030", AsyncHttpHelper.buildDefauleParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            String hobby = "";
                            HobbyItemPage page = GsonUtils.fromJson(result.data.toString(), HobbyItemPage.class);
                            assert page != null;
                            for (HobbyItemInfo info : page.getHobbyitem()) {
                                hobby += info.getHobby() + ",";
                            }
                            // Removes only the last comma, the one added after the final hobby.
                            if (!hobby.isEmpty()) {
                                hobby = hobby.substring(0, hobby.lastIndexOf(","));
                            }
                            txvHobby.setText(hobby);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });

    }

    /**
     * 弹出输入框
     *
     * @param view      显示框
     * @param inputType 输入类型: {@link #INPUT_INT}, {@link #INPUT_STRING}, {@link #INPUT_DATE}, {@link #INPUT_RADIO},
     *                  {@link #INPUT_ADDRESS}, {@link #INPUT_PHONE}
     * @param name      数据索引
     * @param value     旧值
     * @param label     输入框标签
     * @param data      List[value]
     */
    private void inputData(final TextView view, int inputType, final String name, String value, final String label,
                           final String... data) {
        // Every branch except INPUT_PHONE ends by writing the chosen value into the row and
        // calling updateInfo with that single name/value pair.
        switch (inputType) {
            case INPUT_INT:
                // Number-only keyboard; the false argument to input makes the dialog refuse empty
                // input, and the text is posted without further checks.
                new MaterialDialog.Builder(activity).title(label).widgetColorRes(R.color.general_app_orange)
                        .inputType(InputType.TYPE_CLASS_NUMBER).positiveText(R.string.OK)
                        .positiveColorRes(R.color.general_app_orange).negativeText(R.string.CANCEL)
                        .negativeColorRes(R.color.gray_level_2).input("", value, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence text) {
                                view.setText(text);
                                // 更新
                                updateInfo(name, text.toString());
                            }
                        }).show();
                break;

            case INPUT_STRING:
                // Kept in a final local so the input callback can call builder.show() again to
                // reopen the same dialog after a rejected entry.
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title(label).widgetColorRes(R.color.general_app_orange).positiveText(R.string.OK)
                        .positiveColorRes(R.color.general_app_orange).negativeText(R.string.CANCEL)
                        .negativeColorRes(R.color.gray_level_4);

                // Only these three keys get a length limit, and nickname and username also get a
                // hint line; every other string field has neither.
                switch (name) {
                    case "nickname":
                        builder.inputMaxLength(15).content(R.string.msg_edit_nickname_err);
                        break;

                    case "username":
                        builder.inputMaxLength(20).content(R.string.msg_edit_username_tip);
                        break;

                    case "wechat":
                        builder.inputMaxLength(20);
                        break;
                }

                // Validation depends on the key; keys without a rule here, such as signature, wish
                // or verylong, accept any non-empty text.
                builder.input("", value, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        String text = charSequence.toString();
                        // On a rejected entry the toast explains the rule and the dialog reopens
                        // from the builder, so it is prefilled with the old value, not the
                        // rejected text.
                        if (name.equals("nickname") && !InputCheckUtils.isValidNickname(text)) {
                            ToastUtils.showLongTimeMsg(R.string.msg_edit_nickname_err);
                            builder.show();
                        } else if (name.equals("username") && !InputCheckUtils.isValidUsername(text)) {
                            ToastUtils.showLongTimeMsg(R.string.msg_edit_username_err);
                            builder.show();
                        } else if (name.equals("wechat") && !InputCheckUtils.isValidUsername(text)) {
                            ToastUtils.showShortTimeMsg(R.string.msg_edit_wechat_err);
                            builder.show();
                        } else if (name.equals("email") && !InputCheckUtils.isValidEmail(text)) {
                            ToastUtils.showShortTimeMsg(R.string.msg_edit_email_err);
                            builder.show();
                        } else {
                            // Empty accepted text is neither shown nor posted, so these rows
                            // cannot be cleared from this dialog.
                            if (!text.isEmpty()) {
                                view.setText(text);
                                // 更新
                                updateInfo(name, text);
                            }
                        }
                    }
                }).show();

                break;

            case INPUT_DATE:
                // selectDate posts the birthday together with the constellation derived from it.
                selectDate(name, view);
                break;

            case INPUT_RADIO:
                // The tapped item's text is shown and posted; its index is not used.
                new MaterialDialog.Builder(activity).items(data).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View v, int i, CharSequence charSequence) {
                        view.setText(charSequence);
                        // 更新
                        updateInfo(name, charSequence.toString());
                    }
                }).show();
                break;

            case INPUT_ADDRESS:
                // Parses the current text to preset the picker: "A B C" gives province "A", city
                // "B", district "C", and "A B C D" gives city "B C", because the city is
                // everything between the first and last space. Text without a space keeps the
                // default strings.
                String address = view.getText().toString();
                String province = "广东省";
                String city = "广州市";
                String district = "天河区";
                if (!address.isEmpty() && address.lastIndexOf(" ") > 0) {
                    province = address.substring(0, address.indexOf(" "));
                    city = address.substring(address.indexOf(" ") + 1, address.lastIndexOf(" "));
                    district = address.substring(address.lastIndexOf(" ") + 1, address.length());
                }
                // The true argument wraps the custom view in a scroll view; the dialog is built
                // rather than shown so the picker can be found and preset first.
                MaterialDialog cityDialog = new MaterialDialog.Builder(activity)
                        .customView(R.layout.custom_dialog_city, true).positiveText(R.string.OK)
                        .positiveColorRes(R.color.general_app_orange).negativeText(R.string.CANCEL)
                        .negativeColorRes(R.color.gray_level_4).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Joined with single spaces, the same format parsed above when the
                                // dialog opens next time.
                                view.setText(cityPicker.getProvince() + " " + cityPicker.getCity() + " "
                                        + cityPicker.getCounty());
                                updateInfo(name, view.getText().toString());
                            }
                        }).build();
                // Stored in the field because the positive callback reads the picker, which is
                // only reachable after build.
                cityPicker = (CityPicker) cityDialog.getCustomView().findViewById(R.id.confirm_select_city);
                cityPicker.setDefaultAddress(province, city, district);
                cityDialog.show();
                break;

            case INPUT_PHONE:
                // Nothing is posted here; the new number arrives through onActivityResult's
                // profile refresh.
                RegisterActivity.newInstance(activity, RegisterActivity.RegType.MOBILE);
                break;
        }
    }

    /**
     * Opens a date picker preset to the stored birthday, or to today when none is set. A date
     * later than the moment the picker opened is rejected with a toast; otherwise the birthday row
     * and the derived constellation row are updated and both are posted in one updateInfo call.
     */
    private void selectDate(final String name, final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        int year, month, day;

        // month is 1-based here, the picker below takes month - 1
        if (info.getBirthday() == null) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            long time = info.getBirthday();

            // Each part is formatted from the stored millis and parsed back to an int, so "MM"
            // giving "03" becomes 3, which matches the 1-based month used for today.
            year = Integer.valueOf(To.longDate2Str("yyyy", time));
            month = Integer.valueOf(To.longDate2Str("MM", time));
            day = Integer.valueOf(To.longDate2Str("dd", time));
        }

        MDatePickerDialog dialog = new MDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String mon;
                // The picker's month is 0-based, so 2 means March; it is shifted by one and padded
                // to two digits, giving "03", so that for example 1990, "03" and 15 join to
                // "19900315" for the yyyyMMdd parse.
                if (month + 1 < 10) {
                    mon = "0" + (month + 1);
                } else {
                    mon = "" + (month + 1);
                }

                Long res = To.string2Long(year + mon + day, "yyyyMMdd");

                // Compared with the Calendar captured when the picker was opened, not with the
                // current time.
                if (res > calendar.getTimeInMillis()) {
                    ToastUtils.showShortTimeMsg(R.string.msg_date_over_now);
                } else {
                    textView.setText(To.long2YMD(res));
                    // The constellation is computed from the new birthday, and its text is sent as
                    // the second name/value pair in the same request.
                    txvCon.setText(To.dateToCons(res));
                    // 更新
                    updateInfo(name, "" + res, "constellation", txvCon.getText().toString());
                }
            }
        }, year, month - 1, day);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Date picker whose onStop override has an empty body, so DatePickerDialog's own onStop
     * handling does not run when the dialog stops.
     */
    class MDatePickerDialog extends DatePickerDialog {

        public MDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
        }
    }

    /**
     * 更新
     * @param nameValue [name...value...]
     */
    private void updateInfo(String... nameValue) {
        // Arguments alternate key and value, so ("nickname", "abc") sends one field and
        // selectDate's four arguments send two.
        RequestParams params = AsyncHttpHelper.buildKeyValueParams(nameValue);

        AsyncHttpHelper.post("http://api.example/cate/2003", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shown when the request starts and dismissed in both outcomes below; it replaces
                // any earlier dialog in mDialog.
                mDialog = new CircleProgress(context, false);
                mDialog.setText(R.string.msg_mine_update).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);

                assert result != null;
                // The server's message is shown whether or not recode passes, and the dialog is
                // dismissed before the result is checked.
                ToastUtils.showShortTimeMsg(result.msg);
                mDialog.dismiss();
                if (AppContext.netIfOk(result.recode)) {
                    // The returned full profile replaces info and the AppContext cache, so other
                    // screens read the updated values.
                    info = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                    assert info != null;
                    AppContext.setUserInfo(info);

                    // Once the server reports a username, the row is locked the same way initView
                    // does when one already exists.
                    if (info.getUsername() != null && !info.getUsername().isEmpty()) {
                        activity.findViewById(R.id.edit_user_name_item).setClickable(false);
                        activity.findViewById(R.id.edit_user_name_arrows).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Runs for any request and result code and re-fetches the profile. Only the phone, eat and
     * role rows are refreshed from it; the local info shadows the field, so the field keeps its
     * earlier value while AppContext gets the new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AsyncHttpHelper.get("http://api.example/cate/2002", AsyncHttpHelper.buildDefauleParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        if (AppContext.netIfOk(result.recode)) {
                            UserInfo info = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                            AppContext.setUserInfo(info);
                            assert info != null;
                            txvPhone.setText(info.getMobile());
                            txvEat.setText(info.getEat());
                            txvRole.setText(info.getCharacter());

                            // A newly set role locks its row, matching the once-only rule in
                            // initView.
                            if (info.getCharacter() != null && !info.getCharacter().isEmpty()) {
                                activity.findViewById(R.id.edit_user_role_item).setClickable(false);
                                activity.findViewById(R.id.edit_user_role_arrows).setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });

        // Hobbies and work entries are re-fetched independently of the profile request, so each
        // appears as its own reply returns.
        getHobby();
        addWorkInfo(llyWork);
    }

    /**
     * Runs for 2000 ms; the 1000 ms ticks do nothing, and onFinish dismisses the save dialog shown
     * by submit, shows the success toast and closes the screen.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            mDialog.dismiss();
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_save_success);

            // Called from onFinish, after the timer has already run out, before the screen is
            // finished.
            countDownTimer.cancel();
            finish();
        }
    };
}
