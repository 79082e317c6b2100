/*
 * Shared base for the star application screens. Each instance registers a receiver for
 * ACTION_FINISH_APPLY in onCreate and removes it in onDestroy. Calling finishApply from any screen
 * therefore closes every application screen still alive. A back press first asks hasInputContent,
 * and subclasses that return true get a confirm dialog instead of an immediate exit.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.activity.base.BaseTitleBarActivity;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class ApplyStarBaseActivity extends BaseTitleBarActivity {

    /**
     * This is the same string as DrawnCrashBaseActivity.ACTION_FINISH_APPLY, so a finishApply
     * broadcast from either base class also closes the live screens of the other.
     */
    public static final String ACTION_FINISH_APPLY = "Action.finish.apply";

    /**
     * Distinct int values 0 to 4, one for each photo kind.
     */
    public static final int PHOTO_FACE = 0;
    public static final int PHOTO_HAND = 1;
    public static final int PHOTO_BACK = 2;
    public static final int PHOTO_ACCOUNT_FACE = 3;
    public static final int PHOTO_ACCOUNT_BACK = 4;

    /**
     * Keys for extras passed between application screens; the sender and the receiver must both
     * use these same constants.
     */
    public static final String INTENT_KEY_CATEGORY = "INTENT_KEY_CATEGORY";
    public static final String INTENT_KEY_EMAIL = "INTENT_KEY_EMAIL";
    public static final String INTENT_KEY_SEX = "INTENT_KEY_SEX";
    public static final String INTENT_KEY_AGENT = "INTENT_KEY_AGENT";
    public static final String INTENT_KEY_STAR_ADDRESS = "INTENT_KEY_STAR_ADDRESS";
    public static final String INTENT_KEY_INVITE_CODE = "INTENT_KEY_INVITE_CODE";

    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_KEY_ID_CARD = "INTENT_KEY_ID_CARD";
    public static final String INTENT_KEY_PHONE_NUM = "INTENT_KEY_PHONE_NUM";
    public static final String INTENT_KEY_STAR_QQ = "INTENT_KEY_STAR_QQ";
    public static final String INTENT_KEY_STAR_WX = "INTENT_KEY_STAR_WX";
    public static final String INTENT_KEY_STAR_VIDEO_PATH = "INTENT_KEY_STAR_VIDEO_PATH";

    public static final String INTENT_IS_SELF = "is_self";
    public static final String INTENT_SMS_CODE = "INTENT_SMS_CODE";

    public void finishApply() {
        // The broadcast also reaches this activity's own receiver, so the caller finishes along
        // with the other screens.
        this.sendBroadcast(new Intent(ACTION_FINISH_APPLY));
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ApplyStarBaseActivity.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        if (this.hasInputContent()) {
            this.showBackConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * By default it reports no input, so back exits at once; subclasses override it to get the
     * confirm dialog.
     */
    protected boolean hasInputContent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_APPLY);
        // Registration here and removal in onDestroy must stay paired, because unregistering a
        // receiver that was never registered throws.
        this.registerReceiver(mFinishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mFinishReceiver);
    }

    /**
     * Only the positive button gets a listener here; it finishes the activity and drops whatever
     * was entered.
     */
    public void showBackConfirmDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setContentText(R.string.apply_drop_input_dialog_title);
        dialog.setViceContentText(R.string.apply_drop_input_dialog_content);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ApplyStarBaseActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }
}
