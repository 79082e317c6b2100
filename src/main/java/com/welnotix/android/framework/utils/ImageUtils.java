/*
 * A static helper layer over the app's generated Glide API (GlideApp) that loads URLs and drawable
 * resources into views, preloads into Glide's caches, and fetches bitmaps or files either blocking
 * or through callbacks. Many URL loaders funnel through loadUrl into loadUrlInternal, where the
 * sentinel -1 means no placeholder and Integer.MAX_VALUE for both sizes means no size override.
 * Several methods first check whether the owning Activity is destroyed or finishing before
 * starting a request. It also holds URL-suffix helpers, a square-crop routine and setters that
 * recover from OutOfMemoryError. Shared state is the glideEnabled pause flag and one static
 * BitmapUtils.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welnotix.android.GlideApp;
import com.welnotix.android.GlideRequest;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.MemeBlurTransformation;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 图片加载工具
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    //是否开启图片加载，默认为true
    private static boolean glideEnabled = true;

    // 通常用来加载图片
    public static void loadUrlIntoView(View view, String url, int defaultResId) {
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image is decoded at its source
        // dimensions rather than at the view's size.
        loadUrlIntoViewWithSize(view, url, Integer.MIN_VALUE, Integer.MIN_VALUE, defaultResId, true);
    }

    public static void preloadImage(Context context, String imgUrl) {
        // There is no view target, so the result only lands in Glide's caches, and a later load
        // with the same model and options can be served from them. This one keeps Glide's default
        // disk cache strategy, unlike the two methods below.
        GlideApp.with(context)
                .load(imgUrl)
                .preload();
    }
    public static void preloadResource(Context context, @DrawableRes int drawableId) {
        // DiskCacheStrategy.ALL stores both the source data and the transformed results on disk.
        GlideApp.with(context)
                .load(drawableId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();
    }
    public static void preloadUrl(Context context, String url) {
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();
    }
    
    /**
     * 加载模糊的资源图片
     */
    public static void loadBlurredResource(ImageView view, @DrawableRes int resId,
                                          int blurRadius, @DrawableRes int placeholderResId) {
        // 防止在已销毁的Activity中操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Activity.isDestroyed exists only from API 17, hence the version gate; below it no
            // check is made. On API 17+ the view's context must resolve to an Activity, because
            // the result is dereferenced without a null check.
            if (ActivityManager.getActivity(view.getContext()).isDestroyed()) {
                return;
            }
        }
        
        // The transformations run in order: crop to the target size first, then blur the cropped
        // bitmap with the given radius and a sampling of 2.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(
                new CenterCrop(),
                new MemeBlurTransformation(blurRadius, 2)); // 使用2作为sampling
                
        // 加载图片
        GlideRequest<Drawable> request = GlideApp.with(view)
                .load(resId)
                .thumbnail(0.1f)
                .placeholder(placeholderResId) // 占位图
                .transform(transformation); // 应用变换
                
        // thumbnail(0.1f) shows a load at a tenth of the target size first, and the full-size
        // result then replaces it.
        request.into(view);
    }
    
    /**
     * 以Bitmap加载模糊的资源图片
     */
    public static void loadBlurredPlaceholder(ImageView view, int resId, 
                                             int blurRadius, @DrawableRes int placeholderResId) {
        // Sampling is 8 here against 2 in the other blur loaders. skipMemoryCache(true) keeps the
        // result out of the memory cache, so each call decodes again.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(
                new CenterCrop(),
                new MemeBlurTransformation(blurRadius, 8)); // 使用8作为sampling
                
        GlideRequest<Bitmap> request = GlideApp.with(view)
                .asBitmap()                    // 加载为Bitmap类型
                .load(resId)      // 加载指定id
                .skipMemoryCache(true)
                .placeholder(placeholderResId);  // 占位图
                
        // 设置错误图，与占位图相同
        request.error(placeholderResId);
        
        // 设置变换
        request.transform(transformation).into(view);
    }
    
    /**
     * 加载模糊的Url图片
     */
    public static void loadBlurredUrl(ImageView view, String url, 
                                     int blurRadius, @DrawableRes int placeholderResId,
                                     int width, int height) {
        // 防止在已销毁的Activity中操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The same API 17 gate as loadBlurredResource; here too the view's context must
            // resolve to an Activity.
            if (ActivityManager.getActivity(view.getContext()).isDestroyed()) {
                return;
            }
        }
        
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(
                new CenterCrop(),
                new MemeBlurTransformation(blurRadius, 2)); // 使用2作为sampling
                
        // It is loaded as a Bitmap, so an animated source shows a single frame; the placeholder
        // also serves as the error image.
        GlideRequest<Bitmap> request = GlideApp.with(view)
                .asBitmap()            // 加载为Bitmap类型
                .load(url)      // 加载url字符串
                .thumbnail(0.1f)
                .placeholder(placeholderResId)  // 占位图
                .error(placeholderResId);  // 错误图
                
        // 设置变换
        request.transform(transformation).into(view);
    }
    
    /**
     * Precondition: the view must be an ImageView, or the cast throws ClassCastException; a null
     * view returns silently. Unlike loadUrlInternal there is no finishing check and no error
     * drawable, and it uses centerCrop instead of fitCenter.
     */
    public static void loadUrlIntoViewWithSize(View view, String url, int width, int height, int defaultResId, boolean crossFade) {
        if(view == null) return;
        GlideApp.with(view).load(url).override(width, height).placeholder(defaultResId).centerCrop().into((ImageView) view);
    }

    public static void loadUrlWithMaxSize(ImageView view, String url, int defaultResId) {
        // Both sizes at MAX_VALUE are the sentinel that makes loadUrlInternal skip override(), so
        // Glide sizes the image to the view.
        loadUrl(view, url, Integer.MAX_VALUE, Integer.MAX_VALUE, defaultResId, true);
    }

    public static void loadUrlWithListener(ImageView view, String url, int width, int height, int defaultResId, RequestListener<Drawable> listener) {
        // Cross-fade stays on and the radius is 0, so there is no rounding; the listener sees the
        // result before the view does.
        loadUrlInternal(view, url, width, height, defaultResId, true, false, listener, 0);
    }

    /**
     * @param width  宽
     * @param height 高
     */
    public static void loadUrl(ImageView view, String url, int width, int height, int defaultResId, boolean crossFade) {
        ImageUtils.loadUrlInternal(view, url, width, height, defaultResId, crossFade, false, null, 0);
    }

    /**
     * 加载圆角图片
     * @param view ImageView
     * @param url 图片URL
     * @param width 宽度
     * @param height 高度
     * @param defaultResId 默认图片资源
     * @param crossFade 是否使用淡入淡出动画
     * @param cornerRadius 圆角半径（像素）
     */
    public static void loadRoundedUrl(ImageView view, String url, int width, int height, int defaultResId, boolean crossFade, int cornerRadius) {
        // options stays null when cornerRadius is 0 or less, so those values load without rounded
        // corners.
        RequestOptions options = null;
        if (cornerRadius > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius));
        }
        GlideRequest<Drawable> request = GlideApp.with(view)
                .load(url);
        
        if (!crossFade) {
            request.dontAnimate();
        }
        
        request.override(width, height)
                .placeholder(defaultResId);
        
        if (options != null) {
            request.apply(options);
        }
        
        // Unlike loadUrlInternal, this method has no null check on the view and no check of the
        // Activity's state.
        request.into(view);
    }

    private static void loadUrlInternal(ImageView view, String url, int width, int height, int defaultResId, boolean crossFade, boolean blur, RequestListener<Drawable> listener, int radius) {
        if(view == null) return;
        try {
            // Loads started while the Activity is finishing are dropped. A context that resolves
            // to no Activity gives null, and the load then goes ahead.
            Activity activity = ActivityManager.getActivity(view.getContext());
            if (activity != null && activity.isFinishing()) {
                return;
            }

            GlideRequest<Drawable> request;
            if (crossFade) {
                request = GlideApp.with(view)
                        .load(url);
            } else {
                request = GlideApp.with(view)
                        .load(url);
                request.dontAnimate();
            }

            // Any non-zero radius, negative included, adds RoundedCorners together with an
            // override of the given size.
            if(radius != 0){
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(width, height);
                request.apply(options);
            }

            // -1 means no default image: loadImage(view, url) passes -1, so neither a placeholder
            // nor an error drawable is set. Every other value, 0 included, goes to Glide as a
            // resource ID.
            if(defaultResId != -1){
                request.placeholder(defaultResId).error(defaultResId);
            }

            // The override is skipped only when both sizes are MAX_VALUE. For example, width 300
            // with height MAX_VALUE still calls override(300, Integer.MAX_VALUE). Both branches
            // apply fitCenter.
            if(width != Integer.MAX_VALUE || height != Integer.MAX_VALUE){
                if (listener != null) {
                    request.override(width, height).fitCenter().listener(listener).into(view);
                } else {
                    request.override(width, height).fitCenter().into(view);
                }
            }else {
                if (listener != null) {
                    request.fitCenter().listener(listener).into(view);
                } else {
                    request.fitCenter().into(view);
                }
            }

        } catch (Exception e) {
            // Any exception is logged by its message only, and the view keeps whatever it showed
            // before.
            LogUtils.error(TAG, e.getMessage());
        }
    }

    public static final void toggleImageLoading(Boolean open){
        // glideEnabled records the last state applied here, so pause and resume run only on a
        // change. With loading enabled, open=true returns at once, while open=false clears the
        // flag and pauses; a second open=false then returns without pausing again.
        if(glideEnabled){
            if(open){
                return;
            }
            glideEnabled = false;
            pauseImageLoading();
        }else{
            if(!open){
                return;
            }
            glideEnabled = true;
            resumeImageLoading();
        }
    }

    public static final void pauseImageLoading(){
        // This pauses the RequestManager bound to the application context. It does not touch
        // glideEnabled, so calling it directly leaves toggleImageLoading's flag out of step.
        Glide.with(BaseApplication.appContext).pauseRequests();
    }

    public static final void resumeImageLoading(){
        Glide.with(BaseApplication.appContext).resumeRequests();
    }
    

    /**
     * @param width  宽
     * @param height 高
     */
    public static void loadUrlWithoutAnimation(ImageView view, String url, int width, int height, int defaultResId) {
        // crossFade false makes loadUrlInternal call dontAnimate().
        ImageUtils.loadUrl(view, url, width, height, defaultResId, false);
    }

    public static void loadUrlWithBlur(ImageView view, String url, boolean blur, int width, int height, int placeholderResId) {
        ImageUtils.loadUrlInternal(view, url, width, height, placeholderResId, true, blur, null, 0);
    }

    /**
     * 播放gif动画
     */
    public static void loadAnimatedUrl(ImageView view, String url, int width, int height, int defaultResId){
        // This only delegates to loadUrlAnimated, which is a plain cross-faded loadUrl; nothing
        // GIF-specific is requested, and Glide's Drawable load picks the decoder from the data.
        ImageUtils.loadUrlAnimated(view, url, width, height, defaultResId);
    }

    /**
     * @param width  宽
     * @param height 高
     *               <p>
     *               带动画的加载，是url加载的重载，重载区分
     */
    public static void loadUrlAnimated(ImageView view, String url, int width, int height, int defaultResId) {
        ImageUtils.loadUrl(view, url, width, height, defaultResId, true);
    }

    /**
     * Callback used by downloadImageFile with a File and by loadBitmapAsync with a Bitmap;
     * onFailure carries no cause.
     */
    public interface ImageListener<T> {
        void onSuccess(T result);

        void onFailure();
    }

    /**
     * 设置背景
     *
     * @param view
     * @param resId
     */
    public static void setBackgroundResourceSafely(View view, int resId) {

        try {
            // On OutOfMemoryError the background stays unchanged. The app cache is flushed and a
            // GC is requested, but the call is not retried.
            view.setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Cache.flushCache();
            System.gc();
        }
    }

    /**
     * 设置图片，isCorner为true时先转为圆角
     *
     * @param view
     * @param bitmap
     * @param isCorner
     */
    private static void setBitmapMaybeRounded(ImageView view, Bitmap bitmap, boolean isCorner) {
        // The rounded copy comes from BitmapUtils.toRoundCorner only when isCorner is true;
        // otherwise the given bitmap is set as is.
        Bitmap outputBitmap = bitmap;
        if (isCorner) {
            outputBitmap = BitmapUtils.toRoundCorner(outputBitmap);
        }
        view.setImageBitmap(outputBitmap);

    }

    public static void setImageResourceSafely(ImageView view, int resId) {

        try {
            view.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Cache.flushCache();
            System.gc();
        }
    }

    public static File downloadImageFile(String imgUrl, ImageListener<File> mListener) {
        try {
            LogUtils.verbose(TAG, "loadImage imgUrl = " + imgUrl);
            // submit() starts the load asynchronously. The File is returned only if the future is
            // already done at the isDone check; otherwise the method returns null and the result
            // reaches mListener. Both listener methods return false, so Glide still completes the
            // future normally.
            Future<File> future = GlideApp.with(BaseApplication.appContext)
                    .asFile()
                    .load(imgUrl)
                    .centerCrop()
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            if (mListener != null) {
                                mListener.onFailure();
                            }
                            LogUtils.verbose(TAG, "loadImage onResourceReady---");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            if (mListener != null) {
                                mListener.onSuccess(resource);
                            }
                            LogUtils.verbose(TAG, "loadImage onResourceReady---" + resource.getAbsolutePath());
                            return false;
                        }
                    })
                    .submit();
            // 仅在已完成时直接返回文件，否则返回null
            return future.isDone() ? future.get() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static Bitmap loadCachedBitmap(String imgUrl) {
        // The path is the cache directory plus "/" plus the MD5 of the URL. It reads files stored
        // under that naming elsewhere, not Glide's own cache, and returns null when no such file
        // exists.
        String filePath = ShowConfig.getImageCacheDir() + "/" + SecurityUtils.MD5.encode(imgUrl);
        File file = new File(filePath);
        if (file.exists()) {
            return bitmapUtils.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * 异步加载bitmap，结果通过listener回调
     */
    public static void loadBitmapAsync(Context context, String imgUrl, ImageListener<Bitmap> listener) {
        // The returned future is discarded, so the bitmap reaches the caller only through the
        // listener; returning false lets Glide complete its target as usual.
        GlideApp.with(context)
                .asBitmap()
                .load(imgUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess(resource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return false;
                    }
                })
                .submit();
    }

    /**
     * 从url中加载bitmap
     * @param context
     * @param imgUrl
     * @param width
     * @param height
     * 如果获取失败返回null
     * @return
     */
    public static Bitmap loadBitmapSync(Context context, String imgUrl, int width, int height, boolean isCrossFade) {
        // get() blocks until the load ends, and Glide rejects it on the main thread with an
        // exception; that exception, like any other failure, is logged and null is returned.
        // isCrossFade only sets skipMemoryCache, so true bypasses the memory cache.
        Bitmap bitmap = null;
        try {
            bitmap = GlideApp.with(context)
                    .asBitmap()
                    .skipMemoryCache(isCrossFade)
                    .load(imgUrl)
                    .submit(width, height)
                    .get();
        } catch (Exception e) {
            LogUtils.logException(TAG, e, false);
        }
        return bitmap;

    }

    /**
     * 通过临时ImageView获取bitmap，失败返回null
     * @param context
     * @param imgUrl
     * @return
     */
    public static Bitmap loadBitmapAutoSize(Context context, String imgUrl) {
        // MIN_VALUE for both sizes is Target.SIZE_ORIGINAL, the source dimensions.
        return loadViewBitmap(context, imgUrl, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static Bitmap loadViewBitmap(Context context, String imgUrl, int width, int height) {
        Bitmap bitmap = null;
        try {
            // The temporary ImageView is never attached, and into() must run on the main thread.
            // The drawable is read as soon as into() returns, so a bitmap comes back only if the
            // view already holds a BitmapDrawable then. Any other drawable type throws
            // ClassCastException, which is caught, and null is returned.
            ImageView view = new ImageView(context);
            GlideApp.with(context)
                    .load(imgUrl)
                    .override(width, height).into(view);
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 同步加载bitmap，失败返回null
     * @param context
     * @param imgUrl
     * @param isCrossFade
     * @return
     */
    public static Bitmap loadBitmapAutoSizeFlagged(Context context, String imgUrl, boolean isCrossFade) {
        // The image is decoded at its original size, and the flag again only controls
        // skipMemoryCache.
        return loadBitmapSync(context, imgUrl, Integer.MIN_VALUE, Integer.MIN_VALUE, isCrossFade);

    }

    public static void loadImagePath(final Context context, final String imgUrl, final ImagePathCallback imagePathCallback) {
        try {
            // The blocking fetch runs on the Manager's calculation executor, so get() never blocks
            // the caller's thread.
            Manager.getInstance().executeOnCalculation(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File resultFile = GlideApp.with(context)
                                .asFile()
                                .load(imgUrl)
                                .submit().get();
                        // The callback is posted to whichever Activity is current when the fetch
                        // ends, not to the caller's. If there is none, or it is finishing, the
                        // callback never runs.
                        Activity activity = ActivityManager.getInstance().getCurrentActivity();
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (imagePathCallback != null) {
                                        imagePathCallback.setImagePath(resultFile.getPath());
                                    }
                                }
                            });
                        }
                    }catch (final Exception e){
                        // The failure path follows the same rule and delivers a null path on the
                        // UI thread.
                        Activity activity = ActivityManager.getInstance().getCurrentActivity();
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (imagePathCallback != null) {
                                        imagePathCallback.setImagePath(null);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // If scheduling itself throws, the callback runs at once on the caller's thread with
            // null.
            if(imagePathCallback != null){
                imagePathCallback.setImagePath(null);
            }
        }


    }

    /**
     * Receives the local file path of the fetched image, or null when the fetch or its scheduling
     * failed.
     */
    public interface ImagePathCallback {
        public void setImagePath(String imagePath);
    }


    public static void clearImage(ImageView view) {
        // Cancels any pending load for the view and releases its resource through the context's
        // RequestManager; the view must not be null.
        GlideApp.with(view.getContext())
                .clear(view);
    }

    /**
     * Static decoder used by loadCachedBitmap, created when the class loads.
     */
    static BitmapUtils bitmapUtils = new BitmapUtils();

    /**
     * 居中裁剪为正方形，边长超过size时缩小到size
     *
     * @param bitmap
     * @return
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int size) {

        // A null input returns null. For a 400x300 bitmap with size 200, it crops the centred
        // 300x300 square and scales it to 200x200.
        if (bitmap == null) {
            return null;
        }
        Bitmap newBitmap = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int min =  Math.min(bitmapWidth, bitmapHeight);
        float scaleWidth;
        float scaleHeight;

        // The scale never exceeds 1, so images are never enlarged. With min 300 and size 200 the
        // scale is 200/300 ≈ 0.667; with size 500 it is 300/300 = 1.
        float scale = Math.min(min, size);
        scale = scale / min;
        scaleWidth = scale;
        scaleHeight = scale;

        Matrix m = new Matrix();
        m.setScale(scaleWidth, scaleHeight);
        int w = min;
        int h = min;

        int xOffset = 0, yOffset = 0;
        // The offset centres the square along the longer side. For 400x300, xOffset = 200 - 150 =
        // 50, so columns 50 to 349 are kept. With an odd difference, such as 401x300, the extra
        // pixel is dropped on the right.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            xOffset = bitmap.getWidth() / 2 - bitmap.getHeight() / 2;
        } else {
            yOffset = bitmap.getHeight() / 2 - bitmap.getWidth() / 2;
        }
        try {
            // filter=true smooths the scaling. Any Throwable, OutOfMemoryError included, is
            // printed and null is returned. setHasAlpha exists from API 12, hence the version
            // check.
            newBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, w, h, m, true);
            if (SDKVersionUtils.hasHoneycombMR1()) {
                newBitmap.setHasAlpha(bitmap.hasAlpha());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    private static boolean isResHostUrl(String imgUrl) {
        // Both the http and https forms of the image-host prefix count; null gives false.
        return imgUrl != null && (imgUrl.startsWith("http://images.example")
                || imgUrl.startsWith("https://images.example"));
    }

    public static String appendVideoFrame720(String imgUrl) {
        // Only URLs on the image host get the fixed query suffix; any other URL, including null,
        // comes back unchanged.
        return isResHostUrl(imgUrl)?(imgUrl+"?vframe/jpg/offset/1/w/720"):imgUrl;
    }

    public static String appendVideoFrame326(String imgUrl) {
        return isResHostUrl(imgUrl)?(imgUrl+"?vframe/jpg/offset/1/w/326"):imgUrl;
    }

    public static String appendThumbnail360(String imgUrl) {
        // The same rule as the video-frame helpers; the three thumbnail variants differ only in
        // the fixed suffix they append.
        return isResHostUrl(imgUrl)?(imgUrl+"?imageView2/2/w/360"):imgUrl;
    }

    public static String appendThumbnail480(String imgUrl) {
        return isResHostUrl(imgUrl)?(imgUrl+"?imageView2/2/w/480"):imgUrl;
    }

    public static String appendThumbnail720(String imgUrl) {
        return isResHostUrl(imgUrl)?(imgUrl+"?imageView2/2/w/720"):imgUrl;
    }
    
    /**
     * 加载Drawable资源
     * @param imageView 目标ImageView
     * @param resId 资源ID
     */
    public static void loadDrawableRes(ImageView imageView, @DrawableRes int resId) {
        // 防止在Activity已销毁时加载图片导致崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The same API 17 destroyed-Activity gate, with the same need for an Activity context.
            if (ActivityManager.getActivity(imageView.getContext()).isDestroyed()) {
                return;
            }
        }
        
        // resId is also the placeholder and error image, so the view shows the resource at once
        // and keeps it if decoding fails. Skipping the memory cache means every call decodes
        // again.
        GlideApp.with(imageView.getContext())
                .load(resId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
                .placeholder(resId)  // 加载时显示的占位图
                .error(resId)   // 加载失败时显示的图片
                .into(imageView);
    }
    
    /**
     * 加载ARGB_8888格式的Drawable资源
     * @param imageView 目标ImageView
     * @param resId 资源ID
     */
    public static void loadArgbResource(ImageView imageView, @DrawableRes int resId) {
        // PREFER_ARGB_8888 asks for 4 bytes per pixel with a full alpha channel; it is a
        // preference, not a guarantee.
        GlideApp.with(imageView.getContext())
                .asDrawable()
                .load(resId)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)) // 使用ARGB_8888格式
                .centerCrop()
                .into(imageView);
    }
    
    /**
     * 加载ARGB_8888格式的网络图片
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param placeholderResId 加载占位图
     */
    public static void loadArgbUrl(ImageView imageView, String url, @DrawableRes int placeholderResId) {
        GlideApp.with(imageView.getContext())
                .asBitmap()
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .load(url)
                .centerCrop()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(imageView);
    }
    
    /**
     * 加载网络图片，支持自定义缓存策略
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param placeholderResId 加载占位图
     * @param diskCacheStrategy 缓存策略
     */
    public static void loadUrlWithCacheStrategy(ImageView imageView, String url, @DrawableRes int placeholderResId, 
                                               @NonNull DiskCacheStrategy diskCacheStrategy) {
        // The caller picks the disk cache strategy. The image loads as a Bitmap, so an animated
        // source shows one frame.
        GlideApp.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(diskCacheStrategy) // 使用指定的磁盘缓存策略
                .centerCrop()
                .placeholder(placeholderResId)  // 加载中图片
                .error(placeholderResId)   // 加载失败图片
                .into(imageView);
    }

    /**
     * 加载网络图片，支持自定义缓存策略
     * @param imageView 目标ImageView
     * @param url 图片URL
     * @param placeholderResId 加载占位图
     * @param diskCacheStrategy 缓存策略
     */
    public static void loadUrlWithCacheStrategyCropped(ImageView imageView, String url, @DrawableRes int placeholderResId,
                                               @NonNull DiskCacheStrategy diskCacheStrategy, boolean animate) {
        // The animate flag only sets skipMemoryCache, so true bypasses the memory cache; the image
        // is fitted inside the view, not cropped.
        GlideApp.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .skipMemoryCache(animate)
                .diskCacheStrategy(diskCacheStrategy) // 使用指定的磁盘缓存策略
                .fitCenter()
                .placeholder(placeholderResId)  // 加载中图片
                .error(placeholderResId)   // 加载失败图片
                .into(imageView);
    }
    
    /**
     * 加载圆形图片
     * @param imageView 目标ImageView
     * @param resId 资源ID
     */
    public static void loadCircleResource(ImageView imageView, @DrawableRes int resId) {
        // 防止在Activity已销毁时加载图片导致崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ActivityManager.getActivity(imageView.getContext()).isDestroyed()) {
                return;
            }
        }
        
        // The shape comes only from fitCenter and the drawable itself; this chain has no circular
        // transformation.
        GlideApp.with(imageView.getContext())
                .load(resId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }
    
    /**
     * 加载指定尺寸的圆形图片
     * @param imageView 目标ImageView
     * @param resId 资源ID
     * @param width 宽度
     * @param height 高度
     */
    public static void loadCircleResourceSized(ImageView imageView, @DrawableRes int resId, int width, int height) {
        // There is no destroyed-Activity check and no placeholder here; override fixes the decode
        // size at width by height.
        GlideApp.with(imageView.getContext())
                .load(resId)
                .skipMemoryCache(true)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(width, height)
                .into(imageView);
    }

    // ---------------------------------------------------------------- 调用方使用的其他名字

    public static void loadImage(ImageView view, String url) {
        // The sentinels -1 and MAX_VALUE mean no placeholder or error image and no size override.
        loadUrl(view, url, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, true);
    }

    public static void loadImage(ImageView view, String url, int width, int height, int defaultResId) {
        loadUrl(view, url, width, height, defaultResId, true);
    }

    /** 按给定大小加载，不做淡入 */
    public static void displayScaledImage(ImageView view, String url, int width, int height, int defaultResId) {
        // crossFade false, so the load runs with dontAnimate().
        loadUrl(view, url, width, height, defaultResId, false);
    }

    /** 播放 gif 资源 */
    public static void loadGif(ImageView view, @DrawableRes int resId) {
        if (view == null) {
            return;
        }
        // The finishing check mirrors loadUrlInternal. asGif makes the load fail when the resource
        // is not a GIF.
        Activity activity = ActivityManager.getActivity(view.getContext());
        if (activity != null && activity.isFinishing()) {
            return;
        }
        GlideApp.with(view).asGif().load(resId).into(view);
    }

    /** 原图地址（不加缩略参数） */
    public static String getImageUrl(String url) {
        // Returns the input unchanged, null included.
        return url;
    }

    /** 已缓存的图片，没有时为 null */
    public static Bitmap getCachedBitmap(Context context, String url) {
        // context is not used; only the MD5-named file cache is read.
        return loadCachedBitmap(url);
    }

    public static Bitmap loadBitmapWithSize(Context context, String url, int width, int height) {
        // The memory cache stays in use, and the call blocks, so it must run off the main thread
        // or it returns null.
        return loadBitmapSync(context, url, width, height, false);
    }
}
