/*
 * Edits the user's three favourite dishes, which travel as one comma-joined string. newInstance
 * starts this screen with startActivityForResult and the current string. onCreate splits that
 * string into three fields. The OK button runs checkInput, which validates each field and rebuilds
 * the string, and then saveData posts it. The progress dialog shown in onStart is dismissed on
 * success or failure. The screen finishes only when the server code is ok.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.module.AsyncHttpHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改用户发现美食
 */
public class EditEatInfoActivity extends MFragmentActivity {

    public static int REQUEST_EDIT_EAT = 0x01;//修改用户信息返回码

    private EditText etxEatOne, etxEatTwo, etxEatThree;

    public static void newInstance(Activity activity, String eat) {
        Intent intent = new Intent(activity, EditEatInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", eat);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_EDIT_EAT);
    }

    /**
     * Holds the incoming string until checkInput overwrites it with the joined new values;
     * saveData sends whatever it holds at that moment.
     */
    private String eat = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open when the screen appears, with focus placed on the first
        // field below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_edit_eat_info);
        initActionBar();

        eat = getIntent().getExtras().getString("extra_data");

        etxEatOne = (EditText) findViewById(R.id.edit_eat_one);
        etxEatOne.requestFocus();
        etxEatTwo = (EditText) findViewById(R.id.edit_eat_two);
        etxEatThree = (EditText) findViewById(R.id.edit_eat_three);

        // Fields are prefilled only when the string has at least two commas: "a,b,c" has two and
        // fills all three, while "a,b" leaves all three empty.
        if(eat != null && !eat.isEmpty()){
            int num = 0;
            char[] chars = eat.toCharArray();
            for(char ch:chars){
                if(ch==',')
                    num++;
            }
            if(num >= 2){
                etxEatOne.setText(eat.substring(0, eat.indexOf(",")));
                // Puts the cursor at the end of the prefilled first dish.
                etxEatOne.setSelection(etxEatOne.getText().toString().length());
                // With more than two commas the middle field takes everything between the first
                // and last comma, so "a,b,c,d" gives "a", "b,c" and "d".
                etxEatTwo.setText(eat.substring(eat.indexOf(",") + 1, eat.lastIndexOf(",")));
                etxEatThree.setText(eat.substring(eat.lastIndexOf(",") + 1, eat.length()));
            }
        }
    }

    /**
     * 初始化导航条
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout customView = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) customView.findViewById(R.id.title);
            title.setText(getString(R.string.edit_user_eat));

            ImageView btnBack = (ImageView) customView.findViewById(R.id.back);
            btnBack.setOnClickListener(onClickListener);

            TextView btnOk = (TextView) customView.findViewById(R.id.ok);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(onClickListener);
        }
    }

    /**
     * Created in the request's onStart and dismissed in onSuccess or onFailure.
     */
    private CircleProgress mDialog;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.ok:
                    // saveData sends the eat value that checkInput has just rebuilt from the
                    // fields, so the check must run first.
                    if (checkInput()) {
                        saveData();
                    }
                    break;
            }
        }
    };

    private void saveData() {
        // Only the joined string is sent, under the single key "eat".
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("eat", eat);
        AsyncHttpHelper.post("http://app-backend.example/cate/2003", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart runs before the request goes out, so mDialog exists by the time either
                // outcome dismisses it.
                mDialog = new CircleProgress(c,false);
                mDialog.setText(R.string.msg_mine_update).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField base = GsonUtils.fromJson(response.toString(),BaseField.class);
                assert base != null;
                // The server message is toasted whatever the code; only an ok code closes the
                // screen.
                ToastUtils.showShortTimeMsg(base.msg);
                mDialog.dismiss();
                if (AppContext.netIfOk(base.recode)) {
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
     * 检查输入
     *
     */
    private boolean checkInput() {
        // Fields are checked in order and checking stops at the first bad one, which gets focus;
        // eat is changed only when all three pass.
        boolean ret = false;

        String eatOne = etxEatOne.getText().toString();
        String eatTwo = etxEatTwo.getText().toString();
        String eatThree = etxEatThree.getText().toString();

        // Each field must be non-empty and pass isDishes, and all three share one error message.
        if (eatOne.isEmpty() || !InputCheckUtils.isDishes(eatOne)) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_eat_null);
            etxEatOne.requestFocus();
        } else if (eatTwo.isEmpty() || !InputCheckUtils.isDishes(eatTwo)) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_eat_null);
            etxEatTwo.requestFocus();
        } else if (eatThree.isEmpty() || !InputCheckUtils.isDishes(eatThree)) {
            ToastUtils.showShortTimeMsg(R.string.msg_edit_user_eat_null);
            etxEatThree.requestFocus();
        }else{
            // Joined in the same comma format onCreate splits, e.g. "a", "b", "c" become "a,b,c".
            eat = eatOne + "," + eatTwo + "," + eatThree;
            ret = true;
        }


        return ret;
    }

}
