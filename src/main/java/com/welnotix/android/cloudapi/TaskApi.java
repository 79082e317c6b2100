/*
 * Builds GET requests for the user-task endpoints: reporting chat and watch time, listing tasks,
 * checking which tasks can be received, and claiming an award. Each method joins
 * APIConfig.getApiUrl() with a path constant and adds the token from UserUtils.getTokenKey(),
 * which is read when the request is built. Both report methods send a seconds count as time, and
 * only the chat report also sends a room id.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.TaskAwardResult;
import com.welnotix.android.cloudapi.result.TaskCanReceiveResult;
import com.welnotix.android.cloudapi.result.TaskListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class TaskApi {

    private static final String ACCESS_TOKEN = "access_token";

    private static final String USER_TASK = "user-task";

    private static final String USER_TASK_RECEIVE = "user-task/receive";

    private static final String USER_TASK_CAN_RECEIVE = "user-task/can_receive";
    private static final String USER_TASK_CHAT = "user-task/chat";
    private static final String USER_TASK_WATCH = "user-task/watch";

    /**
     * 上报聊天的秒数
     */
    public static Request<BaseResult> submitChatTask(int secondes) {

        // room_id is read from LiveCommonData.getStarId() at build time rather than passed in, so
        // the request reports whichever star id is current at that moment.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), USER_TASK_CHAT).
                addParam(ACCESS_TOKEN, UserUtils.getTokenKey()).addParam("room_id", LiveCommonData.getStarId())
                .addParam("time", secondes);
    }

    /**
     * 上报观看的秒数
     */
    public static Request<BaseResult> submitWatchTask(int secondes) {
        // No room id is sent here, so this request does not tie the watch time to a room; the
        // seconds value is passed unchecked.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), USER_TASK_WATCH).
                addParam(ACCESS_TOKEN, UserUtils.getTokenKey()).addParam("time", secondes);
    }

    /**
     * 获取可领取的任务
     */
    public static Request<TaskCanReceiveResult> fetchCanReceiveTask() {
        // Takes no arguments beyond the token.
        return new GetMethodRequest<TaskCanReceiveResult>(TaskCanReceiveResult.class, APIConfig.getApiUrl(), USER_TASK_CAN_RECEIVE).
                addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
    }

    /**
     * 领取任务，taskId 为 -1 时不带任务编号
     */
    public static Request<TaskAwardResult> receiveTaskAward(int taskId) {
        // The id goes into the path, not a parameter: 5 gives user-task/receive/5, and -1 gives
        // user-task/receive/ with a trailing slash. Any other negative, such as -2, is appended
        // as-is.
        return new GetMethodRequest<TaskAwardResult>(TaskAwardResult.class,
                APIConfig.getApiUrl(), USER_TASK_RECEIVE + "/" + (taskId == -1 ? "" : taskId)).
                addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
    }

    /**
     * 任务列表
     */
    public static Request<TaskListResult> fetchTaskList() {
        // Fetches the full list from the bare user-task path, with only the token attached.
        return new GetMethodRequest<TaskListResult>(TaskListResult.class, APIConfig.getApiUrl(), USER_TASK).
                addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
    }

    // Names the callers use (UserTaskManager, OperControlBottomVew); each builds the same request
    // as the method it names.
}
