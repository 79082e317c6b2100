/*
 * Shares content to WeChat through the Tencent open SDK, keeping one share's info between a store
 * step and a send step. doShare must run before dispatchResult, which reads and changes that same
 * stored object. When no refresh is flagged, dispatchResult first builds the title and may add a
 * platform digit to the image URL. It then routes by refresh flag, share type and scene to a
 * webpage, image or mini program send. Each send path builds a WXMediaMessage with a thumbnail and
 * hands a SendMessageToWX.Req to the registered IWXAPI, with setThumb and bitmapToBytes turning an
 * image file or the app's share icon into thumbnail bytes.
 */
package com.elvedor.android.wxapi.api;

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
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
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
import com.zallevan.android.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends shares to WeChat through the open SDK. doShare only stores the share info. dispatchResult
 * builds and sends the actual message, which is an image, a mini program card or a webpage. Each
 * api's timelineMode picks the scene: true sends to the timeline, false to a chat session.
 */
public class WeChatApi extends BaseApi {

    /**
     * Height and width bounds handed to decodeFile and decodeScaledResource when setThumb builds
     * the thumbnail.
     */
    private static final int THUMB_HEIGHT = 100;
    private static final int THUMB_WIDTH = 60;
    private static final int CARD_LIMIT = 5;
    /**
     * Quality argument for the PNG compress in bitmapToBytes; PNG is lossless, so Android ignores
     * this hint.
     */
    private static final int DEFAULT_QUALITY = 100;
    /**
     * GBK byte limit on the nickname in prepareShareContent; above it the name is cut to at most
     * this many characters.
     */
    private static final int MAX_TEXT_BYTES = 10;

    /**
     * This constructor sets it to false and WeChatFriendApi's to true, so each api keeps the scene
     * of its own sends.
     */
    public boolean timelineMode;

    /**
     * Created and registered in the constructor; every send and every handled intent goes through
     * this one instance.
     */
    private IWXAPI wxApi;
    /**
     * The activity passed in, used for resources and for ImageUtils loading, while the SDK gets
     * the application context.
     */
    private Context context;
    /**
     * Set by doShare and read by dispatchResult and prepareShareContent, which also rewrite its
     * image URL and title; null until doShare runs.
     */
    private ShareInfoResult shareInfo;
    private BitmapUtils bitmapUtils = new BitmapUtils();

    public WeChatApi(String weChatAppId, Activity activity) {
        // Creating the api and registering the app id both happen here, before any sendReq; the
        // true argument turns on the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), weChatAppId, true);
        wxApi.registerApp(weChatAppId);
        this.context = activity;
        timelineMode = false;
    }

    @Override
    public String getTokenKey() {
        return "";
    }

    public IWXAPI getWXApi() {
        return this.wxApi;
    }

    public boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        wxApi.handleIntent(intent, handler);
    }

    /**
     * Builds a mini program card whose title and description are set only when non-empty, so empty
     * values leave the message fields untouched; the result is whether sendReq accepted the
     * request.
     */
    private boolean sendMiniProgram(String title, String desc, String path, String webpageUrl, String miniCoverUrl) {

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webpageUrl;
        miniProgram.userName = "YOUR_MINI_PROGRAM_ID";
        if (APIConfig.getApiUrl() == APIConfig.getTestApiUrl()) {
            miniProgram.miniprogramType = 2;
        }

        miniProgram.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgram);

        if (!TextUtils.isEmpty(title)) {
            message.title = title;
        }

        if (!TextUtils.isEmpty(desc)) {
            message.description = desc;
        }

        // The cover is decoded within 433 by 433 bounds; a missing or unreadable file gives null
        // and the bundled share icon is used instead.
        Bitmap bitmap = bitmapUtils.decodeFile(miniCoverUrl, 433, 433);

        if (bitmap != null) {
            message.setThumbImage(bitmap);
        } else {
            message.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_share));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids are the type prefix plus the current milliseconds, so requests sent at
        // different moments get distinct ids.
        req.transaction = buildTransaction("miniProgram");
        req.message = message;
        req.scene = timelineMode ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }

    @Override
    public ShareResult doShare(final ShareInfoResult result, ApiCallback callback) {
        // Replaces any earlier stored share; nothing is built or sent here, and the returned null
        // carries no result.
        this.shareInfo = result;
        return null;
    }

    private boolean sendMusic(String url, String lowBandUrl, String title, String content, String imagePath) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = content;
        setThumb(msg, imagePath);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        req.scene = timelineMode ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }

    /**
     * Sends a link card; unlike the mini program path, a thumbnail is required here, so when
     * neither the file nor the share icon decodes nothing is sent and false is returned.
     */
    private boolean sendWebpage(String content, String title, String imagePath, String url) {
        // 初始化一个WebPageObject对象
        WXWebpageObject pageObject = new WXWebpageObject();
        pageObject.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(pageObject);

        // 设置缩略图，失败则不发送
        if (!setThumb(msg, imagePath)) {
            return false;
        }

        msg.title = title;
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timelineMode ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req); // 调用api接口发送数据到微信
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 200 by 100 bitmap asked for
     * 100 by 100 gets factors 0.5 and 1.0.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on for smoother scaling; the source bitmap is not recycled and stays owned
        // by the caller.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Always true here; the timeline subclass overrides it with a version check.
     */
    public boolean isApiAvailable() {
        return true;
    }

    /**
     * Shares a local image file; the same path feeds both the full image and its thumbnail, and
     * false means no thumbnail could be built, so nothing is sent.
     */
    public boolean shareImage(String imagePngPath) {
        WXImageObject imgObject = new WXImageObject();
        imgObject.setImagePath(imagePngPath);
        WXMediaMessage msg = new WXMediaMessage(imgObject);
        msg.mediaObject = imgObject;

        if (!setThumb(msg, imagePngPath)) {
            return false;
        }

        // 构造一个req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timelineMode ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req); // 调用api接口发送数据到微信
    }

    /**
     * Encodes the bitmap as PNG bytes; null in gives null out. With needRecycle true the bitmap is
     * recycled after encoding and must not be used again.
     */
    private byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, DEFAULT_QUALITY, output);

        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch only logs.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count; otherwise the type is prefixed, such as
        // "miniProgram" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds the final title text and reports the share event. shareInfo must already be set by
     * doShare. The digit is appended only while the URL still ends with "&platform=", so a second
     * call leaves "=5" alone.
     */
    private void prepareShareContent() {
        // 链接带平台参数时追加平台编号：好友为5，朋友圈为6
        if (shareInfo.getImageUrl() != null && shareInfo.getImageUrl().endsWith("&platform=")) {
            if (!timelineMode) {
                shareInfo.setImageUrl(shareInfo.getImageUrl() + "5");
            } else {
                shareInfo.setImageUrl(shareInfo.getImageUrl() + "6");
            }
        }

        String shareNickName = shareInfo.getNickName();
        if (StringUtils.isEmpty(shareNickName)) {
            shareNickName = "";
        }

        String text = "";
        try {
            // getBytes with a named charset can throw, and the catch then keeps text empty.
            // Example: a 12-letter ASCII name is 12 GBK bytes, over 10, so its first 10 characters
            // are kept.
            text = shareNickName.getBytes("GBK").length > MAX_TEXT_BYTES
                    ? shareNickName.substring(0, Math.min(MAX_TEXT_BYTES, shareNickName.length()))
                    : shareNickName;
        } catch (Exception ignored) {
        }

        // With no resource id, or a share marked success, the fixed sentence is used and both the
        // type table and the cached text are skipped.
        if (shareInfo.getResourceId() == 0 || shareInfo.isSuccess()) {
            text = "小哥哥能做我男票么？不行的话我再想想办法~";
        } else {
            String typeText;
            // Each type picks a resource string; types 0, 1, 3 and 11 fill in the cut nickname,
            // type 3 also the image URL, and any type not listed gets the sign success text.
            if (shareInfo.getShareType() == 0) {
                typeText = context.getResources().getString(R.string.share_star_content_txt, text);
            } else if (shareInfo.getShareType() == 1) {
                typeText = context.getResources().getString(R.string.share_box_content_txt, text);
            } else if (shareInfo.getShareType() == 3) {
                typeText = context.getResources().getString(R.string.share_activity_content_txt, text, shareInfo.getImageUrl());
            } else if (shareInfo.getShareType() == 4) {
                typeText = context.getResources().getString(R.string.share_user_upgrade_txt);
            } else if (shareInfo.getShareType() == 6) {
                typeText = context.getResources().getString(R.string.share_mobile_live_star_content_txt);
            } else if (shareInfo.getShareType() == 8) {
                typeText = context.getResources().getString(R.string.share_apply_mobile_live_star_content_txt);
            } else if (shareInfo.getShareType() == 11) {
                typeText = context.getResources().getString(R.string.share_activity_wechat_txt, text);
            } else {
                typeText = context.getResources().getString(R.string.share_sign_success_txt);
            }

            // Only chat sends take the type text; timeline sends keep the cut nickname at this
            // point.
            if (timelineMode) {
                shareInfo.getShareType();
            } else {
                text = typeText;
            }

            // Type 6 chat text is rebuilt from the live text, the room entrance text and the image
            // URL, replacing the formatted type text.
            if (shareInfo.getShareType() == 6 && !timelineMode) {
                text = context.getResources().getString(R.string.share_mobile_live_star_content_txt);
                text += context.getResources().getString(R.string.live_room_portal_txt);
                text += shareInfo.getImageUrl();
            }

            // Text from the cached server properties wins over everything above whenever it is
            // non-empty.
            String saveText = loadShareText(shareInfo);
            if (!TextUtils.isEmpty(saveText)) {
                text = saveText;
            }
        }
        // The event is reported on every call, including when the title came from the fixed
        // sentence.
        if (!timelineMode) {
            reportShareEvent(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND);
        } else {
            reportShareEvent(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND_CIRCLE);
        }
        // dispatchResult reads this title back for both the title and the description.
        this.shareInfo.setTitle(text);
    }

    /**
     * Reads the cached "share" JSON and picks a section by share type and the key wx_friend_circle
     * or wx_friend by timelineMode. Types 0, 2 and 3 treat the content as a template filled with
     * the nickname, type 0 also with the room id; types with no branch give null.
     */
    private String loadShareText(ShareInfoResult result) {
        String content = null;
        Map<String, String> props = Cache.getProperties();
        if (null != props) {
            String share = props.get("share");
            if (!StringUtils.isEmpty(share)) {
                try {
                    JSONObject json = new JSONObject(share);
                    // Type 6 formats the timeline content with the nickname but uses the chat
                    // content as it stands.
                    if (result.getShareType() == 6) {
                        JSONObject joLiveRoomShare = json.optJSONObject("mobile_live_open_share");
                        if (timelineMode) {
                            // optJSONObject gives null for a missing section, and the exception
                            // from using it is caught below, so partial JSON yields null and the
                            // caller keeps its own text.
                            JSONObject lrsFriendCircle = joLiveRoomShare.optJSONObject("wx_friend_circle");
                            content = String.format(lrsFriendCircle.optString("content"), result.getNickName());
                        } else {
                            JSONObject lrsFriend = joLiveRoomShare.optJSONObject("wx_friend");
                            content = lrsFriend.optString("content");
                        }
                    } else if (result.getShareType() == 0) {
                        JSONObject joLiveRoomShare = json.optJSONObject("live_room_share");
                        if (timelineMode) {
                            JSONObject lrsFriendCircle = joLiveRoomShare.optJSONObject("wx_friend_circle");
                            String template = lrsFriendCircle.optString("content");
                            // Only a non-empty template is formatted; otherwise content stays
                            // null.
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, result.getNickName(), result.getRoomId());
                            }
                        } else {
                            JSONObject lrsFriend = joLiveRoomShare.optJSONObject("wx_friend");
                            String template = lrsFriend.optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, result.getNickName(), result.getRoomId());
                            }
                        }
                    } else if (result.getShareType() == 4) {
                        JSONObject joLiveRoomShare = json.optJSONObject("user_upgrade_share");
                        if (timelineMode) {
                            JSONObject lrsFriendCircle = joLiveRoomShare.optJSONObject("wx_friend_circle");
                            content = lrsFriendCircle.optString("content");
                        } else {
                            JSONObject lrsFriend = joLiveRoomShare.optJSONObject("wx_friend");
                            content = lrsFriend.optString("content");
                        }
                    } else if (result.getShareType() == 2 || result.getShareType() == 3) {
                        JSONObject joLiveRoomShare = json.optJSONObject("activity_or_sign_share");
                        if (timelineMode) {
                            JSONObject lrsFriendCircle = joLiveRoomShare.optJSONObject("wx_friend_circle");
                            String template = lrsFriendCircle.optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, result.getNickName());
                            }
                        } else {
                            JSONObject lrsFriend = joLiveRoomShare.optJSONObject("wx_friend");
                            String template = lrsFriend.optString("content");
                            if (!TextUtils.isEmpty(template)) {
                                content = String.format(template, result.getNickName());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON or a template that fails to format ends here; content keeps
                    // whatever was set before, normally null.
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Tries the file first, then the bundled share icon at the same bounds; the decoded bitmap is
     * recycled once turned into bytes, and false means neither decode worked.
     */
    private boolean setThumb(final WXMediaMessage msg, final String filePath) {
        Bitmap thumb = bitmapUtils.decodeFile(filePath, THUMB_WIDTH, THUMB_HEIGHT);
        if (thumb == null) {
            thumb = bitmapUtils.decodeScaledResource(context.getResources(), R.drawable.ic_app_share, THUMB_WIDTH, THUMB_HEIGHT);
        }
        // 缩略图
        if (thumb != null) {
            msg.thumbData = bitmapToBytes(thumb, true);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void dispatchResult(final ApiCallback callback, final ShareResult result) {
        // A share flagged for refresh skips title building and later goes the webpage route with
        // the title it already holds.
        if (!this.shareInfo.isNeedsRefresh()) {
            prepareShareContent();
        }

        String imagePath;
        if (timelineMode) {
            // Timeline sends take the path from getShareFileUri, given the application and this
            // api, while chat sends use the plain local path.
            imagePath = shareInfo.getShareFileUri(BaseApplication.getApplication(), getWXApi());
        } else {
            imagePath = shareInfo.getLocalFilePath();
        }

        // Read after prepareShareContent, so the URL may carry the platform digit and the title is
        // the built text; the title is used as the description too.
        final String iconUrl = this.shareInfo.getImageUrl();
        final String title = this.shareInfo.getTitle();
        final String description = this.shareInfo.getTitle();

        if (!timelineMode) {
            this.shareInfo.getShareType();
        }

        // The static share type on WXEntryActivity is reset on every dispatch, before any route is
        // taken.
        WXEntryActivity.sMemeWxShareType = WXEntryActivity.MEME_WX_SHARE_TYPE.MEME_WX_SHARE_TYPE_DEFAULT;

        // Routes: a refresh or type 3 sends a webpage, type 7 or a timeline type 0 sends the
        // image, and every other case sends a mini program card once the web URL is turned into a
        // local cover path.
        if (!this.shareInfo.isNeedsRefresh() && this.shareInfo.getShareType() != 3) {
            if (this.shareInfo.getShareType() == 7) {
                shareImage(imagePath);
            } else if (timelineMode && this.shareInfo.getShareType() == 0) {
                shareImage(imagePath);
            } else {
                final String detailedUrl = this.shareInfo.getWebUrl();
                // The mini program is sent from this callback, so nothing goes out until
                // ImageUtils reports a path.
                ImageUtils.loadImagePath(context, detailedUrl, new ImageUtils.ImagePathCallback() {
                    @Override
                    public void setImagePath(String filePath) {
                        String PROGRAM_PATH2;
                        if (shareInfo.isSuccess()) {
                            PROGRAM_PATH2 = String.format(Locale.ENGLISH, "pages/index/index?ald_media_id=3768&ald_link_key=YOUR_ALD_LINK_KEY");
                        } else {
                            // Example: resource id 42 gives "/pages/live/live?roomId=42";
                            // Locale.ENGLISH keeps the digits ASCII.
                            PROGRAM_PATH2 = String.format(Locale.ENGLISH, "/pages/live/live?roomId=%d", shareInfo.getResourceId());
                        }
                        // The image URL serves as the card's webpage URL and the loaded file as
                        // its cover.
                        sendMiniProgram(title, description, PROGRAM_PATH2, iconUrl, filePath);
                    }
                });
            }
        } else {
            sendWebpage(description, title, imagePath, iconUrl);
        }
    }
}
