/*
 * Runs a drag effect by lifting a view into a full-screen DropCover overlay window. initCover
 * creates the DropCover and gives it the status bar height. startDrag snapshots the view into a
 * shared bitmap, hides the view, adds the overlay through WindowManager and places the snapshot at
 * the view's screen position. After that, moveCover and the post methods drive the overlay.
 * initCover must come first: startDrag does nothing while dropCover is null, and moveCover and the
 * post methods dereference it without a check.
 */
package com.welnotix.android.widget.common.waterdrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 掉落粒子效果管理类
 */
public class CoverManager {

    /**
     * Static, so one snapshot buffer serves every drag and is reallocated only when the view's
     * size changes.
     */
    private static Bitmap cachedBitmap;

    private DropCover dropCover;
    private WindowManager windowManager;

    private static CoverManager instance;

    private CoverManager() {

    }

    /**
     * Created lazily on the first call; the null check uses no locking.
     */
    public static CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }

        return instance;
    }

    /**
     * Looks up the internal status_bar_height resource id by reflection and converts it to pixels.
     * Any failure falls back to a fixed value and prints the stack trace.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            statusBarHeight = 38;
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    private Bitmap captureView(View view) {
        if (dropCover == null) {
            dropCover = new DropCover(view.getContext());
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // The bitmap is reused when the dimensions match and is cleared to transparent, so no
        // pixels from an earlier snapshot remain. A zero width or height makes createBitmap throw.
        if (cachedBitmap == null
                || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height)
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cachedBitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(cachedBitmap));
        return cachedBitmap;
    }

    public void initCover(Activity activity) {
        if (dropCover == null) {
            dropCover = new DropCover(activity);
        }
        dropCover.setStatusBarHeight(getStatusBarHeight(activity));
    }

    public void postDragStart(final View view, final float event_x,  final float event_y) {
        // Both post methods run after a 30 ms delay on the view's message queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dropCover.dragStart(view, event_x, event_y);
            }
        }, 30);
    }
    public void postDragEnd(final View view, final float event_x, final float event_y) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dropCover.dragEnd(view, event_x,event_y);
                // The listener is cleared after dragEnd so the cover no longer holds it.
                dropCover.setOnDragCompeteListener(null);
            }
        }, 30);
    }



    public void setParticleCount(int count) {
        // Goes through Particle's static setter, so it does not need dropCover to exist.
        Particle.setCount(count);
    }

    public void setMaxDragDistance(int maxDistance) {
        // Ignored until dropCover has been created.
        if (dropCover != null)
            dropCover.setMaxDragDistance(maxDistance);
    }

    /**
     * @param view view
     * @param x event_x
     * @param y event_y
     */
    public void startDrag(View view, float x, float y, DropCover.OnDragCompeteListener listener) {
        // A non-null parent means the overlay is still in a window, so a second startDrag during a
        // drag is ignored.
        if (dropCover != null && dropCover.getParent() == null) {
            dropCover.setOnDragCompeteListener(listener);

            cachedBitmap = captureView(view);
            view.setVisibility(View.INVISIBLE);
            dropCover.setTarget(cachedBitmap);
            int[] viewLocations = new int[2];
            view.getLocationOnScreen(viewLocations);
            addCoverView(view.getContext());
            dropCover.setTargetPosition(viewLocations[0], viewLocations[1]);
        }

    }

    public void moveCover(float x, float y) {
        dropCover.updatePosition(x, y);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    private void addCoverView(Context context) {
        // The window manager is kept so getWindowManager can return it.
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        if (dropCover == null) {
            dropCover = new DropCover(context);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A full-screen overlay window, which needs the overlay permission.
        // FLAG_NOT_TOUCHABLE passes touches to the windows below.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.addView(dropCover, params);
    }


    public boolean isCoverAttached() {
        if (dropCover == null)
            return false;
        return dropCover.getParent() != null;
    }


}
