/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.constant.WBConstants), which is
 * not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.constant;

/**
 * Constants of Weibo share.
 */
public final class WBConstants {
    /** Command type of a share to Weibo. */
    public static final int COMMAND_TO_WEIBO = 1;
    /** Action of the intent that brings the Weibo client's response back to the sharing activity. */
    public static final String ACTIVITY_REQ_SDK = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    private WBConstants() {
    }

    /** Values of BaseResponse.errCode. */
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;

        private ErrorCode() {
        }
    }

    /** Intent extras of a response. */
    public static final class Response {
        public static final String COMMAND_TYPE = "_weibo_command_type";
        public static final String ERRCODE = "_weibo_resp_errcode";
        public static final String ERRMSG = "_weibo_resp_errstr";
        public static final String TRANSACTION = "_weibo_transaction";

        private Response() {
        }
    }
}
