/*
 * Supplies drawables for img tags in Html.fromHtml that fill in asynchronously. Each request
 * returns an empty drawable at once and starts a Glide bitmap load. When the bitmap arrives, it is
 * stored in that drawable, the drawable is sized, and the TextView's text is set again so the line
 * is laid out with the image.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;

public class HtmlImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;
    private URLDrawable drawable = null;
    public HtmlImageGetter(Context context, TextView textView) {
        this.textView = textView;
        this.context = context;
    }
    @Override
    public Drawable getDrawable(String urlString) {
        // A new drawable is made for each image, so several images in one HTML string each keep
        // their own bitmap. Its bounds stay empty until the load completes.
        final URLDrawable urlDrawable = new URLDrawable();
        drawable = urlDrawable;
        GlideApp.with(context).asBitmap()
                .load(urlString)
                .fitCenter()
                .placeholder(com.xiaoneng.xnchatui.R.drawable.app_icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        urlDrawable.bitmap = bitmap;
                        int width = urlDrawable.bitmap.getWidth();
                        int height = urlDrawable.bitmap.getHeight();
                        // The bounds equal the bitmap's pixel size, so a 120x80 bitmap takes
                        // 120x80 px in the text. Setting the same text again makes the TextView
                        // measure the image span anew.
                        urlDrawable.setBounds(0, 0, width, height);
                        textView.invalidate();
                        textView.setText(textView.getText());
                    }
                });
        return urlDrawable;
    }

    public class URLDrawable extends BitmapDrawable {
        public Bitmap bitmap;
        @Override
        public void draw(@NonNull Canvas canvas) {
            super.draw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
