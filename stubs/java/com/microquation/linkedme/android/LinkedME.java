// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android), which no registry
// here serves. Deep links are resolved by LinkedME's server, which isn't here, so no link ever
// arrives; the set-up calls are kept.
package com.microquation.linkedme.android;

import android.content.Context;

public class LinkedME {
    private static LinkedME sInstance;

    private Context mContext;
    private boolean mImmediate;
    private String mHandleActivity;

    private LinkedME(Context context) {
        this.mContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized LinkedME getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LinkedME(context);
        }
        return sInstance;
    }

    /** The instance made by getInstance(Context); null before that. */
    public static synchronized LinkedME getInstance() {
        return sInstance;
    }

    public void setImmediate(boolean immediate) {
        this.mImmediate = immediate;
    }

    public void setHandleActivity(String activityName) {
        this.mHandleActivity = activityName;
    }
}
