/*
 * Shows one side of a PK fight: a head icon, a blood progress text, floating "-N" damage labels, a
 * one-shot SVGA hit effect and timed head-image sequences that swap pictures every delayMillis on
 * the main-thread handler. PKGameManager drives it through onStatusChanged and onLostBlood while
 * the view is attached; onAttachedToWindow registers the listener and onDetachedFromWindow
 * unregisters it. Detaching also clears the floating labels and drops every pending handler step,
 * so a sequence cut short never reaches its finish listener. The ButterKnife bind in the
 * constructor must run before any callback touches the bound views.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.helper.PKGameManager;
import com.welnotix.android.widget.common.RoundImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zallevan.android.R;

/**
 * Handler.Callback is implemented only so the view can be passed as the handler's callback; all
 * timed steps are Runnables posted with postDelayed.
 */
public class PKLGZView extends RelativeLayout implements PKGameManager.PkGameListener, Handler.Callback {
    @BindView(R.id.rivHead)
    RoundImageView rivHead;
    @BindView(R.id.ivSvga)
    SVGAImageView ivSvga;
    @BindView(R.id.ivFightX)
    ImageView ivFightX;
    @BindView(R.id.tvbloodProgress)
    BloodProgressTextView tvbloodProgress;
    @BindView(R.id.ivPKKillAll)
    ImageView ivPKKillAll;
    @BindView(R.id.BloodAnimationView)
    BloodAnimationView bloodAnimationView;
    @BindView(R.id.AnimationHead)
    RoundImageView mAnimationHead;
    /**
     * Built on the main looper, so every delayed step runs on the UI thread whatever thread posted
     * it.
     */
    Handler handler;
    /**
     * Pause between image steps in milliseconds; one-step sequences end after 1500, two-step after
     * 3000 and three-step after 4500 with the default.
     */
    public int delayMillis = 1500;

    private Context context;

    public PKLGZView(Context context) {
        this(context, null);

    }

    public PKLGZView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKLGZView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pk_lgz, this, true);
        // Binding must follow the inflate, because it looks the views up inside the layout that
        // was just added to this view.
        ButterKnife.bind(this);
        handler = new Handler(Looper.getMainLooper(), this);
        // Hides the SVGA view when its single loop ends, so onLostBlood can show it again for the
        // next hit.
        ivSvga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                ivSvga.setVisibility(View.GONE);
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
    }

    /**
     * Finish action for the fourth-stage sequences: once the gray heads have played, the kill-all
     * badge and the X mark stay visible.
     */
    private PkAnimationListener defaultListener = new PkAnimationListener() {
        @Override
        public void onFinish() {
            ivPKKillAll.setVisibility(VISIBLE);
            ivFightX.setVisibility(VISIBLE);
        }
    };

    /**
     * 只播放一帧图片的动画
     */
    public void playHeadAnimation(int headImage, final PkAnimationListener animationListener) {
        // The X mark is shown with the head and hidden with it when the step ends. The listener
        // runs only after that, so it can make them visible again, as defaultListener does.
        mAnimationHead.setVisibility(VISIBLE);
        mAnimationHead.setImageResource(headImage);
        ivFightX.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivFightX.setVisibility(View.GONE);

                mAnimationHead.setVisibility(View.GONE);

                if (animationListener != null) {
                    animationListener.onFinish();
                }
            }
        }, delayMillis);
    }

    /**
     * 播放图片动画 3个步骤
     */
    public void playThreeStepAnimation(int headImage, int secondStepHeadImage, int fourHeadImage, final PkAnimationListener listener) {
        mAnimationHead.setVisibility(VISIBLE);
        mAnimationHead.setImageResource(headImage);
        ivFightX.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationHead.setImageResource(secondStepHeadImage);
                // Posted from inside the running step, so the delay counts from when the second
                // image appears, not from the first call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationHead.setImageResource(fourHeadImage);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ivFightX.setVisibility(View.GONE);
                                mAnimationHead.setVisibility(View.GONE);

                                if (listener != null) {
                                    listener.onFinish();
                                }


                            }
                        }, delayMillis);

                    }
                }, delayMillis);

            }
        }, delayMillis);

    }

    /**
     * 播放图片动画 2个步骤
     */
    public void playTwoStepAnimation(int firstTwoStepHeadImage, int secondStepHeadImage, final PkAnimationListener animationListener) {

        mAnimationHead.setVisibility(VISIBLE);
        mAnimationHead.setImageResource(firstTwoStepHeadImage);
        ivFightX.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationHead.setImageResource(secondStepHeadImage);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mAnimationHead.setVisibility(View.GONE);
                        ivFightX.setVisibility(View.GONE);

                        if (animationListener != null) {
                            animationListener.onFinish();
                        }


                    }
                }, delayMillis);

            }
        }, delayMillis);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PKGameManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PKGameManager.getInstance().removeListener(this);
        bloodAnimationView.clearBloods();
        if (handler != null) {
            // A null token removes every pending Runnable and message on this handler, cancelling
            // any head sequence still in flight.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any plain message to the Handler's own handling; this view posts
        // none of its own.
        return false;
    }

    @Override
    public void onLostBlood(int lostBlood) {
        // Each loss adds a new floating label such as "-25", even while a previous label is still
        // on screen.
        BloodAnimationView.Blood blood = new BloodAnimationView.Blood();
        blood.setText("-" + lostBlood);
        blood.setStrokeWidth(3);
        bloodAnimationView.addBlood(blood);

        ivSvga.setVisibility(View.VISIBLE);
        // While the effect is already playing, a new hit only adds its label and does not restart
        // the animation; otherwise the asset is decoded and played once.
        if (!ivSvga.isAnimating()) {
            SVGAParser.Companion.shareParser().decodeFromAssets("svga/pk_fight.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    ivSvga.setImageDrawable(drawable);
                    ivSvga.setLoops(1);
                    ivSvga.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Updates the blood bar for every status, then picks the head image and gray-head sequence
     * from pkType and lossStatus. A reason of 1000 suppresses every sequence, and 1002 first hides
     * any head overlay, X mark and kill-all badge.
     */
    @Override
    public void onStatusChanged(final int pkType, final int bloodDecrement, final int leftBlood, final int lossStatus, int reason) {
        if (reason == 1002) {
            mAnimationHead.setVisibility(View.GONE);
            ivFightX.setVisibility(View.GONE);
            ivPKKillAll.setVisibility(View.GONE);
        }
        tvbloodProgress.setVisibility(View.VISIBLE);
        // Shows remaining over starting blood: with leftBlood 100 and bloodDecrement 30 the text
        // is "70/100", progress 70 and maximum 100.
        tvbloodProgress.setText((leftBlood - bloodDecrement) + "/" + leftBlood);
        tvbloodProgress.setProgress(leftBlood - bloodDecrement);
        tvbloodProgress.setMaxProgress(leftBlood);

        if (pkType == 1) {
            rivHead.setImageResource(R.drawable.icon_zf);
        } else if (pkType == 2) {
            // For pkType 2 any positive lossStatus plays the single gray head; for types 3 and 4
            // only the exact values 1 to 3 listed below play anything.
            if (lossStatus > 0 && reason != 1000) {
                playHeadAnimation(R.drawable.icon_zf_gray, null);
            }
            rivHead.setImageResource(R.drawable.icon_gy);

        } else if (pkType == 3) {
            if (lossStatus == 1 && reason != 1000) {
                playHeadAnimation(R.drawable.icon_gy_gray, null);
            } else if (lossStatus == 2 && reason != 1000) {
                playTwoStepAnimation(R.drawable.icon_zf_gray, R.drawable.icon_gy_gray, null);
            }
            rivHead.setImageResource(R.drawable.icon_lb);
        } else if (pkType == 4) {
            if (lossStatus == 1 && reason != 1000) {
                playHeadAnimation(R.drawable.icon_lb_gray, defaultListener);
            } else if (lossStatus == 2 && reason != 1000) {
                playTwoStepAnimation(R.drawable.icon_gy_gray, R.drawable.icon_lb_gray, defaultListener);
            } else if (lossStatus == 3 && reason != 1000) {
                playThreeStepAnimation(R.drawable.icon_zf_gray, R.drawable.icon_gy_gray, R.drawable.icon_lb_gray, defaultListener);
            }

            // At this stage the head is always the gray icon and the blood bar is hidden, whether
            // or not a sequence plays.
            rivHead.setImageResource(R.drawable.icon_lb_gray);
            tvbloodProgress.setVisibility(View.GONE);

            // With reason 1000 no sequence runs, so the badge and X are shown at once instead of
            // waiting for defaultListener.
            if (reason == 1000) {
                ivPKKillAll.setVisibility(VISIBLE);
                ivFightX.setVisibility(VISIBLE);
            }


        }
    }

    /**
     * Called once, after a head sequence has hidden its overlay views.
     */
    public interface PkAnimationListener {
        void onFinish();
    }
}
