/*
 * Posts system notifications for friend requests, incoming chat messages and push messages. One
 * shared instance, made by init or getInstance, registers itself for the two IM issue keys.
 * onDataChanged turns those events into notifications unless notifications are switched off in
 * ShowConfig. Each notification opens the matching activity through a PendingIntent, and on
 * Android 8.0 and later a channel is created before posting. Friend-request and message
 * notifications each reuse one fixed id, so a new one replaces the previous one of its kind; every
 * push notification uses id 100.
 */
package com.welnotix.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.cloudapi.data.PushMessage;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.IMUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.xiaoneng.xnchatui.R;

public class MessageNotifyUtils implements OnDataChangeObserver {
	private static MessageNotifyUtils instance = null;
	private static final int NOTIFICATION_ID_FRIEND_APPLY = 1052688;
	private static final int NOTIFICATION_ID_MESSAGE = 1052689;
	private static final int NOTIFICATION_ID_LIVE = 1052690;
	/**
	 * Set by each constructor call; since getInstance constructs only once, it holds the context
	 * from the first call.
	 */
	private static Context appContext;

	/**
	 * Constructing directly again would register one more observer for each key and replace
	 * appContext.
	 */
	public MessageNotifyUtils(Context context) {
		appContext = context;
		DataChangeNotification.getInstance().addObserver(IssueKey.IM_NEW_FRIEND_APPLY_MSG, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static MessageNotifyUtils getInstance(Context context) {
		if (instance == null) {
			instance = new MessageNotifyUtils(context);
		}
		return instance;
	}

	/**
	 * Returns the channel id on Android 8.0 and later and null before it. Calling it for every
	 * notification is harmless, since creating an existing channel id does not add a second
	 * channel.
	 */
	private String createChannel(String channelId, String channelName, int importance,Context context) {
		String NOTIFICATION_CHANNEL_ID = null;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NOTIFICATION_CHANNEL_ID = channelId;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notifyMgr.createNotificationChannel(notificationChannel);
		}
		return NOTIFICATION_CHANNEL_ID;
	}

	/**
	 * Returns null until init or getInstance has run.
	 */
	public static MessageNotifyUtils peekInstance() {
		return instance;
	}

	public static void init(Context context) {
		getInstance(context);
	}

	/**
	 * Opens FriendApplyActivity with the current room id as "room_id".
	 */
	@SuppressWarnings("deprecation")
	public void showFriendApplyNotification(String title, String message) {
		Intent intent = new Intent(appContext, FriendApplyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra("room_id", LiveCommonData.getStarId());
		// The current time cast to int gives a request code that differs between calls, so each
		// PendingIntent is a separate one and FLAG_UPDATE_CURRENT does not rewrite an earlier
		// one's extras.
		long timeTag = System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(
				appContext, (int) timeTag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(appContext, createChannel("friend_apply", "好友请求", NotificationManager.IMPORTANCE_DEFAULT, appContext))
				: new Notification.Builder(appContext);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setContentIntent(pending);
		// With sound on and vibration off, only the default sound is used.
		if (ShowConfig.isNotifySoundEnabled()) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		if (ShowConfig.isNotifyVibrateEnabled()) {
			// This replaces the sound-only defaults above and keeps sound only when it is enabled.
			builder.setDefaults(ShowConfig.isNotifySoundEnabled() ? Notification.DEFAULT_VIBRATE + Notification.DEFAULT_SOUND : Notification.DEFAULT_VIBRATE);
			// Vibration pattern in milliseconds, alternating off and on: wait 0, buzz 100, pause
			// 200, buzz 300.
			long[] pattern = {0, 100, 200, 300};
			builder.setVibrate(pattern);
		}
		// Auto-cancel removes the notification when the user taps it.
		Notification notify = builder.getNotification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling the old notification under the same id first makes this a fresh post rather
		// than an update of it.
		notificationManager.cancel(NOTIFICATION_ID_FRIEND_APPLY);
		notificationManager.notify(NOTIFICATION_ID_FRIEND_APPLY, notify);
	}

	/**
	 * The extras tell ConversationActivity whose conversation to open.
	 */
	@SuppressWarnings("deprecation")
	public void showMessageNotification(String userName, long userId, String pURL,
			String content, long sendTime) {
		Intent intent = new Intent(appContext, ConversationActivity.class);
		intent.putExtra("from_user_name", userName);
		intent.putExtra("from_user_id", userId);
		intent.putExtra("from_user_pic_url", pURL);
		long timeTag = System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(
				appContext, (int) timeTag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Chat messages use their own "im_message" channel, apart from friend requests.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(appContext, createChannel("im_message", "消息", NotificationManager.IMPORTANCE_DEFAULT, appContext))
				: new Notification.Builder(appContext);
		builder.setContentTitle(userName);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setContentIntent(pending);
		if (ShowConfig.isNotifySoundEnabled()) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		if (ShowConfig.isNotifyVibrateEnabled()) {
			builder.setDefaults(ShowConfig.isNotifySoundEnabled() ? Notification.DEFAULT_VIBRATE + Notification.DEFAULT_SOUND : Notification.DEFAULT_VIBRATE);
			long[] pattern = {0, 100, 200, 300};
			builder.setVibrate(pattern);
		}
		Notification notify = builder.getNotification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID_MESSAGE);
		notificationManager.notify(NOTIFICATION_ID_MESSAGE, notify);
	}
	
	/**
	 * Builds the target intent first: an opening live room goes to that room, and any other case
	 * goes to MainActivity.
	 */
	public void showPushNotification(PushMessage pushMessage,Context context) {
		Intent intent = new Intent(appContext, MainActivity.class);
		// Only for a logged-in user with an event; a "system_live_open" event opens
		// BroadCastRoomActivity as a new task and records push as the way the room was entered.
		// Other events keep the plain MainActivity intent.
		if ((pushMessage != null && pushMessage.event != null && UserUtils.isLoggedIn())) {
			if (pushMessage.event.equals("system_live_open")) {
				String roomId = pushMessage.roomId;
				// A live-open push without a room id shows nothing.
				if (roomId==null) return;
				// A non-numeric room id throws NumberFormatException from here.
				long room_Id = Long.valueOf(roomId);
				SensorsConfig.enterChannelType = SensorsConfig.VideoChannelType.PUSH_ENTER.getValue();
				intent = new Intent();
				intent.setClass(BaseApplication.getAppContext(),BroadCastRoomActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("room_id", room_Id);
			}
		}else {
			// A null message or event, or a logged-out user, brings MainActivity to the front with
			// its delayed-init extra set to false.
			intent = new Intent(appContext, MainActivity.class);
			intent.putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		long timeTag = System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(
				appContext, (int) timeTag, intent,
				  PendingIntent.FLAG_UPDATE_CURRENT);

		// Missing text or title means no notification, even though a PendingIntent was already
		// made.
		if (pushMessage == null || pushMessage.text == null || pushMessage.title==null) {
			return;
		}

		//兼容android 8.0描述
		String NOTIFICATION_CHANNEL_ID = createChannel("star_living","主播开播啦",NotificationManager.IMPORTANCE_HIGH, context);
		// High priority on older versions matches the channel's high importance on newer ones.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setContentTitle(pushMessage.title)
				.setContentText(pushMessage.text)
				.setContentIntent(pending)
				.setSmallIcon(R.drawable.app_icon)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true);

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// The fixed id 100 means each push replaces the previous push notification.
		notificationManagerCompat.notify(100, builder.build());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDataChanged(IssueKey key, Object value) {
		// The global notification switch drops every event before any parsing.
		if (!ShowConfig.isNotifyEnabled()) {
			return;
		}
		if (key.equals(IssueKey.IM_NEW_FRIEND_APPLY_MSG)) {
			IM.FriendApplyMessage friendApplyMessage = (IM.FriendApplyMessage) value;
			showFriendApplyNotification(friendApplyMessage.getData().getNickName(), "请求添加你为好友");
		} else if (key.equals(IssueKey.IM_RECEIVE_MSG)) {
			if (value instanceof IM.ReceiveMessage) {
				IM.ReceiveMessage msg = (IM.ReceiveMessage) value;
				if (msg.getData() != null) {
					// No notification when the user is already chatting with the sender.
					if (IMUtils.getChatTargetId() == msg.getData().getFrom().getId()) {
						return;
					}
					String message = msg.getData().getMessage();
					// 根据id缓存取用户全称
					FriendListResult.User userInfo = Cache.findFriendById(msg.getData().getFrom().getId());
					if (userInfo == null) {
						return;
					}
					String name = userInfo.getNickName();
					long sendTime = msg.getData().getTimeStamp();
					showMessageNotification(name, msg.getData().getFrom().getId(), userInfo.getPic(), message, sendTime);
				}
			}
		}
	}

}
