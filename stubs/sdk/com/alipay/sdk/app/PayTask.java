/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), the entry point of a
 * billing service that can't be had here. It is not the vendor's code. It never takes a payment:
 * every pay() answers unpaid, unless a test has called setPaidForTests(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order through Alipay. The answer of {@link #pay(String)} has the SDK's form
 * {@code resultStatus={CODE};memo={TEXT};result={TEXT}}, where CODE is 9000 (paid), 8000 (being
 * processed), 4000 (failed), 6001 (cancelled by the user) or 6002 (network error).
 */
public class PayTask {
    /** Failed: no payment service is available. */
    private static final String STATUS_FAILED = "4000";
    /** Paid. */
    private static final String STATUS_PAID = "9000";

    /**
     * Whether pay() reports success. Off unless a test turns it on; nothing else sets it.
     */
    private static volatile boolean paidForTests = false;

    /**
     * @param activity the screen the real SDK shows its payment pages over; nothing is shown here
     */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes every later pay() answer 9000 (paid) when true, or 4000 (failed) when
     * false. Package-private, so only a test class placed in com.alipay.sdk.app can call it; no
     * start, setting, property or file turns it on.
     */
    static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /**
     * Pays the signed order. The real SDK blocks while the user pays, so callers run it off the
     * main thread.
     *
     * @param orderInfo the order string, as built and signed for Alipay
     * @return the result string; resultStatus is 4000 (failed) unless a test set the paid flag,
     * in which case it is 9000 and result echoes orderInfo with success="true"
     */
    public String pay(String orderInfo) {
        if (paidForTests) {
            return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo
                    + "&success=\"true\"}";
        }
        return "resultStatus={" + STATUS_FAILED + "};memo={支付服务不可用};result={}";
    }
}
