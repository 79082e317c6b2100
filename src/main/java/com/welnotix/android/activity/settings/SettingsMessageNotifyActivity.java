/*
 * Lets the user switch three notification options, each backed by a CheckBox whose state is saved
 * as a boolean preference. onCreate restores each box from stored values and then attaches this
 * activity as its listener. Tapping a row only flips its CheckBox; the check-change callback that
 * follows shows a toast and writes the preference, so rows and boxes share one save path. Two of
 * the rows also log a Umeng event, and every click and check change is passed to Sensors
 * auto-tracking.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnotix.android.activity.base.BaseTitleBarActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 设置页面的消息通知相关设置
 */
@EnableDragToClose()
public class SettingsMessageNotifyActivity extends BaseTitleBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox mStarNotifyCheckBox;
    private CheckBox mNewMessageSystemNotifySwitcherCheckBox;

    private CheckBox mPrivatePushCheckBox;

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Each case toasts the new state and writes a preference key. For A072b003 and
        // checkBoxPrivatePush, onCreate reads back the same key. For A072b004 the write goes to
        // new_message_system_notify, while onCreate restores it through ShowConfig, so changing
        // either side means checking the other.
        switch (buttonView.getId()) {
            case R.id.A072b003: {
                PromptUtils.showToast(isChecked ? R.string.favorite_stars_notify_opened : R.string.favorite_stars_notify_closed);
                Preferences.currentEditor().putBoolean("favorite_star_online_hint", isChecked).apply();
                break;
            }
            case R.id.A072b004: {
                PromptUtils.showToast(isChecked ? R.string.new_message_system_notify_on : R.string.new_message_system_notify_off);
                Preferences.currentEditor().putBoolean("new_message_system_notify", isChecked).apply();
                break;
            }
            case R.id.checkBoxPrivatePush: {
                PromptUtils.showToast(isChecked ? R.string.private_push_notify_on : R.string.private_push_notify_off);
                Preferences.currentEditor().putBoolean("HAS_OPEN_PRIVATE_PUSH", isChecked).apply();
                break;
            }
            default:
                break;
        }
        // Reached after every branch, so the tracking call also fires for ids that match no case
        // above.
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        // Each row case only inverts its CheckBox. setChecked fires onCheckedChanged when the
        // state actually changes, so the toast and the preference write happen there rather than
        // here.
        switch (v.getId()) {
            case R.id.A072b001: {
                mStarNotifyCheckBox.setChecked(!mStarNotifyCheckBox.isChecked());
                MobclickAgent.onEvent(SettingsMessageNotifyActivity.this, "设置页面各项点击状况", UmengConfig.SettingsPageItem.STAR_NOTIFY.getValue());
                break;
            }
            case R.id.A072b002: {
                mNewMessageSystemNotifySwitcherCheckBox.setChecked(!mNewMessageSystemNotifySwitcherCheckBox.isChecked());
                MobclickAgent.onEvent(SettingsMessageNotifyActivity.this, "设置页面各项点击状况", UmengConfig.SettingsPageItem.FRIEND_REQUEST_MUTE.getValue());
                break;
            }
            // Unlike the two rows above, this row logs no Umeng event.
            case R.id.layoutPrivatePush: {
                mPrivatePushCheckBox.setChecked(!mPrivatePushCheckBox.isChecked());
                break;
            }
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_notify_setting);
        findViewById(R.id.A072b001).setOnClickListener(this);
        findViewById(R.id.A072b002).setOnClickListener(this);
        findViewById(R.id.layoutPrivatePush).setOnClickListener(this);
        mStarNotifyCheckBox = (CheckBox) findViewById(R.id.A072b003);
        // Each box is set before its listener is attached, so restoring the saved state on
        // creation neither shows a toast nor rewrites the preference. A missing key defaults to
        // true, so the box starts checked.
        mStarNotifyCheckBox.setChecked(Preferences.getBoolean("favorite_star_online_hint", true));
        mStarNotifyCheckBox.setOnCheckedChangeListener(this);
        mNewMessageSystemNotifySwitcherCheckBox = (CheckBox) findViewById(R.id.A072b004);
        mNewMessageSystemNotifySwitcherCheckBox.setChecked(ShowConfig.isNewMessageSystemNotifyOpened());
        mNewMessageSystemNotifySwitcherCheckBox.setOnCheckedChangeListener(this);
        mPrivatePushCheckBox = (CheckBox) findViewById(R.id.checkBoxPrivatePush);
        mPrivatePushCheckBox.setChecked(Preferences.getBoolean("HAS_OPEN_PRIVATE_PUSH", true));
        mPrivatePushCheckBox.setOnCheckedChangeListener(this);
    }
}
