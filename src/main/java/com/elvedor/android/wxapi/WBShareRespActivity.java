/*
 * Runs one Weibo share and then closes. onCreate reads the ShareInfoResult extra and builds a
 * message from the local image, or a bundled icon if that fails. Unless the type is TYPE_NO_TEXT,
 * it also adds text built from string resources or from the cached "share" config. The SDK's
 * result comes back through onNewIntent to doResultIntent, which calls one of the three callbacks.
 * Each callback shows a toast, reports the outcome and finishes; a success also sends a
 * share-record command when a stored room id is set.
 */
package com.elvedor.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.elvedor.android.wxapi.api.BaseApi;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新浪微博分享Activity
 */
public class WBShareRespActivity extends Activity implements WbShareCallback {

    /**
     * Created in onCreate and used again in onNewIntent to read the result, so the same instance
     * must live for the whole share.
     */
    private WbShareHandler shareHandler;

    public static MEME_WB_SHARE_TYPE shareType;

    private String buildShareText(final ShareInfoResult shareInfoResult) {
        String name = shareInfoResult.getNickName();
        if (StringUtils.isEmpty(name)) {
            name = "佚名";
        }
        // Picks a template by type: TYPE_LIVE_ROOM (which also matches TYPE_DEFAULT, both 0),
        // TYPE_BOX, TYPE_ACTIVITY, TYPE_MOBILE_LIVE and TYPE_APPLY_MOBILE_LIVE each have their
        // own. Any other type, such as TYPE_ACTIVITY_OR_SIGN, gets the sign-in text. For example,
        // type 1 formats share_box_content_txt with the nickname.
        StringBuilder text = new StringBuilder(
                shareInfoResult.getShareType() == ShareInfoResult.TYPE_LIVE_ROOM ? getResources().getString(R.string.share_star_content_txt, name) :
                        shareInfoResult.getShareType() == ShareInfoResult.TYPE_BOX ? getResources().getString(R.string.share_box_content_txt, name) :
                                shareInfoResult.getShareType() == ShareInfoResult.TYPE_ACTIVITY ? getResources().getString(R.string.share_activity_content_sina_weibo_txt, name, shareInfoResult.getImageUrl()) :
                                        shareInfoResult.getShareType() == ShareInfoResult.TYPE_MOBILE_LIVE ? getResources().getString(R.string.share_mobile_live_star_content_txt) :
                                                shareInfoResult.getShareType() == ShareInfoResult.TYPE_APPLY_MOBILE_LIVE ? getResources().getString(R.string.share_apply_mobile_live_star_content_txt) :
                                        getResources().getString(R.string.share_sign_success_txt));
        // Appends the share_url line with the image URL for every type except
        // TYPE_ACTIVITY_OR_SIGN and TYPE_ACTIVITY. TYPE_ACTIVITY's own template already carries
        // that URL.
        text.append(
                shareInfoResult.getShareType() != ShareInfoResult.TYPE_ACTIVITY_OR_SIGN &&
                        shareInfoResult.getShareType() != ShareInfoResult.TYPE_ACTIVITY ?
                        getResources().getString(R.string.share_url, shareInfoResult.getImageUrl()) : ""
        );
        // Non-empty text from the cached config replaces the whole built text, so the config takes
        // precedence over the resource templates.
        String s = this.fetchShareContent(shareInfoResult);
        if (!TextUtils.isEmpty(s)) {
            text.delete(0, text.length());
            text.append(s);
        }
        //上报统计
        BaseApi.reportShareEvent(shareInfoResult, SensorsConfig.SharePlatformType.SINA_WEIBO);
        return text.toString();
    }

    private String fetchShareContent(ShareInfoResult shareInfoResult) {
        Map properties = Cache.getProperties();
        JSONObject object;
        String result = null;
        if (properties != null) {
            // The "share" entry is read as a JSON string. Each type reads its own section's
            // sina_weibo content and fills the placeholders with the fields passed in that call. A
            // missing section makes the chained call throw before result is set, the catch below
            // swallows it, and null is returned.
            final String json = (String) properties.get("share");
            if (!StringUtils.isEmpty(json)) {
                try {
                    object = new JSONObject(json);
                    if (shareInfoResult.getShareType() == ShareInfoResult.TYPE_MOBILE_LIVE) {
                        // This branch formats without an empty check; a missing content key gives
                        // an empty string, which buildShareText ignores.
                        result = String.format(object.optJSONObject("mobile_live_open_share").optJSONObject("sina_weibo").optString("content"),shareInfoResult.getImageUrl());

                    } else if (shareInfoResult.getShareType() == ShareInfoResult.TYPE_LIVE_ROOM) {
                        result = object.optJSONObject("live_room_share").optJSONObject("sina_weibo").optString("content");
                        if (!TextUtils.isEmpty(result)) {
                            // The configured template must take its arguments in this order:
                            // nickname, room id, then image URL.
                            result = String.format(result, shareInfoResult.getNickName(), shareInfoResult.getRoomId(), shareInfoResult.getImageUrl());
                        }
                    } else if (shareInfoResult.getShareType() == ShareInfoResult.TYPE_USER_UPGRADE) {
                        result = object.optJSONObject("user_upgrade_share").optJSONObject("sina_weibo").optString("content");
                        if (!TextUtils.isEmpty(result)) {
                            result = String.format(result, shareInfoResult.getImageUrl());
                        }
                    } else if (shareInfoResult.getShareType() == ShareInfoResult.TYPE_ACTIVITY_OR_SIGN || shareInfoResult.getShareType() == ShareInfoResult.TYPE_ACTIVITY) {
                        result = object.optJSONObject("activity_or_sign_share").optJSONObject("sina_weibo").optString("content");
                        if (!TextUtils.isEmpty(result)) {
                            result = String.format(result, shareInfoResult.getNickName(), shareInfoResult.getImageUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private ImageObject buildImageObject(String path, String url) {
        ImageObject object = new ImageObject();
        BitmapUtils util = new BitmapUtils();
        // When decodeFile returns null, the bundled ic_app_share drawable is used instead, so the
        // message always carries an image.
        Bitmap bitmap = util.decodeFile(path);
        object.setImageObject(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_share) : bitmap);
        object.actionUrl = url;
        return object;
    }

    private TextObject buildTextObject(ShareInfoResult shareInfoResult, String url) {
        TextObject object = new TextObject();
        object.text = this.buildShareText(shareInfoResult);
        object.actionUrl = url;
        return object;
    }

    private void reportShareResult(String result) {
        // 上报分享结果
        Map<String, String> map = new HashMap<>();
        map.put("分享操作状态", result);
        map.put("分享操作类型", UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getValue());
        MobclickAgent.onEvent(this, "直播间分享统计", map);
        // All three callbacks end here, so the activity closes after every outcome.
        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_weixin_login_view);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        // The extra key must match the one the caller used. Without the extra, the activity
        // finishes at once.
        ShareInfoResult shareInfoResult = this.getIntent().getParcelableExtra("ShareInfoResult");
        if (shareInfoResult != null) {
            WeiboMultiMessage message = new WeiboMultiMessage();
            message.imageObject = this.buildImageObject(shareInfoResult.getLocalFilePath(), shareInfoResult.getImageUrl());
            if (shareInfoResult.getShareType() != ShareInfoResult.TYPE_NO_TEXT) {
                message.textObject = this.buildTextObject(shareInfoResult, shareInfoResult.getImageUrl());
            }
            shareHandler.shareMessage(message, false);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        // A stored room id of 0 means no record is sent. Otherwise the stored id goes with the
        // command along with the value 1.
        if (Preferences.getLong("star_room_id_share_record", 0L) != 0L) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 1));
        }
        PromptUtils.showToast("Sina微博分享成功");
        this.reportShareResult("操作成功");
    }

    @Override
    public void onWbShareCancel() {
        PromptUtils.showToast("Sina微博分享取消");
        // A cancel is reported under the default state rather than as a failure.
        this.reportShareResult("默认操作");
    }

    @Override
    public void onWbShareFail() {
        PromptUtils.showToast("Sina微博分享失败");
        this.reportShareResult("操作失败");
    }

    /**
     * 微博的类型
     */
    public enum MEME_WB_SHARE_TYPE {
        /**
         * 默认类型
         */
        MEME_WB_SHARE_TYPE_DEFAULT,
        MEME_WB_SHARE_TYPE_STAR
    }

}
