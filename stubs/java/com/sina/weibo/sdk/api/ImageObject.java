// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API): the image part of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String actionUrl;
    private Bitmap mImage;

    public ImageObject() {
    }

    public void setImageObject(Bitmap bitmap) {
        this.mImage = bitmap;
    }
}
