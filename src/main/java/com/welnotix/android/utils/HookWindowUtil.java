/*
 * Intercepts window creation through reflection on private platform fields and reports it to
 * listeners. hookDialog and hookPopupWindow wrap the window manager of one dialog or popup in a
 * HookWindowManager that is bound to a single listener. installViewListHook instead replaces the
 * process-wide view list inside WindowManagerGlobal with a WindowViewList, and that list's add
 * notifies every listener in the shared static list. A listener hears of a failed hook only if
 * addListener registered it before installViewListHook ran, because hookFailed goes only to the
 * listeners present at that moment.
 */
package com.welnotix.android.utils;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HookWindowUtil {
    /**
     * Holds the outcome of the latest installViewListHook call: true after the list swap succeeds,
     * false after any exception.
     */
    public static boolean hooked = false;
    /**
     * Shared by installViewListHook and WindowViewList.add. addListener skips a listener that is
     * already present (compared with equals), so each listener is notified once per event.
     */
    private static List<HookWindowManager.OnWindowListener> listeners = new ArrayList<HookWindowManager.OnWindowListener>();

    public HookWindowUtil() {
    }

    public static void hookDialog(Dialog dialog, HookWindowManager.OnWindowListener listener) {
        try {
            // Reads the private mWindowManager of this one dialog and replaces it with a wrapper
            // around the same manager. A reflection error is printed and leaves the dialog
            // unchanged.
            Field mWindowManagerField = Dialog.class.getDeclaredField("mWindowManager");
            mWindowManagerField.setAccessible(true);
            Object mWindowManagerObject = mWindowManagerField.get(dialog);
            HookWindowManager hookWindowManager = new HookWindowManager((WindowManager)mWindowManagerObject, listener);
            mWindowManagerField.set(dialog, hookWindowManager);
        } catch (NoSuchFieldException noSuchFieldException) {
            noSuchFieldException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }

    }

    public static void hookPopupWindow(PopupWindow popup, HookWindowManager.OnWindowListener listener) {
        try {
            // Applies the same wrapping as hookDialog to the popup's private mWindowManager field.
            Field mWindowManagerField = PopupWindow.class.getDeclaredField("mWindowManager");
            mWindowManagerField.setAccessible(true);
            Object mWindowManagerObject = mWindowManagerField.get(popup);
            HookWindowManager hookWindowManager = new HookWindowManager((WindowManager)mWindowManagerObject, listener);
            mWindowManagerField.set(popup, hookWindowManager);
        } catch (NoSuchFieldException noSuchFieldException) {
            noSuchFieldException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }

    }

    public static void addListener(HookWindowManager.OnWindowListener onWindowListener) {
        if(!listeners.contains(onWindowListener)) {
            listeners.add(onWindowListener);
        }

    }

    // Replaces WindowManagerGlobal.mViews with a list that reports every added window view
    public static void installViewListHook() {
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = windowManagerGlobalClass.getMethod("getInstance");
            Object windowManagerGlobal = getInstanceMethod.invoke(null);
            Field mViews = windowManagerGlobalClass.getDeclaredField("mViews");
            mViews.setAccessible(true);
            // The existing views are copied into the replacement so that windows already open stay
            // in the platform's list once the field is swapped.
            ArrayList<View> views = (ArrayList<View>)mViews.get(windowManagerGlobal);
            WindowViewList windowViewList = new WindowViewList();
            windowViewList.addAll(views);
            mViews.set(windowManagerGlobal, windowViewList);
            hooked = true;
        } catch (Exception e) {
            hooked = false;
            LogUtils.info("WindowManagerGlobal", Log.getStackTraceString(e));
            if(listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).hookFailed(e);
                }
            }
        }
    }
    public static void removeListener(HookWindowManager.OnWindowListener onWindowListener) {
        listeners.remove(onWindowListener);
    }

    public static class WindowViewList extends ArrayList<View> {
        public WindowViewList() {
        }

        @Override
        public boolean add(View object) {
            LogUtils.info("WindowManagerGlobal", "add");
            // Each registered listener gets onAdd, with a null second argument, before the view is
            // stored.
            if(listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdd(object, null);
                }
            }

            return super.add(object);
        }
    }
}
