package com.fenbelio.cate.listener;

/**
 * Told by JpushReceiver when a push arrives (after it is stored) and when the user opens one.
 */
public interface OnMsgListener {
    void onPush();

    void onOpen();
}
