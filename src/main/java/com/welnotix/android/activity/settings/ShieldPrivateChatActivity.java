/*
 * Presents five mutually exclusive private-message blocking levels as rows with check icons and
 * stores the chosen level as one int preference, shield_private_chat_type. onCreate wires every
 * row and the back button to onClick and looks up the icons; initSelectedState then marks the
 * stored level. Each row tap re-reads the preference, so the stored int, not the icons, decides
 * the outcome. Tapping the selected row writes 0 and unchecks it, while tapping another row writes
 * that row's type and redraws all five icons so exactly one shows checked. Every row tap and the
 * back button also send a Sensors event.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.config.ShieldPrivateChatType;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 屏蔽私聊消息页面
 */
@EnableDragToClose()
public class ShieldPrivateChatActivity extends ActionBarActivity implements View.OnClickListener {

    //全部屏蔽私信
    private ImageView mShieldAllIv = null;
    //屏蔽没有关注的人私信
    private ImageView mShieldWithoutStarIv = null;
    //屏蔽等级低于五富的人发的私信
    private ImageView mShieldBelowFiveRichIv = null;
    //屏蔽等级低于省级毕业生的人发的私信
    private ImageView mShieldBelowProvincialGraduateIv = null;
    //屏蔽等级低于大神总管的人发的私信
    private ImageView mShieldBelowGrandCoordinatorsIv = null;

    /**
     * Sets only the matching icon to checked and leaves the other four as the layout inflated
     * them. If the stored value matches none of the five types, no icon is changed.
     */
    private void initSelectedState() {
        int selectedType = Preferences.getInt("shield_private_chat_type", 0);
        if (selectedType == ShieldPrivateChatType.SHIELD_ALL.getType()) {
            mShieldAllIv.setImageResource(R.drawable.icon_item_checked);
        } else if (selectedType == ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getType()) {
            mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_checked);
        } else if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getType()) {
            mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_checked);
        } else if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getType()) {
            mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_checked);
        } else if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getType()) {
            mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_checked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shield_private_chat_layout);
        findViewById(R.id.shield_all_view).setOnClickListener(this);
        findViewById(R.id.shield_without_star_view).setOnClickListener(this);
        findViewById(R.id.shield_below_five_rich_view).setOnClickListener(this);
        findViewById(R.id.shield_below_provincial_graduate_view).setOnClickListener(this);
        findViewById(R.id.shield_below_grand_coordinators_view).setOnClickListener(this);
        // The back image shares this onClick instead of having its own listener, so its case sits
        // in the same switch as the five rows.
        findViewById(R.id.img_abc_back).setOnClickListener(this);
        mShieldAllIv = (ImageView) findViewById(R.id.shield_all_iv);
        mShieldWithoutStarIv = (ImageView) findViewById(R.id.shield_without_star_iv);
        mShieldBelowFiveRichIv = (ImageView) findViewById(R.id.shield_below_five_rich_iv);
        mShieldBelowProvincialGraduateIv = (ImageView) findViewById(R.id.shield_below_provincial_graduate_iv);
        mShieldBelowGrandCoordinatorsIv = (ImageView) findViewById(R.id.shield_below_grand_coordinators_iv);
        // Must run after the five icon fields are assigned above, because it dereferences all of
        // them.
        initSelectedState();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Read once per click, before the switch. Each branch therefore compares against the value
        // saved by the previous tap, not against the icon images.
        int selectedType = Preferences.getInt("shield_private_chat_type", 0);
        switch (v.getId()) {
            // Example: with SHIELD_WITHOUT_STAR stored, tapping this row takes the else branch,
            // stores SHIELD_ALL's type, checks this icon and unchecks the other four. Tapping it
            // again then matches, stores 0 and unchecks only this icon.
            case R.id.shield_all_view: {
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b001");
                if (selectedType == ShieldPrivateChatType.SHIELD_ALL.getType()) {
                    // Deselecting writes 0 and changes only this row's icon, leaving the other
                    // four as they are.
                    Preferences.currentEditor().putInt("shield_private_chat_type", 0).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                } else {
                    // All five icons are set, not just the new one, so whichever row was checked
                    // before is cleared without needing to know which one it was.
                    Preferences.currentEditor().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_ALL.getType()).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_checked);
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
                }
                break;
            }
            // This case and the three after it follow the same toggle pattern as shield_all_view.
            // They differ only in event name and in which type and icon they use.
            case R.id.shield_without_star_view: {
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b002");
                if (selectedType == ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getType()) {
                    Preferences.currentEditor().putInt("shield_private_chat_type", 0).apply();
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                } else {
                    Preferences.currentEditor().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getType()).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_checked);
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
                }
                break;
            }
            // Example: with 0 stored, the first tap stores SHIELD_BELOW_FIVE_RICH's type and
            // checks this icon. A second tap reads that type back, stores 0 and unchecks it.
            case R.id.shield_below_five_rich_view: {
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b003");
                if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getType()) {
                    Preferences.currentEditor().putInt("shield_private_chat_type", 0).apply();
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                } else {
                    Preferences.currentEditor().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getType()).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_checked);
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
                }
                break;
            }
            case R.id.shield_below_provincial_graduate_view: {
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b004");
                if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getType()) {
                    Preferences.currentEditor().putInt("shield_private_chat_type", 0).apply();
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                } else {
                    Preferences.currentEditor().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getType()).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_checked);
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
                }
                break;
            }
            case R.id.shield_below_grand_coordinators_view: {
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b005");
                if (selectedType == ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getType()) {
                    Preferences.currentEditor().putInt("shield_private_chat_type", 0).apply();
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
                } else {
                    Preferences.currentEditor().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getType()).apply();
                    mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                    mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_checked);
                }
                break;
            }
            // finish() only asks the activity to close and returns at once, so the tracking event
            // on the next line and the trackViewOnClick call after the switch still run.
            case R.id.img_abc_back:
                finish();
                SensorsAutoTrackUtils.getInstance().trackEvent("A156b006");
                break;
            default:
                break;
        }
        // Runs for every click, including the back button and ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
