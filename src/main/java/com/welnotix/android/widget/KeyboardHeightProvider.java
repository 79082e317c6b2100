package com.welnotix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard: an invisible, full-height popup window that resizes with the
 * keyboard sits over the activity; the part of the screen it loses is the keyboard height.
 * Changes go to the {@link KeyboardHeightObserver}; the last non-zero height is kept so that
 * {@link #getKeyboardHeight(Context)} can size panels before the keyboard shows.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private static final String PREFS = "keyboard_height_provider";
    private static final String KEY_HEIGHT = "keyboard_height";
    /** Height used before the keyboard was ever measured, in dp. */
    private static final int DEFAULT_HEIGHT_DP = 260;

    private final Activity activity;
    private final View popupView;
    private View parentView;
    private KeyboardHeightObserver observer;
    private int keyboardHeight = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            handleOnGlobalLayout();
        }
    };

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        this.popupView = new FrameLayout(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parentView = activity.findViewById(android.R.id.content);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** Starts measuring once the activity's window is attached. */
    public void start() {
        if (isShowing() || parentView == null) {
            return;
        }
        if (parentView.getWindowToken() != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing() && parentView.getWindowToken() != null && !activity.isFinishing()) {
                        showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            });
        }
    }

    /** Stops measuring and drops the observer. */
    public void close() {
        observer = null;
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int orientation = activity.getResources().getConfiguration().orientation;
        int height = Math.max(0, screenSize.y - rect.bottom);
        if (height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        if (height > 0) {
            saveKeyboardHeight(activity, height);
        }
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }

    private static void saveKeyboardHeight(Context context, int height) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
    }

    /** Last measured keyboard height in px, or a default height before the first measurement. */
    public static int getKeyboardHeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int fallback = (int) (DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        return prefs.getInt(KEY_HEIGHT, fallback);
    }

    /**
     * Whether the window shows a navigation bar: the real screen is taller (or wider) than the
     * area the window may use.
     */
    public static boolean hasNavigationBar(Context context, Window window) {
        if (window == null) {
            return false;
        }
        Display display = window.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return portrait ? real.heightPixels - usable.heightPixels > 0 : real.widthPixels - usable.widthPixels > 0;
    }
}
