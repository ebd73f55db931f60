/*
 * Shows one user's credit summary (avatar, nickname, rating stars, average and total score)
 * followed by one row per credit entry. newInstance passes the user id under "extra_data", and
 * initData reads it back. onCreate builds the action bar and binds the views before initData calls
 * getData, so the response handler writes into fields that are already set. getData makes one
 * request. On an ok return code it fills the header and inflates item_credit rows into the
 * container; otherwise it toasts the server message, or a network error on failure. Taps on the
 * avatar or the "more" view open the user center or the full credit list for the same id.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
import com.belvirix.frwe.ui.view.CircleImageView;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.ImageUtils;
import com.belvirix.frwe.utils.PhoneUtils;
import com.belvirix.frwe.utils.To;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserCreditInfo;
import com.fenbelio.cate.bean.page.UserCreditInfoPage;
import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreditActivity extends MActivity implements View.OnClickListener{

    /**
     * Set in initView and reused by getData to inflate one item_credit row per credit entry.
     */
    private LayoutInflater inflater;
    private LinearLayout container;

    private CircleImageView userIcon;
    private TextView userName;
    private RatingBar ratingBar;
    private TextView credit_average, credit_totle;
    private View empty_tip;

    /**
     * Id of the user whose credit is shown; it is read in initData and passed on unchanged to
     * UserCenterActivity and CreditListActivity.
     */
    private long userid;
    /**
     * The "extra_data" key must match the one initData reads back.
     */
    public static void newInstance(Activity activity, long idx){
        Intent intent = new Intent(activity, CreditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("extra_data", idx);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        // Order matters: initView binds the fields that getData's response handler writes to, so
        // it has to run before initData.
        initActionbar();
        initView();
        initData();
    }

    private void initActionbar(){
        ActionBar actionbar = getActionBar();
        if (actionbar != null){
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);

            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_credit);

            ImageView btnBack = (ImageView) view.findViewById(R.id.back);
            btnBack.setOnClickListener(this);
        }
    }

    private void initView(){
        inflater = LayoutInflater.from(this);
        container = (LinearLayout) findViewById(R.id.container);
        ImageView userInfoBg = (ImageView) findViewById(R.id.user_center_bg);
        ImageUtils.setImageViewSize(userInfoBg, PhoneUtils.getScreenWidth(), 16, 8);
        userIcon = (CircleImageView)findViewById(R.id.user_center_icon);
        // The avatar is sized from a fifth of the screen width, e.g. 216 px on a 1080 px wide
        // screen.
        ImageUtils.setImageViewSize(userIcon, PhoneUtils.getScreenWidth() / 5, 1, 1);
        userName = (TextView)findViewById(R.id.user_center_name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        credit_average = (TextView) findViewById(R.id.credit_average);
        credit_totle = (TextView) findViewById(R.id.credit_total);
        empty_tip = findViewById(R.id.tip_empty);

        View credit_more = findViewById(R.id.credit_more);
        credit_more.setOnClickListener(this);
        userIcon.setOnClickListener(this);
    }

    private void initData(){
        // getLong returns 0 when the key is absent.
        userid = getIntent().getExtras().getLong("extra_data");
        getData();
    }

    /**
     * Fetches the credit page once; the handler fills the header views and appends rows when the
     * response arrives.
     */
    private void getData(){
        RequestParams params = AsyncHttpHelper.buildGetCreditParams(userid);

        AsyncHttpHelper.post("http://app-backend.example/cate/2048", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField base = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert base != null;

                // netIfOk judges the server return code; only then is data parsed as a page,
                // otherwise base.msg is shown.
                if (AppContext.netIfOk(base.recode)) {
                    // base.data is turned back into a JSON string and parsed again into the page
                    // type.
                    UserCreditInfoPage userCreditInfoPage = GsonUtils.fromJson(base.data.toString(), UserCreditInfoPage.class);
                    assert userCreditInfoPage != null;

                    ImageLoader.getInstance().displayImage(userCreditInfoPage.getUsericon(), userIcon);
                    // The same credit level drives both the stars and the average text, cast to
                    // float for the RatingBar.
                    ratingBar.setRating((float) userCreditInfoPage.getCreditlevel());
                    userName.setText(userCreditInfoPage.getNickname());
                    // Scores get the suffix "分", so a value of 4 shows as "4分".
                    credit_average.setText(userCreditInfoPage.getCreditlevel() + "分");
                    credit_totle.setText(userCreditInfoPage.getCreditsum() + "分");
                    List<UserCreditInfo> creditItemList = userCreditInfoPage.getUsercreditinfolist();
                    // A null list and an empty list are handled alike and show the empty tip
                    // instead of rows.
                    if (creditItemList == null || creditItemList.size() == 0) {
                       empty_tip.setVisibility(View.VISIBLE);
                    }else{
                        empty_tip.setVisibility(View.GONE);
                        for (UserCreditInfo creditItem : creditItemList) {
                            // Each row is inflated without a parent and then appended after any
                            // views already in the container.
                            LinearLayout credit_item = (LinearLayout) (inflater.inflate(R.layout.item_credit, null));
                            ((TextView) credit_item.findViewById(R.id.credit_name)).setText(creditItem.getTitle());
                            ((TextView) credit_item.findViewById(R.id.credit_level)).setText(creditItem.getNum() + "分");
                            ((TextView) credit_item.findViewById(R.id.credit_date)).setText(To.long2YMD(creditItem.getDate()));

                            container.addView(credit_item);
                        }
                    }
                }else {
                    ToastUtils.showLongTimeMsg(base.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure reported by the handler shows the same generic network error.
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the avatar and "more" open other screens for the same userid.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.user_center_icon:
                UserCenterActivity.newInstance(this, userid);
                break;
            // There is no break here, so control falls into default, which only breaks.
            case R.id.credit_more:
                CreditListActivity.newInstance(this, userid);
            default:
                break;
        }
    }
}
