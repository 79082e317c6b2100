/*
 * Shows the reward items from a sign result in a full-screen dialog over a rotating background.
 * When the close view is tapped, the dialog flies two copies of the gift images toward a screen
 * point and then dismisses. The target point comes through DataChangeNotification: showResult
 * broadcasts ISSUE_GET_GIFT_VIEW_LOCATION, and onDataChanged stores the int[] that arrives under
 * ISSUE_SET_GIFT_VIEW_LOCATION in giftLocation, which playDismissAnimation reads. Showing and
 * dismissing toggle LiveRoomDialogUtils pending state 1. Dismissal also asks for a task list
 * refresh, unregisters the observer and runs the optional DismissCallBack.
 */
package com.welnotix.android.widget.sign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.aspectratio.FixedAspectRatioImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SignGiftDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    private ImageView giftPicLeft;
    private ImageView giftPicRight;
    private TextView giftNameLeft;
    private TextView giftNameRight;
    private RoundRelativeLayout giftLayout;
    private LinearLayout dailyGiftLayout;
    private FixedAspectRatioImageView dialogBg;
    private ImageView animationLeft;
    private ImageView animationRight;
    /**
     * Absolute target point, x at index 0 and y at index 1. It stays null until an observer
     * message delivers it, and while it is null the close tap dismisses at once with no fly
     * animation.
     */
    private int[] giftLocation;
    /**
     * Kept so that the rotation end listener can check whether the owning Activity is finishing.
     */
    private Context context;
    private RoundTextView doubleTipLeft;
    private RoundTextView doubleTipRight;
    /**
     * Created in playShowAnimation, which only showResult calls, and cancelled in onClick.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Optional; it is invoked last in the dismiss listener, after the observer has been removed.
     */
    private DismissCallBack dismissCallBack;

    public SignGiftDialog(Context context) {
        super(context, R.layout.sign_daily_gift_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        findViewById(R.id.Atc034b001).setOnClickListener(this);
        giftLayout = findViewById(R.id.sign_gift_layout);
        dailyGiftLayout = findViewById(R.id.sign_daily_gift_layout);
        dialogBg = findViewById(R.id.sign_gift_dialog_bg);
        giftPicLeft = findViewById(R.id.sign_daily_gift_pic_l);
        giftPicRight = findViewById(R.id.sign_daily_gift_pic_r);
        giftNameLeft = findViewById(R.id.sign_daily_gift_name_l);
        giftNameRight = findViewById(R.id.sign_daily_gift_name_r);
        animationLeft = findViewById(R.id.sign_gift_animation_l);
        animationRight = findViewById(R.id.sign_gift_animation_r);
        doubleTipLeft = findViewById(R.id.tvDouble1);
        doubleTipRight = findViewById(R.id.tvDouble2);
        // The observer is registered here and removed in onDismiss, so after one dismissal this
        // instance no longer receives location updates.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFREASH_USER_TASK_LIST);  // 更新任务列表
                // Mirrors onShow, which sets pending state 1 to true for as long as the dialog is
                // visible.
                LiveRoomDialogUtils.setPendingState(1, false);
                DataChangeNotification.getInstance().removeObserver(SignGiftDialog.this);
                if (dismissCallBack != null)
                    dismissCallBack.onDismiss();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LiveRoomDialogUtils.setPendingState(1, true);

            }
        });
    }

    private void bindGiftItem(ImageView picView, TextView nameView, ImageView animView, SignGiftResult.GiftItem item) {
        // Uses the gift id when it is positive and otherwise the car id. For example, giftId 0 and
        // carId 12 look up id 12 under the item's type.
        int id = item.getGiftId() > 0 ? item.getGiftId() : item.getCarId();
        SignUtils.SignGiftItem gift = SignUtils.findGiftItem(item.getType(), id);
        // When no matching entry is found, all three views keep whatever the layout gave them.
        if (gift != null) {
            ImageUtils.loadUrlWithMaxSize(picView, gift.imageUrl, R.drawable.default_gift_icon);
            ImageUtils.loadUrlWithMaxSize(animView, gift.imageUrl, R.drawable.default_gift_icon);
            // For example, name "Rose" with value string "3" is shown as "Rose x3".
            nameView.setText(gift.name + " x" + item.getValueStr());
            // The animation copy gets the same image but stays hidden until playDismissAnimation
            // makes it visible.
            animView.setVisibility(View.GONE);
        }
    }

    private void playDismissAnimation() {
        if (giftLocation == null) {
            dismiss();
            return;
        }
        // Shrinks the gift panel from 1.0 to 0.5 over 500 ms. The listener hides the daily layout
        // when the animation starts and the panel itself when it ends, because this animation does
        // not fill after.
        Animation giftAnimation = AnimationUtils.createScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 500);
        giftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dailyGiftLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                giftLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        giftLayout.startAnimation(giftAnimation);

        // Pixel offsets used below: h lifts both copies upward, w pushes each copy further
        // sideways, awl is each copy's initial horizontal offset, and ag is added to the target x.
        int h = DisplayUtils.dpToPx(130);
        int w = DisplayUtils.dpToPx(50);
        int awl = DisplayUtils.dpToPx(25);
        int ag = DisplayUtils.dpToPx(18);

        // 屏幕中心坐标
        int[] bounds = new int[]{DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2};

        animationLeft.setVisibility(View.VISIBLE);

        // The left copy starts at -awl and rises to (-awl - w, -h). For example, at 3x density
        // awl=75, w=150 and h=390, which gives startX -225 and startY -390.
        int[] aniLit = new int[]{-awl, 0};
        // 起始为图片尺寸，必须加上这个坐标
        float startX = aniLit[0] - w;
        float startY = aniLit[1] - h;

        // 开始飞的动画方式
        final AnimationSet fly1 = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, 700),
                AnimationUtils.createTranslateAnimation(startX, giftLocation[0] - bounds[0] + ag, startY, giftLocation[1] - bounds[1], 700, true));
        // Only fly1 carries a dismiss listener, so the dialog closes when the left copy lands.
        // fly2 runs for the same 700 ms.
        fly1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 开始出现的动画方式
        AnimationSet appear = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 500),
                AnimationUtils.createTranslateAnimation(aniLit[0], startX, aniLit[1], startY, 700, true));
        // Fill-after keeps the enlarged, raised copy in place during the 300 ms pause before the
        // fly animation starts.
        appear.setFillAfter(true);
        appear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The fly animation starts 300 ms after the appear animation ends. Its translation
                // begins at the same point where the appear animation left the copy.
                animationLeft.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationLeft.startAnimation(fly1);

                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationRight.setVisibility(View.VISIBLE);
        // The right copy mirrors the left one: it starts at +awl and rises to (awl + w, -h), then
        // flies to the same target.
        aniLit = new int[]{awl, 0};
        // 起始为图片尺寸，必须加上这个坐标
        startX = aniLit[0] + w;
        startY = aniLit[1] - h;

        // 开始飞的动画方式
        final AnimationSet fly2 = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, 700),
                AnimationUtils.createTranslateAnimation(startX, giftLocation[0] - bounds[0] + ag, startY, giftLocation[1] - bounds[1], 700, true));

        // 开始出现的动画方式
        AnimationSet appear2 = AnimationUtils.createAnimationSet(true,
                AnimationUtils.createScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 500),
                AnimationUtils.createTranslateAnimation(aniLit[0], startX, aniLit[1], startY, 700, true));

        // Same hold-then-fly sequence as the left copy, again with a 300 ms gap.
        appear2.setFillAfter(true);
        appear2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationRight.startAnimation(fly2);

                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both copies start together, so their appear, pause and fly phases run in step.
        animationLeft.startAnimation(appear);
        animationRight.startAnimation(appear2);

    }
    private void playShowAnimation() {
        // The panel pops in from half size to full size over 300 ms.
        Animation giftAnimation = AnimationUtils.createScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 300);
        giftLayout.setVisibility(View.VISIBLE);
        giftLayout.startAnimation(giftAnimation);

        // 背景动画
        rotateAnimation = AnimationUtils.createRotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 6000, true, new LinearInterpolator());
        // One turn takes 6000 ms with linear timing and repeats without end, so onAnimationEnd can
        // only run once the rotation is stopped, as when onClick cancels it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        dialogBg.setAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The refresh is skipped when the context is not an Activity or when that Activity
                // is already finishing.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    RequestUtils.refreshUserInfoFlags(context, false, false, false, false, false, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotateAnimation.start();


    }

    /**
     * Requires a gift list of at least two items: index 0 fills the left slot and index 1 fills
     * the right slot. The dialog is shown and the location request is broadcast before the views
     * are bound and animated.
     */
    public void showResult(SignGiftResult signResult) {
        show();

        // 获得控件坐标
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION);

        SignGiftResult.GiftItem item = signResult.getGiftList().get(0);
        bindGiftItem(giftPicLeft, giftNameLeft, animationLeft, item);

        item = signResult.getGiftList().get(1);
        bindGiftItem(giftPicRight, giftNameRight, animationRight, item);

        refreshDoubleVisibility();
        playShowAnimation();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.Atc034b001) {
            // Stops and detaches the background rotation and hides it before the fly-out animation
            // plays.
            rotateAnimation.cancel();
            dialogBg.setAnimation(null);
            dialogBg.setVisibility(View.GONE);
            playDismissAnimation();
        }
        // Every click is reported to the tracker, including clicks on views other than the close
        // view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onDataChanged(IssueKey key, Object wrapper) {
        // Only the location key is handled. The payload is cast to int[] and read as x at index 0
        // and y at index 1.
        if (key.equals(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION)) {
            giftLocation = (int[]) wrapper;
        }
    }

    /**
     * 刷新双倍提示
     */
    public void refreshDoubleVisibility() {
        // Both double tips follow LiveCommonData.isFlashOn: they are shown together when it is
        // true and removed from the layout otherwise.
        if (LiveCommonData.isFlashOn()) {// 限时闪光
            doubleTipLeft.setVisibility(View.VISIBLE);
            doubleTipRight.setVisibility(View.VISIBLE);
        } else {
            doubleTipLeft.setVisibility(View.GONE);
            doubleTipRight.setVisibility(View.GONE);
        }
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    public interface DismissCallBack {
        void onDismiss();
    }
}
