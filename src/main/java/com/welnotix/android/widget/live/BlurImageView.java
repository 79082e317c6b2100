/*
 * Image view that follows the app theme and can show a blurred picture as its image. onThemeChange
 * picks the background colour for the theme and stores the star picture URL from LiveCommonData as
 * the image source. setBackGroundBlur loads that URL through Glide as a small square bitmap, and
 * setBitmapForImage blurs it with FastBlur and displays it, falling back to a local loading
 * drawable when the blur fails. Both constructors call setThemeStyle, which sets the decode size.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.FastBlur;
import com.zallevan.android.R;

public class BlurImageView extends ImageView implements OnThemeChangeObserver {

    /**
     * Edge length in pixels passed to Glide's override; setThemeStyle sets it to 20dp, so the
     * image is decoded very small before blurring.
     */
    private int imageSize = 0;
    private String defaultImageUrl = "http://img.example/live/default_bg.jpg";

    public BlurImageView(Context context) {
        super(context);
        setThemeStyle(0);
    }

    private void setBackGroundBlur(int level) {
        // An empty URL skips the download and shows the local loading drawable directly.
        if (!StringUtils.isEmpty(defaultImageUrl)) {
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(defaultImageUrl)
                    .placeholder(level)
                    .override(imageSize, imageSize)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // A recycled bitmap is skipped, since its pixels can no longer be read
                            // for blurring.
                            if (!resource.isRecycled()) {
                                setBitmapForImage(resource);
                            }
                        }
                    });
        } else {
            setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }



    private void setBitmapForImage(Bitmap bitmap) {
        try {
            setImageBitmap(FastBlur.blur(bitmap, 8, false));
        } catch (OutOfMemoryError e) {
            setImageResource(R.drawable.mobile_live_loading_bg);
            e.printStackTrace();
            Cache.flushCache();
            System.gc();
        } catch (Exception e) {
            setImageResource(R.drawable.mobile_live_loading_bg);
        }
    }

    @Override
    public void onThemeChange(ThemeEnum theme) {
        defaultImageUrl = LiveCommonData.getStarPicUrl();
        // Black and FullScreen share the dark background, LightWhite uses the light one, and any
        // other theme keeps the current background.
        if (theme.equals(ThemeEnum.Black)) {
            setBackgroundResource(R.color.color_2D2741);
        } else if (theme.equals(ThemeEnum.LightWhite)) {
            setBackgroundResource(R.color.color_F8FCFF);
        } else if (theme.equals(ThemeEnum.FullScreen)) {
            setBackgroundResource(R.color.color_2D2741);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemeStyle(0);
    }

    public void setThemeStyle(int themeStyle) {
        imageSize = DisplayUtils.dpToPx(20);
        setDrawingCacheBackgroundColor(Color.parseColor("#00ff00"));
    }
}
