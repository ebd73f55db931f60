/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.share.BaseResponse), which
 * is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * The Weibo client's answer to a request.
 */
public abstract class BaseResponse {
    /** One of WBConstants.ErrorCode. */
    public int errCode;
    public String errMsg;
    public String transaction;

    /**
     * @return the command type of the request answered, such as WBConstants.COMMAND_TO_WEIBO
     */
    public abstract int getType();

    /**
     * Writes the response into the extras of the intent that brings it back to the app.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt(WBConstants.Response.COMMAND_TYPE, getType());
        bundle.putInt(WBConstants.Response.ERRCODE, errCode);
        bundle.putString(WBConstants.Response.ERRMSG, errMsg);
        bundle.putString(WBConstants.Response.TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(WBConstants.Response.ERRCODE);
        errMsg = bundle.getString(WBConstants.Response.ERRMSG);
        transaction = bundle.getString(WBConstants.Response.TRANSACTION);
    }
}
