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
	private static Activity getRootActivity(Activity paramActivity) {
		Activity ret = paramActivity;
		// Walks up to the topmost parent so that an embedded child activity captures the whole
		// window.
		while (ret.getParent() != null) {
			ret = ret.getParent();
		}
		return ret;
	}

	/**
	 * 获得指定Activity的截屏并保存到文件 (需要减去状态栏高度)
	 */
	public static void saveScreenShot(Activity paramActivity, String paramString) {
		paramActivity = getRootActivity(paramActivity);
		//获取状态栏高度
		Rect frame = new Rect();
		paramActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if(statusBarHeight < 0){
			statusBarHeight = 0;
		}
		View localView = paramActivity.getWindow().getDecorView();
		try {
			localView.setDrawingCacheEnabled(true);
			localView.buildDrawingCache();
			Bitmap localBitmap = localView.getDrawingCache();
			// Crops the status bar off the top. For example, a 1080x1920 cache with a 72 px bar
			// becomes 1080x1848, starting at y=72.
			localBitmap = Bitmap.createBitmap(localBitmap, 0, statusBarHeight, localBitmap.getWidth(), localBitmap.getHeight()-statusBarHeight);
			BitmapUtils.saveBitmap(localBitmap,paramString);

		} catch (Exception localException) {
			// A null cache or a failed crop ends up here and is logged, not thrown.
			LogUtils.logException("exceptionStackTrace", localException, true);
		} finally {
			if (localView != null)
				localView.destroyDrawingCache();
		}
	}
}
