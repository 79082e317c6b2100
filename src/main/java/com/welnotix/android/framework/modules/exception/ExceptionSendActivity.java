/*
 * Shows ExceptionSendDialog with a subject and text read from the launching Intent, falling back
 * to a default warning title and message when either extra is missing.
 */
package com.welnotix.android.framework.modules.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.umeng.analytics.MobclickAgent;

public class ExceptionSendActivity extends Activity {


    public static final String EXCEPTION_SEND_ACTION="com.welnotix.android.ExceptionSend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence subject = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT);

        String mSubject = subject == null ? "警告" : subject.toString();

        CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);

        String mText = text == null ? "系统发生异常！" : text.toString();

        // If building or showing the dialog throws, the error goes to CrashHelper and the subject
        // and text are still reported to MobclickAgent.
        try {
            new ExceptionSendDialog(this,mSubject,
                    mText).show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashHelper.reportException(e);
            MobclickAgent.reportError(ExceptionSendActivity.this, new Throwable(new StringBuilder(mSubject).append("\n").append(mText).toString()));
        }

    }
}
