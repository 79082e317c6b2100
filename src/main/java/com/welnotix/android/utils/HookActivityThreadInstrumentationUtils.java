/*
 * On API 24 to 27 only, replaces the Instrumentation held by the process's ActivityThread with an
 * InstrumentationProxy that receives the original instance. It reaches the hidden static
 * sCurrentActivityThread and mInstrumentation fields by reflection. Any failure is only printed,
 * so the app keeps running with the stock Instrumentation.
 */
package com.welnotix.android.utils;

import android.app.Instrumentation;
import android.os.Build;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Field;

/**
 * <li>类描述：在 API 24-27 上用 InstrumentationProxy 替换 ActivityThread 的 mInstrumentation
 */

public class HookActivityThreadInstrumentationUtils
{
    private static final String TAG = "HookActivityThreadInstrumentationUtils";

    public static void installInstrumentationHook()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            return;
        }

        try
        {
            LogUtils.debug(TAG, "-------------hook start--------------");
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Field currentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            currentActivityThreadField.setAccessible(true);
            // The field is static, so get is called with a null receiver.
            Object currentActivityThreadObj = currentActivityThreadField.get(null);
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation mInstrumentation = (Instrumentation) mInstrumentationField.get(currentActivityThreadObj);
            Instrumentation mInstrumentationProxy = new InstrumentationProxy(mInstrumentation);
            // Once this line runs the proxy is the one ActivityThread uses; calling the method
            // again would wrap the proxy inside another proxy.
            mInstrumentationField.set(currentActivityThreadObj, mInstrumentationProxy);
            LogUtils.debug(TAG, "-------------hook end--------------");
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
