/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.constants.ConstantsAPI), which is not served
 * here. A plain stand-in.
 */
package com.tencent.mm.sdk.constants;

/**
 * Command types of requests and responses (BaseReq.getType, BaseResp.getType).
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
