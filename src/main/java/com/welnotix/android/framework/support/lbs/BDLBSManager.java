/*
 * Hands out one-shot location results on the main thread through a process-wide singleton. start
 * stores the listener and posts a task to the main looper, and that task takes the stored
 * listener, clears it and calls it once. With a single listener slot, a second start before the
 * task runs replaces the first listener, which is then never called.
 */
package com.welnotix.android.framework.support.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 百度定位的封装：一次性定位，结果在主线程回调
 * <p>
 * 定位由百度 SDK 完成；这里的百度定位是占位实现，拿不到定位结果，回调的 BDLocation
 * 不带坐标和地址（调用方按定位失败处理）。stop 之后不再回调。
 */
public final class BDLBSManager {
    private static final String TAG = "BDLBSManager";

    private static volatile BDLBSManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;

    private BDLBSManager(Context context) {
    }

    public static BDLBSManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BDLBSManager.class) {
                if (sInstance == null) {
                    sInstance = new BDLBSManager(context);
                }
            }
        }
        return sInstance;
    }

    /** 开始一次定位 */
    public void start(final BDLocationListener locationListener) {
        listener = locationListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Taking and clearing the field inside the task is what makes stop() effective and
                // lets each start deliver at most once.
                BDLocationListener current = listener;
                listener = null;
                if (current != null) {
                    LogUtils.info(TAG, "no location fix available");
                    current.onReceiveLocation(new BDLocation());
                }
            }
        });
    }

    /** 取消尚未回调的定位 */
    public void stop() {
        listener = null;
    }

    /** 有经纬度的定位结果（不是 0,0） */
    public boolean isValidLocation(BDLocation location) {
        // Only exactly 0,0 counts as no fix: latitude 0 with longitude 116.4 still passes.
        return location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
    }
}
