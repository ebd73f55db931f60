/*
 * Builds an Alipay mobile order string from the order fields and fixed merchant constants, then
 * runs PayTask.pay on a new background thread. The raw result string is reduced to its
 * resultStatus code and posted back to the main looper, where it picks exactly one listener
 * method. No state is kept between calls, so each doPay call is independent and starts its own
 * thread.
 */
package com.fenbelio.cate.module.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：生成订单信息，在后台线程交给支付宝 PayTask 支付，结果在主线程回调。
 * <p>
 * 订单信息是支付宝移动支付的 {@code key="value"} 串（service 为 mobile.securitypay.pay）。
 * 结果串的 resultStatus 为 9000 时支付成功，8000 时结果确认中，其余都是失败。
 */
public class Alipay {

    /** 商户 PID（签约后由支付宝分配） */
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    /** 商户收款账号 */
    private static final String SELLER = "YOUR_ALIPAY_SELLER";
    /** 支付宝服务器异步通知商户的地址 */
    private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

    /**
     * Compared against the parsed resultStatus code; any other code, or none at all, leads to
     * onFail.
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_WAITING = "8000";

    /**
     * 支付结果回调，在主线程调用
     */
    public interface OnAliPayResultListener {
        void onSuccess();

        void onWaiting();

        void onFail();
    }

    private Alipay() {
    }

    public static Alipay Builder() {
        return new Alipay();
    }

    /**
     * 支付一笔订单
     *
     * @param activity 支付页面所在的界面
     * @param orderId  商户订单号
     * @param subject  商品名称
     * @param body     商品详情
     * @param price    金额（元）
     * @param listener 结果回调
     */
    public void doPay(final Activity activity, String orderId, String subject, String body,
                      String price, final OnAliPayResultListener listener) {
        // Built on the calling thread before the worker starts; each value goes between double
        // quotes exactly as given.
        final String orderInfo = getOrderInfo(orderId, subject, body, price);
        // Bound to the main looper, so the listener runs on the main thread whichever thread
        // called doPay.
        final Handler handler = new Handler(Looper.getMainLooper());
        // PayTask.pay 会阻塞直到支付结束，不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // getResultStatus gives null when pay returns null or the text has no resultStatus
                // part; null matches neither constant below, so it reports a failure.
                final String status = getResultStatus(payTask.pay(orderInfo));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling equals on the constant keeps a null status from throwing.
                        if (STATUS_SUCCESS.equals(status)) {
                            listener.onSuccess();
                        } else if (STATUS_WAITING.equals(status)) {
                            listener.onWaiting();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 生成订单信息
     */
    private String getOrderInfo(String orderId, String subject, String body, String price) {
        StringBuilder sb = new StringBuilder();
        // Every later pair starts with '&', so this one must stay first to give the form
        // partner="..."&seller_id="...".
        sb.append("partner=\"").append(PARTNER).append("\"");
        sb.append("&seller_id=\"").append(SELLER).append("\"");
        sb.append("&out_trade_no=\"").append(orderId).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        // 未付款交易30分钟后关闭
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * 从 "resultStatus={CODE};memo={TEXT};result={TEXT}" 中取出 CODE，取不到时返回 null
     */
    private static String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        String key = "resultStatus={";
        // For "resultStatus={9000};memo={};result={x}" the first part "resultStatus={9000}"
        // matches, and substring(14, 18) gives "9000", because the key is 14 characters long.
        for (String part : result.split(";")) {
            if (part.startsWith(key) && part.endsWith("}")) {
                return part.substring(key.length(), part.length() - 1);
            }
        }
        // No part had both the key prefix and a closing brace.
        return null;
    }
}
