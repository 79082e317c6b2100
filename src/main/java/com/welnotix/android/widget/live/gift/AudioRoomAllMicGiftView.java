/*
 * Shows a short-lived banner for an all-mic gift. When the shared DataChangeNotification hub
 * publishes MESSAGE_PARSE_ALL_MIC_GIFT_NOTIFY with a SendAllMicGiftModel, onDataChanged hands it
 * to setData. setData fills the avatar, caption, gift image and count, fades the view in, plays
 * the count and light animations, and schedules a fade-out. The view binds its children and
 * registers as an observer in onAttachedToWindow. onDetachedFromWindow undoes both and drops any
 * pending hide, so the bound fields and the subscription only work while the view is attached. A
 * new gift that arrives while the banner is showing restarts the hide timer instead of queuing a
 * second one.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.GiftComRelativeLayout;
import com.zallevan.android.R;

public class AudioRoomAllMicGiftView extends RelativeLayout
    implements OnDataChangeObserver {

    @BindView(R.id.mGiftLight)
    ImageView mGiftLight;
    @BindView(R.id.gift_img)
    ImageView mGiftImg;
    // 用户头像
    @BindView(R.id.mUserImg)
    ImageView mUserImg;
    // 用户名
    @BindView(R.id.mUserName)
    TextView mUserName;
    // 数字
    @BindView(R.id.mDigitLayout)
    GiftComRelativeLayout mDigitView;

    /**
     * Kept so playLightAnimation can load its animation through the application context.
     */
    private Context context;

    /**
     * 消息展示时长
     */
    private final int hideDelayMillis = 4000;

    /**
     * Created on the first setData with the no-argument Handler constructor, so its callbacks run
     * on the looper of the thread that called setData.
     */
    private Handler hideHandler;

    /**
     * The binding made in the constructor is replaced by the one made in onAttachedToWindow;
     * onDetachedFromWindow unbinds it and nulls it.
     */
    private Unbinder unbinder;

    public AudioRoomAllMicGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Both constructors inflate the layout. ButterKnife needs these child ids to be
        // present when binding.
        inflate(context, R.layout.all_mic_gift_layout, this);
        unbinder = ButterKnife.bind(this);
    }

    public AudioRoomAllMicGiftView(Context context) {
        super(context);
        this.context = context;
        // This constructor does not bind views; the fields are filled only when onAttachedToWindow
        // binds them.
        inflate(context, R.layout.all_mic_gift_layout, this);
    }

    /**
     * Returns early when already visible, so back-to-back gifts do not restart the fade. Otherwise
     * it fades from 0.2 to full alpha over 300 ms.
     */
    private void showWithFade() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
        animation.setDuration(300);
        startAnimation(animation);
    }

    /**
     * Starts a 300 ms fade to zero alpha and then sets the view GONE in the same call.
     */
    private void hideWithFade() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        startAnimation(animation);
        setVisibility(GONE);
    }

    /**
     * The light image is shown for the sweep and set INVISIBLE at the end, not GONE, so it keeps
     * its space in the layout.
     */
    private void playLightAnimation() {
        mGiftLight.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.gift_digit_light_o_to_right_all_mic);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGiftLight.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mGiftLight.startAnimation(anim);
    }

    /**
     * Picks the right margin from the number of digits: "5" gives 70 dp, "12" gives 60 dp, "999"
     * gives 50 dp, and "1000" or longer gives 40 dp. The bottom margin is always 2 dp. Null or
     * empty text leaves the layout params unchanged. The cast requires the digit view's params to
     * be RelativeLayout params.
     */
    private void setDigitLayout(String text) {
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();
            int marginRight = 40;
            switch (len) {
                case 1:
                    marginRight = 70;
                    break;
                case 2:
                    marginRight = 60;
                    break;
                case 3:
                    marginRight = 50;
                    break;
                default:
                    marginRight = 40;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitView.getLayoutParams();
            params.setMargins(0, 0, DisplayUtils.dpToPx(marginRight), DisplayUtils.dpToPx(2));
            mDigitView.setLayoutParams(params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here covers the single-argument constructor, which does not bind, and the
        // observer is registered for the all-mic gift key only.
        unbinder = ButterKnife.bind(this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_ALL_MIC_GIFT_NOTIFY, this);
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        // Other keys, and values of any other type, are ignored.
        if (IssueKey.MESSAGE_PARSE_ALL_MIC_GIFT_NOTIFY.equals(key)) {
            if (value instanceof Message.SendAllMicGiftModel) {
                this.setData((Message.SendAllMicGiftModel) value);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        // The handler is still null if setData never ran.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Expects the model's data, user and gift to be non-null. Both the gift id and the count must
     * parse as longs, or Long.valueOf throws NumberFormatException. An empty nickname leaves the
     * previous caption in place.
     */
    public void setData(Message.SendAllMicGiftModel allMicGiftModel) {

        ImageUtils.loadUrlWithMaxSize(mUserImg, allMicGiftModel.getData().getUser().getPic(), R.drawable.default_user_bg);

        String nickName = allMicGiftModel.getData().getUser().getNickname();
        // 不为空
        if (!TextUtils.isEmpty(nickName)) {

            // A name that passes the 0..8 range check is shown whole; any other name is cut to its
            // first four characters plus an ellipsis.
            if (StringUtils.isLengthInRange(nickName, 0, 8)) {
                mUserName.setText(nickName + " 豪华包场送给全麦");
            } else {
                mUserName.setText(nickName.substring(0, 4) + "...  豪华包场送给全麦");
            }
        }

        GiftUtils.GiftBaseInfo baseInfo = GiftUtils.getGiftBaseInfo(Long.valueOf(allMicGiftModel.getData().getGift().getId()));
        // When GiftUtils has no entry for this id, the gift image keeps whatever it showed before.
        if (baseInfo != null) {
            ImageUtils.loadUrlWithMaxSize(mGiftImg, baseInfo.getPicUrl3(), R.drawable.default_gift_icon);
        }

        // Margins are set before the view is shown, so the count appears already in its final
        // position.
        setDigitLayout(allMicGiftModel.getData().getCount());

        // 显示View
        showWithFade();

        mDigitView.showNumber(Long.valueOf(allMicGiftModel.getData().getCount()), false);
        mDigitView.playAnimation(null);
        playLightAnimation();

        // 设置显示时长
        if (hideHandler == null) {
            hideHandler = new Handler();
        }
        // Clears any pending hide, so the banner stays the full hideDelayMillis after the latest
        // gift.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWithFade();
            }
        }, hideDelayMillis);
    }
}
