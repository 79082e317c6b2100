/*
 * A process-wide countdown that stores its start and end times as JSON in preferences, under a key
 * built from the user id. It ticks once a second on the main looper and tells registered listeners
 * how many milliseconds remain. start() resumes a stored countdown whose end has not passed, or
 * else writes a fresh record stamped with the current time. Each tick rereads the record. It
 * reports RUNNING while the current time lies between start and end; otherwise it reports FINISHED
 * and stops.
 */
package com.welnotix.android.helper;

import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.FlashBagTimeInfo;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.Singleton;

import java.util.concurrent.CopyOnWriteArrayList;

public class FlashCountDownManager {
    public static final int STATUS_START = 1;//start count down
    public static final int STATUS_FINISHED = 2;//count down is out of its time range and stopped
    public static final int STATUS_RUNNING = 3;//count down is in progress

    /**
     * Created lazily through the Singleton helper; the private constructor prevents other
     * instances.
     */
    private static Singleton<FlashCountDownManager> instance = new Singleton<FlashCountDownManager>() {
        @Override
        protected FlashCountDownManager create() {
            return new FlashCountDownManager();
        }
    };

    public static FlashCountDownManager getInstance() {
        return instance.get();
    }

    /**
     * Non-null only while ticking is scheduled. When stop() clears it, a pending tick returns
     * without scheduling another.
     */
    private Handler handler;

    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;

            // The next tick is queued before the checks, so a run that returns because the record
            // did not parse still keeps the loop going.
            handler.postDelayed(this, 1000);

            FlashBagTimeInfo info = JSONUtils.fromJson(Preferences.getString("flash_bag_countdown_info" + UserUtils.getUserId(), "{}"), FlashBagTimeInfo.class);
            if (info == null) return;

            // The window is inclusive at both ends. For example, with start 1000 and end 61000, a
            // tick at 31000 reports 30000 ms remaining as RUNNING, and a tick at 61001 reports -1
            // as FINISHED.
            if (info.getStartTime() <= System.currentTimeMillis() && info.getEndTime() >= System.currentTimeMillis()) {
                Preferences.getEditor().putString("flash_bag_countdown_info" + UserUtils.getUserId(), JSONUtils.toJson(info)).commit();
                notifyListeners(info.getEndTime() - System.currentTimeMillis(), STATUS_RUNNING);
            } else {
                notifyListeners(info.getEndTime() - System.currentTimeMillis(), STATUS_FINISHED);
                // stop() removes the tick queued at the top of this run, so FINISHED is delivered
                // only once per loop.
                stop();
            }
        }
    };

    private void notifyListeners(long countDown, int status) {
        if (listeners == null) return;

        for (CountDownListener listener : listeners) {
            listener.countDownStatus(countDown, status);
        }
    }

    /**
     * Copy-on-write, so a listener can add or remove listeners inside its callback without
     * disturbing the loop in notifyListeners.
     */
    private CopyOnWriteArrayList<CountDownListener> listeners = new CopyOnWriteArrayList<>();

    public interface CountDownListener {
        void countDownStatus(long remainTime, int status);
    }

    public void addListener(CountDownListener listener) {
        if (listeners != null)
            listeners.add(listener);
    }

    /**
     * True only when a stored record has a non-zero end time later than now. The start time is not
     * checked, so a countdown that starts in the future also counts as active.
     */
    public boolean hasActiveCountDown() {
        FlashBagTimeInfo info = JSONUtils.fromJson(Preferences.getString("flash_bag_countdown_info" + UserUtils.getUserId(), "{}"), FlashBagTimeInfo.class);
        return info != null && info.getEndTime() != 0 && System.currentTimeMillis() < info.getEndTime();
    }

    public void removeListener(CountDownListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Any tick already queued is removed first, so calling start() twice does not run two loops on
     * one handler.
     */
    public void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(countDownTask);

        FlashBagTimeInfo info = JSONUtils.fromJson(Preferences.getString("flash_bag_countdown_info" + UserUtils.getUserId(), "{}"), FlashBagTimeInfo.class);
        if (info == null || info.getEndTime() == 0 || System.currentTimeMillis() >= info.getEndTime()) {
            // no running count down stored: begin a new one from now
            info = new FlashBagTimeInfo();
            info.setStartTime(System.currentTimeMillis());

            Preferences.getEditor().putString("flash_bag_countdown_info" + UserUtils.getUserId(), JSONUtils.toJson(info)).commit();
            handler.postDelayed(countDownTask, 0);
            notifyListeners(info.getEndTime() - System.currentTimeMillis(), STATUS_START);
            return;
        }
        // An unfinished stored countdown is resumed unchanged. Listeners get START synchronously,
        // before the first tick runs on a later pass of the main loop.
        handler.postDelayed(countDownTask, 0);
        notifyListeners(info.getEndTime() - System.currentTimeMillis(), STATUS_START);
    }

    public void stop() {
        if (handler != null) {
            // Removes every callback on the handler, not only the tick, and then drops it, so the
            // next start() creates a new handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Moves the stored start time to now, but leaves the end time and any running loop untouched.
     * Does nothing if no record parses.
     */
    public void stampCurrentTime() {
        FlashBagTimeInfo info = JSONUtils.fromJson(Preferences.getString("flash_bag_countdown_info" + UserUtils.getUserId(), "{}"), FlashBagTimeInfo.class);
        if (info != null) {
            info.setStartTime(System.currentTimeMillis());
            Preferences.getEditor().putString("flash_bag_countdown_info" + UserUtils.getUserId(), JSONUtils.toJson(info)).commit();
        }
    }

    private FlashCountDownManager() {

    }

}
