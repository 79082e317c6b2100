/*
 * Runs the user's daily tasks as one shared instance. It counts watch time and chat messages per
 * user in Preferences, reports them through TaskApi, loads the task list, claims awards, and sends
 * each task type either to an action inside the current room or to a screen. Per-user keys are a
 * base key with UserUtils.getUserId() appended. Each counter has a save-time stamp that
 * TimeUtils.isToday checks, so the counts start again on a new day. The userTaskRunning flag picks
 * the branch in most handlers: when set, they post DataChangeNotification keys; when clear, they
 * open an activity or enter a room chosen by findTaskLiveRoom.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnotix.android.activity.LBSCategoryRoomActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.TaskApi;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.data.UserTaskData;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.LiveRoomInfo;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SignInfoResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.TaskAwardResult;
import com.welnotix.android.cloudapi.result.TaskListResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.im.ChatInfoManager;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.Singleton;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.UserTaskGetGoodsDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.sign.SignDialog;
import com.welnotix.android.widget.sign.SignGiftDialog;
import com.welnotix.android.widget.sign.SignUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor is private, so the one instance comes from getInstance(). Its mutable fields
 * (counters, the flag, listeners, the handler) are shared by every caller.
 */
public class UserTaskManager {

    /**
     * A value that callers store and read through setTaskValue and getTaskValue; nothing else in
     * this class reads it.
     */
    public long taskValue;

    /**
     * Both values are defaults. The constructor replaces them with the values from the loaded
     * UserTaskData. chatLimit caps how many chat reports are sent per day. watchSpanMinutes is the
     * watch target, and methods multiply it by 60 to compare against seconds.
     */
    private int chatLimit = 3;
    private int watchSpanMinutes = 15;

    /**
     * Counts chat report requests that have been sent but not yet answered. reportChatCount adds
     * it to the stored daily count, so quick repeated messages cannot push more than chatLimit
     * requests past the guard before any reply arrives.
     */
    private int chatReportsPending = 0;

    /**
     * When this is true, most task handlers act inside the current screen through notifications
     * instead of opening a new one. isVideoChatBlocked also reads it.
     */
    private boolean userTaskRunning = false;

    /**
     * Task status codes that getStatusColor and getStatusText map to a colour resource and a
     * label.
     */
    public static final int STATUS_UNFINISHED = 0;

    public static final int STATUS_CAN_RECEIVE = 1;

    public static final int STATUS_RECEIVED = 2;

    private String logTag = "UserTaskManager";

    /**
     * Created on first use in handleChatTask and bound to the main looper, so delayed runnables
     * run on the UI thread.
     */
    private Handler handler;

    /**
     * Task flags. openLiveRoomForTask switches on them to decide which room panel to show on
     * entry.
     */
    public static final String TASK_SIGN_IN = "QIAN_DAO";

    public static final String TASK_WATCH = "WATCH";

    public static final String TASK_CHAT = "CHAT";

    public static final String TASK_TREASURE = "BAOXIANG";

    public static final String TASK_RED_PACKET = "RED_PACKET";

    public static final String TASK_SEND_GIFT = "SEND_GIFT";

    public static final String TASK_PAY = "PAY";

    public static final String TASK_COMPLETE_MOBILE = "COMPLETE_MOBILE";

    public static final String TASK_FOLLOW_STAR = "FOLLOW_STAR";

    public static final String TASK_H5_TO_ROOM = "H5_TOROOM";

    public static final String TASK_WITH_NEW = "WITHNEW";

    /**
     * Lazy holder. getInstance() returns what create() builds, and the constructor loads the task
     * configuration once at that point.
     */
    private static final Singleton<UserTaskManager> INSTANCE = new Singleton<UserTaskManager>() {
        @Override
        protected UserTaskManager create() {
            return new UserTaskManager();
        }
    };

    /**
     * The constructor sets this list up, and dispatchTaskList sends each fetched task list to
     * every entry.
     */
    private List<UserTaskChangeListener> changeListeners;

    public interface UserTaskChangeListener {
        void onTaskListChanged(TaskListResult taskListResult);
    }

    public interface OnGetTaskListListener {
        void onTaskListResult(TaskListResult taskListResult);
    }

    public interface OnGetAwardListener {
        void onAwardReceived();
    }

    /**
     * Reads the task configuration and replaces the default watch span and chat limit with its
     * values. loadTaskData never returns null, so the replacement always happens.
     */
    private UserTaskManager() {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        UserTaskData userTaskData = loadTaskData();
        if (userTaskData != null) {
            watchSpanMinutes = userTaskData.getWatchSpan();
            chatLimit = userTaskData.getChatCount();
        }
    }

    /**
     * Takes the "user_task_data" string from the public properties JSON and parses it into
     * UserTaskData. A parse that returns null, or any exception such as missing properties, falls
     * back to a new UserTaskData, so callers always get an object.
     */
    private UserTaskData loadTaskData() {
        UserTaskData data;
        try {
            String str = PropertiesUtils.getJsonProperty(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("user_task_data");
            data = JSONUtils.fromJson(str, UserTaskData.class);
            if (data == null) {
                data = new UserTaskData();
            }
        } catch (Exception e) {
            data = new UserTaskData();
        }
        return data;
    }

    public static UserTaskManager getInstance() {
        return INSTANCE.get();
    }

    /**
     * Returns true, after showing a toast, while the task flag is set; callers use it to refuse
     * starting a video chat. Returns false silently otherwise.
     */
    public static boolean isVideoChatBlocked() {
        if (UserTaskManager.getInstance().isUserTaskRunning()) {
            PromptUtils.showToast("直播间内不能视频聊天哦！");
            return true;
        }
        return false;
    }

    /**
     * Picks a room from the cached plaza data in this order: the first GM room if any exist, then
     * the first recommended room whose corner id equals 100, then a random recommended room. It
     * returns null when there is no plaza data or the recommended list is empty.
     */
    private LiveRoomInfo pickRecommendRoom() {
        PlazaData plazaData = Cache.getPlazaData();
        if (plazaData != null) {
            //优先取GM房间
            if (!plazaData.getGMRoom().isEmpty()) {
                return (LiveRoomInfo) plazaData.getGMRoom().get(0);
            }
            List<RoomListResult.Data> list = plazaData.getRecommandRoomList();
            if (CheckUtils.isEmpty(list)) {
                return null;
            }

            for (RoomListResult.Data data : list) {
                if (data.getCorner() != null && data.getCorner().getId() == 100) { //角标id为100的房间优先找出来
                    return data;
                }
            }

            // Math.random() is in [0, 1), so the product cast to int is a valid index. For
            // example, with 4 rooms and 0.9, 3.6 becomes index 3.
            return list.get((int) (Math.random() * list.size()));
        }
        return null;
    }

    /**
     * Returns how many seconds of watching are left today. The result is 0 once today's report has
     * succeeded; otherwise it is the target in seconds minus the stored span. With a 15-minute
     * target and 300 stored seconds, it returns 900 - 300 = 600. It is not clamped, so a stored
     * span above the target gives a negative value.
     */
    public long getRemainingWatchTime() {
        long now = System.currentTimeMillis();
        //判断记录的时间是否不是当天,是则清空时间
        long last = Preferences.getLong("user_task_watch_span_save_time" + UserUtils.getUserId(), now);
        boolean isSameDay = TimeUtils.isToday(last);
        boolean reported = Preferences.getBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), false);
        if (isSameDay) {
            if (reported) {
                return 0;
            } else {
                return watchSpanMinutes * 60 - Preferences.getLong("user_task_watch_span" + UserUtils.getUserId(), 0L);
            }
        } else {
            // A stale stamp from an earlier day clears the reported flag and the span here, as a
            // side effect of a read. The save time itself is left unchanged.
            Preferences.getEditor().putBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), false).apply();
            Preferences.getEditor().putLong("user_task_watch_span" + UserUtils.getUserId(), 0L).apply();
            return watchSpanMinutes * 60 - Preferences.getLong("user_task_watch_span" + UserUtils.getUserId(), 0L);
        }
    }

    public boolean isUserTaskRunning() {
        return userTaskRunning;
    }


    /**
     * First posts the finish-popup notification, then fetches the list asynchronously. Listeners
     * are called only if the fetch succeeds and returns a result; on failure loadTaskList only
     * shows a toast.
     */
    public void dispatchTaskList() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_SHOW_FINISH_POP);
        if (changeListeners != null) {
            getInstance().loadTaskList(new OnGetTaskListListener() {
                @Override
                public void onTaskListResult(TaskListResult taskListResult) {
                    for (Iterator it = changeListeners.iterator(); it.hasNext(); ) {
                        UserTaskChangeListener changeListener = (UserTaskChangeListener) it.next();
                        changeListener.onTaskListChanged(taskListResult);
                    }
                }
            });
        }
    }

    /**
     * Listeners must be removed here once their owner goes away. The instance keeps strong
     * references to them for the life of the process.
     */
    public void removeListener(UserTaskChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * 观看时长达到15分钟，上报后台
     */
    public void reportWatchTimeFinished() {
        // Submits the watch task without checking the stored span. On success it marks today as
        // reported, clears the span, refreshes the save time, and posts a task-list refresh.
        // getRemainingWatchTime then returns 0 and updateWatchTime stops adding until the day
        // changes.
        TaskApi.submitWatchTask(watchSpanMinutes).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // handleErrorCode is asked first. A server message is shown only when that call
                // returns false and the message is not empty.
                if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                    PromptUtils.showToast(result.getServerMsg());
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                Preferences.getEditor().putBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), true).apply();
                Preferences.getEditor().putLong("user_task_watch_span" + UserUtils.getUserId(), 0L).apply();
                Preferences.getEditor().putLong("user_task_watch_span_save_time" + UserUtils.getUserId(), System.currentTimeMillis()).apply();
                Preferences.getEditor().putLong("user_task_watch_span_save_time" + UserUtils.getUserId(), System.currentTimeMillis()).apply();
                LogUtils.debug(logTag, "观看时长达到了15分钟，上报后台成功");
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFREASH_USER_TASK_LIST);
            }
        });
    }

    /**
     * 累计观看时长
     * 第一次进入房间的时间，隔天需要
     * 重置时间
     */
    public void updateWatchTime() {
        // Adds the seconds since the stored save time to today's span, saves the span and a new
        // save time, and submits the watch task once the span reaches watchSpanMinutes * 60. It
        // must be called with a stamp already set; on the very first call, last defaults to now
        // and the elapsed time is 0.
        long now = System.currentTimeMillis();
        //判断记录的时间是否不是当天,是则清空时间
        long last = Preferences.getLong("user_task_watch_span_save_time" + UserUtils.getUserId(), now);
        boolean isSameDay = TimeUtils.isToday(last);
        boolean reported = Preferences.getBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), false);
        // After a successful report, further calls on the same day return early, before the save
        // time is touched.
        if (isSameDay) { //当天已上报则不再处理
            if (reported) {
                return;
            }
        } else { //记录的时间不是当天 把原来的观看时长清空了
            Preferences.getEditor().putBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), false).apply();
            Preferences.getEditor().putLong("user_task_watch_span" + UserUtils.getUserId(), 0L).apply();
        }

        //计算观看时长
        long watched = TimeUtils.millisToSeconds(System.currentTimeMillis() - last);
        long span = watched;
        // On a new day the stored span was just cleared, so only this session's seconds count.
        if (isSameDay) {
            span += Preferences.getLong("user_task_watch_span" + UserUtils.getUserId(), 0L);//如果还在这一天 就在原来的基础上面加
        }

        LogUtils.debug(logTag, "本次观看了 " + watched + "秒，观看时长累积达到了 " + span + " 秒");
        Preferences.getEditor().putLong("user_task_watch_span" + UserUtils.getUserId(), span).apply();
        // The save time is written before the request, so the next call measures only from this
        // moment. The span is kept until the report succeeds.
        Preferences.getEditor().putLong("user_task_watch_span_save_time" + UserUtils.getUserId(), System.currentTimeMillis()).apply();
        // Submits only when the target is reached and a token exists. A failed request leaves the
        // span in place, and the next call that still meets the target submits again.
        if (span >= watchSpanMinutes * 60 && !TextUtils.isEmpty(UserUtils.getTokenKey())) {
            TaskApi.submitWatchTask(watchSpanMinutes).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                        PromptUtils.showToast(result.getServerMsg());
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    Preferences.getEditor().putBoolean("user_task_watch_span_reported" + UserUtils.getUserId(), true).apply();
                    Preferences.getEditor().putLong("user_task_watch_span" + UserUtils.getUserId(), 0L).apply();
                    LogUtils.debug(logTag, "观看时长达到了15分钟，上报后台成功");
                }
            });
        }
    }

    // 发言次数
    public void reportChatCount() {
        // Reports one chat message per call, up to chatLimit per day. The branch depends on
        // whether the stored count's stamp is from today.
        if (TimeUtils.isToday(Preferences.getLong("user_task_chat_count_save_time" + UserUtils.getUserId(), 0L))) {
            int savedCount = Preferences.getInt("user_task_chat_count" + UserUtils.getUserId(), 0);
            // Once chatLimit reports have succeeded or are still pending on one day, further
            // messages that day send nothing.
            if (savedCount + chatReportsPending >= chatLimit) {
                return;
            } else {
                // count is only used for the log line. It is the number this report will make if
                // it succeeds; for example, 1 stored plus 0 pending gives 2.
                final int count = savedCount + chatReportsPending + 1;
                // The pending count goes up before the request and down in both callbacks, so the
                // guard above counts requests that have not been answered yet.
                chatReportsPending++;
                LogUtils.debug(logTag, "发言次数达到了 " + count + " 次");
                TaskApi.submitChatTask(1).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        chatReportsPending--;
                        LogUtils.debug(logTag, "发言次数，上报后台失败");
                        if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                            PromptUtils.showToast(result.getServerMsg());
                        }
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        chatReportsPending--;
                        LogUtils.debug(logTag, "发言次数，上报后台成功");
                        // The stored count is re-read at the time of the reply, not taken from
                        // savedCount. Replies that finish in any order still add exactly one each.
                        Preferences.getEditor().putInt("user_task_chat_count" + UserUtils.getUserId(), Preferences.getInt("user_task_chat_count" + UserUtils.getUserId(), 0) + 1).apply();
                        Preferences.getEditor().putLong("user_task_chat_count_save_time" + UserUtils.getUserId(), System.currentTimeMillis()).apply();
                    }
                });
            }
        } else {
            // There is no count from today, so only requests still waiting are checked against the
            // limit.
            if (chatReportsPending >= chatLimit) {
                return;
            }
            chatReportsPending++;
            TaskApi.submitChatTask(1).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    chatReportsPending--;
                    LogUtils.debug(logTag, "发言次数，上报后台失败");
                    if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                        PromptUtils.showToast(result.getServerMsg());
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    LogUtils.debug(logTag, "发言次数，上报后台成功");
                    chatReportsPending--;
                    // The first success of a new day starts the stored count at 1 instead of
                    // adding to yesterday's value. A later reply the same day finds today's stamp
                    // and adds to it.
                    int stored = TimeUtils.isToday(Preferences.getLong("user_task_chat_count_save_time" + UserUtils.getUserId(), 0L))
                            ? Preferences.getInt("user_task_chat_count" + UserUtils.getUserId(), 0) : 0;
                    Preferences.getEditor().putInt("user_task_chat_count" + UserUtils.getUserId(), stored + 1).apply();
                    Preferences.getEditor().putLong("user_task_chat_count_save_time" + UserUtils.getUserId(), System.currentTimeMillis()).apply();
                }
            });
        }
    }

    public void setTaskValue(long taskValue) {
        this.taskValue = taskValue;
    }

    /**
     * Same as setUserTaskRunning, but also posts ISSUE_NOTIFY_USERTASK_STATUS so observers can
     * react to the change.
     */
    public void setUserTaskRunningAndNotify(boolean userTaskRunning) {
        this.userTaskRunning = userTaskRunning;
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_USERTASK_STATUS);
    }

    public void setUserTaskRunning(boolean userTaskRunning) {
        this.userTaskRunning = userTaskRunning;
    }

    /**
     * Opens the conversation screen with the peer's name, id and picture passed as extras, and the
     * role type fixed at 0.
     */
    public void startConversationActivity(Context context, String starName, String targetId, String picUrl) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("from_user_name", starName);
        intent.putExtra("from_user_id", targetId);
        intent.putExtra("from_user_pic_url", picUrl);
        intent.putExtra("from_user_role_type", 0);
        context.startActivity(intent);
    }

    /**
     * 打开直播间私聊
     */
    public void openPrivateChat(String targetId, String nickName) {
        // The private chat opens only when the returned user has a positive id. That user is added
        // to the chat info for the current star's id, and the result is posted with
        // ISSUE_OPEN_PRIVATE_CHAT.
        UserArchiveResult result = ChatInfoManager.getOrCreateUser(targetId, nickName);
        if (result.getData().getId() > 0) {
            ChatInfoManager.INSTANCE.addChatInfo(result, String.valueOf(LiveCommonData.getStarId()));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PRIVATE_CHAT,
                    result);
        }
    }

    public void addListener(UserTaskChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    /**
     * Chat task. Inside the running task it dismisses the task dialog and then asks for the input
     * method to open. Otherwise it enters a room with the chat input set to show.
     */
    public void handleChatTask(final Context context) {
        // 聊天
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // The input-method notification is posted 400 ms later on the main looper, so it
            // arrives after the dismiss notification posted just before it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED);
                }
            }, 400L);
        } else {
            openLiveRoomForTask(context, TASK_CHAT);
        }
    }

    /**
     * 手机号验证
     */
    public void showMobileVerifyForTask(Context context) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
        }
        Activity activity = ActivityManager.getActivity(context);
        if (activity != null) {
            if (activity.hasWindowFocus() && !activity.isFinishing()) {
                VerifyMobileDialog dlg = new VerifyMobileDialog(context);
                dlg.setType(SmsCodeType.VERIFY_MOBILE);
                dlg.setBindHintText("完成手机验证即可完成此任务");
                dlg.show();
            }
        }
    }

    /**
     * Outside the running task, this switches the main screen to tab 0 and then starts
     * MainActivity. Inside it, it only dismisses the task dialog.
     */
    public void gotoMainTab(Context context) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SWITCH_MAIN_TAB, Integer.valueOf(0));
            MainActivity.startMainActivity(context);
        }
    }

    /**
     * Enters the room returned by findTaskLiveRoom. Nothing happens when that is null or when its
     * room id is not positive.
     */
    private void openLiveRoomForTask(Context context, String taskFlag) {
        UserTaskManager manager = UserTaskManager.getInstance();
        LiveRoomInfo liveRoomInfo = manager.findTaskLiveRoom();

        if (liveRoomInfo != null) {
            long roomId = liveRoomInfo.getLiveRoomId();

            if (roomId > 0) {
                // The room id fills both id arguments. The live type is GM_ROOM_TYPE for GM rooms
                // and 0 otherwise.
                StarRoomInfo starRoomInfo = new StarRoomInfo(true, roomId, roomId, null, "", null, 0, 0, "", 0, 0, 0L, 0, liveRoomInfo.isGmRoom() ? LiveCommonData.GM_ROOM_TYPE : 0, null);

                // Each task flag turns on one panel to show on entry. TASK_WATCH, TASK_H5_TO_ROOM
                // and any other flag only enter the room.
                switch (taskFlag) {
                    case TASK_CHAT:
                        starRoomInfo.setShowChatInput(true);
                        break;
                    case TASK_TREASURE:
                        starRoomInfo.setShowFreeGift(true);
                        break;
                    case TASK_RED_PACKET:
                        starRoomInfo.setShowRedPacket(true);
                        break;
                    case TASK_SEND_GIFT:
                        starRoomInfo.setShowSendGift(true);
                        break;
                    case TASK_WITH_NEW:
                        starRoomInfo.setShowWithNew(true);
                        break;

                }

                // Marks the room as a mobile room only when the live type equals 5. For the
                // StarRoomInfo built above, that depends on whether the GM type value equals 5.
                LiveCommonData.setMobileRoom(starRoomInfo.getLiveType() == 5);
                ShowUtils.enterRoom(context, starRoomInfo);
            }
        }
    }

    /**
     * The bind dialog is shown in both branches. Inside the running task the web view closes at
     * once. Otherwise it closes only after a successful bind or when the user asks for an SMS
     * code; a failed bind leaves it open.
     */
    public void showBindMobileDialog(Context context) {
        VerifyMobileDialog dlg = new VerifyMobileDialog(context);
        dlg.setType(SmsCodeType.BIND_MOBILE);
        dlg.setBindHintText("完成手机绑定即可完成此任务");
        dlg.show();
        if (UserTaskManager.getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW);
        } else {
            dlg.setOnMobileBindListener(new VerifyMobileDialog.OnMobileBindListener() {
                @Override
                public void onBind(boolean isSuccess) {
                    if (isSuccess) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW);
                    }
                }

                @Override
                public void toSms() {
                    //用户点验证码时也直接关掉webview
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW);
                }
            });
        }
    }

    /**
     * Inside the running task it closes the web view and opens the private chat in the room
     * through notifications. Otherwise it opens the full conversation screen.
     */
    public void openPrivateChatOrConversation(Context context, String nickName, String targetId, String picurl) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW);
            openPrivateChat(targetId, nickName);
        } else {
            startConversationActivity(context, nickName, targetId, picurl);
        }
    }

    /**
     * Recharge. Inside the task it asks for the live pay dialog with amount 0; otherwise it starts
     * PayActivity. In both cases the web view-close notification follows.
     */
    public void handleRechargeTask(Context context) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(0L));
        } else {
            context.startActivity(new Intent(context, PayActivity.class));
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW);
    }

    /**
     * Only outside the running task does this open the location-based room list; inside it, it
     * does nothing.
     */
    public void openLbsCategoryRoom(Context context) {
        if (!getInstance().isUserTaskRunning()) {
            context.startActivity(new Intent(context, LBSCategoryRoomActivity.class));
        }
    }

    /**
     * Inside the running task the same-flag case is handled by notification. Otherwise a room is
     * entered with setShowWithNew enabled.
     */
    public void handleWithNewTask(Context context) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_TASK_WITH_NEW);
        } else {
            openLiveRoomForTask(context, TASK_WITH_NEW);
        }
    }

    /**
     * Does nothing while the task is running, since the user is already acting from inside the
     * task view.
     */
    public void handleH5ToRoomTask(Context context) {
        if (!getInstance().isUserTaskRunning()) {
            openLiveRoomForTask(context,TASK_H5_TO_ROOM);
        }
    }

    public void handleTreasureTask(Context context) {
        // 宝箱
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_SHOW_FREE_GIFT_DIALOG);
        } else {
            openLiveRoomForTask(context, TASK_TREASURE);
        }
    }

    public void handleRedPacketTask(Context context) {
        // 红包
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_SHOW_RED_PACKET_DIALOG);
        } else {
            openLiveRoomForTask(context, TASK_RED_PACKET);
        }
    }

    /**
     * The same as handleRechargeTask but without the web view-close notification, and it dismisses
     * the task dialog first when the task is running.
     */
    public void handlePayTask(Context context) {
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(0L));
        } else {
            context.startActivity(new Intent(context, PayActivity.class));
        }
    }

    public void handleSendGiftTask(Context context) {
        // 赠送礼物
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT);
        } else {
            openLiveRoomForTask(context, TASK_SEND_GIFT);
        }
    }

    /**
     * 签到
     */
    public void handleSignInTask(final Context context) {
        // Both branches fetch the sign-in info first and stop if the user has already signed in
        // today or the activity has gone. Inside the running task, a reset is deleted on the
        // server before the gift dialog appears. Outside it, the full sign dialog opens with from
        // type 2.
        if (getInstance().isUserTaskRunning()) {
            PublicAPI.getSignInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<SignInfoResult>() {
                @Override
                public void onRequestFailure(SignInfoResult rsp) {
                    PromptUtils.showToast("获取签到信息失败，请重试。");
                }

                @Override
                public void onRequestSuccess(SignInfoResult result) {
                    Activity activity = ActivityManager.getActivity(context);
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (result.isAlreadyQiandao()) {
                        return;
                    }

                    if (result.isNeedReset()) {

                        // The delete must succeed before the gift dialog appears. On failure only
                        // a toast is shown, and the user has to try again.
                        PublicAPI.deleteSignInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                PromptUtils.showToast("重新签到失败，请重试。");
                            }

                            @Override
                            public void onRequestSuccess(BaseResult result) {

                                Activity activity = ActivityManager.getActivity(context);

                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                SignUtils.showGiftDialogWithCallback(activity, new SignGiftDialog.DismissCallBack() {
                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                            }
                        });
                    } else {
                        // The activity was checked just above in this callback, so it is not null
                        // here.
                        SignUtils.showGiftDialogWithCallback(ActivityManager.getActivity(context), new SignGiftDialog.DismissCallBack() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                }

            });
        } else {
            PublicAPI.getSignInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<SignInfoResult>() {
                @Override
                public void onRequestFailure(SignInfoResult rsp) {
                    PromptUtils.showToast("获取签到信息失败，请重试。");
                }

                @Override
                public void onRequestSuccess(SignInfoResult result) {
                    Activity activity = ActivityManager.getActivity(context);
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (result.isAlreadyQiandao()) {
                        return;
                    }
                    SignDialog signDialog = new SignDialog(context);
                    signDialog.setFromType(2);

                    signDialog.show();
                }

            });
        }
    }

    public void handleWatchTask(Context context) {
        // 观看
        if (getInstance().isUserTaskRunning()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_TASK_DIALOG_DISMISS);
        } else {
            openLiveRoomForTask(context, TASK_WATCH);
        }
    }

    /**
     * Claims the award for taskID. On success it shows the goods dialog and then calls
     * awardListener, but only if the activity is still alive. The listener is not called on
     * failure or when the activity has gone.
     */
    public void receiveTaskAward(int taskID, final Context context, final OnGetAwardListener awardListener) {
        TaskApi.receiveTaskAward(taskID).execute(UserUtils.getTokenKey(), new RequestCallback<TaskAwardResult>() {
            @Override
            public void onRequestFailure(TaskAwardResult result) {
                if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                    PromptUtils.showToast(result.getServerMsg());
                }

            }

            @Override
            public void onRequestSuccess(TaskAwardResult result) {
                Activity activity = ActivityManager.getActivity(context);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                UserTaskGetGoodsDialog userTaskGetGoodsDialog = new UserTaskGetGoodsDialog(context, result);
                userTaskGetGoodsDialog.show();
                if (awardListener != null) {
                    awardListener.onAwardReceived();
                }

            }

        });
    }

    public long getTaskValue() {
        return taskValue;
    }

    /**
     * Only STATUS_CAN_RECEIVE gets full white. Unfinished, received and any unknown status share
     * the 60% white resource.
     */
    public int getStatusColor(int status) {
        if (status == STATUS_UNFINISHED) {
            return R.color.white_color_60;
        } else if (status == STATUS_CAN_RECEIVE) {
            //领取
            return R.color.colorWhite;
        } else {
            //已领取
            return R.color.white_color_60;
        }
    }

    /**
     * Unknown status values fall back to the unfinished label.
     */
    public String getStatusText(int status) {
        if (status == STATUS_UNFINISHED) {
            //未完成
            return "未完成";
        } else if (status == STATUS_CAN_RECEIVE) {
            //领取
            return "领取";
        } else if (status == STATUS_RECEIVED) {
            //已领取
            return "已领取";
        } else {
            return "未完成";
        }
    }

    /**
     * Guests get a recommended room. A logged-in user gets a random followed star who is live,
     * taken from the cached favourites, and a recommended room if none is live. It returns null if
     * the room list is empty or anything throws.
     */
    public LiveRoomInfo findTaskLiveRoom() {
        if (UserUtils.isGuestMode()) { // 如果是游客直接取推荐房间
            return pickRecommendRoom();
        }

        FavStarListResult result = Cache.getFavStarList();

        boolean isStarLive = false;

        List<FavStar.StarInfo> starInfos = new ArrayList<>();
        if (result != null) {
            FavStar favStar = result.getData();

            if (favStar != null) {
                List<FavStar.StarInfo> list = favStar.getStarInfoList();

                // The list and each star's room are dereferenced with no null check. A failure
                // here is outside the try block below, so it is not caught.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getRoom().isLive()) {
                        starInfos.add(list.get(i));
                        isStarLive = true;
                    }
                }
            }
        }

        try {
            if (isStarLive) {//收藏的有人直播
                // starInfos is not empty here, because isStarLive is only set when an item is
                // added.
                return starInfos.get((int) (Math.random() * starInfos.size()));
            } else {
                // 获取您已关注的明星都不在直播，拿推荐页面的数据给他播放视频
                return pickRecommendRoom();
            }
        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            return null;
        }
    }

    /**
     * Fetches the task list with the user's token. The listener gets only non-null successful
     * results; failures show the server message unless handleErrorCode returns true.
     */
    public void loadTaskList(final OnGetTaskListListener taskListListener) {
        TaskApi.fetchTaskList().execute(UserUtils.getTokenKey(), new RequestCallback<TaskListResult>() {
            @Override
            public void onRequestFailure(TaskListResult result) {
                if (!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getServerMsg())) {
                    PromptUtils.showToast(result.getServerMsg());
                }
            }

            @Override
            public void onRequestSuccess(TaskListResult result) {
                if (result != null && taskListListener != null) {
                    taskListListener.onTaskListResult(result);
                }
            }
        });
    }
}
