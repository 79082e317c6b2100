/*
 * Shares to Sina Weibo by handing the share info to WBShareRespActivity. doShare runs on
 * shareAsync's background task, adds the platform digit to the URL, sets the activity's static
 * share type and starts the activity. It returns null, so the base dispatchResult passes a null
 * result to the callback.
 */
package com.elvedor.android.wxapi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.elvedor.android.wxapi.WBShareRespActivity;

public class SinaWeiboApi extends BaseApi {

    private static final int TYPE_WEIBO = 1;
    private Context context;

    /**
     * Keeps only the activity's base context; appId is not stored.
     */
    public SinaWeiboApi(String appId, Activity activity) {
        this.context = activity.getBaseContext();

    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo, ApiCallback callback) {

        // Appends this platform's digit and changes shareInfo in place before it is parcelled,
        // only while the URL still ends with "&platform=".
        if (shareInfo.getWebUrl() != null && shareInfo.getWebUrl().endsWith("&platform=")) {
            shareInfo.setWebUrl(
                    shareInfo.getWebUrl() + "1");
        }

        // The static share type is set before startActivity, so it is already in place when the
        // activity starts.
        WBShareRespActivity.shareType = WBShareRespActivity.MEME_WB_SHARE_TYPE.MEME_WB_SHARE_TYPE_DEFAULT;
        Intent intent = new Intent(context, WBShareRespActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a base context
        // rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ShareInfoResult", shareInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return null;
    }
}
