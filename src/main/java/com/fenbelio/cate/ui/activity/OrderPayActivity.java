/*
 * Shows one order's activity details and lets the user pay for it. newInstance passes the order id
 * as a long extra and starts the screen for a result. onCreate sets up the title bar, then
 * initData reads the id and posts it to the server. Only after an accepted reply is orderInfo
 * filled and initView binds the fields and wires the pay button, so the payment listener never
 * runs before orderInfo exists. A successful payment returns RESPONSE_PAY to the caller and closes
 * the screen.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.MFragmentActivity;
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
import com.fenbelio.cate.module.alipay.Alipay;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderPayActivity extends MFragmentActivity {

    /**
     * Request code the caller's onActivityResult sees, paired with RESPONSE_PAY, which is set only
     * when a payment succeeds.
     */
    public static int REQUEST_PAY = 2011;
    public static int RESPONSE_PAY = 2012;

    /**
     * Builds the payment from orderInfo: idx and money are turned into strings, and the
     * description wraps the title in book-title marks. Only onSuccess sets a result and finishes.
     * Waiting and failure just show a toast and leave the screen open, so the user can tap pay
     * again.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Alipay.Builder().doPay(activity, orderInfo.getIdx() + "", "今餐有约订单", "《" + orderInfo.getTitle() + "》活动报名费用", orderInfo.getMoney() + "",
                    new Alipay.OnAliPayResultListener() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showShortTimeMsg("支付成功");
                            Intent data = new Intent();
                            setResult(RESPONSE_PAY, data);
                            finish();
                        }

                        @Override
                        public void onWaiting() {
                            ToastUtils.showShortTimeMsg("支付结果确认中");
                        }

                        @Override
                        public void onFail() {
                            ToastUtils.showShortTimeMsg("支付失败");
                        }
                    });

        }
    };
    /**
     * Filled from the server reply in getOrderPay and null until then, which is why the views and
     * the pay button are bound only after that reply.
     */
    private CatePartyOrderInfo orderInfo;

    public static void newInstance(Activity activity, long orderID) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bd = new Bundle();
        // Read back under the same key in initData; this id is the only input the screen needs.
        bd.putLong("extra_tag", orderID);
        intent.putExtras(bd);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        initActionbar();
        initData();
    }

    /**
     * 初始化标题栏
     */
        private void initActionbar() {
        // getActionBar can return null, and then the screen has no custom title or back button.
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.title_order_pay);
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // getExtras is non-null when the screen is started through newInstance, which always puts
        // a bundle.
        long orderID = intent.getExtras().getLong("extra_tag");
        getOrderPay(orderID);
    }

    private void initView() {

        TextView txvUser = (TextView) findViewById(R.id.order_pay_user);
        txvUser.setText(orderInfo.getNickname());

        ImageView img = (ImageView) findViewById(R.id.order_pay_image);
        //宽高比3：4
        ImageUtils.setImageViewSize(img, PhoneUtils.getScreenWidth() * 10 / 45, 3, 4);
        ImageLoader.getInstance().displayImage(orderInfo.getPhoto(), img);

        TextView txvTitle = (TextView) findViewById(R.id.order_pay_title);
        txvTitle.setText(orderInfo.getTitle());

        TextView txvContent = (TextView) findViewById(R.id.order_pay_content);
        txvContent.setText("活动介绍：" + orderInfo.getContent());

        TextView txvBTime = (TextView) findViewById(R.id.order_pay_btime);
        // The start time shows only the date, while the deadline below also shows hours and
        // minutes.
        txvBTime.setText(To.long2YMD(orderInfo.getBtime()));

        TextView txvPlace = (TextView) findViewById(R.id.order_pay_place);
        txvPlace.setText(orderInfo.getPlace());

        TextView txvDeadline = (TextView) findViewById(R.id.order_pay_deadline);
        txvDeadline.setText(To.long2YMDHM(orderInfo.getEtime()));

        TextView txvEnroll = (TextView) findViewById(R.id.order_pay_enroll);
        txvEnroll.setText(orderInfo.getMaxnop() + "");

        TextView txvMoney = (TextView) findViewById(R.id.order_pay_money);
        txvMoney.setText("￥" + orderInfo.getMoney());

        // Wired last, so a tap can reach onClickListener only after orderInfo has been set.
        findViewById(R.id.order_pay_pay).setOnClickListener(onClickListener);
    }

    /**
     * 加载订单的支付界面
     */
    private void getOrderPay(long orderID) {

        // The order id is sent as a string under the key catepartyorder.
        final RequestParams params = AsyncHttpHelper.buildKeyValueParam("catepartyorder", orderID + "");
        AsyncHttpHelper.post("http://api.example/app/3028", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                // Only a recode accepted by AppContext.netIfOk leads to parsing data. Otherwise
                // the page stays unfilled, the loader is hidden and no message is shown.
                if (AppContext.netIfOk(result.recode)) {
                    orderInfo = GsonUtils.fromJson(result.data.toString(), CatePartyOrderInfo.class);
                    initView();
                }
                // Runs whether or not the recode was accepted, so the loading view never stays up
                // after a reply.
                activity.findViewById(R.id.loading).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a transport failure orderInfo stays null and the pay button is never wired.
                activity.findViewById(R.id.loading).setVisibility(View.GONE);
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });

    }

}
