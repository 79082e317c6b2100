/*
 * Builds WeChat share requests with the WeChat open SDK and sends each one to either a chat or the
 * timeline, chosen by the static timelineShare flag. doShare only stores the ShareInfoResult;
 * notifyCallback then fills the share text through fillShareContent, which consults
 * getShareContent and the cached "share" JSON config, picks a local image and sends an image, a
 * mini program or a webpage request. Thumbnails are decoded from the image path, fall back to the
 * app share drawable, and become PNG bytes through setThumbnail and toPngBytes.
 */
package com.zallevan.android.wxapi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;
import com.zallevan.android.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WeChatApi extends BaseApi {
    /**
     * Static, so one value is shared by all instances; it picks the timeline scene over the chat
     * scene, the platform suffix, the share text and the reported platform. The constructor resets
     * it to false, so a timeline share must set it after construction.
     */
    public static boolean timelineShare = false;

    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Bounds, in pixels, for decoding the thumbnail in setThumbnail.
     */
    private static final int THUMB_WIDTH = 60;
    private static final int THUMB_HEIGHT = 100;
    /**
     * Compared against the content's GBK byte length, but used as a character count when cutting.
     */
    private static final int MAX_TEXT_LENGTH = 10;
    private static final int PNG_QUALITY = 100;
    private final Context context;
    private BitmapUtils bitmapUtils = new BitmapUtils();

    private IWXAPI api;

    public WeChatApi(String appId, Activity activity) {
        // The SDK instance is built on the application context and registered with the app id in
        // the constructor, before any send method can use it.
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
                appId, true);
        api.registerApp(appId);
        this.context = activity;
        timelineShare = false;
    }

    public IWXAPI getApi() {
        return api;
    }


    /**
     * 检测 api
     *
     * @return true : 支持
     */
    public boolean isSupported() {
        // Always reports support; no check is made.
        return true;
    }

    /**
     * 是否安装
     *
     * @return true : 安装
     */
    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Passes an incoming intent to the SDK, which calls back into the given handler.
        api.handleIntent(intent, handler);
    }


    /**
     * Uses its own 433 by 433 thumbnail bound, separate from setThumbnail, and falls back to the
     * app share drawable at full size; the scene follows timelineShare and the sendReq result is
     * returned.
     */
    private boolean sendMiniProgram(String title, String desc, String userName, String url, String image) {

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url; // 兼容低版本的网页链接
        miniProgram.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id

        // Picks the preview build only when getApiUrl returns the same reference as getTestApiUrl,
        // since == compares references.
        if (APIConfig.getApiUrl() == APIConfig.getTestApiUrl()) {
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;// 小程序预览版本
        }
        miniProgram.path = userName;// 小程序页面路径；

        WXMediaMessage msg = new WXMediaMessage(miniProgram);

        // An empty title or description leaves the message's own default in place.
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(desc)) {
            msg.description = desc;
        }

        Bitmap thumbBmp = bitmapUtils.decodeFile(image, 433, 433);
        if (thumbBmp != null) {
            msg.setThumbImage(thumbBmp);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_share);
            msg.setThumbImage(bmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("miniProgram");
        req.message = msg;
        req.scene = timelineShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);

    }


    /**
     * desc is used as the music URL and content as the description; the thumbnail result is not
     * checked here, so a missing thumbnail does not stop the send.
     */
    private boolean sendMusic(String desc, String userName, String title, String content, String image) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = desc;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = content;
        setThumbnail(msg, image);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        req.scene = timelineShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private boolean sendWebpage(String desc, String title, String image, String url) {
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(web);

        // Returns false without sending when neither the image nor the fallback drawable could be
        // decoded.
        if (!setThumbnail(msg, image)) {
            return false;
        }

        msg.title = title;
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timelineShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    /**
     * Returns null for a null bitmap. With needRecycle true the bitmap is recycled right after
     * compressing, so the caller must not draw it again.
     */
    private byte[] toPngBytes(Bitmap bmp, boolean needRecycle) {
        if (null == bmp) {
            return null;
        }

        byte[] result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, output);
        if (needRecycle) {
            bmp.recycle();
        }

        result = output.toByteArray();
        // A failure closing the stream is printed, and the bytes already taken are still returned.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * A null type gives only the millisecond clock; otherwise the type is prefixed, e.g.
     * "miniProgram" with a clock of 12345 gives "miniProgram12345".
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    /**
     * Stored by doShare, read by notifyCallback and fillShareContent; null until doShare runs.
     */
    private ShareInfoResult shareInfo;

    /**
     * Appends "5" for chat or "6" for timeline to an image URL ending with "&platform=". It then
     * builds the link text stored on shareInfo.
     */
    private void fillShareContent() {
        if (shareInfo.getImageUrl() != null
                && shareInfo.getImageUrl().endsWith("&platform=")) {
            if (!timelineShare) {
                shareInfo.setImageUrl(shareInfo.getImageUrl()
                        + "5");
            } else {
                shareInfo.setImageUrl(shareInfo.getImageUrl()
                        + "6");
            }
        }
        String content = shareInfo.getContent();
        // Null or empty content becomes "" so the length checks below work on an empty string.
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        String link = "";
        // Example: twelve ASCII letters are 12 GBK bytes, over 10, so the first 10 letters remain;
        // six Chinese characters are also 12 bytes but only 6 characters, so all six remain. If
        // the encoding throws, link stays "".
        try {
            // shortens long names, measured in GBK bytes
            link = content.getBytes("GBK").length > MAX_TEXT_LENGTH
                    ? content.substring(0, Math.min(MAX_TEXT_LENGTH, content.length()))
                    : content;
        } catch (Exception e) {
        }
        // Share text comes from resources only for a nonzero user id that does not need a refresh;
        // other shares get the fixed text in the else branch.
        if (shareInfo.getUserId() != 0 && !shareInfo.isNeedsRefresh()) {
            // Type 3 formats the shortened name and the image URL, which already carries the
            // platform suffix added above; types 4, 6 and 8 take no arguments, and any unlisted
            // type gets the sign-success text.
            String text = shareInfo.getType() == 0
                    ? context.getResources().getString(R.string.share_star_content_txt, link)
                    : shareInfo.getType() == 1
                    ? context.getResources().getString(R.string.share_box_content_txt, link)
                    : shareInfo.getType() == 3
                    ? context.getResources().getString(R.string.share_activity_content_txt, link,
                    shareInfo.getImageUrl())
                    : shareInfo.getType() == 4
                    ? context.getResources().getString(R.string.share_user_upgrade_txt)
                    : shareInfo.getType() == 6
                    ? context.getResources().getString(R.string.share_mobile_live_star_content_txt)
                    : shareInfo.getType() == 8
                    ? context.getResources().getString(R.string.share_apply_mobile_live_star_content_txt)
                    : shareInfo.getType() == 11
                    ? context.getResources().getString(R.string.share_activity_wechat_txt, link)
                    : context.getResources().getString(R.string.share_sign_success_txt);
            // timeline shares keep the shortened name as text
            if (!timelineShare) {
                link = text;
            }

            // Chat shares of type 6 instead join two resource strings and the image URL.
            if (shareInfo.getType() == 6 && !timelineShare) {
                link = context.getResources().getString(
                        R.string.share_mobile_live_star_content_txt)
                        + context.getResources().getString(
                        R.string.live_room_portal_txt)
                        + shareInfo.getImageUrl();
            }
            // Non-empty text from the cached config overrides every choice above, for chat and
            // timeline alike.
            String shareContent = getShareContent(shareInfo);
            if (!TextUtils.isEmpty(shareContent)) {
                link = shareContent;
            }
        } else {
            link = "小哥哥能做我男票么？不行的话我再想想办法~";
        }

        if (!timelineShare) {
            reportShare(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND);
        } else {
            reportShare(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND_CIRCLE);
        }
        // notifyCallback later uses this link as both title and description.
        shareInfo.setLink(link);
    }

    /**
     * Works like the QQ Zone lookup, but each section is split into "wx_friend_circle" for
     * timeline and "wx_friend" for chat. Returns null when the config is missing, the type is not
     * 0, 2, 3, 4 or 6, or a parse, lookup or format step throws.
     */
    private String getShareContent(ShareInfoResult shareInfo) {
        String content = null;
        Map properties = Cache.getProperties();
        if (properties != null) {
            String url = (String) properties.get("share");
            if (!StringUtils.isEmpty(url)) {
                try {
                    JSONObject jsonObject = new JSONObject(url);
                    if (shareInfo.getType() == 6) {
                        jsonObject = jsonObject.optJSONObject("mobile_live_open_share");
                        if (timelineShare) {
                            String template = jsonObject.optJSONObject("wx_friend_circle").optString("content");
                            // The type 6 timeline template gets the share content and is formatted
                            // without an empty check; an empty template gives "".
                            content = String.format(template,shareInfo.getContent());
                        } else {
                            content = jsonObject.optJSONObject("wx_friend").optString("content");
                        }
                    } else if (shareInfo.getType() == 0) {
                        jsonObject = jsonObject.optJSONObject("live_room_share");
                        if (timelineShare) {
                            String template = jsonObject.optJSONObject("wx_friend_circle").optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, shareInfo.getContent(), shareInfo.getRoomId());
                            }
                        } else {
                            String template = jsonObject.optJSONObject("wx_friend").optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                // Type 0 templates take the content first, then the room id.
                                content = String.format(template, shareInfo.getContent(), shareInfo.getRoomId());
                            }
                        }
                    } else if (shareInfo.getType() == 4) {
                        jsonObject = jsonObject.optJSONObject("user_upgrade_share");
                        if (timelineShare) {
                            content = jsonObject.optJSONObject("wx_friend_circle").optString("content");
                        } else {
                            content = jsonObject.optJSONObject("wx_friend").optString("content");
                        }
                    } else if (shareInfo.getType() == 2
                            || shareInfo.getType() == 3) {
                        jsonObject = jsonObject.optJSONObject("activity_or_sign_share");
                        if (timelineShare) {
                            String template = jsonObject.optJSONObject("wx_friend_circle").optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, shareInfo.getContent());
                            }
                        } else {
                            String template = jsonObject.optJSONObject("wx_friend").optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, shareInfo.getContent());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    private boolean setThumbnail(WXMediaMessage msg, String image) {
        // Decodes within 60 by 100, falling back to the app share drawable scaled to the same
        // bounds.
        Bitmap thumbBmp = bitmapUtils.decodeFile(image, THUMB_WIDTH, THUMB_HEIGHT);
        if (null == thumbBmp) {
            thumbBmp = bitmapUtils.decodeScaledResource(this.context.getResources(), R.drawable.ic_app_share,
                    THUMB_WIDTH, THUMB_HEIGHT);
        }

        if (null != thumbBmp) {
            // The bitmap is recycled after conversion, so msg keeps only the PNG bytes.
            msg.thumbData = toPngBytes(thumbBmp, true);
        } else {
            // Returns false with thumbData left unset when both decodes give null.
            return false;
        }

        return true;
    }

    /**
     * Scales each axis separately to the exact target size with filtering, e.g. 120 by 200 to 60
     * by 100 gives 0.5 on both axes; the aspect ratio changes when the two factors differ.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo,
                               ApiCallback apiCallback) {
        // Only stores the share; the request is sent by notifyCallback, and null is returned.
        this.shareInfo = shareInfo;

        return null;
    }

    public boolean sendImage(String image) {
        WXImageObject imgObj = new WXImageObject();
        // The same path feeds both the full image and its thumbnail; false comes back without
        // sending when no thumbnail could be made.
        imgObj.setImagePath(image);

        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.mediaObject = imgObj;
        if (!setThumbnail(msg, image)) {
            return false;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timelineShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    @Override
    protected void notifyCallback(ApiCallback apiCallback, ShareResult shareResult) {
        // Hidden shares skip fillShareContent, so the link and image URL stay as they already were
        // on shareInfo.
        if (!this.shareInfo.isHidden()) {
            fillShareContent();
        }

        String image = "";
        if (timelineShare) {
            // Timeline shares get an image from getShareableImage with the SDK instance; chat
            // shares use the stored image path.
            image = shareInfo.getShareableImage(BaseApplication.getApplication(), getApi());
        } else {
            image = shareInfo.getImagePath();
        }

        final String url = shareInfo.getImageUrl();
        final String desc = shareInfo.getLink();
        final String title = shareInfo.getLink();

        // The static share type is reset to the default before each send.
        WXEntryActivity.sMemeWxShareType = WXEntryActivity.MEME_WX_SHARE_TYPE.MEME_WX_SHARE_TYPE_DEFAULT;
        // Hidden shares and type 3 go to the webpage branch; type 7, and type 0 on the timeline,
        // send the image alone; every other case becomes a mini program.
        if(!this.shareInfo.isHidden()  && shareInfo.getType() != 3) {
            if (shareInfo.getType() == 7)
            {
                this.sendImage(image);
            }
            else if (timelineShare && shareInfo.getType() == 0) {
                this.sendImage(image);
            }
            else  {
                // The desc value is loaded to a local path first, and the mini program is sent
                // from the callback with that path as its thumbnail source.
                ImageUtils.loadImagePath(this.context, shareInfo.getDesc(), new ImageUtils.ImagePathCallback() {
                    @Override
                    public void setImagePath(String path) {
                        // A share that needs a refresh opens the index page; otherwise the live
                        // page gets the user id as roomId, e.g. 42 gives
                        // "/pages/live/live?roomId=42".
                        String miniProgramUserName = shareInfo.isNeedsRefresh()
                                ? String.format(Locale.ENGLISH, "pages/index/index?ald_media_id=YOUR_ALD_MEDIA_ID&ald_link_key=YOUR_ALD_LINK_KEY")
                                : String.format(Locale.ENGLISH, "/pages/live/live?roomId=%d", shareInfo.getUserId());
                        sendMiniProgram(title,desc,miniProgramUserName,url,path);
                    }
                });
            }
        }
        else {
            sendWebpage(desc, title, image, url);
        }
    }

    @Override
    public String getPlatformName() {
        return "";
    }
}
