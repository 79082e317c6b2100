/*
 * Popup that plays an SVGA animation from assets near a target view, records per user that it has
 * been shown, reports a float-layer event and hides itself after five seconds. It also acts as a
 * PopManager.PopController, whose show, dismiss and is-showing calls simply delegate to this
 * popup. A main-looper Handler holds the delayed hide. The dismiss listener clears that handler
 * and then calls the optional DismissCallBack, so an early dismiss cancels the pending hide.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zallevan.android.R;

public class NewUserBoxPopWindow extends BasePopupWindow implements Handler.Callback, PopManager.PopController {

    private DismissCallBack mDismissCallBack;
    /**
     * Seconds before the auto-hide; 5 gives a delay of 5 × 1000 = 5000 ms.
     */
    private int second = 5;
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    @BindView(R.id.svgaImageView)
    SVGAImageView svgaImageView;
    @BindView(R.id.tvText1)
    TextView tvText1;
    @BindView(R.id.tvText2)
    TextView tvText2;
    @BindView(R.id.root_layout)
    SharpRelativeLayout rootLayout;

    public NewUserBoxPopWindow(Context context) {
        super(context);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    // A null token removes every pending runnable and message, including the
                    // scheduled auto-hide.
                    handler.removeCallbacksAndMessages(null);
                }
                if (mDismissCallBack != null) {
                    mDismissCallBack.onDismiss();
                }
            }
        });
    }

    @Override
    public boolean checkIsShow() {
        return isShowing();
    }

    @Override
    public void dismiss() {
        // The animation is stopped after super.dismiss; the null check covers the case where the
        // views were never bound.
        super.dismiss();
        if (svgaImageView != null) {
            svgaImageView.stopAnimation();
            svgaImageView.clearAnimation();
        }
    }

    @Override
    public void dismissControl() {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.newuser_box_pop;
    }


    public void setOnDismissCallBack(DismissCallBack edBoxPopDismiss) {
        mDismissCallBack = edBoxPopDismiss;
    }

    @Override
    public void showControl(View target) {
        showNewUserBoxPop(target);
    }

    /**
     * 展示弹窗
     */
    public void showNewUserBoxPop(View target) {
        // When checkContextNull reports true, nothing is shown, stored, reported or scheduled.
        if (checkContextNull()) return;

        // The popup is shown below regardless of this result; onError does nothing, so a failed
        // decode leaves the popup without animation.
        SVGAParser.Companion.shareParser().decodeFromAssets("svga/newuser_box.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.setLoops(0);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });


        int[] location = new int[2];
        target.getLocationInWindow(location);
        // x puts the target's centre at 60% of the popup's width: with the target at x=300, a
        // popup width of 500 and a target width of 101, x = 300 − 300 + 50 = 50 (101/2 uses
        // integer division). y places the popup's bottom 40 dp plus the current keyboard height
        // above the bottom of the screen.
        showAtLocation(target, Gravity.NO_GRAVITY, (int) (location[0] - mRootView.getMeasuredWidth() * 0.6f + target.getMeasuredWidth() / 2), DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(40) - mRootView.getMeasuredHeight() - KeyboardHeightProvider.getKeyboardHeight(mContext));

        // The key includes the user id, so each user gets their own shown flag; apply writes it
        // asynchronously.
        Preferences.currentEditor().putBoolean("show_newuser_box_alert" + UserUtils.getUserId(), true).apply();
        SensorsUtils.getCurrentInstance().reportFloatLayerEvent("Afc002", "新用户专属宝箱浮层");
        /**
         * N秒以后隐藏
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the popup having been dismissed before the delay ran out.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, second * 1000);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages to the Handler's default handling; the auto-hide is a
        // posted Runnable and does not pass through here.
        return false;
    }

    /**
     * Called from the dismiss listener after pending handler work has been cleared.
     */
    public interface DismissCallBack {
        void onDismiss();
    }


}
