/*
 * A CenterVerticalImageSpan that shows the drawable given at construction until an image from a
 * URL loads. Calls to getDrawable start the Glide request unless one is running or finished. On
 * success the bitmap is scaled to width by height and swapped in as the span's drawable by
 * reflection. The TextView is then invalidated, and the bitmap is written to the image cache
 * directory on an IO thread. Once started, the request is never repeated for the same span,
 * because of the loading and loaded flags.
 */
package com.welnotix.android.widget.common.span;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.faceunity.utils.MiscUtil;
import com.welnotix.android.Application;
import com.welnotix.android.GlideApp;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.utils.BitmapUtils;

import java.io.File;
import java.lang.reflect.Field;

public class UrlImageSpan extends CenterVerticalImageSpan {


    private String url;
    private volatile Bitmap bitmap2;
    private TextView textView;
    private String saveDir = "";
    private String fileName = "";
    private boolean loading = false;
    private boolean loaded;
    private int width;
    private int height;
    private File cacheFile;
    private BitmapUtils bitmapUtils;

    public UrlImageSpan(TextView textView, String url, Drawable drawable, int width, int height) {
        super(drawable);
        saveDir = ShowConfig.getImageCacheDir();
        // The hashed URL becomes the cache file name, so equal URLs map to the same name.
        fileName = SecurityUtils.MD5.encode(url);
        this.url = url;
        this.textView = textView;
        this.width = width;
        this.height = height;
    }

    private void downloadImage() {
        if (loaded || loading) {
            return;
        }
        // Returns without setting loading when there is no TextView or its context fails the
        // activity check, so a later getDrawable can still start the request.
        if (textView == null || !CheckUtils.isActivityValid(textView.getContext())) {
            return;
        }
        loading = true;
        LogUtils.debug("UrlImageSpan", "UrlImageSpan downLoad pic width:" + width + " hight:" + height + " url:" + url);
        GlideApp.with(textView.getContext())
                .asBitmap()
                .load(url).placeholder(com.zallevan.android.R.drawable.default_gift_icon).into(new SimpleTarget<Bitmap>() {

            private void saveBitmap(Bitmap resource) {
                String saveFile = MiscUtil.saveBitmap(resource, saveDir, fileName);
                LogUtils.debug("UrlImageSpan","savePath:"+ saveFile);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A recycled resource is skipped and loading stays true, so no further request is
                // made for this span.
                if (!resource.isRecycled()) {
                    // replaceDrawable runs first, and the IO save reuses the same scaled bitmap.
                    final Bitmap bitmap = BitmapUtils.scaleBitmap(resource, width, height);
                    replaceDrawable(bitmap);
                    Manager.getInstance().executeOnIo(() -> {
                        saveBitmap(bitmap);
                    });
                }
            }
        });
    }

    private void replaceDrawable(final Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(Application.appInstance
                .getResources(), bitmap);
        // Bounds match the bitmap's own size, and the inherited draw and getSize read them.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // swap the span's drawable and drop the cached reference so the new one is used
            Field field;
            field = ImageSpan.class.getDeclaredField("mDrawable");
            field.setAccessible(true);
            field.set(this, drawable);

            field = DynamicDrawableSpan.class.getDeclaredField("mDrawableRef");
            field.setAccessible(true);
            field.set(this, null);
            // The flags change only after both field writes succeed. On an exception, loading
            // stays true and the span keeps its old drawable.
            loaded = true;
            loading = false;
            textView.invalidate();
        } catch (IllegalAccessException e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            return;
        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            return;
        }
    }

    @Override
    public int getBitmapWidth() {
        if (bitmap2 == null) {
            return 0;
        }
        return bitmap2.getWidth();
    }

    @Override
    public Drawable getDrawable() {
        downloadImage();
        return super.getDrawable();
    }
    /**
     * Swapping the TextView also starts the download through getDrawable if it has not begun.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        getDrawable();
    }
}
