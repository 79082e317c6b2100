/*
 * Captures the outermost activity's window as a bitmap, cuts away the rows above the visible
 * display frame, and passes the result to BitmapUtils.saveBitmap with the given path.
 */
package com.elvedor.android.wxapi.shareutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.welnotix.android.sdk.lib.util.BitmapUtils;

public class ScreenShotUtils {
    private static Activity getRootActivity(Activity activity){
        Activity root = activity;
        // Walks up the parent chain so an embedded activity captures the top-level window that
        // actually holds the content.
        while (root.getParent() != null){
            root = root.getParent();
        }
        return root;
    }

    public static void saveScreenshot(Activity activity,String filePath) {
        activity = getRootActivity(activity);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible area starts, so a value of 48 keeps rows 48 onward; a
        // negative value is clamped to 0.
        int statusBarHeight = frame.top;
        if(statusBarHeight < 0){
            statusBarHeight = 0;
        }

        View view = activity.getWindow().getDecorView();
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bmp = view.getDrawingCache();
            // Cut off the status bar area at the top
            bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight,bmp.getWidth(),bmp.getHeight()-statusBarHeight);
            BitmapUtils.saveBitmap(bmp, filePath);
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal that the file was not
            // written.
            e.printStackTrace();
        } finally {
            if(view != null){
                // Runs in both outcomes so the drawing cache bitmap is released.
                view.destroyDrawingCache();
            }
        }
    }
}
