/*
 * Draws a gift animation on a transparent SurfaceView that sits above other views, triggered by
 * gift notifications from DataChangeNotification. onDataChanged looks up the gift and loads its
 * image, either directly or through Glide. It then calls showGift, which stops and joins any
 * previous draw thread, resets frameCount and picks a path. A count of 10 takes the fly path
 * (GiftFlyShape, 20 ms interval); any other count takes the flash path (GiftShapeEffect, 50 ms
 * interval). A LocalDrawThread draws frames while drawState is running, holding the view's monitor
 * for each frame, until the chosen animation runs out of frames. The surface callback stores the
 * holder and starts drawing once the surface exists, and clean-screen and game-fight notifications
 * block new animations.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.shape.GiftShapeEffect;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;

public class GiftShapeAnimationView extends SurfaceView implements OnDataChangeObserver {

    /**
     * Static, so every instance shares it. It is in milliseconds and read by the draw thread;
     * setRefreshInterval writes it with 20 for fly mode and 50 for flash mode.
     */
    public static int refreshInterval = 50;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private LocalDrawThread drawThread;
    private long lastFrameTime = 0;
    /**
     * Volatile because the UI thread writes it (setDrawing, stopDrawThread) while the draw
     * thread's loop condition reads it.
     */
    private volatile int drawState = STATE_STOPPED;
    private GiftShapeEffect effect;
    private GiftFlyShape flyShape;
    private SurfaceHolder surfaceHolder;
    private boolean flyMode = false;
    public GiftShapeAnimationView(Context context) {
        super(context);
        initView();
    }
    public GiftShapeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private Object lock = new Object();

    /**
     * 清空屏幕
     */
	public void clearScreen() {
        stopFlyShape();
        stopDrawThread();
        synchronized (this) {
            try {
                if (surfaceHolder == null) return;
                Thread.sleep(refreshInterval);

                Canvas canvas = surfaceHolder.lockCanvas(null);
                LogUtils.error("giftShapeView", "clear canvas fail...");
                if (canvas != null) {
                    clearCanvas(canvas);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A thread object can be started only once, so stopDrawThread nulls the field and
     * startDrawThread then makes a new one. Starting a stale instance a second time throws, and
     * startDrawThread catches that.
     */
    public class LocalDrawThread extends Thread {
        /**
         * Set from the UI thread through stopDrawThread, or by drawFrame itself when the animation
         * has used up its frames.
         */
        private volatile boolean stopRequested;

        public void requestStop() {
            stopRequested = true;
        }

        /**
         * 绘制一帧
         */
        public void drawFrame() {
            try {
                final Canvas canvas = surfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    clearCanvas(canvas);
                    // Paces frames to refreshInterval. With a 20 ms interval and a last frame 12
                    // ms ago, it sleeps 8 ms. lastFrameTime is advanced in both branches.
                    if (System.currentTimeMillis() - lastFrameTime >= refreshInterval) {
                        lastFrameTime = System.currentTimeMillis();
                    } else {
                        try {
                            long interval = refreshInterval - System.currentTimeMillis() + lastFrameTime;
                            if (interval > 0) Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastFrameTime = System.currentTimeMillis();
                    }

                    // flyMode is set by showGift before the thread starts and picks which
                    // animation object is drawn.
                    if (flyMode) {
                        // 飞起
                        if (isFlyShapeFinished()) {
                            requestStop();
                        } else {
                            flyShape.drawFrame(canvas, frameCount);
                        }
                    } else {
                        // 闪烁
                        if (isEffectFinished()) {
                            requestStop();
                        } else {
                            effect.drawFrame(canvas, frameCount);
                        }
                    }
                    // Every successful lockCanvas must be matched by this post, or the surface
                    // stays locked.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    frameCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // The loop ends when requestStop is called or stopDrawThread sets drawState to
            // stopped. Drawing inside the view's monitor keeps a frame from interleaving with
            // clearScreen or surfaceDestroyed.
            while (!stopRequested && drawState == STATE_RUNNING) {
                synchronized (GiftShapeAnimationView.this) {
                    drawFrame();
                }

                // Flash mode adds a fixed sleep after each frame. drawFrame's own wait then
                // usually finds the interval already elapsed, so frames come about 50 ms apart
                // plus drawing time.
                if (!flyMode) {
                    try {
                        Thread.sleep(refreshInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The CLEAR transfer mode sets every pixel fully transparent. Drawing a transparent colour in
     * the default mode would blend with the old frame and leave it visible.
     */
    public void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
    }

    /**
     * Shared frame counter, reset to 0 by showGift. The effect is started at the current value, so
     * with start 0 and 40 total frames, frames 0 to 39 are drawn and the thread stops at 40.
     */
    private int frameCount;

    private boolean isEffectFinished() {
        return frameCount - effect.getStartFrame() >= effect.getTotalFrames();
    }

    private boolean isFlyShapeFinished() {
        return frameCount - flyShape.getStartFrame() >= flyShape.getTotalFrames();
    }

    private boolean isGiftEffectOn() {
        // Treated as on when the preference was never saved.
        return Preferences.getBoolean("gift_effect_on", true);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        // In fly mode, a newly created surface re-attaches the fly shape and marks drawing as
        // running. In flash mode the thread starts here only if startEffect already set drawState
        // to running before the surface existed.
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.error("surface", "surfaceCreated");
            surfaceHolder = holder;
            if (flyMode) {
                setDrawing();
                setRefreshInterval(20);
                resumeFlyShape();
            } else {
                setRefreshInterval(50);
            }
            startDrawThread();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        // Only the fly shape is ended here, under the view monitor so no frame is mid-draw.
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (GiftShapeAnimationView.this) {
                if (flyMode) {
                    stopFlyShape();
                }
                LogUtils.error("surface", "surfaceDestroyed");
            }
        }
    };

    /**
     * Does not wait for the thread to exit; showGift joins it separately.
     */
    public void stopDrawThread() {
        drawState = STATE_STOPPED;
        if (drawThread != null) {
            drawThread.requestStop();
            drawThread = null;
        }
    }

    /**
     * The GiftFlyShape is created once and reused. Without a surface, drawing waits for
     * surfaceCreated, which attaches and starts it.
     */
    private void startFlyShape(Bitmap giftImg) {
        if (flyShape == null) {
            flyShape = new GiftFlyShape(this);
        }
        flyShape.setBitmap(giftImg);
        if (surfaceHolder != null) {
            flyShape.attachSurface(surfaceHolder);
            setDrawing();
            startDrawThread();
        }
    }

    /**
     * The effect starts at the current frameCount. State is marked running before the surface
     * check, so surfaceCreated can start the thread later.
     */
    private void startEffect(int giftCount, Bitmap bitmap) {
        effect.start(getContext(), frameCount, giftCount, bitmap);
        setDrawing();

        if (surfaceHolder != null) {
            startDrawThread();
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    private void stopFlyShape() {
        if (flyShape != null) {
            flyShape.endAnimationOnUi();
        }
    }

    private void resumeFlyShape() {
        if (flyShape != null) {
            flyShape.attachSurface(surfaceHolder);
            setDrawing();
        }
    }

    private void setDrawing() {
        drawState = STATE_RUNNING;
    }

    /**
     * Reuses the existing thread object if one is present. The thread is started only while
     * drawState is running.
     */
    private void startDrawThread() {
        if (drawThread == null) {
            drawThread = new LocalDrawThread();
        }
        if (drawState == STATE_RUNNING) {
            try {
                drawThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setRefreshInterval(int refreshInterval) {
        GiftShapeAnimationView.refreshInterval = refreshInterval;
    }

    private void playFlyShape(Bitmap bitmap) {
        stopFlyShape();
        startFlyShape(bitmap);
    }

    private void playEffect(long giftCount, Bitmap bitmap) {
        stopFlyShape();
        startEffect((int) giftCount, bitmap);
    }

    /**
     * The translucent format and top z-order let undrawn areas show the views beneath.
     */
    private void initView() {
        effect = new GiftShapeEffect();
        getHolder().addCallback(surfaceCallback);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.GIFT_SHAPE_ANIMATION_NOTIFY)) {
            if(!isGiftEffectOn()||!shapeVisible || inGameFight) {
                return;
            }
            if (value instanceof Message.SendGiftModel) {
                final Message.SendGiftModel sendGiftModel = (Message.SendGiftModel) value;
                GiftListResult.Gift gift = GiftUtils.findGiftById(sendGiftModel.getData().getGift().getId());
                if (null == gift) {
                    return;
                }
                String giftImg = gift.getPicUrl();
                final long giftCount = sendGiftModel.getData().getGift().getCount();
                Bitmap giftImgBitmap = ImageUtils.loadViewBitmap(getContext(),
                        giftImg, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40));
                if (giftImgBitmap != null) {
                    showGift(giftCount, giftImgBitmap);
                } else {
                    // When the direct load returns nothing, Glide loads the image asynchronously
                    // and showGift runs on delivery. A recycled bitmap or an empty URL shows
                    // nothing.
                    if (!StringUtils.isEmpty(giftImg)) {
                        GlideApp.with(getContext()).asBitmap().load(giftImg).override(DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (!resource.isRecycled()) {
                                            showGift(giftCount, resource);
                                        }
                                    }
                                });
                    }
                }
            }

        }else if(IssueKey.ISSUE_CLEAN_SCREEN_MODE == key){
            shapeVisible = false;
        }else if(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key){
            shapeVisible = true;
        }else if(IssueKey.ISSUE_GAME_FIGHT_START == key){
            inGameFight = true;
        }else if(IssueKey.ISSUE_GAME_FIGHT_END == key){
            inGameFight = false;
        }
    }
    /**
     * False while clean-screen mode is on, which suppresses new animations.
     */
    private boolean shapeVisible = true;
    boolean inGameFight = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.GIFT_SHAPE_ANIMATION_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
        stopDrawThread();
    }

    /**
     * 根据礼物数量启动不同的动画效果：数量为10时执行飞屏效果，其他的执行闪屏效果
     */
    private void showGift(long giftCount, Bitmap bitmap) {
        LocalDrawThread oldThread = drawThread;
        stopDrawThread();
        if (oldThread != null) {
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        frameCount = 0;
        if (isSpecialGift(giftCount)) {
            // The fly path stays stopped unless startFlyShape finds a surface; otherwise
            // surfaceCreated resumes it.
            drawState = STATE_STOPPED;
            setRefreshInterval(20);
            flyMode = true;
            playFlyShape(bitmap);
        } else {
            setRefreshInterval(50);
            flyMode = false;
            playEffect(giftCount, bitmap);
        }
    }

    /**
     * 判断是否执行飞屏效果
     */
    private boolean isSpecialGift(long giftCount) {
        if (giftCount == 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新计算控件的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the effect's width at the screen width; for example, a measured 1200 px on a 1080
        // px screen gives 1080.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = this.getMeasuredWidth();
        if (width > DisplayUtils.getScreenWidth()) {
            width = DisplayUtils.getScreenWidth();
        }

        effect.setMaxWidth(width);
    }

}
