/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.modelbase.BaseReq), which is not served
 * here. A plain stand-in.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat with IWXAPI.sendReq.
 */
public abstract class BaseReq {
    /** Chosen by the caller; the response carries it back. */
    public String transaction;
    public String openId;

    /**
     * @return one of the ConstantsAPI.COMMAND_* values
     */
    public abstract int getType();

    /**
     * @return whether the request holds what WeChat needs
     */
    public abstract boolean checkArgs();
}
