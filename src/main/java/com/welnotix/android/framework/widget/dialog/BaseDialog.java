/*
 * Wraps the platform Dialog so that each subclass gets its layout, window size, gravity, animation
 * and a transparent window background set in one constructor. The shorter constructors fill in
 * defaults and all funnel into the six-argument one. That constructor first replaces a null
 * context with the activity manager's current context. show and dismiss are overridden so that an
 * invalid activity quietly skips showing, and failures in either call are logged instead of
 * thrown.
 */
package com.welnotix.android.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

public class BaseDialog extends Dialog {

    /**
     * @param context     Context
     * @param dialogLayoutId 需要显示layout的resourceId
     */
    public BaseDialog(Context context, int dialogLayoutId) {
        // Wrap-content in both directions, centred, with the theme looked up from the context.
        this(context, dialogLayoutId, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param context      Context
     * @param dialogLayoutId  需要显示layout的resourceId
     * @param forHeightSize 未使用；对话框的宽度为match_parent，位于底部
     */
    public BaseDialog(Context context, int dialogLayoutId, boolean forHeightSize) {
        this(context, dialogLayoutId, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    /**
     * @param context     Context
     * @param dialogLayoutId 需要显示layout的resourceId
     * @param animResId   设置dialog动画的resourceId
     */
    public BaseDialog(Context context, int dialogLayoutId, int animResId) {
        // The six-argument constructor uses animResId both as the Dialog theme and as the window
        // animation style.
        this(context, dialogLayoutId, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, animResId);
    }

    public BaseDialog(Context context, int dialogLayoutId, int width, int height) {
        this(context, dialogLayoutId, width, height, Gravity.CENTER);
    }

    public BaseDialog(Context context, int dialogLayoutId, int width, int height, int gravity) {
        // The theme id resolved by getTheme fills the animResId slot, so it serves as both theme
        // and window animation.
        this(context, dialogLayoutId, width, height, gravity, getTheme(context));
    }

    public BaseDialog(Context context, int dialogLayoutId, int width, int height, int gravity, int animResId) {

        // checkContext has to run inside the super call because nothing may come before it, and
        // Dialog needs a non-null context.
        super(checkContext(context), animResId);

        // The layout is inflated before the window attributes change, and findViewById calls in
        // subclass constructors depend on this having run.
        setContentView(dialogLayoutId);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(animResId);
        // A transparent window background means only what the inflated layout draws is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        // The attributes object is changed in place and then written back, so width, height and
        // gravity take effect together.
        window.setAttributes(params);

        // Both default to true here; subclasses that need other behaviour reset them after super
        // returns, since their constructor bodies run later.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    public static Context checkContext(Context context) {
        return (context == null) ? ActivityManager.getInstance().getCurrentContext() : context;
    }

    /**
     * Returns Dialog_Standard only for a null context. Otherwise it reads the dialogStyle entry of
     * the context theme, and when that entry is unresolved getResourceId yields 0, which makes
     * Dialog fall back to its default theme.
     */
    private static int getTheme(Context context) {
        int theme = R.style.Dialog_Standard;
        if (context == null) {
            return theme;
        }
        Resources.Theme t = context.getTheme();
        if (t != null) {
            TypedArray typedArray = t.obtainStyledAttributes(R.attr.dialogStyle,
                    R.styleable.AppTheme);
            if (typedArray != null) {
                theme = typedArray.getResourceId(R.styleable.AppTheme_dialogStyle, 0);
                // The typed array is recycled once the id is read, as the platform requires.
                typedArray.recycle();
            }
        }
        return theme;
    }

    /**
     * 捕获dismiss时抛出的异常
     */

    @Override
    public void dismiss() {
        // Exceptions from the framework dismissal are printed and swallowed, so callers can invoke
        // dismiss at any point without a guard.
        try {
            super.dismiss();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }


    /**
     * 上下文无效时不显示，显示失败时记录日志
     */
    @Override
    public void show() {
        // When the context is not a usable activity the dialog is silently not shown.
        if (!CheckUtils.isActivityValid(getContext())) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            LogUtils.error("BaseDialog", getClass().getSimpleName() + ":show:" + Log.getStackTraceString(e));
        }
    }

}
