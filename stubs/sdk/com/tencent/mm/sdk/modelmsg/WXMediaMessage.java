/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage), which is not
 * served here. A plain stand-in.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A message shared to WeChat: title, description, thumbnail and one media object.
 */
public class WXMediaMessage {

    /** The content of a message, such as a web page. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    /** JPEG bytes of the thumbnail. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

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
}
