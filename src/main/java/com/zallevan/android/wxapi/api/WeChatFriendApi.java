/*
 * Shares content to a chat friend, turning plain shares (type 0) into a rendered image card.
 * doShare stores the share info and, for type 0, points its image path at SNAPSHOT_PATH.
 * notifyCallback then builds the card off-screen, fills it with text and a random comment, and
 * asks the server for a QR code. Once the QR image has loaded or failed, a delayed task draws the
 * card into that file and only then passes the result to the parent's notifyCallback. Other types
 * skip the card and notify at once.
 */
package com.zallevan.android.wxapi.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.MiniAppQRCodeResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享给微信好友
 */
public class WeChatFriendApi extends WeChatApi {

    public static final int SHARE_TYPE_FRIEND = 6;

    /**
     * Kept here for the layout inflater in buildShareCard.
     */
    private Activity activity;

    /**
     * Set by doShare and read by notifyCallback and buildShareCard, so doShare must run first or
     * these reads hit null.
     */
    private ShareInfoResult shareInfo3;

    private RelativeLayout cardView;

    /**
     * Used as a run-once flag rather than for waiting. Its count starts at one and drops to zero
     * on the first delayed run, so any later run returns early.
     */
    private CountDownLatch snapshotLatch = new CountDownLatch(1);

    /**
     * The same path is written by createSnapshot and set as the share's image by doShare, which
     * ties the card file to the share.
     */
    public static final String SNAPSHOT_PATH = ShowConfig.getCacheDir() + File.separator + "tp_shared.jpg";

    public WeChatFriendApi(String appId, Activity activity) {
        super(appId, activity);
        this.activity = activity;
        timelineShare = true;
    }

    private void notifyCallbackSuper(ApiCallback callback, ShareResult shareResult) {
        super.notifyCallback(callback, shareResult);
    }

    // Renders the share card off-screen and saves it as the image to share
    final void createSnapshot() {

        // EXACTLY specs fix the card at 225 by 384 dp whatever its layout asks for. The view is
        // never attached to a window, so it must be measured and laid out by hand before it can
        // draw.
        cardView.measure(
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(225), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(384), View.MeasureSpec.EXACTLY));

        cardView.layout(0, 0, cardView.getMeasuredWidth(), cardView.getMeasuredHeight());
        cardView.setDrawingCacheEnabled(true);
        cardView.buildDrawingCache();
        // Copies the cached bitmap, so the copy stays valid after the next line turns the drawing
        // cache off.
        Bitmap bitmap = Bitmap.createBitmap(cardView.getDrawingCache(true));
        cardView.setDrawingCacheEnabled(false);
        if (null != bitmap) {
            BitmapUtils.saveBitmap(bitmap, SNAPSHOT_PATH);
        }
    }

    /**
     * The 200 ms delay gives Glide time to place the QR drawable (or its default image after a
     * failed load) into the ImageView before the card is drawn. The callback fires only after the
     * file is written, and only once: Glide begins a failed load again when the activity starts
     * again, and a second outcome of it must not send the share again.
     */
    private void shareCardDelayed(final ApiCallback callback, final ShareResult shareResult) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread that created the Handler, so this check and the countdown
                // below are not interleaved with another run of this task.
                if (snapshotLatch.getCount() == 0) {
                    return;
                }
                snapshotLatch.countDown();
                LogUtils.debug("Glide", "begin createSnapshot");

                createSnapshot();

                // Reaches the parent's notifyCallback directly, because calling this class's
                // override would build the card again.
                notifyCallbackSuper(callback, shareResult);
            }
        }, 200);
    }

    private void buildShareCard(final ApiCallback callback, final ShareResult shareResult) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the layout's root params are not applied. Only the
        // background RelativeLayout is kept.
        cardView = (RelativeLayout) inflater.inflate(R.layout.miniapp_share, null).findViewById(R.id.id_miniapp_share_bg);

        ImageView headIcon = (ImageView) cardView.findViewById(R.id.id_starpic);
        TextView commentText = (TextView) cardView.findViewById(R.id.id_comment);
        TextView scoreText = (TextView) cardView.findViewById(R.id.id_score);
        TextView starNickNameText = (TextView) cardView.findViewById(R.id.id_star_nickname);
        TextView user_location = (TextView) cardView.findViewById(R.id.user_location);
        user_location.setText(LiveCommonData.getCity());
        final ImageView qrCode = (ImageView) cardView.findViewById(R.id.id_share_qrcode);

        // The head icon URL is taken from getDesc of the share info.
        ImageUtils.loadUrlWithMaxSize(headIcon, shareInfo3.getDesc(), R.drawable.default_img);

        try {
            List<String> comments = new ArrayList<>();
            // Any failure here, such as a missing key or a non-array value, is caught and printed.
            // The comment text then keeps whatever the layout gives it.
            JSONObject json = PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_MINI_APP.name());
            JSONArray array = json.getJSONArray("live_shar_card_words");
            for (int i = 0; i < array.length(); i++) {
                comments.add(array.getString(i));
            }

            if (comments.size() > 0) {
                Random generator = new Random(System.currentTimeMillis());
                int pos = generator.nextInt(comments.size());
                commentText.setText(comments.get(pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Builds the page path from the user id. For example, id 12345 gives
        // "/pages/live/live?roomId=12345".
        String pagePath = String.format(Locale.ENGLISH, "/pages/live/live?roomId=%d", shareInfo3.getUserId());

        // All three outcomes below end in shareCardDelayed: request failure, image load failure
        // and image load success. The share therefore goes out even when no QR code arrives.
        PublicAPI.getMiniAppQrCode(UserUtils.getTokenKey(), pagePath).execute(UserUtils.getTokenKey(), new RequestCallback<MiniAppQRCodeResult>() {
            @Override
            public void onRequestSuccess(MiniAppQRCodeResult miniAppQRCodeResult) {
                ImageUtils.loadUrlWithListener(qrCode, miniAppQRCodeResult.getQRCodeUrl(), DisplayUtils.dpToPx(50),DisplayUtils.dpToPx(50), R.drawable.default_img, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The card goes out with the default image in place of the QR code.
                        shareCardDelayed(callback, shareResult);
                        // Returning false lets Glide go on and place the default image in the
                        // ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        shareCardDelayed(callback, shareResult);

                        // Returning false lets Glide set the drawable on the ImageView itself.
                        return false;
                    }
                });
            }

            @Override
            public void onRequestFailure(MiniAppQRCodeResult miniAppQRCodeResult) {
                shareCardDelayed(callback, shareResult);
            }
        });

        Random generator = new Random(System.currentTimeMillis());
        // nextInt(10) yields 0 to 9, so the shown score is always 90 to 99.
        int score = generator.nextInt(10) + 90;
        scoreText.setText(String.format("%d", score));
        starNickNameText.setText(shareInfo3.getContent());

    }

    @Override
    public ShareResult doShare(ShareInfoResult shareInfo, ApiCallback callback) {
        super.doShare(shareInfo, callback);
        shareInfo3 = shareInfo;
        // The test is the same as in notifyCallback, so only shares that will get a card have
        // their image path redirected to the snapshot file.
        if (timelineShare && shareInfo.getType() == 0) {
            shareInfo3.setImagePath(SNAPSHOT_PATH);
        }
        // Always returns null. The result reaches the caller through the callback instead.
        return null;
    }

    @Override
    protected void notifyCallback(ApiCallback callback, ShareResult shareResult) {
        if (timelineShare && shareInfo3.getType() == 0) {
            buildShareCard(callback, shareResult);
        } else {
            super.notifyCallback(callback, shareResult);
        }
    }

    @Override
    public boolean isSupported() {
        // Compares the installed app's reported API level against a fixed minimum.
        return getApi().getWXAppSupportAPI() >= 553779201;
    }
}
