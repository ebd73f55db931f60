/*
 * Lets the user pick one of five roles by swiping through pages and submits the choice to the
 * server. initData builds fragments numbered 1 to 5, the pager shows them with a circle indicator,
 * and the submit button sends the current page index plus one. A counter of page changes opens a
 * dialog offering a role test; accepting starts RoleTestActivity, and its result reveals a
 * recommendation panel whose own submit button sends that role. Any submit the server accepts
 * returns RESPONSE_ROLE to the caller and finishes, while a rejected one toasts the server's
 * message.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.ui.dialog.ConfirmDialog;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.adapter.FragmentViewPagerAdapter;
import com.fenbelio.cate.ui.fragment.SelectRoleFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectRoleActivity extends MFragmentActivity {
    public static final int REQUEST_ROLE = 4000;
    public static final int RESPONSE_ROLE = 4001;
    private List<SelectRoleFragment> roleFragments;
    private ViewPager imgPager;
    /**
     * Counts page selections since the last reset; only the dialog buttons in tipHit reset it to
     * zero.
     */
    private int slide;

    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, SelectRoleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_ROLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        initActionbar();
        initData();
        imgPager = (ViewPager) findViewById(R.id.select_role_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.select_role_indicator);
        // initData has already run, so the five-fragment list exists when it is handed over
        // together with the pager.
        new FragmentViewPagerAdapter(getSupportFragmentManager(), imgPager, roleFragments);
        indicator.setViewPager(imgPager);
        // Registered through the indicator, which forwards the pager's page-change events to this
        // listener.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // after many page switches, offer help with choosing a role
                slide += 1;
                // Fires only when the count equals exactly 12; after either dialog button resets
                // it, twelve more page changes are needed before the dialog shows again.
                if (slide == 12) tipHit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The main submit button uses the shared clickListener, which handles only
        // select_role_submit.
        TextView btnSubmit = (TextView) findViewById(R.id.select_role_submit);
        btnSubmit.setOnClickListener(clickListener);
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            ((TextView) v.findViewById(R.id.title)).setText(R.string.title_register_role);
            v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back finishes without setResult, so the caller gets no role result.
                    finish();
                }
            });
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_role_submit:
                    // Pager positions 0 to 4 map to roles 1 to 5, matching the numbers given to
                    // SelectRoleFragment.newInstance; the third page, index 2, submits role 3.
                    selectRole(imgPager.getCurrentItem() + 1);
                    break;
            }
        }
    };

    private void initData() {
        roleFragments = new ArrayList<>();
        // The loop bound fixes the role count at five, which is also the range showResult draws
        // images for.
        for (int i = 1; i <= 5; i++) roleFragments.add(SelectRoleFragment.newInstance(i));
    }

    /**
     * Posts the role number. On a recode that AppContext.netIfOk accepts, it sets RESPONSE_ROLE
     * with an empty intent and finishes; otherwise it toasts field.msg, and a transport failure
     * toasts the network-error string.
     */
    private void selectRole(int role) {
        RequestParams params = AsyncHttpHelper.buildSelectRoleParams(role);
        AsyncHttpHelper.post("http://api.example/cate/2028", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField field = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert field != null;
                int recode = field.recode;
                if (AppContext.netIfOk(recode)) {
                    Intent intent = new Intent();
                    setResult(RESPONSE_ROLE, intent);
                    finish();
                } else {
                    ToastUtils.showShortTimeMsg(field.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Builds a title-less, cancelable confirm dialog; both buttons zero slide, and the right one
     * also opens the role test that later reports back through onActivityResult.
     */
    private void tipHit() {
        final ConfirmDialog dialog = new ConfirmDialog(c);
        dialog.getTitleView().setVisibility(View.GONE);
        dialog.setCancelable(true);
        dialog.setMessage("不知道怎么选，让我们来帮你选吧");
        dialog.setLeftBtn(R.string.CANCEL, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                slide = 0;
                dialog.dismiss();
            }
        }).setRightBtn(R.string.OK, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                slide = 0;
                RoleTestActivity.newInstance(a);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Reveals the result panel, loads the result and role images for values 1 to 5, and rebinds
     * its submit button to send that role. Any other value still shows the panel and wires submit,
     * but leaves both images as they were.
     */
    private void showResult(final int role) {
        findViewById(R.id.select_role_result).setVisibility(View.VISIBLE);
        ImageView imgResult = (ImageView) findViewById(R.id.select_result);
        ImageView img = (ImageView) findViewById(R.id.select_role);
        switch (role) {
            case 1:
                imgResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.foodie_result));
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.foodie));
                break;
            case 2:
                imgResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.buying_result));
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.buying));
                break;
            case 3:
                imgResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cook_result));
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cook));
                break;
            case 4:
                imgResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.popularity_result));
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.popularity));
                break;
            case 5:
                imgResult.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reporter_result));
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reporter));
                break;
        }
        TextView submit = (TextView) findViewById(R.id.select_submit);
        // A fresh listener replaces the previous one on each call, so submit sends the most
        // recently shown role.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRole(role);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQ_ROLE_TEST with REP_ROLE_TEST is handled. The role extra must be a decimal
        // integer string or parseInt throws.
        if (requestCode == RoleTestActivity.REQ_ROLE_TEST && resultCode == RoleTestActivity.REP_ROLE_TEST) {
            String role = data.getStringExtra(RoleTestActivity.RES_ROLE_TEST);
            showResult(Integer.parseInt(role));
        }
    }
}
