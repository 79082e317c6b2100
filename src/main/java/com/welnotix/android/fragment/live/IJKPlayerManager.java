/*
 * Plays the current live room's stream on a small pool of IjkVideoView players and preloads the
 * neighbouring room of the hot list on a spare one. Views join the pool through addView.
 * switchPlayerView expects exactly two, and getNextPlayerIndex picks the spare. preloadStream
 * loads the neighbour's URL into the spare and records its star id in viewStreamIds. startPlay
 * then either reuses that view or falls back to view 0. The first-frame callback works in two
 * ways: a preload that finishes before startPlay is marked in completedUrls and fires at once,
 * otherwise notifyImmediately makes the preload's onPrepared fire it. releaseAll empties the pool
 * and all shared state.
 */
package com.welnotix.android.fragment.live;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.VideoStreamUrlResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.common.LiveRoomVerticalScrollableViewGroup;
import com.welnotix.android.widget.media.IjkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IJKPlayerManager {

    /**
     * Lazily created singleton, set only in getInstance.
     */
    private static IJKPlayerManager instance;

    private String logTag = "play_live";
    /**
     * Stream or star id each view was last loaded with; startPlay looks this up to find a
     * preloaded view.
     */
    private HashMap<IjkVideoView, Long> viewStreamIds = new HashMap<>();

    /**
     * Player pool in addView order, null until the first addView and again after releaseAll.
     */
    private List<IjkVideoView> videoViews;
    private int curPlayerIndex = 0;//当前正在播放的索引
    private OnFirstFrameListerner firstFrameListener;
    /**
     * URLs whose preloaded player reported prepared before startPlay claimed them; startPlay
     * removes an entry when it uses it.
     */
    private HashMap<String, Boolean> completedUrls = new HashMap<>();
    /**
     * Last URL given to startPlay or changeUrl; startPlay ignores a repeat of a non-empty value.
     * It is reset to "" by releaseAll, resetCurPlayer and stopCurPlayerStream.
     */
    private String currentUrl;
    /**
     * Created lazily in changeUrl on the calling thread's looper and used for the delayed replay.
     */
    private Handler handler;
    /**
     * Set by startPlay when the preloaded view is not yet prepared; the preload's onPrepared fires
     * the callback and clears it.
     */
    private volatile boolean notifyImmediately;

    /**
     * Stop repeated preloads in the same direction until resetPreloadFlags runs after a first
     * frame.
     */
    private boolean preloadForward = false;
    private boolean preloadBackward = false;

    /**
     * Creates the instance on first call with a double null check around the class lock.
     */
    public static IJKPlayerManager getInstance() {
        if (instance == null) {
            synchronized (IJKPlayerManager.class) {
                if (instance == null) {
                    instance = new IJKPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Insertion order defines the indices used by curPlayerIndex and getNextPlayerIndex.
     */
    public void addView(IjkVideoView videoView) {
        if (videoViews == null) {
            videoViews = new ArrayList<>();
        }
        videoViews.add(videoView);
    }

    /**
     * Restarts the current view with a new URL: pause, suspend and resume now, then set the path
     * and start after 800 ms. currentUrl changes only when that runnable runs, and startPlay or
     * releaseAll cancel it if still pending.
     */
    public void changeUrl(final String url) {
        if (videoViews != null && !TextUtils.isEmpty(url)) {
            //播放url已存在，重新url即可
            final IjkVideoView curIJKView = videoViews.get(curPlayerIndex);
            LogUtils.debug(logTag, "change new url =" + url + ",curIJKView=" + curIJKView.hashCode());
            curIJKView.pause();
            curIJKView.suspend();
            curIJKView.resume();

            if (handler == null) {
                handler = new Handler();
            }
            //延迟后再播放新的url
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    curIJKView.setVisibility(View.VISIBLE);
                    curIJKView.setVideoPath(url);
                    curIJKView.start();
                    currentUrl = url;
                }
            }, 800);
        }
    }

    /**
     * Wraps to 0 past the end: with two views, index 0 gives 1 and index 1 gives 0.
     */
    private int getNextPlayerIndex() {
        if (videoViews != null && curPlayerIndex + 1 >= videoViews.size()) {
            return 0;
        }
        return curPlayerIndex + 1;
    }


    /**
     * Direction 1 preloads the room after LiveRoomVerticalScrollableViewGroup.currentIndex2, any
     * other value the one before it.
     */
    private void preloadStream(int direction) {
        LogUtils.debug(logTag, "准备预加载,direction=" + direction);
        if (videoViews == null || null == LiveUtils.hotRoomList || LiveUtils.hotRoomList.isEmpty()) {
            return;
        }

        final int nextRoomIndex = (direction == 1) ? LiveRoomVerticalScrollableViewGroup.currentIndex2 + 1 : LiveRoomVerticalScrollableViewGroup.currentIndex2 - 1;
        // At the list edges there is no neighbour, e.g. index 0 going backward gives -1.
        if ((nextRoomIndex < 0 || nextRoomIndex >= LiveUtils.hotRoomList.size())) {
            //当相邻间的直播列表index越界时，直接返回
            return;
        }

        final RoomListResult.Data data = LiveUtils.hotRoomList.get(nextRoomIndex);
        final long starId = data.getXyStarId();
        // A cached stream URL is used directly; an empty one is fetched from the API, and on
        // failure the spare view is left as it was.
        final String streamUrl = LiveCommonData.getStreamUrl(starId, data.getVtype());

        if (TextUtils.isEmpty(streamUrl)) {
            PublicAPI.getVideoStreamUrl(starId).execute(new RequestCallback<VideoStreamUrlResult>() {
                @Override
                public void onRequestFailure(VideoStreamUrlResult result) {

                }

                @Override
                public void onRequestSuccess(VideoStreamUrlResult result) {
                    if (videoViews != null && result != null && !TextUtils.isEmpty(result.getVideoStreamUrl())) {
                        final String fetchedUrl = result.getVideoStreamUrl();
                        IjkVideoView curIJKView = videoViews.get(getNextPlayerIndex());
                        // The old prepared listener is cleared before loading, so the previous
                        // preload's callback is not attached during the new load.
                        curIJKView.setOnPreparedListener(null);
                        // A stale ready mark for this URL is dropped, so startPlay waits for this
                        // load instead.
                        completedUrls.remove(fetchedUrl);
                        curIJKView.setVideoPath(fetchedUrl);

                        viewStreamIds.put(curIJKView, starId);
                        LogUtils.debug(logTag, "预加载 后台流地址 成功,curIJKView=" + curIJKView.hashCode());

                        //重新设置监听
                        curIJKView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer mp) {
                                // If startPlay already switched to this view, fire the first-frame
                                // callback now; otherwise only record that the URL is ready.
                                if (notifyImmediately) {
                                    if (firstFrameListener != null) {
                                        firstFrameListener.onFirstFrame();
                                        resetPreloadFlags();
                                    }
                                    notifyImmediately = false;
                                } else {
                                    completedUrls.put(fetchedUrl, true);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Same preload steps as the fetched branch, using the cached URL.
            IjkVideoView curIJKView = videoViews.get(getNextPlayerIndex());
            curIJKView.setOnPreparedListener(null);
            completedUrls.remove(streamUrl);
            curIJKView.setVideoPath(streamUrl);
            viewStreamIds.put(curIJKView, starId);
            LogUtils.debug(logTag, "预加载 mvtype计算的流地址 成功...");

            curIJKView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    LogUtils.debug(logTag, "预加载的.终于完成了，马上回调...notifyImmediately=" + notifyImmediately);
                    if (notifyImmediately) {
                        if (firstFrameListener != null) {
                            firstFrameListener.onFirstFrame();
                            resetPreloadFlags();
                        }
                        notifyImmediately = false;//重置
                    } else {
                        completedUrls.put(streamUrl, true);
                    }
                }
            });
        }
    }

    /**
     * Stops playback, releases the player and stops background play, in that order.
     */
    private void releaseView(final IjkVideoView curIJKView) {
        curIJKView.stopPlayback();
        curIJKView.release(true);
        curIJKView.stopBackgroundPlay();
    }

    /**
     * Linear scan of viewStreamIds; returns a view last loaded with that id, or null when none
     * matches.
     */
    public IjkVideoView findViewByStreamId(long streamId) {
        for (IjkVideoView ijkVideoView : viewStreamIds.keySet()) {
            if (viewStreamIds.get(ijkVideoView) == streamId) {
                return ijkVideoView;
            }
        }

        return null;
    }


    /**
     * Acts only on a pool of exactly two: it hides, pauses and suspends the other view, then
     * resumes, shows and starts the one at curPlayerIndex.
     */
    private void switchPlayerView() {
        if (videoViews == null || videoViews.size() != 2) {
            return;
        }

        if (curPlayerIndex == 0) {
            LogUtils.debug(logTag, "停掉第1个playView，准备使第0个playerView可见...");
            videoViews.get(1).setVisibility(View.INVISIBLE);
            videoViews.get(1).pause();
            videoViews.get(1).suspend();

            videoViews.get(0).resume();
            videoViews.get(0).setVisibility(View.VISIBLE);
            videoViews.get(0).start();

        } else if (curPlayerIndex == 1) {
            LogUtils.debug(logTag, "停掉第0个playView，准备使第1个playerView可见...");
            videoViews.get(0).setVisibility(View.INVISIBLE);
            videoViews.get(0).pause();
            videoViews.get(0).suspend();

            videoViews.get(1).resume();
            videoViews.get(1).setVisibility(View.VISIBLE);
            videoViews.get(1).start();
        }

    }

    /**
     * Direction 1 is forward and 0 is backward; other values are ignored. Calls 1, 1 preload once,
     * but 1, 0 preload twice, because taking one direction clears the other flag.
     */
    public void onPreloadDirection(int direction) {
        if (direction == 1) {
            if (preloadForward) {
                return;
            } else {
                preloadForward = true;
                preloadBackward = false;
                preloadStream(direction);
            }
        } else if (direction == 0) {
            if (preloadBackward) {
                return;
            } else {
                preloadBackward = true;
                preloadForward = false;
                preloadStream(direction);
            }
        }
    }

    /**
     * Suspends and releases every view and drops the pool, so addView must run again before
     * playing. It also clears the maps, pending runnables and the listener.
     */
    public void releaseAll() {
        if (videoViews != null && !videoViews.isEmpty()) {
            for (IjkVideoView ijkVideoView : videoViews) {
                ijkVideoView.suspend();
                releaseView(ijkVideoView);
            }
            videoViews.clear();
            videoViews = null;
        }
        if (viewStreamIds != null) {
            viewStreamIds.clear();
        }
        if (completedUrls != null) {
            completedUrls.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        curPlayerIndex = 0;
        currentUrl = "";
        firstFrameListener = null;
    }

    /**
     * Called after a first frame fires, so the next swipe can preload again.
     */
    public void resetPreloadFlags() {
        preloadForward = false;
        preloadBackward = false;
    }

    /**
     * Proceeds when the URL is empty or differs from currentUrl. Only the latest listener is kept,
     * and any pending changeUrl replay is cancelled.
     */
    public void startPlay(long streamId, final String url, OnFirstFrameListerner listerner) {
        if (videoViews != null && (TextUtils.isEmpty(url) || (!url.equals(currentUrl)))) {
            IjkVideoView ijkVideoView = findViewByStreamId(streamId);
            firstFrameListener = listerner;//只保存最后一次listerner
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            currentUrl = url;

            // No preloaded view matched streamId, so view 0 plays the URL. If view 1 was current
            // before, switchPlayerView hides it.
            if (ijkVideoView == null) {
                //说明：首次进来或用户从不相邻的直播间进来
                int prevIndex = curPlayerIndex;
                curPlayerIndex = 0;
                final IjkVideoView curIJKView = videoViews.get(curPlayerIndex);
                LogUtils.debug(logTag, "没有 预加载的...curPlayerIndex = " + curPlayerIndex + ",curIJKView = " + curIJKView.hashCode());
                curIJKView.setVideoPath(url);
                curIJKView.start();
                viewStreamIds.put(curIJKView, streamId);
                if (prevIndex != 0) {
                    switchPlayerView();
                }
                // The listener is attached after start and fires the callback on each prepare of
                // this view.
                curIJKView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        if (firstFrameListener != null) {
                            firstFrameListener.onFirstFrame();
                            resetPreloadFlags();
                        }
                    }
                });
            } else {
                // The preloaded view becomes current, is given the path again and started, then
                // switchPlayerView shows it and hides the other.
                int newIndex = videoViews.indexOf(ijkVideoView);
                LogUtils.debug(logTag, "有 预加载的 view = " + ijkVideoView.hashCode() + ",新的 index = " + newIndex + ",当前正在播放的 curPlayerIndex = " + curPlayerIndex);
                curPlayerIndex = newIndex;

                IjkVideoView curIJKView = ijkVideoView;
                curIJKView.setVideoPath(url);
                curIJKView.start();
                viewStreamIds.put(curIJKView, streamId);
                switchPlayerView();

                // If the preload already finished, fire now and drop the mark; otherwise
                // notifyImmediately defers the callback to the preload's onPrepared.
                if (completedUrls.get(url) != null && completedUrls.get(url)) {
                    LogUtils.debug(logTag, "预加载的.已经完成,直接回调...");
                    if (firstFrameListener != null) {
                        firstFrameListener.onFirstFrame();
                        resetPreloadFlags();
                    }
                    completedUrls.remove(url);
                } else {
                    notifyImmediately = true;//等这个url完成后，再马上回调
                    LogUtils.debug(logTag, "预加载的.还没完成,等待回调...");
                }
            }
        } else {
            LogUtils.debug(logTag, "qn startPlay,same url...");
        }

    }

    /**
     * Fully stops and releases the current view, which stays in the pool; the index is
     * bounds-checked first.
     */
    public void resetCurPlayer() {
        if (videoViews != null && !videoViews.isEmpty()) {
            if (curPlayerIndex >= 0 && curPlayerIndex < videoViews.size()) {
                final IjkVideoView curIJKView = videoViews.get(curPlayerIndex);
                curIJKView.stopPlayback();
                curIJKView.release(true);
                curIJKView.stopBackgroundPlay();
            }
        }
        currentUrl = "";
    }

    //停止当前player拉流
    public void stopCurPlayerStream() {
        // Stops only the current view's playback, without releasing it, after the same bounds
        // check.
        if (videoViews != null && !videoViews.isEmpty()) {
            if (curPlayerIndex >= 0 && curPlayerIndex < videoViews.size()) {
                final IjkVideoView curIJKView = videoViews.get(curPlayerIndex);
                LogUtils.debug(logTag, "stopCurPlayerStream,curIJKView = " + curIJKView.hashCode());
                curIJKView.stopPlayback();
            }
        }
        currentUrl = "";
    }

    /**
     * Single callback for the first prepared frame of the stream chosen in startPlay.
     */
    public interface OnFirstFrameListerner {
        void onFirstFrame();
    }
}
