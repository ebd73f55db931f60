/*
 * Collects a feedback category from a spinner and free text from an input field, then posts both
 * to the server. Empty text is refused with a toast and no request is sent. A reply with recode 0
 * shows a dialog whose OK button closes the screen. Any other recode, or a failed request, shows
 * the network error toast and keeps the screen open so the user can submit again.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.module.AsyncHttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackActicity extends MActivity implements View.OnClickListener {
    private Spinner feedback_type;
    private EditText feedback_input;

    /**
     * The extras bundle is empty; this screen reads nothing from its intent.
     */
    public static void newInstance(Context c) {
        Intent i = new Intent(c, FeedbackActicity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Looks up the spinner and input once, so onClick can read them on each submit.
        initView();
    }

    private void initView() {
        initActionbar();
        feedback_type = (Spinner) findViewById(R.id.feedback_type);
        feedback_input = (EditText) findViewById(R.id.input);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.title_feedback);
            // The back icon closes the screen directly instead of going through this activity's
            // onClick, which handles only the submit button.
            v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The selected item is cast to String, so the spinner's entries are expected to be
                // strings.
                String type = (String) feedback_type.getSelectedItem();
                String content = feedback_input.getText().toString();
                // Only the exact empty string is refused; text made only of spaces is still sent.
                if (content.equals("")) {
                    ToastUtils.showLongTimeMsg(R.string.msg_feedback_null);
                    break;
                }
                submit(type, content);
                break;
        }
    }

    private void submit(String type, String content ) {
        RequestParams params = AsyncHttpHelper.buildFeedbackParams(type, content);
        AsyncHttpHelper.post("http://cate-api.example/cate/2023", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                        assert result != null;
                        // Success here means recode is exactly 0.
                        if (result.recode==0) {
                            // The dialog's positive button finishes the activity, so the screen
                            // stays until the user confirms.
                            new MaterialDialog.Builder(context)
                                    .content(R.string.dig_feedback_success)
                                    .positiveColorRes(R.color.general_app_orange)
                                    .positiveText(android.R.string.ok)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }else {
                            // A rejected submission gives the same message as a network failure.
                            ToastUtils.showLongTimeMsg(getResources().getString(R.string.msg_error_net));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Nothing is retried; the text stays in the input for another attempt.
                        ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                    }
                });
    }
}
