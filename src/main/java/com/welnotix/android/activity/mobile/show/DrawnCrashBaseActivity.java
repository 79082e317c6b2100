/*
 * Base for the withdrawal screens. Each instance listens for ACTION_FINISH_APPLY from onCreate to
 * onDestroy and finishes when it arrives, so finishApply closes the whole chain at once. The
 * intent key constants carry the bank details and balance between these screens, as ApplyDrawnCash
 * reads them.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class DrawnCrashBaseActivity extends ActionBarActivity {

    /**
     * This is identical to ApplyStarBaseActivity.ACTION_FINISH_APPLY, so broadcasts from either
     * flow finish the screens of both.
     */
    public static final String ACTION_FINISH_APPLY = "Action.finish.apply";

    public static final String INTENT_KEY_BANK_NAME = "INTENT_KEY_BANK_NAME";
    public static final String INTENT_KEY_BANK_CARD = "INTENT_KEY_BANK_CARD";
    public static final String INTENT_KEY_TOTAL_CASH = "INTENT_KEY_TOTAL_CASH";
    public static final String INTENT_KEY_BANK_LOCATION = "INTENT_KEY_BANK_LOCATION";
    public static final String INTENT_KEY_USER_NAME = "INTENT_KEY_USER_NAME";

    public void finishApply() {
        this.sendBroadcast(new Intent(ACTION_FINISH_APPLY));
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DrawnCrashBaseActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_APPLY);
        // Registered on creation and unregistered in onDestroy; the two calls must stay paired.
        this.registerReceiver(mFinishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mFinishReceiver);
    }

}
