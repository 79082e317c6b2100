/*
 * Holds the current game-TV activity for the live room, fetched through LiveAPI, and passes its
 * changes to registered GameTvListener objects. requestActive keeps a result only when the room id
 * of its first item equals the star id in LiveCommonData. It then reports the result as running
 * and starts a one-second main-looper timer, which sends the formatted time left until the first
 * item's end time passes. requestAward reports the award result, or null on failure. Requests in
 * flight are tracked, so reset() can cancel them together with the timer.
 */
package com.welnotix.android.helper;

import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GmTvActiveResult;
import com.welnotix.android.cloudapi.result.GmTvAwardResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.Singleton;

import java.util.ArrayList;
import java.util.List;

public class GameTvManager implements Handler.Callback {

    private static Singleton<GameTvManager> instance = new Singleton<GameTvManager>() {
        @Override
        protected GameTvManager create() {
            return new GameTvManager();
        }
    };

    public static GameTvManager getInstance() {
        return instance.get();
    }

    /**
     * Created by startTimer with this class as its callback, and set back to null by stopTimer.
     */
    private Handler handler;

    /**
     * Requests in flight. Each request removes itself in its own callback, and cancelRequests
     * cancels and clears any that remain.
     */
    private List<Request> requests = new ArrayList<>();

    /**
     * A plain ArrayList, so a listener must not add or remove listeners while one of the notify
     * loops is running.
     */
    private List<GameTvListener> listeners = new ArrayList<>();

    /**
     * The last accepted active result. Only the first item of its list is read in this class.
     */
    private GmTvActiveResult activeResult;

    public GmTvActiveResult getActiveResult() {
        return activeResult;
    }

    /**
     * Active when the window of the first item contains the current time, both ends inclusive. A
     * null result or an empty list counts as inactive.
     */
    public boolean isActive() {
        if (this.activeResult == null || this.activeResult.getItems().size() <= 0) return false;
        GmTvActiveResult.ItemsBean item = this.activeResult.getItems().get(0);
        long currTime = System.currentTimeMillis();
        if (item.getStart_time() > currTime || item.getEnd_time() < currTime) {
            return false;
        }
        return true;
    }

    private void notifyActive(GmTvActiveResult result) {
        for (GameTvListener listener : listeners) {
            listener.onActiveUpdated(result);
        }
    }

    private void notifyCountdown(String countdown) {
        for (GameTvListener listener : listeners) {
            listener.onCountdown(countdown);
        }
    }

    private void notifyAward(GmTvAwardResult result) {
        for (GameTvListener listener : listeners) {
            listener.onAward(result);
        }
    }

    /**
     * Each listener gets onRunning only if the end time of the first item has not passed. The
     * check is repeated for each listener with a fresh clock reading.
     */
    private void notifyRunningActive(GmTvActiveResult result) {
        for (GameTvListener listener : listeners) {
            //如果游戏没结束就显示
            if (result != null && result.getItems().size() > 0) {
                GmTvActiveResult.ItemsBean item = result.getItems().get(0);
                long currTime = System.currentTimeMillis();
                if (item.getEnd_time() >= currTime) {
                    listener.onRunning(result);
                }
            }

        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this, 1000);
            }

            // Once the current time passes the first item's end, the timer stops. Otherwise the
            // time left is sent, for example DateUtils.formatDuration(90000) when the end is 90 s
            // away, and the next tick is queued. With no result, no further tick is scheduled from
            // this branch.
            if (activeResult != null && activeResult.getItems().size() > 0) {
                GmTvActiveResult.ItemsBean item = activeResult.getItems().get(0);
                long currTime = System.currentTimeMillis();
                if (currTime > item.getEnd_time()) {
                    stopTimer();
                    return;
                }
                long duration = item.getEnd_time() - currTime;
                String time = DateUtils.formatDuration(duration);

                notifyCountdown(time);
                handler.postDelayed(this, 1000);

            }
        }
    };


    private void startTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
        // Removing a queued tick first keeps a single loop running when a later requestActive
        // calls startTimer again.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 0);
    }

    private void stopTimer() {
        if (handler != null) {
            // Removes all callbacks on the handler and then drops it, so the next startTimer
            // creates a new one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void addListener(GameTvListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GameTvListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops the ticking and cancels pending requests. activeResult and the listeners are kept.
     */
    public void reset() {
        stopTimer();
        cancelRequests();
    }

    public void cancelRequests() {
        for (Request request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    /**
     * The request is retried up to three times. A null result, or one whose first item has a room
     * id other than LiveCommonData.getStarId(), leaves activeResult unchanged.
     */
    public void requestActive(final long roomId) {
        final Request request = LiveAPI.getGmTvActive(UserUtils.getTokenKey(), roomId);
        requests.add(request);
        request.setRetryCount(3).execute(UserUtils.getTokenKey(), new RequestCallback<GmTvActiveResult>() {
            @Override
            public void onRequestSuccess(GmTvActiveResult result) {
                requests.remove(request);
                if (result == null) return;
                if (result.getItems().size() > 0 && result.getItems().get(0).getGm_room_id() == LiveCommonData.getStarId()) {
                    activeResult = result;
                    notifyRunningActive(result);
                    startTimer();
                }
            }

            @Override
            public void onRequestFailure(GmTvActiveResult errorResult) {
                requests.remove(request);
            }
        });
    }

    /**
     * A successful call with a null result neither notifies nor stops the timer. A failure
     * notifies listeners with null and stops the timer.
     */
    public void requestAward(long roomId) {
        final Request request = LiveAPI.getGmTvAward(UserUtils.getTokenKey(), roomId);
        requests.add(request);
        request.execute(UserUtils.getTokenKey(), new RequestCallback<GmTvAwardResult>() {
            @Override
            public void onRequestSuccess(GmTvAwardResult result) {
                requests.remove(request);
                if (result == null) return;
                notifyAward(result);
                stopTimer();
            }

            @Override
            public void onRequestFailure(GmTvAwardResult errorResult) {
                requests.remove(request);
                notifyAward(null);
                stopTimer();
            }
        });
    }

    /**
     * A pushed award count overwrites only the count of the first item, and is ignored until an
     * active result exists. Both tvAward and its data are dereferenced, so they must be non-null.
     */
    public void onAwardUpdated(Message.MessageGameTvAward tvAward) {
        //如果推送过来当前在播游戏电视抽奖的奖品数量，就更新
        if (activeResult != null && activeResult.getItems().size() > 0) {
            activeResult.getItems().get(0).setAward_num(tvAward.getData().getAward_num());
            notifyActive(activeResult);
        }
    }

    /**
     * onCountdown comes from the main-looper timer. onRunning follows an accepted active result,
     * onActiveUpdated follows a pushed award count, and onAward follows the end of an award
     * request.
     */
    public interface GameTvListener {
        void onCountdown(String time);

        void onActiveUpdated(GmTvActiveResult result);

        void onRunning(GmTvActiveResult gmTvResult);

        void onAward(GmTvAwardResult result);
    }

    private GameTvManager() {
    }

}
