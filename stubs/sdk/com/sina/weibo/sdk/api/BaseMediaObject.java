/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.BaseMediaObject), which is
 * not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The content of a Weibo message.
 */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    /** JPEG bytes of the thumbnail. */
    public byte[] thumbData;

    /**
     * Stores the bitmap as JPEG in thumbData; null clears it.
     */
    public final void setThumbImage(Bitmap thumb) {
        if (thumb == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /**
     * @return the name of a required field that is empty, or null
     */
    public abstract String missingField();
}
