// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth), which no registry here
// serves: the sign-in page and its result codes. Xiaomi's account service isn't here, so if the
// page is ever started it ends at once with RESULT_FAIL: no one is signed in.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_FAIL = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_FAIL);
        finish();
    }
}
