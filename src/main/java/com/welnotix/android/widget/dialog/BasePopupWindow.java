/*
 * Base for popups whose content view is inflated from getLayoutId, bound with ButterKnife and
 * measured once in the constructor. Subclasses can therefore read mRootView's measured size before
 * showing. Each show method first checks that the root view and anchor exist and that the context
 * resolves to an activity that is not finishing, then binds the views again and shows the popup.
 * Otherwise it returns without doing anything. dismiss only acts while the popup is showing, and
 * unBind releases the binding that was made most recently.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * PopupWindow基类
 */
public abstract class BasePopupWindow extends PopupWindow {

    private static final String TAG = "BasePopupWindow";
    /**
     * Inflated once per instance and reused for every show; its measured size stays the one taken
     * at construction.
     */
    protected View mRootView;
    /**
     * Replaced by each show, so it always holds the binding made most recently.
     */
    protected Unbinder unbinder;
    protected Context mContext;


    protected abstract @LayoutRes
    int getLayoutId();

    public BasePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        // getLayoutId runs during the super constructor, before any subclass field initializers,
        // so it must return a constant.
        this.mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        if (mRootView != null) {
            // Binding here assigns subclass view fields before the subclass constructor body runs.
            // Those fields must have no initializers, or the initializers would overwrite the
            // bound views.
            unbinder = ButterKnife.bind(this, mRootView);
            this.setContentView(mRootView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRootView.setLayoutParams(params);
            // Measuring with 0, which is an UNSPECIFIED spec, gives the wrap-content size that
            // subclasses use to place the popup.
            mRootView.measure(0, 0);
        }
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being non-focusable and ignoring outside touches leaves input and touches in the
        // underlying window working while the popup stays up.
        this.setFocusable(false);
        this.setBackgroundDrawable(null);
        this.setOutsideTouchable(false);
        setTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Runs inside this constructor, so subclass constructor code, such as BagGiftPopWindow's
        // handler, has not run yet.
        optionAfterInit();
    }

    /**
     * 在子类init方法之后的一些操作，比如改变View的一些属性
     */
    protected void optionAfterInit() {
    }

    /**
     * Does nothing when the context does not resolve to an activity.
     */
    protected void bgAlpha(float alpha) {
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns true when there is no activity behind the context or it is finishing. In that case
     * the show methods below refuse to show.
     */
    public boolean checkContextNull() {
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * Only a showing popup is dismissed. A second dismiss does nothing.
     */
    @Override
    public void dismiss() {
        LogUtils.info(TAG, getClass().getSimpleName() + "dismiss");
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View v) {
        if (mRootView == null || v == null) {
            return;
        }
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Binding again on each show reattaches the views before they are displayed.
        unbinder = ButterKnife.bind(this, mRootView);
        super.showAsDropDown(v);
    }

    @Override
    public void showAsDropDown(View v, int xoff, int yoff) {
        LogUtils.info(TAG, getClass().getSimpleName() + "showAsDropDown");
        if (mRootView == null || v == null) {
            return;
        }
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        unbinder = ButterKnife.bind(this, mRootView);
        super.showAsDropDown(v, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View v, int xoff, int yoff, int gravity) {
        LogUtils.info(TAG, getClass().getSimpleName() + "showAsDropDown");
        if (mRootView == null || v == null) {
            return;
        }
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        unbinder = ButterKnife.bind(this, mRootView);
        super.showAsDropDown(v, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        LogUtils.info(TAG, getClass().getSimpleName() + "showAtLocation");
        if (mRootView == null || parent == null) {
            return;
        }
        Activity activity = ActivityManager.getActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        unbinder = ButterKnife.bind(this, mRootView);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Safe to call repeatedly, since the reference is cleared after the first unbind.
     */
    public void unBind() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
