/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.share.QQShare), which is not served
 * here. A plain stand-in.
 */
package com.tencent.connect.share;

/**
 * Bundle keys of a share to QQ.
 */
public final class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";

    private QQShare() {
    }
}
