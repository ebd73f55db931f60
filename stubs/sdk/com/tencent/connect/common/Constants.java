/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.common.Constants), which is not served
 * here. A plain stand-in.
 */
package com.tencent.connect.common;

/**
 * Request codes and result keys of the QQ SDK.
 */
public final class Constants {
    /** Request code of a share to QQ, in onActivityResult. */
    public static final int REQUEST_QQ_SHARE = 10103;
    /** Request code of a share to Qzone, in onActivityResult. */
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Error code given to onError when a share's parameters are missing. */
    public static final int ERROR_PARAM = -5;
    /** Error code given to onError when no one is signed in. */
    public static final int ERROR_NOT_LOGGED_IN = -6;

    /** Result intent extra holding the JSON text of the response. */
    public static final String KEY_RESPONSE = "key_response";

    private Constants() {
    }
}
