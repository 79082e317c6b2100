/*
 * Shows a narrow vertical popup of live-room controls whose mic, camera, audio and beauty buttons
 * forward their clicks to a single OnSettingOnListener. The constructor inflates and binds the
 * layout and makes the window focusable and dismissable by an outside touch. It then fixes the
 * window size at 44 by 260 dp. showAsDropDown places the window above the anchor rather than below
 * it.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class StarLiveRoomSettingWindow extends PopupWindow implements View.OnClickListener {
    @BindView(R.id.star_switch_mic)
    ImageView mSwitchMicBtn;

    @BindView(R.id.star_switch_camera)
    ImageView mStarSwitchCamera;

    @BindView(R.id.star_audio_btn)
    View mSwitchAudioBtn;

    @BindView(R.id.star_beauty_btn)
    View mSwitchBeautyBtn;

    @BindView(R.id.beauty_icon)
    ImageView mSwitchBeautyIcon;

    private View contentView;
    private Context context;

    private OnSettingOnListener listener;

    public StarLiveRoomSettingWindow(Context context) {
        super(context);
        this.context = context;

        contentView = View.inflate(this.context, R.layout.live_room_setting, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // These wrap sizes are replaced by setupViews at the end of the constructor.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background together with outside touchable lets a touch outside the window
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        setupViews();
    }

    public void setupViews() {
        setWidth(DisplayUtils.dpToPx(44));
        setHeight(DisplayUtils.dpToPx(260));

        mSwitchMicBtn.setOnClickListener(this);
        mStarSwitchCamera.setOnClickListener(this);
        mSwitchAudioBtn.setOnClickListener(this);
        mSwitchBeautyBtn.setOnClickListener(this);

        mSwitchAudioBtn.setVisibility(View.VISIBLE);
    }

    public void setSettingListener(OnSettingOnListener listener) {
        this.listener = listener;
    }

    /**
     * Starts true, so the first beauty tap reports false to the listener.
     */
    private boolean beautyOn = true;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When no listener is set, every branch only tracks the click, and the beauty state is
        // flipped only when a listener exists.
        if (mSwitchMicBtn == v) {
            if (null != listener) {
                listener.onSwitchMic(v);
            }
        } else if (mStarSwitchCamera == v) {
            if (null != listener) {
                listener.onSwitchCamera(v);
            }
        } else if (mSwitchAudioBtn == v) {
            if (null != listener) {
                listener.onAudioClick(v);
            }
        } else if (mSwitchBeautyBtn == v) {
            if (null != listener) {
                // Both branches invert the flag, so each tap alternates it.
                if (beautyOn) {
                    beautyOn = !beautyOn;
                } else {
                    beautyOn = !beautyOn;
                }
                listener.onBeautyToggled(beautyOn);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Shifts the window 12 dp left and up by its own height plus the anchor's, so its bottom
        // edge meets the anchor's top; at density 3 with a 150 px anchor, y = -(780 + 150) = -930.
        super.showAsDropDown(anchor, -DisplayUtils.dpToPx(12), -(DisplayUtils.dpToPx(260) + anchor.getHeight()));
    }

    /**
     * onBeautyToggled receives the state after the flip, and the other callbacks receive the
     * clicked view.
     */
    public interface OnSettingOnListener {
        void onSwitchCamera(View v);

        void onSwitchMic(View v);

        void onBeautyToggled(boolean isBeautyOn);

        void onAudioClick(View v);
    }

}
