/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.share.QzoneShare), which is not served
 * here. A plain stand-in.
 */
package com.tencent.connect.share;

/**
 * Bundle keys of a share to Qzone.
 */
public final class QzoneShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";

    private QzoneShare() {
    }
}
