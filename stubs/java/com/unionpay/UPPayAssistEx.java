// Stand-in for the UnionPay payment plugin (com.unionpay), which no registry here serves.
// Payment goes through the UnionPay plugin app, which isn't here: startPay answers the calling
// activity's onActivityResult with the extra "pay_result" = "cancel" (posted to the main thread,
// as the plugin answers when it closes), so nothing is ever paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";
    /** The request code the plugin's result comes back under. */
    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    Log.w(TAG, "could not hand the payment result back", e);
                }
            }
        });
        return 0;
    }
}
