/*
 * Hands a Weibo share off to WBShareRespActivity: doShare adds platform id 1 to the image URL,
 * sets the activity's static share type to the default, starts it with the ShareInfoResult
 * parcelled under the "ShareInfoResult" key, and returns null.
 */
package com.zallevan.android.wxapi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;
import com.zallevan.android.wxapi.WBShareRespActivity;

public class SinaWeiboApi extends BaseApi {

    private Context context;
    private static final int PLATFORM_ID = 1;

    public SinaWeiboApi(String appId, Activity activity) {
        // Only the activity's base context is kept, for starting the share activity.
        this.context = activity.getBaseContext();
    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo,
                               ApiCallback apiCallback) {
        if (shareInfo.getImageUrl() != null
                && shareInfo.getImageUrl().endsWith("&platform=")) {
            // Weibo uses platform id 1. The suffix is appended only while the URL still ends with
            // "&platform=".
            shareInfo.setImageUrl(shareInfo.getImageUrl() + PLATFORM_ID);
        }

        // Set before the launch as a static field, shared by every launch rather than sent in the
        // intent.
        WBShareRespActivity.shareType =
                WBShareRespActivity.MEME_WB_SHARE_TYPE.MEME_WB_SHARE_TYPE_DEFAULT;
        Intent intent = new Intent(this.context, WBShareRespActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle shareBundle = new Bundle();
        shareBundle.putParcelable("ShareInfoResult", shareInfo);
        intent.putExtras(shareBundle);
        this.context.startActivity(intent);

        return null;
    }

}
