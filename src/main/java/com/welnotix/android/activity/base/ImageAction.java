/*
 * Image variant of Action: its setters pass an icon resource or a drawable straight to the wrapped
 * ImageView that ActionBarController inflated.
 */
package com.welnotix.android.activity.base;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageAction extends Action<ImageView> {

    public ImageAction(ImageView view) {
        super(view);
    }

    public void setImageResource2(int resId) {
        getView().setImageResource(resId);
    }

    public void setImageDrawable2(Drawable drawable) {
        getView().setImageDrawable(drawable);
    }

}
