/*
 * Takes a screenshot of an Activity's topmost parent and saves it to a file. It grabs the window's
 * decor view drawing cache as a bitmap, removes the status bar strip at the top, and writes the
 * result to the given path. Any failure is only logged, so the caller gets no result or error
 * back.
 */
package com.zallevan.android.wxapi.shareutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

public class ScreenShotUtils {

	/**
	 * 获取最顶层的父Activity
	 */
	private static Activity getRootActivity(Activity activity) {
		Activity ret = activity;
		// Climbs parent links until one has no parent, so a child Activity still captures the
		// whole visible window.
		while (ret.getParent() != null) {
			ret = ret.getParent();
		}
		return ret;
	}

	/**
	 * 获得指定Activity的截屏并保存到文件 (需要减去状态栏高度)
	 */
	public static void saveScreenShot(Activity activity, String path) {
		activity = getRootActivity(activity);
		//获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height; negatives are
		// clamped to 0 so the crop below never starts above the bitmap.
		int statusBarHeight = frame.top;
		if(statusBarHeight < 0){
			statusBarHeight = 0;
		}
		View decorView = activity.getWindow().getDecorView();
		try {
			decorView.setDrawingCacheEnabled(true);
			decorView.buildDrawingCache();
			Bitmap bitmap = decorView.getDrawingCache();
			// Crops from row statusBarHeight down to the bottom: a 1080x1920 cache with top 72
			// gives a 1080x1848 bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight()-statusBarHeight);
			BitmapUtils.saveBitmap(bitmap,path);

		} catch (Exception e) {
			LogUtils.logException("exceptionStackTrace", e, true);
		} finally {
			// Runs on success and failure alike, so the cached bitmap is released even when saving
			// throws.
			if (decorView != null)
				decorView.destroyDrawingCache();
		}
	}
}
