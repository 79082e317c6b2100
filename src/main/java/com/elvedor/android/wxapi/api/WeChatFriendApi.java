/*
 * Shares to the WeChat timeline, and for share type 0 first turns the share into a picture card.
 * doShare keeps its own reference to the info and points its local file path at one shared cache
 * file. dispatchResult then inflates a card layout off screen, fills it with the photo, city, a
 * random cached sentence, a random score and the nickname, and asks the server for a mini program
 * QR code. Once the QR image has loaded or failed, a delayed task draws the card into that file
 * and hands over to the parent's dispatch. Other share types go straight to the parent.
 */
package com.elvedor.android.wxapi.api;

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
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.cloudapi.result.MiniAppQRCodeResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.zallevan.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信朋友圈
 */

public class WeChatFriendApi extends WeChatApi {
    public static final int SHARE_TYPE_FRIEND = 6;
    /**
     * One fixed file in the cache dir, so each card snapshot overwrites the last one.
     */
    public static final String SHARED_IMAGE_PATH = ShowConfig.getCacheDir() + File.separator + "tp_shared.jpg";
    private RelativeLayout shareLayout;
    /**
     * Count of one, created once per instance and never reset, so one api object sends at most one
     * card.
     */
    private CountDownLatch snapshotLatch = new CountDownLatch(1);
    /**
     * The same object the parent stores in doShare; kept here because the parent's field is
     * private.
     */
    private ShareInfoResult shareInfo2;
    private Activity activity;

    /**
     * Runs after the super constructor has set the flag to false, so this api's sends go to the
     * timeline.
     */
    public WeChatFriendApi(String weChatAppId, Activity activity) {
        super(weChatAppId, activity);
        this.activity = activity;
        timelineMode = true;
    }

    /**
     * The card view is never attached to a window, so it is measured at exactly 225 by 384 dp and
     * laid out at the origin before drawing. The cached bitmap is copied before the cache is
     * turned off, since turning it off frees that bitmap.
     */
    final void createSnapshot() {
        shareLayout.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(225), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(384), View.MeasureSpec.EXACTLY));

        shareLayout.layout(0, 0, shareLayout.getMeasuredWidth(),
                shareLayout.getMeasuredHeight());
        shareLayout.setDrawingCacheEnabled(true);
        shareLayout.buildDrawingCache();
        final Bitmap bitmap = Bitmap.createBitmap(shareLayout.getDrawingCache(true));
        shareLayout.setDrawingCacheEnabled(false);

        if (null != bitmap) {
            BitmapUtils.saveBitmap(bitmap, SHARED_IMAGE_PATH);
        }
    }

    /**
     * Waits 200 ms after Glide reports the QR drawable (or, after a failed load, its default image)
     * before taking the snapshot. Sends once only: Glide begins a failed load again when the
     * activity starts again, and a second outcome must not send the card again.
     */
    private void sendCardDelayed(final ApiCallback callback, final ShareResult shareResult) {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one; the task runs after showShareCard has returned and set every text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snapshotLatch.getCount() == 0) {
                    return;
                }
                snapshotLatch.countDown();
                LogUtils.info("Glide", "begin createSnapshot");
                createSnapshot();
                // Calling the parent's dispatch directly skips this class's override, which would
                // build the card again.
                WeChatFriendApi.super.dispatchResult(callback, shareResult);
            }
        }, 200);
    }

    /**
     * Builds the share card off screen. The snapshot and the real send wait for the QR image, so
     * the file exists before the image share reads it. If the QR request or image load fails, the
     * card is sent with the default image in place of the QR code.
     */
    private void showShareCard(ApiCallback callback, ShareResult shareResult) {
        // Inflated with no parent, so the view is only drawn to a bitmap and never shown.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.miniapp_share, null);
        shareLayout = view.findViewById(R.id.id_miniapp_share_bg);
        final ImageView starpic = shareLayout.findViewById(R.id.id_starpic);
        TextView comment = shareLayout.findViewById(R.id.id_comment);
        TextView score = shareLayout.findViewById(R.id.id_score);
        TextView starnickname = shareLayout.findViewById(R.id.id_star_nickname);
        TextView city = shareLayout.findViewById(R.id.id_city);
        city.setText(LiveCommonData.getCity());

        final ImageView qrCode = shareLayout.findViewById(R.id.id_share_qrcode);
        // The star photo loads from the web URL with default_img as its fallback; the snapshot
        // does not wait for this load.
        ImageUtils.loadUrlWithMaxSize(starpic, shareInfo2.getWebUrl(), R.drawable.default_img);

        try {
            List<String> wordlist = new ArrayList<>();
            JsonObjectSerializable cache = Cache.getCachedJson(ObjectCacheID.PROPERTIES_MINI_APP.name());
            if (null != cache && !StringUtils.isEmpty(cache.getString())) {
                JSONObject jsonObject = new JSONObject(cache.getString());
                // getJSONArray throws when the key is missing; the catch then leaves the layout's
                // own comment text.
                JSONArray jsonArray = jsonObject.getJSONArray("live_shar_card_words");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String sentence = jsonArray.getString(i);
                    wordlist.add(sentence);
                }

                // A random sentence replaces the layout's default when the cache holds one or more.
                if (wordlist.size() > 0) {
                    Random rand = new Random(System.currentTimeMillis());
                    String sentence = wordlist.get(rand.nextInt(wordlist.size()));
                    comment.setText(sentence);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: resource id 42 gives the path "/pages/live/live?roomId=42" for the QR code.
        String PROGRAM_PATH = String.format(Locale.ENGLISH, "/pages/live/live?roomId=%d", shareInfo2.getResourceId());
        PublicAPI.getMiniAppQrCode(UserUtils.getTokenKey(), PROGRAM_PATH)
                .execute(UserUtils.getTokenKey(), new RequestCallback<MiniAppQRCodeResult>() {
                    @Override
                    public void onRequestSuccess(MiniAppQRCodeResult qrCodeResult) {
                        // Loaded at 50 by 50 dp; returning false from both listener methods lets
                        // Glide still set the drawable or the default image on the view.
                        ImageUtils.loadUrlWithListener(qrCode, qrCodeResult.getQRCodeUrl(),
                                DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(50), R.drawable.default_img, new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        sendCardDelayed(callback, shareResult);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        sendCardDelayed(callback, shareResult);
                                        return false;
                                    }
                                });
                    }

                    @Override
                    public void onRequestFailure(MiniAppQRCodeResult result) {
                        // A failed QR request still sends the card, without a QR image loaded.
                        sendCardDelayed(callback, shareResult);
                    }
                });
        // nextInt(10) gives 0 to 9, so the score is 90 to 99. These lines run before the delayed
        // snapshot, so the card shows them.
        Random rand = new Random(System.currentTimeMillis());
        int scoreVal = rand.nextInt(10) + 90;
        score.setText(String.format("%d", scoreVal));
        starnickname.setText(shareInfo2.getNickName());
    }

    @Override
    public ShareResult doShare(final ShareInfoResult result, ApiCallback callback) {
        // Calls the parent first so both fields hold the same info; only a timeline type 0 share
        // gets the card file as its local path.
        super.doShare(result, callback);
        shareInfo2 = result;
        if (timelineMode) {
            if (result.getShareType() == 0) {
                shareInfo2.setLocalFilePath(SHARED_IMAGE_PATH);
            }
        }

        return null;
    }


    @Override
    protected void dispatchResult(final ApiCallback callback, final ShareResult shareResult) {
        // Timeline type 0 goes through the card, and its send happens later from sendCardDelayed,
        // not here.
        if (timelineMode && shareInfo2.getShareType() == 0) {
            showShareCard(callback, shareResult);
        } else {
            super.dispatchResult(callback, shareResult);
        }
    }

    @Override
    public boolean isApiAvailable() {
        // Availability rests only on the API level the installed WeChat reports being at least
        // this fixed threshold.
        return getWXApi().getWXAppSupportAPI() >= 0x21020001;
    }

}
