// Stand-in for Aliyun Sophix (com.taobao.sophix), the hot-patch SDK, served only by Aliyun's own
// repository. The manifest starts a subclass of SophixApplication; the app's real Application is
// named by @SophixEntry on a nested class of that subclass. As with the SDK, that real
// Application is created here, attached with this application's base context, and handed on the
// application callbacks (onCreate, configuration, memory, terminate) and the activity lifecycle
// events, so that the real app's code runs. Patch loading itself is left out (see SophixManager).
package com.taobao.sophix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public class SophixApplication extends Application {
    private static final String TAG = "SophixApplication";

    private Application mRealApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Class<? extends Application> realClass = findRealApplicationClass(getClass());
        if (realClass == null) {
            Log.w(TAG, "no @SophixEntry class in " + getClass().getName());
            return;
        }
        try {
            Application real = realClass.getDeclaredConstructor().newInstance();
            attachRealApplication(real, base);
            mRealApplication = real;
            registerActivityLifecycleCallbacks(new LifecycleRelay(real));
        } catch (Exception e) {
            throw new RuntimeException("can't start the real application " + realClass.getName(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mRealApplication != null) {
            mRealApplication.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRealApplication != null) {
            mRealApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mRealApplication != null) {
            mRealApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mRealApplication != null) {
            mRealApplication.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mRealApplication != null) {
            mRealApplication.onTerminate();
        }
    }

    /** The value of @SophixEntry on a class nested in the stub application (or a superclass). */
    @SuppressWarnings("unchecked")
    private static Class<? extends Application> findRealApplicationClass(Class<?> stubClass) {
        for (Class<?> c = stubClass; c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        return null;
    }

    /**
     * Attaches the way the framework attaches an Application (Application.attach, which calls
     * attachBaseContext); where that hidden method can't be reached, attachBaseContext directly.
     */
    private static void attachRealApplication(Application real, Context base) throws Exception {
        try {
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(real, base);
            return;
        } catch (NoSuchMethodException | SecurityException e) {
            // fall through
        }
        Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attachBaseContext.setAccessible(true);
        attachBaseContext.invoke(real, base);
    }

    /**
     * Activities report to the application the manifest names (this one); the callbacks the real
     * Application registered on itself get each event from here.
     */
    private static final class LifecycleRelay implements ActivityLifecycleCallbacks {
        private final Application real;
        private Method collect;

        LifecycleRelay(Application real) {
            this.real = real;
            try {
                collect = Application.class.getDeclaredMethod("collectActivityLifecycleCallbacks");
                collect.setAccessible(true);
            } catch (Exception e) {
                collect = null;
            }
        }

        private Object[] callbacks() {
            if (collect == null) {
                return null;
            }
            try {
                return (Object[]) collect.invoke(real);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityStopped(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Object[] cbs = callbacks();
            if (cbs != null) {
                for (Object cb : cbs) {
                    ((ActivityLifecycleCallbacks) cb).onActivityDestroyed(activity);
                }
            }
        }
    }
}
