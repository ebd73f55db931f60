/*
 * Loads one party order by the id in the launch extras and fills the detail views once the server
 * reply is parsed into a CatePartyOrderInfo. onCreate sets up the action bar and then starts the
 * request. initView runs only after a successful reply because it reads orderInfo. The loading
 * view is hidden on both success and failure, and a failure also shows a network toast.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MActivity;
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
import com.fenbelio.cate.bean.item.CatePartyOrderInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.type.TagDetailOpenType;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailActivity extends MActivity {
    /**
     * Null until a successful reply. Everything in initView and the show button's click depend on
     * it being set.
     */
    private CatePartyOrderInfo orderInfo;
    
    /**
     * Stores the order id under extra_tag, which initData reads back.
     */
    public static void newInstance(Context c, long orderId) {
        Intent i = new Intent(c, OrderDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        bd.putLong("extra_tag", orderId);
        i.putExtras(bd);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initActionbar();
        initData();
    }
    
    private void initData() {
        // getLong yields 0 if extra_tag is missing, and that value is still sent to the server.
        long orderId = getIntent().getExtras().getLong("extra_tag");
        getOrderDetail(orderId);
    }

    /**
     * Fills the views from orderInfo. The cost and paid fields both show getMoney with a yuan
     * sign, so they always match.
     */
    private void initView() {
        TextView txvUser = (TextView) findViewById(R.id.order_detail_user);
        txvUser.setText(orderInfo.getNickname());
        TextView txvHotel = (TextView) findViewById(R.id.order_detail_hotel);
        txvHotel.setText(orderInfo.getHotelname());
        TextView txvTitle = (TextView) findViewById(R.id.order_detail_title);
        txvTitle.setText(orderInfo.getTitle());
        TextView txvTime = (TextView) findViewById(R.id.order_detail_time);
        txvTime.setText(To.long2YMDHM(orderInfo.getBtime()));
        TextView txvCost = (TextView) findViewById(R.id.order_detail_cost);
        txvCost.setText("￥" + orderInfo.getMoney());
        TextView txvPay = (TextView) findViewById(R.id.order_detail_pay);
        txvPay.setText("￥" + orderInfo.getMoney());

        TextView btnShow = (TextView) findViewById(R.id.order_detail_show);
        // Opens the order's party in COMMON mode using the party id carried by the order.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CatePartyDetailActivity.newInstance(c, orderInfo.getCatepartyid(), TagDetailOpenType.COMMON);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.order_detail_img);
        // The image size is based on one fraction of screen width in integer math: a 1080 px
        // screen gives 1080*10/45 = 240. The 3 and 4 are passed to setImageViewSize as given.
        ImageUtils.setImageViewSize(img, PhoneUtils.getScreenWidth() * 10 / 45, 3, 4);
        ImageLoader.getInstance().displayImage(orderInfo.getPhoto(), img);
    }

    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout v = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(R.string.title_order_detail);
            View back = v.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * Posts the order id as the catepartyorder parameter. Only an OK recode fills the views.
     */
    private void getOrderDetail(long orderId) {
        RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyorder", orderId + "");
        AsyncHttpHelper.post("http://app-server.example/cate/3028", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                // A non-OK recode leaves orderInfo null and the views unfilled, but the loading
                // view below is still hidden.
                if (AppContext.netIfOk(result.recode)) {
                    orderInfo = GsonUtils.fromJson(result.data.toString(), CatePartyOrderInfo.class);
                    initView();
                }
                a.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                a.findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }
}
