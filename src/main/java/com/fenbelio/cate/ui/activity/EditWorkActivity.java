/*
 * Screen for adding, changing or deleting one work entry with a company, job post, year range and
 * address. newInstance passes an existing WorkInfoItemInfo or null in the intent, and onCreate
 * fills the fields and shows change and delete when one was passed, or save when not. The year
 * range comes from a dialog with two linked pickers, and the address comes from a city-select
 * dialog. Save and change first run checkInput, which copies the field texts into the company,
 * post, time and place fields that the request builders read. Each request closes the screen once
 * its recode is accepted.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.ui.view.citypicker.ScrollerNumberPicker;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.WorkInfoItemInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditWorkActivity extends MActivity {

    /**
     * Shared by the three requests; each creates a new dialog in onStart and dismisses it in both
     * outcomes.
     */
    private CircleProgress mDialog;
    /**
     * Start and end year pickers. selectTime assigns them each time it builds its dialog, and the
     * dialog's positive callback reads them.
     */
    private ScrollerNumberPicker bTimePicker, eTimePicker;
    /**
     * Text of the address label from the layout, reused as the title of the city-select dialog.
     */
    private String label;

    private EditText etxCompany, etxWorkPost;       //公司，职位
    private WorkInfoItemInfo itemInfo;              //公司信息
    private TextView txvTitle, txvTime, txvPlace;   //时间，地点
    /**
     * Snapshots taken by checkInput. The save and change requests read these fields, not the
     * views, so checkInput must run right before them.
     */
    private String time, place;
    private String company, post;

    /**
     * Starts the screen for a result with request code 1210. A null itemInfo opens it in add mode;
     * a non-null one opens edit mode and supplies the idx used by change and delete.
     */
    public static void newInstance(Activity activity, WorkInfoItemInfo itemInfo) {
        Intent i = new Intent(activity, EditWorkActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", itemInfo);
        i.putExtras(bundle);
        activity.startActivityForResult(i, 1210);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_work);
        initActionbar();

        etxCompany = (EditText) findViewById(R.id.edit_user_company_name);
        etxWorkPost = (EditText) findViewById(R.id.edit_user_work_post);
        findViewById(R.id.edit_user_work_time_item).setOnClickListener(onClickListener);
        txvTime = (TextView) findViewById(R.id.edit_user_work_time);
        txvPlace = (TextView) findViewById(R.id.edit_user_work_address);
        findViewById(R.id.edit_user_work_place_item).setOnClickListener(onClickListener);
        TextView txvPlaceLabel = (TextView) findViewById(R.id.edit_user_work_address_label);
        label = txvPlaceLabel.getText().toString();

        TextView btnSave = (TextView) findViewById(R.id.edit_user_work_save);
        btnSave.setOnClickListener(onClickListener);
        TextView btnDelete = (TextView) findViewById(R.id.edit_user_work_delete);
        btnDelete.setOnClickListener(onClickListener);
        TextView btnChange = (TextView) findViewById(R.id.edit_user_work_change);
        btnChange.setOnClickListener(onClickListener);

        // newInstance always puts a bundle, so getExtras is non-null when the screen is started
        // that way; the serialized item itself is null in add mode.
        itemInfo = (WorkInfoItemInfo) getIntent().getExtras().getSerializable("extra_data");
        if (itemInfo != null) {
            // txvTitle comes from the action bar's custom view found in initActionbar, which is
            // why that call runs earlier in onCreate.
            txvTitle.setText(R.string.edit_user_chang_work);
            etxCompany.setText(itemInfo.getCompany());
            // Puts the cursor after the last character of the company name.
            etxCompany.setSelection(etxCompany.getText().toString().length());
            //startYear, endYear
            txvTime.setText(itemInfo.getWorktime());
            etxWorkPost.setText(itemInfo.getWorker());
            txvPlace.setText(itemInfo.getWorkaddress());

            // Edit mode swaps the save button for the change and delete buttons.
            btnSave.setVisibility(View.GONE);
            btnChange.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            txvTitle.setText(R.string.edit_user_add_work);
            btnSave.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        }
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            txvTitle = (TextView) v.findViewById(R.id.title);
            v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_user_work_time_item:
                    selectTime();
                    break;
                case R.id.edit_user_work_place_item: {
                    // The address is read back in the "province city district" form that the
                    // picker below writes. It is split on the first and last space. For example,
                    // "aa bb cc" gives "aa", "bb" and "cc". With no address yet, the fixed defaults
                    // are shown in the picker.
                    String address = txvPlace.getText().toString();
                    String province = "广东省";
                    String city = "广州市";
                    String district = "天河区";
                    if (!address.isEmpty()) {
                        province = address.substring(0, address.indexOf(" "));
                        city = address.substring(address.indexOf(" ")+1, address.lastIndexOf(" "));
                        district = address.substring(address.lastIndexOf(" ")+1, address.length());
                    }
                    final ConfirmDialog dialog = new ConfirmDialog(c);
                    // The chosen parts are written back separated by spaces, the same form the
                    // parsing above reads, so reopening the dialog starts at the last choice.
                    dialog.setConfirmTitle(label).setCitySelect(new ConfirmDialog.OnCitySelectListener() {
                        @Override
                        public void onSelectResult(String p, String ci, String d) {
                            txvPlace.setText(p + " " + ci + " " + d);
                            dialog.dismiss();
                        }
                    }, province, city, district).show();
                }
                break;
                // Save and change run checkInput first, so the snapshots are fresh and a company
                // name is present. Delete needs only itemInfo's idx and skips the check.
                case R.id.edit_user_work_save:
                    if (checkInput()) {
                        doSaveInfo();
                    }
                    break;
                case R.id.edit_user_work_change:
                    if (checkInput()) {
                        doChangeInfo();
                    }
                    break;
                case R.id.edit_user_work_delete:
                    doDeleteInfo();
                    break;
            }
        }
    };

    /**
     * Builds a fresh date dialog each time it opens. The start picker lists the current year and
     * the 99 years before it, newest first, and the end picker starts with only the current year.
     * OK writes "start-end" into the time field.
     */
    private void selectTime() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(a)
                .customView(R.layout.custom_dialog_date, true)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.general_app_orange)
                .negativeText(android.R.string.cancel)
                .negativeColorRes(R.color.gray_level_4)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the OK button writes the range; cancelling leaves the previous text
                        // unchanged.
                        txvTime.setText(bTimePicker.getSelectedText() + "-" + eTimePicker.getSelectedText());
                    }
                })
                .build();
        bTimePicker = (ScrollerNumberPicker) materialDialog.getCustomView().findViewById(R.id.edit_work_b_time);
        eTimePicker = (ScrollerNumberPicker) materialDialog.getCustomView().findViewById(R.id.edit_work_e_time);

        ArrayList<String> bTime = new ArrayList<>();
        ArrayList<String> eTime = new ArrayList<>();
        // 100 entries: i = 0 gives the current year and i = 99 gives the year 99 years earlier.
        for (int i = 0; i < 100; i++) {
            bTime.add("" + (Calendar.getInstance().get(Calendar.YEAR) - i));
        }
        bTimePicker.setData(bTime);
        bTimePicker.setDefault(0);
        bTimePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Rebuilt each time the start picker stops, from the chosen year up to the current
                // one, so the end year can never be earlier than the start. For example, if the
                // current year is N, start N-3 gives N-3, N-2, N-1 and N, defaulting to N-3.
                ArrayList<String> eTime = new ArrayList<>();
                int bTime = Integer.parseInt(text);
                int nTime = Calendar.getInstance().get(Calendar.YEAR);
                for (int i = bTime; i <= nTime; i++) {
                    eTime.add("" + i);
                }
                eTimePicker.setData(eTime);
                eTimePicker.setDefault(0);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        // Before the start picker moves it shows the current year, so the end list holds only that
        // year to match.
        eTime.add("" + Calendar.getInstance().get(Calendar.YEAR));
        eTimePicker.setData(eTime);
        eTimePicker.setDefault(0);

        materialDialog.show();
    }

    /**
     * Sends the snapshot fields plus the entry's idx as a string, so it belongs to edit mode. The
     * server's msg is shown whatever the result, and the screen closes only on an ok recode.
     */
    private void doChangeInfo() {
        RequestParams params = AsyncHttpHelper.buildSaveUserWorkInfo(company, place, post, time, ""+itemInfo.getIdx());
        AsyncHttpHelper.post("http://api.example/cate/2038", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                mDialog = new CircleProgress(c, true);
                mDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                mDialog.dismiss();
                assert result != null;
                ToastUtils.showShortTimeMsg(result.msg);
                if (AppContext.netIfOk(result.recode)) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    private void doDeleteInfo() {
        // Posts only the entry's idx as workid; the message and closing follow the same rule as
        // doChangeInfo.
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("workid", ""+itemInfo.getIdx());
        AsyncHttpHelper.post("http://api.example/cate/2037", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                mDialog = new CircleProgress(c, true);
                mDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mDialog.dismiss();
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                ToastUtils.showShortTimeMsg(result.msg);
                if (AppContext.netIfOk(result.recode)) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    private void doSaveInfo() {
        // Same request shape as doChangeInfo, but the builder receives an empty id, since the
        // entry is new.
        RequestParams param = AsyncHttpHelper.buildSaveUserWorkInfo(company, place, post, time, "");
        AsyncHttpHelper.post("http://api.example/cate/2036", param, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mDialog = new CircleProgress(c, true);
                mDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                mDialog.dismiss();
                assert result != null;
                ToastUtils.showShortTimeMsg(result.msg);
                if (AppContext.netIfOk(result.recode)) {
                    finish();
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
     * Copies all four view texts into the snapshot fields, then requires only the company name.
     * When it is empty, the company field takes focus, a hint toast shows and false is returned.
     * Post, time and place may be empty and are sent as they are.
     */
    private boolean checkInput() {
        boolean check = true;
        company = etxCompany.getText().toString();
        post = etxWorkPost.getText().toString();
        time = txvTime.getText().toString();
        place = txvPlace.getText().toString();

        if (company == null || company.isEmpty()) {
            etxCompany.requestFocus();
            ToastUtils.showShortTimeMsg(R.string.hint_company);
            check = false;
        } else {
            post = post == null ? "" : post;
            time = time == null ? "" : time;
        }
        return check;
    }

}
