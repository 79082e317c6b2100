/*
 * Posts and cancels the live-room notification under one fixed id. Its intent reopens the given
 * activity class with the current room's data read from LiveCommonData. The notification is posted
 * at once without a large icon. Glide then loads the room cover, downscaleBitmap shrinks it, and
 * the callback posts again under the same id with the cover as large icon. Because every post
 * shares NOTIFICATION_ID, each one replaces the last, and cancelNotification removes whichever is
 * shown.
 */
package com.welnotix.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnotix.android.GlideApp;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.ByteArrayOutputStream;

public class NotificationUtils {

  public static final String ACTION_CLOSE_LIVE_FROM_NOTIFY = "action_close_live_from_notify";

  /**
   * A single id for all live notifications, so showing a new room replaces the previous one.
   */
  private static final int NOTIFICATION_ID = 19;
  /**
   * Byte budget for the large icon, measured as width times height times 4.
   */
  private static final int MAX_BITMAP_BYTES = 30 * 1024;

  public static void cancelNotification(Context context) {
    NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mManager.cancel(NOTIFICATION_ID);
  }

  /**
   * Estimates the size at 4 bytes per pixel. Above the budget, the bitmap is re-encoded as JPEG at
   * quality 100 and decoded with a sample size. For example, 300 by 300 is 360000 bytes; 360000 /
   * 30720 is 11 in integer division, sqrt gives 3 and adding 1 gives 4. That decodes to 75 by 75,
   * or 22500 bytes, within the budget. Smaller bitmaps are returned as they are.
   */
  private static Bitmap downscaleBitmap(Bitmap srcBitmap) {
    int byteCountNow = srcBitmap.getWidth() * srcBitmap.getHeight() * 4;
    if (byteCountNow > MAX_BITMAP_BYTES) {

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      byte[] data = baos.toByteArray();

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = (int) Math.sqrt(byteCountNow / MAX_BITMAP_BYTES) + 1;
      try {
        srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        Cache.flushCache();
        System.gc();
      }
    }
    return srcBitmap;
  }

  public static void showLiveNotification(Context context, Class<?> cls) {
    // With no target class nothing is posted, and any notification already shown stays.
    if (cls == null) {
      return;
    }
    Intent intent = new Intent(context, cls);
    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    intent.putExtra("room_id", LiveCommonData.getStarId());
    intent.putExtra("star_id", LiveCommonData.getOwnerId());
    intent.putExtra("star_level", LiveCommonData.getStarLevel());
    intent.putExtra("is_live", true);
    intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
    intent.putExtra("is_from_notification", true);
    intent.putExtra("room_cover", LiveCommonData.getPicUrl2());
    // The request code comes from the current time cut to int, so calls made apart get separate
    // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when a request code matches.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    final String title = context.getString(com.xiaoneng.xnchatui.R.string.notify_live_title, LiveCommonData.getStarNickName());
    String subTitle = context.getString(com.xiaoneng.xnchatui.R.string.notify_live_sub_title);

    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title)
        .setContentText(subTitle).setContentIntent(pendingIntent);
    if (SDKVersionUtils.hasLollipop()) {
      builder.setSmallIcon(com.xiaoneng.xnchatui.R.drawable.app_icon_v22);
    } else {
      builder.setSmallIcon(com.xiaoneng.xnchatui.R.drawable.app_icon);
    }

    // The bitmap arrives through a callback, and the notification is built and posted straight
    // after this call. The callback posts it again with the large icon once the bitmap is ready.
    GlideApp.with(context)
        .asBitmap()
        .load(LiveCommonData.getPicUrl2())
        .override(ShowConfig.getImageWidth(), ShowConfig.getImageHeight())
        .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A bitmap recycled before delivery is skipped, leaving the icon-less notification
                // in place.
                if (!resource.isRecycled()) {
                  final Bitmap bitmap = downscaleBitmap(resource);
                  if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                    Notification updated = builder.build();
                    // Assigning the flag rather than OR-ing it replaces any flags the builder set.
                    updated.flags = Notification.FLAG_AUTO_CANCEL;
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(NOTIFICATION_ID, updated);
                  }
                }
              }
            }

        );

    Notification notification = builder.build();
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Any notification already under this id is removed before the new one is posted.
    mManager.cancel(NOTIFICATION_ID);
    mManager.notify(NOTIFICATION_ID, notification);
  }

}
