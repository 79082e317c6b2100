/*
 * Runs one Sina Weibo share. It reads a ShareInfoResult from its launch Intent, builds a Weibo
 * message with an image and, unless the type is TYPE_NO_CONTENT, a text, then hands the message to
 * WbShareHandler. Weibo's answer arrives through onNewIntent, which feeds it back to the handler.
 * One of the three WbShareCallback methods then shows a toast and calls reportShareResult, which
 * logs an analytics event and closes the activity. The share text comes from local string
 * templates unless the cached server share config supplies a Weibo template for the type.
 */
package com.zallevan.android.wxapi;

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
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.api.BaseApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WBShareRespActivity  extends Activity implements WbShareCallback {

    public static MEME_WB_SHARE_TYPE shareType;
    /**
     * Created and registered in onCreate before any message is sent; onNewIntent relies on it to
     * parse Weibo's result.
     */
    private WbShareHandler shareHandler;

    public enum MEME_WB_SHARE_TYPE {
        MEME_WB_SHARE_TYPE_DEFAULT,
        MEME_WB_SHARE_TYPE_STAR
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_weixin_login_view);

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        ShareInfoResult shareInfoResult = getIntent().getParcelableExtra("ShareInfoResult");
        if (shareInfoResult != null) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // The image is always attached, and its action URL is the imageUrl field, not
            // contentUrl.
            weiboMessage.imageObject = buildImageObject(shareInfoResult.getImagePath(), shareInfoResult.getImageUrl());
            // TYPE_NO_CONTENT sends an image-only post.
            if (shareInfoResult.getType() != ShareInfoResult.TYPE_NO_CONTENT) {
                weiboMessage.textObject = buildTextObject(shareInfoResult, shareInfoResult.getImageUrl());
            }
            shareHandler.shareMessage(weiboMessage, false);
        } else {
            // Without the extra there is nothing to share, so the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        shareHandler.doResultIntent(intent, this);
    }


    @Override
    public void onWbShareSuccess() {

        //分享成功次数记录
        if(Preferences.getLong("star_room_id_share_record", 0L) != 0 ){
            // When a non-zero room id is stored under "star_room_id_share_record", the command
            // reports one share for that room. The toast and report below run either way.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong(
                    "star_room_id_share_record", 0L), 1));
        }

        PromptUtils.showToast("Sina微博分享成功");
        reportShareResult("操作成功");
    }

    @Override
    public void onWbShareFail() {
        PromptUtils.showToast("Sina微博分享失败");
        reportShareResult("操作失败");
    }

    @Override
    public void onWbShareCancel() {
        PromptUtils.showToast("Sina微博分享取消");
        reportShareResult("默认操作");
    }

    /**
     * When decoding imagePath yields null, the bundled share icon is used instead, so the message
     * always carries a bitmap.
     */
    private ImageObject buildImageObject(String imagePath, String contentUrl){
        ImageObject imageObject = new ImageObject();
        BitmapUtils utils = new BitmapUtils();
        Bitmap image = utils.decodeFile(imagePath);
        if(image==null)
            image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_share);
        imageObject.setImageObject(image);
        imageObject.actionUrl = contentUrl;
        return imageObject;
    }

    private TextObject buildTextObject(ShareInfoResult shareInfoResult, String contentUrl) {
        TextObject textObject = new TextObject();
        textObject.text = buildShareText(shareInfoResult);
        textObject.actionUrl = contentUrl;
        return textObject;
    }

    /**
     * Builds the text in three steps: pick a local template by type, append the share_url line,
     * then replace everything with the server template if one exists. Example: type 0 with empty
     * content fills share_star_content_txt with the fallback name and appends share_url with
     * imageUrl. If the server config has live_room_share.sina_weibo.content, that formatted text
     * replaces both. Types 2, 4 and 11 are not matched in the chain and get the sign-success text.
     */
    private String buildShareText(ShareInfoResult shareInfoResult) {
        String content = shareInfoResult.getContent();
        if(StringUtils.isEmpty(content))
            content = "佚名";
        StringBuilder shareMessage = new StringBuilder(shareInfoResult.getType() == ShareInfoResult.TYPE_LIVE_ROOM ? getResources().getString(R.string.share_star_content_txt,content)
                : shareInfoResult.getType() == 1 ? getResources().getString(R.string.share_box_content_txt,content)
                : shareInfoResult.getType() == 3 ? getResources().getString(R.string.share_activity_content_sina_weibo_txt,content,shareInfoResult.getImageUrl())
                : shareInfoResult.getType() == 6 ? getResources().getString(R.string.share_mobile_live_star_content_txt)
                : shareInfoResult.getType() == 8 ? getResources().getString(R.string.share_apply_mobile_live_star_content_txt)
                : getResources().getString(R.string.share_sign_success_txt));
        // Activity types 2 and 3 get no URL line; type 3's template already takes imageUrl.
        shareMessage.append(shareInfoResult.getType() == ShareInfoResult.TYPE_ACTIVITY || shareInfoResult.getType() == ShareInfoResult.TYPE_ACTIVITY_SINA ? "" : getResources().getString(R.string.share_url, shareInfoResult.getImageUrl()));

        String shareText = buildServerShareText(shareInfoResult);
        if(!TextUtils.isEmpty(shareText)){
            shareMessage.delete(0,shareMessage.length());
            shareMessage.append(shareText);
        }

        // Reports the share to analytics each time text is built, before Weibo confirms the share.
        BaseApi.reportShare(shareInfoResult, SensorsConfig.SharePlatformType.SINA_WEIBO);

        return shareMessage.toString();
    }

    /**
     * Reads the cached "share" property as JSON and picks the sina_weibo content template for
     * types 6, 0, 4, 2 and 3; all other types return null. Format arguments differ by type: type 0
     * gets content, roomId and imageUrl; types 2 and 3 get content and imageUrl; types 6 and 4 get
     * only imageUrl. A missing key makes the optJSONObject chain throw before assignment. The
     * exception is caught, so null is returned and the local text is kept.
     */
    private String buildServerShareText(ShareInfoResult shareInfoResult){
        String shareTitle = null;

        Map properties = Cache.getProperties();
        if (properties != null) {
            String shareText = (String) properties.get("share");

            if (!StringUtils.isEmpty(shareText)) {
                try {
                    JSONObject jsonObject = new JSONObject(shareText);
                    if (shareInfoResult.getType() == ShareInfoResult.TYPE_MOBILE_LIVE_STAR) {
                        shareTitle = jsonObject.optJSONObject("mobile_live_open_share").optJSONObject("sina_weibo").optString("content");
                        shareTitle = String.format(shareTitle, shareInfoResult.getImageUrl());
                    } else if (shareInfoResult.getType() == ShareInfoResult.TYPE_LIVE_ROOM) {
                        shareTitle = jsonObject.optJSONObject("live_room_share").optJSONObject("sina_weibo").optString("content");
                        if(!TextUtils.isEmpty(shareTitle)) {
                            shareTitle = String.format(shareTitle, shareInfoResult.getContent(), shareInfoResult.getRoomId(),
                                    shareInfoResult.getImageUrl());
                        }
                    } else if (shareInfoResult.getType() == ShareInfoResult.TYPE_USER_UPGRADE) {
                        shareTitle = jsonObject.optJSONObject("user_upgrade_share").optJSONObject("sina_weibo").optString("content");
                        if(!TextUtils.isEmpty(shareTitle)) {
                            shareTitle = String.format(shareTitle, shareInfoResult.getImageUrl());
                        }
                    } else if (shareInfoResult.getType() == ShareInfoResult.TYPE_ACTIVITY || shareInfoResult.getType() == ShareInfoResult.TYPE_ACTIVITY_SINA) {
                        shareTitle = jsonObject.optJSONObject("activity_or_sign_share").optJSONObject("sina_weibo").optString("content");
                        if(!TextUtils.isEmpty(shareTitle)) {
                            shareTitle = String.format(shareTitle, shareInfoResult.getContent(), shareInfoResult.getImageUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return shareTitle;
    }

    /**
     * The status string comes from the calling callback, and the platform type is fixed to Sina
     * Weibo share. Finishing here closes the activity after every result.
     */
    private void reportShareResult(String shareStatus){
        HashMap<String,String> map = new HashMap<>();
        map.put("分享操作状态",shareStatus);
        map.put("分享操作类型",UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getValue());
        MobclickAgent.onEvent(this,"直播间分享统计",map);
        finish();
    }



}
