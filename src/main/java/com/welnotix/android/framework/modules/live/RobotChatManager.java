/*
 * Posts two kinds of synthetic public-screen lines into the live room: a fixed host welcome, and a
 * delayed greeting spoken in an audience member's name. Both go through publish, which wraps the
 * text as a received public message for the message listeners. The greeting is scheduled on a
 * main-looper Handler with at most one pending Runnable, which stop and a new showRobotChat
 * cancel. When it fires, it rechecks the room and login, then records the greeting in Cache as a
 * User.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * 直播间的主播欢迎语和"智能机器人"搭话。
 * <p>
 * 机器人搭话：进房几秒后，由房间里的一位观众（观众列表第一位，不是自己也不是主播）
 * 在公屏向新用户打招呼；这句话记在 {@link User} 里并存入 Cache，用户随后第一次发言时
 * MessageSendUtils 会把它作为 robot_msg 带上并清掉。
 */
public final class RobotChatManager {

    /** 进房到机器人搭话的延时 */
    private static final long ROBOT_CHAT_DELAY_MILLIS = 8 * 1000L;

    /**
     * One of these is chosen at random for each robot chat.
     */
    private static final String[] ROBOT_GREETINGS = {
            "欢迎新朋友，第一次来吗？",
            "你好呀，一起聊聊天吧~",
            "新朋友好，主播超有趣的，多待一会儿吧",
            "嗨，欢迎来到直播间！"
    };

    private static final String STAR_WELCOME = "欢迎来到我的直播间，喜欢的话点个关注吧~";

    private static final RobotChatManager INSTANCE = new RobotChatManager();

    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Holds the single scheduled greeting. The runnable clears it when it runs, so a later stop
     * does nothing.
     */
    private Runnable pendingRobotChat;

    private RobotChatManager() {
    }

    public static RobotChatManager getInstance() {
        return INSTANCE;
    }

    /** 主播的欢迎语，以主播身份出现在公屏 */
    public void showStarWelcome(Context context) {
        // The owner id is preferred, and only an owner id of 0 or less falls back to the star id.
        // Name and picture always come from the star fields.
        long starId = LiveCommonData.getOwnerId();
        if (starId <= 0) {
            starId = LiveCommonData.getStarId();
        }
        From from = new From();
        from.setId(starId);
        from.setNickName(LiveCommonData.getStarNickName());
        from.setPic(LiveCommonData.getStarPicUrl());
        publish(from, STAR_WELCOME);
    }

    /** 延时后由一位观众向当前用户搭话；再次调用会替换尚未发出的那一次 */
    public void showRobotChat(Context context) {
        stop();
        // The room is captured now so sendRobotChat can drop the greeting if the user changed
        // rooms during the 8-second delay.
        final long roomId = LiveCommonData.getStarId();
        pendingRobotChat = new Runnable() {
            @Override
            public void run() {
                pendingRobotChat = null;
                sendRobotChat(roomId);
            }
        };
        handler.postDelayed(pendingRobotChat, ROBOT_CHAT_DELAY_MILLIS);
    }

    /** 取消尚未发出的机器人搭话 */
    public void stop() {
        if (pendingRobotChat != null) {
            handler.removeCallbacks(pendingRobotChat);
            pendingRobotChat = null;
        }
    }

    private void sendRobotChat(long roomId) {
        // 期间已换房间则不发
        if (roomId != LiveCommonData.getStarId() || !UserUtils.isLoggedIn()) {
            return;
        }
        To speaker = pickSpeaker();
        if (speaker == null) {
            return;
        }
        String greeting = ROBOT_GREETINGS[random.nextInt(ROBOT_GREETINGS.length)];
        From from = new From();
        from.setId(speaker.getId());
        from.setNickName(speaker.getNickName());
        from.setPic(speaker.getPic());
        publish(from, greeting);

        // The record is saved only after publishing and only when a speaker was found, so no
        // greeting means no stored robot message.
        User user = new User();
        user.id = UserUtils.getUserId();
        user.newRoomId = roomId;
        user.newMessage = greeting;
        user.sendTime = System.currentTimeMillis();
        Cache.saveRobotChatManagerUser(user);
    }

    /** 观众列表中第一位既不是自己也不是主播的观众 */
    private static To pickSpeaker() {
        List<To> audience = LiveCommonData.getAudienceList();
        if (audience == null) {
            return null;
        }
        long self = UserUtils.getUserId();
        for (To to : audience) {
            // A candidate needs a positive id and a non-empty nickname, and must not be the
            // current user, the owner or the star. List order decides who speaks. An empty list or
            // no match returns null, and nothing is posted.
            if (to != null && to.getId() > 0 && to.getId() != self
                    && to.getId() != LiveCommonData.getOwnerId() && to.getId() != LiveCommonData.getStarId()
                    && !TextUtils.isEmpty(to.getNickName())) {
                return to;
            }
        }
        return null;
    }

    private static void publish(From from, String content) {
        Message.ReceiveModel model = new Message.ReceiveModel();
        model.setFrom(from);
        model.setContent(content);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, model);
    }

    /**
     * 最近一次机器人搭话：发给哪位用户（id）、在哪个房间（newRoomId）、说了什么（newMessage，
     * 用户回话后清空）以及时间（sendTime，毫秒）。
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
        public long newRoomId;
        public String newMessage;
        public long sendTime;
    }
}
