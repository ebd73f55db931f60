/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.IUiListener), which is not served here.
 * A plain stand-in.
 */
package com.tencent.tauth;

/**
 * Outcome of a QQ sign-in, user-info or share call, delivered on the main thread.
 */
public interface IUiListener {

    /**
     * @param response a JSONObject
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
