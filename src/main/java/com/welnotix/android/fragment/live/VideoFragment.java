/*
 * Shows a live room's video and drives playback through one of two engines, chosen by the global
 * UserUtils.useIjkPlayer flag: IJKPlayerManager over two IjkVideoView views, or the Zego-based
 * PlayerManager drawing into a TextureView. onCreateView binds the views, starts playback through
 * enterPlayVideo, sizes the video layout and subscribes to DataChangeNotification keys. From then
 * on, onDataChanged reacts to room events (LianMai start and stop, room open and close, star info
 * loaded, room scroll, official broadcast, lucky boxes) by stopping, resolving a stream URL and
 * replaying. Room-wide state lives in the static LiveCommonData, while mIsPlaying,
 * mCurPlayingStarId and mIsEndingLianMai track this view's own playback. Pending requests sit in
 * requestList so cancelRequest and onDestroyView can cancel them.
 */
package com.welnotix.android.fragment.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveNewActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.GMPlanResult;
import com.welnotix.android.cloudapi.result.LuckyBoxAllResult;
import com.welnotix.android.cloudapi.result.LuckyBoxOpendInfoResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.VideoStreamUrlResult;
import com.welnotix.android.fragment.live.mobile.MobileVideoStatePromptView;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsReportHelper;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.request.UserSparkResult;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.PlayerManager;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.dialog.LuckyBoxDialog;
import com.welnotix.android.widget.media.IjkVideoView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播间视频显示页面
 */
@Instrumented
public class VideoFragment extends BaseFragment implements OnDataChangeObserver, View.OnClickListener{
    /**
     * Kept across onCreateView calls, so the layout is inflated only the first time and later
     * calls rebind the same view tree.
     */
    private View mRootView;
    /**
     * Render target for the Zego path; onCreateView hides it when the IJK flag is set, and
     * handleFirstFrame shows it again on the Zego path.
     */
    private TextureView mSurfaceView;
    /**
     * This view and the next one are both handed to IJKPlayerManager in onCreateView, and
     * hideIJKPlayerView hides them together.
     */
    private IjkVideoView mIjkVideoView;
    private IjkVideoView mIjkVideoViewNext;
    /**
     * Top margin in dp that setNormalVideoLayout applies above the 4:3 video area.
     */
    public static final int SURFACE_VIEW_MARGIN_TOP = 48;
    /**
     * 1 after setMobileVideoLayout and 0 after setNormalVideoLayout; handleVideoSizeByType reads
     * it so it only switches layout when the room type no longer matches.
     */
    private int mSurfaceState = 0;
    /**
     * Guards reportUserEnterRoom so the enter-room message goes out once per star;
     * SWITCH_STAR_IN_LIVE and SWITCH_LINE_RELOAD_LIVE_PLAY clear it.
     */
    private boolean isFirstRequestStarInfo = false;
    /**
     * Set by handleFirstFrame and cleared by stopStream and by room switches; refreshVideo and the
     * connectivity receiver start playback only while it is false.
     */
    private boolean mIsPlaying = false;
    private boolean mIsEndingLianMai = false;
    /**
     * Star id last passed to setCurrentStarId, or 0 after stopStream, so the next play of the same
     * star restarts the play-start timing.
     */
    private long mCurPlayingStarId;
    /**
     * Created on the thread that constructs the fragment; it runs Zego retries and the delayed
     * replay after a game stop.
     */
    private Handler mHandler = new Handler();
    private static final String TAG = "play_live";
    private boolean hasRegisterReceiver = false;
    private ImageView mMeMeLogo;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mGoToGmStarRoom;
    private MobileVideoStatePromptView mPromptView;
    /**
     * Created lazily on the first opened-info response with boxes remaining, then reused for later
     * refreshes.
     */
    private LuckyBoxDialog mLuckyBoxDialog;
    private String mGMStarName;
    private String mGMStarPic;
    /**
     * Vtype used for the last stream URL lookup; handleIjkPlayProcess compares it with
     * LiveCommonData.getVtype() to detect a vtype that has gone stale.
     */
    private int mCurVtype;
    /**
     * Latest LianMai start message, cleared on LianMai stop and on room scroll; onLoginFinish uses
     * it to choose between replaying the LianMai stream and a fresh refresh.
     */
    private Message.LianMaiStart mConnVideoMessage;

    /**
     * Requests still in flight; each callback removes its own request, and cancelRequest cancels
     * whatever remains.
     */
    private List<Request> requestList;
    /**
     * On Lollipop and later, reads the display size for the current orientation and announces
     * ISSUE_VIDEO_STREAM_PLAY_START; the sizes are only logged. Worked portrait case: 1080x1920
     * gives 0.5625, which equals 9/16, so the real height is logged, while 1080x2340 differs, so
     * the logged height is 1080*16/9 = 1920.
     */
    private void adjustVideoDisplaySize() {
        if (!SDKVersionUtils.hasLollipop()) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();// 得到屏幕的宽度
            int height = wm.getDefaultDisplay().getHeight();// 得到屏幕的高度
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
            LogUtils.debugFormat("MobileLivePlayerFragment", "orientation = ORIENTATION_LANDSCAPE, width=%d, height=%d", width, height);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();// 得到屏幕的宽度
            int height = wm.getDefaultDisplay().getHeight();// 得到屏幕的高度
            if ((float) width / (float) height != (float) 9 / (float) 16) {
                LogUtils.debugFormat("MobileLivePlayerFragment", "orientation = ORIENTATION_PORTRAIT_1, width=%d, height=%d", width, width * 16 / 9);
            } else {
                LogUtils.debugFormat("MobileLivePlayerFragment", "orientation = ORIENTATION_PORTRAIT, width=%d, height=%d", width, height);
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
        }
    }

    /**
     * Records watch time first, then clears the living flag and stops the stream before switching
     * the prompt to the closed state, so nothing keeps rendering behind that prompt.
     */
    private void closeRoomLive() {
        LiveWatchTimeRecoder.record(System.currentTimeMillis());
        LiveCommonData.setLiving(false);
        stopStream(false);
        PromptUtils.dismissProgressDialog();
        hideIJKPlayerView();
        mPromptView.showLiveClosed(false);
        FollowedStarUtils.updateStarLiveState(LiveCommonData.getStarId(), false);
    }

    /**
     * The first-frame callback passes an empty id because handleFirstFrame only uses the stream id
     * on the Zego path.
     */
    private void doPlayWithIJK(long staridVtype, String streamId) {
        IJKPlayerManager.getInstance().startPlay(staridVtype, streamId, new IJKPlayerManager.OnFirstFrameListerner() {
            @Override
            public void onFirstFrame() {
                handleFirstFrame("");
            }
        });
    }

    /**
     * Zego has no separate first-frame hook here, so the first video-size callback is treated as
     * the first frame, with the star id as the stream id.
     */
    private void doPlayWithZEGO(String staridVtype, final String streamId) {
        PlayerManager.getInstance().playVideo(mSurfaceView, staridVtype, streamId, new PlayerManager.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(String streamID, int with, int hight) {
                handleFirstFrame(String.valueOf(LiveCommonData.getStarId()));
            }
        }, new PlayerManager.OnPlayQualityUpdatedListener() {

            @Override
            public void onPlayQualityUpdate2(String streamID, ZegoPlayStreamQuality streamQuality) {

            }
        }, new PlayerManager.OnDisconnectedListener() {

            @Override
            public void onDisconnected(int errerCode, String streamID) {
                // A disconnect with no usable network is treated as fatal: the user is told and
                // asked to leave the room instead of retrying.
                if (!EnvironmentUtils.Network.isAvailable() || (EnvironmentUtils.Network.getNetworkType() == -1)) {
                    PromptUtils.showToast(com.zallevan.android.R.string.internet_error);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
                    return;
                }
                LogUtils.debug(TAG, "onDisconnected:errerCode=" + errerCode + "  streamID=" + streamID);
                // This one disconnect code finishes the hosting activity and is then handled as
                // ResultCode 1505; any other code only shows a load-failure toast.
                if (errerCode == 16777219) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    UserUtils.handleErrorCode(ResultCode.ERROR_CODE_1505.getCode());
                } else {
                    PromptUtils.showToast("视频加载失败...");
                }
            }
        }, new PlayerManager.OnPlayStateUpdateListener() {
            @Override
            public void onPlayStateUpdate(int errerCode, String streamID) {
                LogUtils.debug(TAG, "onPlayStateUpdate:errerCode=" + errerCode + "  streamID=" + streamID);
                // A non-zero state code is reported to analytics and schedules a backoff retry
                // through retryPlayZego; a zero code cancels pending retries and resets the
                // counter.
                if (errerCode != 0) {
                    SensorsUtils.getCurrentInstance().trackPlayError(streamId, errerCode, "zego");
                    retryPlayZego();
                } else {
                    stopRetry();
                }
            }
        });
    }

    /**
     * Both engines start through refreshVideo; the Zego branch first recreates mHandler, which
     * retryPlayZego and the game-stop replay depend on.
     */
    private void enterPlayVideo() {
        if (UserUtils.useIjkPlayer) {
            refreshVideo(LiveCommonData.getStarId());
        } else {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            LogUtils.debug(TAG, "进入直播间...准备播放 " + LiveCommonData.getStarId());
            refreshVideo(LiveCommonData.getStarId());
        }
    }

    /**
     * Runs when either engine shows its first frame. While the activity is alive, it marks the
     * view as playing, reveals the TextureView on the Zego path, clears the loading and progress
     * UI, starts watching connectivity and broadcasts ISSUE_FIRSTFRAME_DECODE_SUCCESS.
     */
    private void handleFirstFrame(String streamId) {
        LogUtils.debug(TAG, "handleFirstFramestreamID = " + streamId);
        LiveCommonData.firstFrameTime = System.currentTimeMillis();
        if (getActivity() != null && !getActivity().isFinishing()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, false);
            mIsPlaying = true;
            if (!UserUtils.useIjkPlayer) {
                mSurfaceView.setVisibility(View.VISIBLE);
                PlayerManager.getInstance().updatePlayView(streamId, mSurfaceView);
            }
            if (mPromptView != null) {
                mPromptView.hideLoading();
            }
            // The button that leads to the star's own room is hidden on ordinary rooms; in a GM
            // room prepareGMInfo shows it.
            if (!LiveCommonData.isGMRoom()) {
                mGoToGmStarRoom.setVisibility(View.GONE);
            }
            PromptUtils.dismissProgressDialog();
            registerNetReceiver();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FIRSTFRAME_DECODE_SUCCESS);
        }
        // Called even when the activity is finishing, so LiveCommonData still gets its first-frame
        // bookkeeping.
        LiveCommonData.onFirstFrameShown();
    }

    /**
     * Called once star info has loaded, to fix playback that was started with stale data; GM rooms
     * are skipped because palyGMVideo drives them. After a LianMai stop, it returns to the single
     * stream: IJK swaps the URL in place, while Zego plays again.
     */
    private void handleIjkPlayProcess() {
        if (LiveCommonData.isGMRoom())
            return;
        if (UserUtils.useIjkPlayer) {
            if (mIsEndingLianMai) {
                mIsEndingLianMai = false;
                mCurVtype = LiveCommonData.getVtype();
                String streamId = LiveCommonData.getStreamUrl(LiveCommonData.getStarId(), mCurVtype);
                LogUtils.debug(TAG, "正在结束连麦，准备播放单流 = " + streamId);
                IJKPlayerManager.getInstance().changeUrl(streamId);
            } else {
                // The vtype handed over from the home page may differ from the one in the fresh
                // star info; outside LianMai, playback restarts with the new vtype.
                if ((mCurVtype != LiveCommonData.getVtype()) && !LiveCommonData.isLianMai()) {
                    LogUtils.debug(TAG, "首页传的vtype可能过期了，重新播放,vtype=" + LiveCommonData.getVtype());
                    playWithIJK(String.valueOf(LiveCommonData.getStarId()));
                }
            }
        } else {
            if (mIsEndingLianMai) {
                mIsEndingLianMai = false;
                playWithZego(String.valueOf(LiveCommonData.getStarId()), String.valueOf(LiveCommonData.getStarId()));
            } else {
                if ((mCurVtype != LiveCommonData.getVtype()) && !LiveCommonData.isLianMai()) {
                    LogUtils.debug(TAG, "首页传的vtype可能过期了，重新播放,vtype=" + LiveCommonData.getVtype());
                    // Zego needs the old stream stopped and mCurVtype updated before replaying;
                    // IJK's playWithIJK updates mCurVtype itself.
                    stopStream(false);
                    mCurVtype = LiveCommonData.getVtype();
                    doPlayWithZEGO(String.valueOf(LiveCommonData.getStarId()), String.valueOf(LiveCommonData.getStarId()));
                }
            }
        }
    }

    /**
     * Applies the full-screen layout to a mobile room that is not in LianMai and still has the
     * normal layout, or the 4:3 layout to a non-mobile room that still has the full-screen one, so
     * a state that already fits is left alone.
     */
    private void handleVideoSizeByType() {
        if (!LiveCommonData.isLianMai() && (LiveCommonData.getRoomType() == RoomType.MOBILE) && mSurfaceState == 0) {
            setMobileVideoLayout();
        } else if ((LiveCommonData.getRoomType() != RoomType.MOBILE) && mSurfaceState != 0) {
            setNormalVideoLayout();
        }
        // The enter-room report is sent only once the star is known to be live, and at most once
        // until a star or line switch resets the flag.
        if (!isFirstRequestStarInfo && LiveCommonData.isLiving()) {
            isFirstRequestStarInfo = true;
            reportUserEnterRoom(true);
        }
    }

    private void hideIJKPlayerView() {
        mIjkVideoView.setVisibility(View.GONE);
        mIjkVideoViewNext.setVisibility(View.GONE);
    }
    /**
     * The dialog is dismissed only while the activity is alive, because dismissing a dialog of a
     * finishing activity can fail.
     */
    private void hideLucyBox() {
        if (mLuckyBoxDialog != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                mLuckyBoxDialog.dismiss();
            }
        }
    }
    /**
     * Throwable is caught because native library loading fails with Errors such as
     * UnsatisfiedLinkError, which a plain Exception catch would miss; the failure is only logged.
     */
    private void initIJKPlayer() {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.e("player", "loadLibraries error", e);
        }
    }
    /**
     * Each key registered here has a matching branch in onDataChanged; onDestroyView removes them
     * all in one call.
     */
    private void initNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_AUDIO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_STOP_VIDEO_STREAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_VIDEO_STREAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_INCOMING_RING, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.FORCE_KISS_ING_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PLAY_STREAM_NOT_LOGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_STREAM_NOT_LOGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PLAY_STREAM_CUSTOM_URL_NOT_LOGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_AUDIO_ROOM_STREAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PLAY_AUDIO_ROOM_STREAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_NEW_LUCKY_BOX, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_OFFITIAL_LIVEOFF, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_OFFITIAL_LIVEON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRE_PLAY_NEXT_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRE_PLAY_NEXT_VIDEO, this);
    }
    /**
     * The prompt overlay always covers the full screen; the video area itself gets the mobile
     * full-screen layout or the 4:3 layout by room type.
     */
    private void initSurfaceParama() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        if (mPromptView != null) {
            mPromptView.setLayoutParams(params);
        }
        if (LiveCommonData.isMobileRoom()) {
            setMobileVideoLayout();
        } else {
            setNormalVideoLayout();
        }
    }

    /**
     * True when the activity ActivityManager reports as current is this fragment's own host, so
     * another screen in front is not resized.
     */
    private boolean isCurrentActivity() {
        return (ActivityManager.getInstance().getCurrentActivity() == this.getActivity());
    }

    /**
     * Scans every tracked activity; true if any UserZoneActivity is anywhere in the stack, not
     * only on top.
     */
    private boolean isInUserZoneActivity() {
        for (Activity activity : ActivityManager.getInstance().getActivities()) {
            if (activity instanceof UserZoneActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the living flag before playVideo, and shows loading afterwards; handleFirstFrame hides
     * it again.
     */
    private void openRoomLive() {
        LiveCommonData.setLiving(true);
        playVideo(String.valueOf(LiveCommonData.getStarId()), String.valueOf(LiveCommonData.getStarId()));
        mPromptView.showLoading();
        FollowedStarUtils.updateStarLiveState(LiveCommonData.getStarId(), true);
    }

    /**
     * Asks the server for the GM room plan and plays the first item that is live (status 2 with
     * keep_time above 0), making that item's star the current star. If no item qualifies, it shows
     * the closed state and stops the stream. An empty or null result changes nothing.
     */
    private void palyGMVideo() {
        Request request = PublicAPI.getGmRoomPlan(LiveCommonData.getStarId());

        requestList.add(request);
        request.execute(new RequestCallback<GMPlanResult>() {
            @Override
            public void onRequestSuccess(GMPlanResult result) {
                requestList.remove(request);
                boolean started = false;
                if (result == null|| result.getItems().isEmpty()) {
                    return;
                }
                for (GMPlanResult.Items items : result.getItems()) {
                    // Only the first qualifying item is used, because the loop breaks after
                    // handling it.
                    if ((items.getStatus() == 2/*正在直播*/) && (items.getKeep_time() > 0)) {
                        started = true;
                        LiveCommonData.setStarId(items.getStar_id());
                        LiveCommonData.setLiving(true);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, false);
                        if (!LiveCommonData.isLianMai()) {
                            // During LianMai, the LianMai stream keeps playing; only the star id,
                            // living flag and GM info switch.
                            playVideo(String.valueOf(items.getStar_id()), String.valueOf(items.getStar_id()));
                        }
                        LogUtils.debug(TAG, "准备播放官方直播间...准备播放 " + items.getStar_id());
                        if (mPromptView != null && mIsPlaying) {
                            mPromptView.hideLoading();
                        }
                        // The remaining steps cast the host to MobileLiveNewActivity and touch
                        // views, so they stop if the activity is gone; in that case the GM name
                        // and picture are not stored.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ((MobileLiveNewActivity) getActivity()).showGMDialogIfNeed();
                        mGMStarName = items.getNick_name();
                        mGMStarPic = items.getPic_url();
                        prepareGMInfo();
                        break;
                    }
                }
                // Reached when no plan item qualifies, or when the loop ended early because the
                // activity had gone.
                if (!started) {
                    mPromptView.showLiveClosed(true);
                    stopStream(false);
                }
            }
            @Override
            public void onRequestFailure(GMPlanResult result) {
                requestList.remove(request);
                mPromptView.showLiveClosed(true);
                PlayerManager.getInstance().stopVideo(false);
            }
        });
    }

    /**
     * Plays the RTMP pull URL from the LianMai message as the stream id; because it contains
     * "rtmp", the IJK path plays it directly without a URL lookup.
     */
    private void playLianMaiVideo() {
        if (mConnVideoMessage != null && mConnVideoMessage.getmData().getStream_id() != null) {
            playVideo(String.valueOf(LiveCommonData.getStarId()), mConnVideoMessage.getmData().getPull_urls().getRtmp_url());
        }
    }

    /**
     * Common entry for single-stream and LianMai playback. With no network, it asks to leave the
     * room. Otherwise it updates play-start timing and sends an RTMP URL straight to IJK, sends a
     * plain id through IJK's URL lookup, or passes both to the Zego path.
     */
    private void playVideo(String staridVtype, String steamId) {
        if (!EnvironmentUtils.Network.isAvailable() || (EnvironmentUtils.Network.getNetworkType() == -1)) {
            PromptUtils.showToast(com.zallevan.android.R.string.internet_error);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
            return;
        }
        setCurrentStarId(staridVtype);
        if (UserUtils.useIjkPlayer) {
            if (!TextUtils.isEmpty(steamId) && steamId.contains("rtmp")) {
                LogUtils.debug(TAG, "playVideo,连麦房间，直接播放streamId");
                // staridVtype must be a decimal number that fits in an int, or Integer.valueOf
                // throws.
                doPlayWithIJK(Integer.valueOf(staridVtype), steamId);
            } else {
                LogUtils.debug(TAG, "playVideo,cdn mvtype=" + LiveCommonData.getVtype());
                playWithIJK(staridVtype);
            }
        } else {
            playWithZego(staridVtype, steamId);
        }
    }

    /**
     * Resolves the URL for the star at the current vtype from LiveCommonData; if none is cached,
     * it fetches one from the server before playing, and an empty server answer plays nothing.
     */
    private void playWithIJK(String staridVtype) {
        mCurVtype = LiveCommonData.getVtype();
        String url = LiveCommonData.getStreamUrl(Long.valueOf(staridVtype), mCurVtype);
        if (TextUtils.isEmpty(url)) {
            Request request = PublicAPI.requestVideoStreamUrl(Long.valueOf(staridVtype));

            requestList.add(request);
            request.execute(new RequestCallback<VideoStreamUrlResult>() {

                @Override
                public void onRequestSuccess(VideoStreamUrlResult result) {
                    requestList.remove(request);
                    String videoStreamUrl = result != null ? result.getVideoStreamUrl() : null;
                    LogUtils.debug(TAG, "mIjkVideoView,通过后台得到流地址:" + videoStreamUrl);
                    if (result != null && !TextUtils.isEmpty(videoStreamUrl)) {
                        try {
                            if (videoStreamUrl.contains("l.ws.cdn.example")) {
                                videoStreamUrl = videoStreamUrl.substring(0, videoStreamUrl.indexOf("?")) +
                                        "_a" + videoStreamUrl.substring(videoStreamUrl.indexOf("?"));
                            }
                        } catch (Exception e) {
                            videoStreamUrl = result.getVideoStreamUrl();
                        }
                        doPlayWithIJK(Integer.valueOf(staridVtype), videoStreamUrl);
                    }
                }

                @Override
                public void onRequestFailure(VideoStreamUrlResult result) {
                    requestList.remove(request);
                    // A failure toast appears only when AppUtils.handleErrorCode has not already
                    // handled the code.
                    if (!AppUtils.handleErrorCode(result.getCode())) {
                        PromptUtils.showToast("获取流地址失败！");
                    }
                }
            });
        } else {
            doPlayWithIJK(Integer.valueOf(staridVtype), url);
        }
    }

    /**
     * LianMai and GM rooms pass the given stream id to Zego directly. Other rooms use the cached
     * URL for the current vtype, or fetch one first, so Zego receives a full URL rather than a
     * bare id.
     */
    private void playWithZego(final String staridVtype, final String streamId) {
        mCurVtype = LiveCommonData.getVtype();
        if (LiveCommonData.isLianMai()) {
            doPlayWithZEGO(staridVtype, streamId);
        } else {
            if (LiveCommonData.isGMRoom()) {
                doPlayWithZEGO(staridVtype, streamId);
            } else {
                String zegoUrl = LiveCommonData.getStreamUrl(Long.valueOf(staridVtype), mCurVtype);
                if (TextUtils.isEmpty(zegoUrl)) {
                    Request request = PublicAPI.requestVideoStreamUrl(Long.valueOf(staridVtype));

                    requestList.add(request);
                    request.execute(new RequestCallback<VideoStreamUrlResult>() {

                        @Override
                        public void onRequestSuccess(VideoStreamUrlResult result) {
                            requestList.remove(request);
                            String url = result != null ? result.getVideoStreamUrl() : null;
                            if (result != null && !TextUtils.isEmpty(url)) {
                                url =  result.getVideoStreamUrl();
                                LogUtils.debug(TAG, "playWithZego,从后台获取流地址成功 = " + url);
                                doPlayWithZEGO(staridVtype, url);
                            }
                        }

                        @Override
                        public void onRequestFailure(VideoStreamUrlResult result) {
                            requestList.remove(request);
                            if (!AppUtils.handleErrorCode(result.getCode())) {
                                PromptUtils.showToast("获取流地址失败！");
                            }
                        }

                    });
                } else {
                    doPlayWithZEGO(staridVtype, zegoUrl);
                }
            }
        }
    }
    /**
     * Writes the GM star's name and picture, with the star role and no VIP, into both the audience
     * and friend lists under the current star id, then tells chat targets to refresh.
     */
    private void prepareGMInfo() {
        mGoToGmStarRoom.setVisibility(View.VISIBLE);
        List<To> chatToList = LiveCommonData.getAudienceList();
        AudienceUtils.updateUserInfo(chatToList, LiveCommonData.getStarId(),
                mGMStarName, mGMStarPic, VipType.NONE, UserRole.STAR.getValue(), 0L, true);
        AudienceUtils.updateUserInfo(LiveCommonData.getFriendList(), LiveCommonData.getStarId(),
                mGMStarName, mGMStarPic, VipType.NONE, UserRole.STAR.getValue(), 0L, true);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_LIVE_CHAT_TO);
    }

    /**
     * Accepts either a full ForceKissMessage or a bare ForceKissBean, which is wrapped into a
     * message so both go through one check; any other type is ignored.
     */
    private void processForceKiss(Object data) {
        if (data == null) {
            return;
        }
        Message.ForceKissMessage message = null;
        if (data instanceof Message.ForceKissMessage) {
            message = (Message.ForceKissMessage) data;
        } else if (data instanceof Message.ForceKissBean) {
            message = new Message.ForceKissMessage();
            Message.ForceKissMessage.DataDBean dataDBean = new Message.ForceKissMessage.DataDBean();
            dataDBean.setForce_kiss((Message.ForceKissBean) data);
            message.setData_d(dataDBean);
        }

        if (message != null) {
            Message.ForceKissBean kiss = message.getData_d().getForce_kiss();
            // While a force kiss still has seconds left, Zego playback is muted (volume 0); a
            // missing or expired one restores volume 100.
            if (kiss != null && kiss.getExpires_sec() > 0) {
                ZegoApiManager.getInstance().setPlayVolume(0);
            } else {
                ZegoApiManager.getInstance().setPlayVolume(100);
            }
        }
    }

    /**
     * Set when a game stops the stream, and cleared once rePlayVideo restarts it.
     */
    private boolean isGameStopVideo = false;

    /**
     * Restarts only a stream a game stopped that has not resumed yet, so onResume does not restart
     * a stream stopped for another reason.
     */
    private void rePlayVideo() {
        if (isGameStopVideo && !mIsPlaying) {
            refreshVideo(LiveCommonData.getStarId());
            isGameStopVideo = false;
        }
    }

    /**
     * Fetches opened-box info for the current star; if boxes remain, it then fetches the full box
     * list and shows the dialog. Failure at either step, or no boxes remaining, hides the dialog.
     * Passing true also hides a dialog left from the previous room before the request.
     */
    private void refreshLucyBox(boolean bEnterRoom) {
        if (bEnterRoom) {
            hideLucyBox();
        }
        Request request = LiveAPI.getLuckyBoxOpenedInfo(UserUtils.getTokenKey(), LiveCommonData.getStarId());

        requestList.add(request);
        request.execute(UserUtils.getTokenKey(), new RequestCallback<LuckyBoxOpendInfoResult>() {

            @Override
            public void onRequestSuccess(LuckyBoxOpendInfoResult result) {
                requestList.remove(request);
                // Responses that arrive while the app is in the background are dropped, so no
                // dialog appears over another app.
                if (!ActivityManager.getInstance().isForeground()) {
                    return;
                }
                if (result != null && result.getRemaining() > 0) {
                    if (mLuckyBoxDialog == null) {
                        mLuckyBoxDialog = new LuckyBoxDialog(getContext());
                    }
                    mLuckyBoxDialog.setOpenedBoxInfo(result);
                    // This inner request shadows the outer one; each callback removes the request
                    // object it captured.
                    Request request = LiveAPI.getLuckyBoxAll(UserUtils.getTokenKey(), LiveCommonData.getStarId());

                    requestList.add(request);
                    request.execute(UserUtils.getTokenKey(), new RequestCallback<LuckyBoxAllResult>() {

                        @Override
                        public void onRequestSuccess(LuckyBoxAllResult result) {
                            requestList.remove(request);
                            if (result != null) {
                                mLuckyBoxDialog.setBoxAll(result);
                                mLuckyBoxDialog.show();
                            }
                        }

                        @Override
                        public void onRequestFailure(LuckyBoxAllResult result) {
                            requestList.remove(request);
                            hideLucyBox();
                        }

                    });
                } else {
                    hideLucyBox();
                }
            }

            @Override
            public void onRequestFailure(LuckyBoxOpendInfoResult result) {
                requestList.remove(request);
                hideLucyBox();
            }

        });
    }

    /**
     * Always asks for star info, whose success comes back as REQUEST_LIVE_STAR_INFO_SUCCESS. GM
     * rooms then play from the GM plan. Other rooms start playback only when not already playing,
     * and show the Wi-Fi tip once.
     */
    private void refreshVideo(long id) {
        LogUtils.debug(TAG, "refreshVideo,获取主播信息 equipId = " + id + ",mIsPlaying=" + mIsPlaying + ",isGM = " + LiveCommonData.isGMRoom());
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, id, true, false));
        if (LiveCommonData.isGMRoom()) {
            palyGMVideo();
        } else {
            if (!mIsPlaying) {
                playVideo(String.valueOf(id), String.valueOf(id));
            }
            if (mPromptView != null && mIsPlaying) {
                mPromptView.hideLoading();
            }
            // The tip shows at most once per install: the preference is set before the toast, and
            // only when the network is up with a type other than 2.
            if (!Preferences.getBoolean("wifi_tip_done", false)
                    && EnvironmentUtils.Network.isAvailable() && EnvironmentUtils.Network.getNetworkType() != 2) {
                Preferences.getEditor().putBoolean("wifi_tip_done", true).apply();
                PromptUtils.showToast(com.zallevan.android.R.string.wifi_prompt);
            }
            MobclickAgent.onEvent(getContext(), "进入直播间并成功观看视频时间统计");
        }
    }
    /**
     * The flag keeps repeated first frames from registering the receiver twice; onDestroyView
     * clears it after unregistering.
     */
    private void registerNetReceiver() {
        if (!hasRegisterReceiver) {
            hasRegisterReceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mReceiver, filter);
        }
    }
    private void reportUserEnterRoom(boolean reportStarInfo) {
        MessageSendUtils.sendEnterRoomMessage(reportStarInfo);
    }

    /**
     * Number of Zego retries scheduled since the last success or stopRetry.
     */
    int retryCount = 0;
    /**
     * Each retry goes through refreshVideo, so star info is requested again along with the replay.
     */
    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            refreshVideo(LiveCommonData.getStarId());
        }
    };

    /**
     * Gives up after ten retries and shows the room as closed. Before that, the delay is 2000 ms
     * while the count is 0 to 3 and count*1000 ms afterwards, e.g. count 4 gives 4000 ms and count
     * 9 gives 9000 ms. Without a handler, nothing is scheduled and the count does not grow.
     */
    private void retryPlayZego() {
        if (retryCount >= 10) {
            LiveCommonData.setLiving(false);
            stopStream(false);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, true);
            if (mPromptView != null && !LiveCommonData.isGMRoom()) {
                mPromptView.showLiveClosed(true);
            }
            FollowedStarUtils.updateStarLiveState(LiveCommonData.getStarId(), false);
            return;
        }
        if (mHandler != null) {
            if (retryCount <= 3) {
                mHandler.postDelayed(retryRunnable, 2000);
            } else {
                mHandler.postDelayed(retryRunnable, retryCount * 1000);
            }
            retryCount++;
        }
    }
    /**
     * Compares as strings, e.g. current 0 becomes "0" against "123", so a new star, or any play
     * after stopStream set the id to 0, restarts the play-start time and the first-frame report
     * flag.
     */
    private void setCurrentStarId(String staridVtype) {
        if (!TextUtils.equals(String.valueOf(mCurPlayingStarId), staridVtype)) {
            mCurPlayingStarId = Long.valueOf(staridVtype);
            LiveCommonData.playStartTime = System.currentTimeMillis();
            LiveCommonData.firstFrameReported = false;
        }
    }
    /**
     * Full-screen video area with no margins for mobile rooms; it also moves the logo 60dp down
     * and records state 1 for handleVideoSizeByType.
     */
    private void setMobileVideoLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.getScreenWidth(), DisplayUtils.getFullScreenHeight());
        params.setMargins(0, 0, 0, 0);
        if (mVideoLayout != null) {
            mVideoLayout.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mMeMeLogo.getLayoutParams();
        mParams.topMargin = DisplayUtils.dpToPx(60);
        mMeMeLogo.setLayoutParams(mParams);
        mSurfaceState = 1;
    }

    /**
     * Sizes the video area at 4:3 below a 48dp top margin, e.g. a 1080px-wide screen gives 810px
     * of height, and records state 0.
     */
    private void setNormalVideoLayout() {
        int width = DisplayUtils.getScreenWidth();
        int height = (int) (width * (float) 0.75);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.setMargins(0, DisplayUtils.dpToPx(SURFACE_VIEW_MARGIN_TOP), 0, 0);
        if (mVideoLayout != null) {
            mVideoLayout.setLayoutParams(params);
        }
        mSurfaceState = 0;
    }
    /**
     * Removes pending retries and resets the counter, so a later failure starts again from the
     * 2000 ms delay.
     */
    private void stopRetry() {
        if (mHandler != null) {
            mHandler.removeCallbacks(retryRunnable);
            retryCount = 0;
        }
    }

    /**
     * Cancels every tracked request, then empties the list, so callbacks of cancelled requests
     * find nothing left to remove.
     */
    public void cancelRequest() {
        if (requestList != null && requestList.size() > 0) {
            for (int i = 0; i < requestList.size(); i++) {
                requestList.get(i).cancel();
            }
            requestList.clear();
        }
    }
    /**
     * Resumes after an incoming-call pause: the LianMai stream while LianMai is active, otherwise
     * the current star's stream.
     */
    public void continuePlay() {
        if (LiveCommonData.isLianMai()) {
            playLianMaiVideo();
        } else {
            playVideo(String.valueOf(LiveCommonData.getStarId()), String.valueOf(LiveCommonData.getStarId()));
        }
    }

    /**
     * Returns the system navigation bar height in pixels when the host window has one, otherwise
     * 0.
     */
    public int getBottomMargin() {
        int bottom = 0;
        if (KeyboardHeightProvider.hasNavigationBar(getActivity(), getActivity().getWindow())) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            bottom = resources.getDimensionPixelSize(resourceId);
        }
        return bottom;
    }

    /**
     * Registered once playback first renders; losing the network stops the stream, and regaining
     * it while not playing triggers a full refresh.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can run right after
            // registration with the current state.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!EnvironmentUtils.Network.isAvailable()) {
                    PromptUtils.showToast("当前网络不佳...");
                    stopStream(false);
                } else if (!mIsPlaying){
                     refreshVideo(LiveCommonData.getStarId());
                }
            }
        }
    };
    /**
     * The method-info and analytics calls bracket the click handling and run for every clicked
     * view.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, VideoFragment.class);
        // Opens the star's own room from a GM broadcast. In a GM room the stream is stopped first,
        // and the room type is set to STAR before the new activity starts.
        if (v == mGoToGmStarRoom) {
            if (LiveCommonData.isGMRoom()) {
                stopStream(false);
            }
            Intent intent = new Intent(getContext(), BroadCastRoomActivity.class);
            intent.putExtra("room_id", LiveCommonData.getStarId());
            intent.putExtra("star_id", LiveCommonData.getStarId());
            intent.putExtra("room_type", RoomType.STAR.getValue());
            LiveCommonData.setRoomType(RoomType.STAR);
            getContext().startActivity(intent);
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    /**
     * Only resizes when this fragment's activity is in front: the video area goes full screen and
     * the orientation check runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isCurrentActivity()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DisplayUtils.getScreenWidth(), DisplayUtils.getFullScreenHeight());
            if (mVideoLayout != null) {
                mVideoLayout.setLayoutParams(params);
            }
            adjustVideoDisplaySize();
        }
    }

    /**
     * The native IJK libraries are loaded here, before onCreateView hands views to
     * IJKPlayerManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserUtils.useIjkPlayer) {
            initIJKPlayer();
        }
    }

    /**
     * The order matters: views are bound and the engine's views set up before enterPlayVideo
     * starts playback, then layout and notification observers follow.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = !(inflater instanceof LayoutInflater)
                    ? inflater.inflate(com.zallevan.android.R.layout.fragment_ijk_mobile_video, null)
                    : XMLParseInstrumentation.inflate(inflater, com.zallevan.android.R.layout.fragment_ijk_mobile_video, null);
        }
        // A new list for each view creation; requests tracked before this point are no longer
        // reachable from cancelRequest.
        requestList = new ArrayList<>();
        mSurfaceView = (TextureView) mRootView.findViewById(com.xiaoneng.xnchatui.R.id.video_view);
        mIjkVideoView = (IjkVideoView) mRootView.findViewById(com.zallevan.android.R.id.video_view_ijk);
        mIjkVideoViewNext = (IjkVideoView)mRootView.findViewById(com.zallevan.android.R.id.video_view_ijk_next);
        if (UserUtils.useIjkPlayer) {
            IJKPlayerManager.getInstance().addView(mIjkVideoView);
            IJKPlayerManager.getInstance().addView(mIjkVideoViewNext);
            mSurfaceView.setVisibility(View.GONE);
        } else {
            hideIJKPlayerView();
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        mVideoLayout = (RelativeLayout) mRootView.findViewById(com.zallevan.android.R.id.video_layout);
        mPromptView = (MobileVideoStatePromptView) mRootView.findViewById(
                com.zallevan.android.R.id.ijk_video_cover);
        mMeMeLogo = (ImageView) mRootView.findViewById(com.zallevan.android.R.id.id_room_number);
        mGoToGmStarRoom = (RelativeLayout) mRootView.findViewById(com.zallevan.android.R.id.gm_goto_star);
        mGoToGmStarRoom.setOnClickListener(this);
        enterPlayVideo();
        initSurfaceParama();
        initNotification();
        return mRootView;
    }

    /**
     * Dispatches on the key; data is cast to the type each key carries (LianMai messages, Boolean,
     * Integer, String, room data), so a mismatched payload throws ClassCastException.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {
            Message.LianMaiStop stopMessage = (Message.LianMaiStop) data;
            // Only a stop for the current star counts. It resets playback state and sets
            // mIsEndingLianMai, then refreshVideo leads, once star info returns, to
            // handleIjkPlayProcess switching back to the single stream.
            if (stopMessage != null && stopMessage.getmData().getStop_star_id() == LiveCommonData.getStarId()) {
                mConnVideoMessage = null;
                LogUtils.info(TAG, "连麦结束消息...");
                PromptUtils.showProgressDialog(getContext(), com.zallevan.android.R.string.now_is_ending_lianmai);
                LiveCommonData.setLianMai(false);
                // IJK keeps playing until handleIjkPlayProcess swaps the URL, which avoids a gap;
                // Zego stops before the replay.
                if (!UserUtils.useIjkPlayer) {
                    stopStream(false);
                }
                mIsEndingLianMai = true;
                mIsPlaying = false;
                mCurPlayingStarId = 0;
                mConnVideoMessage = null;
                mPromptView.setVisibility(View.VISIBLE);
                mGoToGmStarRoom.setVisibility(View.GONE);
                if (mPromptView != null) {
                    mPromptView.showLoading();
                }
                refreshVideo(LiveCommonData.getStarId());
            }
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO.equals(key)) {
            // Video LianMai switches to the 4:3 layout and plays the pull URL from the message,
            // cancelling any pending single-stream retries.
            LogUtils.info(TAG, "连麦开始消息...");
            stopRetry();
            LiveCommonData.setLianMai(true);
            setNormalVideoLayout();
            if (!UserUtils.useIjkPlayer) {
                stopStream(false);
            }
            mConnVideoMessage = (Message.LianMaiStart) data;
            playLianMaiVideo();
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_AUDIO.equals(key)) {
            // Audio LianMai stops the current stream on both engines before playing the message's
            // pull URL.
            LogUtils.info(TAG, "语音连麦开始消息...");
            stopRetry();
            LiveCommonData.setLianMai(true);
            stopStream(false);
            mConnVideoMessage = (Message.LianMaiStart) data;
            playLianMaiVideo();
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO.equals(key)) {
            // Marks the end of LianMai and requests star info without the delay flag, so the
            // success handler returns to the single stream straight away.
            LogUtils.info(TAG, "语音连麦结束消息...");
            LiveCommonData.setLianMai(false);
            stopStream(false);
            mIsEndingLianMai = true;
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), false, false));
        } else if (IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) {
            // A room-open message refreshes star info and starts playback at once rather than
            // waiting for the info.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), true, false));
            openRoomLive();
        } else if (IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(key)) {
            closeRoomLive();
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // The Boolean from the star-info command chooses between a 2 second delay and
            // immediate handling.
            final Boolean needDelay = (Boolean) data;
            LogUtils.debug(TAG, "get star Info success，得到cdn mvtype = " + LiveCommonData.getVtype() + ",mIsPlaying = " + mIsPlaying);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            PromptUtils.dismissProgressDialog();
            if (needDelay != null && needDelay) {
                mRootView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        handleIjkPlayProcess();
                        handleVideoSizeByType();
                        LogUtils.info(TAG, "延迟2秒请求视频流");
                    }
                }, 2 * 1000);
            } else {
                handleIjkPlayProcess();
                handleVideoSizeByType();
                LogUtils.info(TAG, "不延迟请求视频流");
            }
            // The room is treated as closed when it is live but a live id is required and empty,
            // or when it is not live and not a GM room; the stream then stops and the closed state
            // is shown.
            if ((LiveCommonData.isLiving() && LiveCommonData.needCheckLiveId() &&
                    StringUtils.isEmpty(LiveCommonData.getRoomStarResult().getData().getRoom().getLiveId()))
                    ||(!LiveCommonData.isLiving() && !LiveCommonData.isGMRoom()) ) {
                LiveCommonData.setLiving(false);
                stopStream(false);
                if (!isInUserZoneActivity()) {
                    // Outside GM rooms, or in a GM room with a known star, a closed-room page view
                    // is reported and the closed state view is requested.
                    if (!LiveCommonData.isGMRoom()||(LiveCommonData.getStarId()!=0)){
                        try {
                            new SensorsReportHelper().put("$url", "A138").track("$appviewscreen");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, true);
                    }
                }
                if (mPromptView != null && !LiveCommonData.isGMRoom()) {
                    mPromptView.showLiveClosed(true);
                }
                FollowedStarUtils.updateStarLiveState(LiveCommonData.getStarId(), false);
            }
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key) || IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY.equals(key)) {
            // A star or line switch allows the enter-room report to be sent again for the next
            // star.
            isFirstRequestStarInfo = false;
        } else if (IssueKey.ISSUE_CLOSE_LIVE_ROOM.equals(key) || IssueKey.ISSUE_STOP_VIDEO_STREAM.equals(key)) {
            stopStream(false);
        } else if (IssueKey.ISSUE_GAME_STOP_VIDEO_STREAM.equals(key)) {
            // The Boolean payload asks for an automatic replay after 5 seconds; otherwise the
            // replay waits for onResume.
            stopStream(false);
            isGameStopVideo = true;
            if (data != null && (Boolean) data) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rePlayVideo();
                    }
                }, 5000);
            }
        }
	    else if (IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER.equals(key)) {
		    // Non-empty chat content is sent to the server as a speak log; the result is ignored
		    // either way.
		    Message.ReceiveModel model = (Message.ReceiveModel) data;
		    if (model != null && !TextUtils.isEmpty(model.getContent())) {
			    LiveAPI.sendSpeakLog(UserUtils.getTokenKey(), UserUtils.getUserId(), LiveCommonData.getStarId(), model.getContent(), model.isPrivateMessage())
					    .execute(UserUtils.getTokenKey(), new RequestCallback<UserSparkResult>() {

						    @Override
						    public void onRequestFailure(UserSparkResult result) {
						    }

						    @Override
						    public void onRequestSuccess(UserSparkResult result) {
						    }
					    });
		    }
	    } else if (IssueKey.ISSUE_NOTIFY_INCOMING_RING.equals(key)) {
            // Index 0 resumes playback; any other value pauses it.
            int index = (Integer) data;
            if (index == 0) {
                continuePlay();
            } else {
                pause();
            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // Room switch by scrolling: pending requests are cancelled and, when room data is
            // present, all playback state is reset before playing the new star and refreshing
            // lucky boxes.
            RoomListResult.Data roomData = (RoomListResult.Data) data;
            cancelRequest();
            if (roomData != null) {
                stopRetry();
                mIsPlaying = false;
                mIsEndingLianMai = false;
                mCurPlayingStarId = 0;
                mConnVideoMessage = null;
                mPromptView.setVisibility(View.VISIBLE);
                mGoToGmStarRoom.setVisibility(View.GONE);
                PromptUtils.dismissProgressDialog();
                if (mPromptView != null) {
                    mPromptView.showLoading();
                }
                if (!UserUtils.useIjkPlayer) {
                    // The Zego surface is hidden until the new star's first frame, so the old
                    // room's last frame does not show.
                    mSurfaceView.setVisibility(View.GONE);
                }
                refreshVideo(roomData.getXyStarId());
                refreshLucyBox(true);
                LiveCommonData.setEnterRoomTime(System.currentTimeMillis());
            }
        } else if (IssueKey.ISSUE_SHOW_OFFITIAL_LIVEON.equals(key)) { // 监听system的官方直播
            // An official broadcast starting forces a replay for its star, even if a stream was
            // already marked as playing.
            Message.GMLiveMsg msg = (Message.GMLiveMsg) data;
            if (msg != null) {
                mIsPlaying = false;
                mPromptView.setVisibility(View.VISIBLE);
                if (mPromptView != null) {
                    mPromptView.showLoading();
                }
                refreshVideo(msg.getmData().getStar_id());
            }
        } else if (IssueKey.ISSUE_SHOW_OFFITIAL_LIVEOFF.equals(key)) { // 关播
            stopStream(false);

            if (mPromptView != null) {
                mPromptView.showLiveClosed(true);
            }
        } else if (IssueKey.FORCE_KISS_ING_MESSAGE.equals(key)) {
            // Force kiss messages only change the Zego playback volume.
            processForceKiss(data);
        } else if (IssueKey.ISSUE_PLAY_STREAM_CUSTOM_URL_NOT_LOGIN.equals(key)) {
            // Plays a custom RTMP URL through PlayerManager into the TextureView.
            PlayerManager.getInstance().playCustomRtmpUrl(mSurfaceView);
        } else if (IssueKey.ISSUE_STOP_AUDIO_ROOM_STREAM.equals(key)) {
            // Empty or null stream ids are ignored for both the audio-room stop and play keys.
            String streamId = (String) data;
            if (streamId != null && streamId.length() > 0) {
                stopStarStreamFast(streamId);
            }
        } else if (IssueKey.ISSUE_PLAY_AUDIO_ROOM_STREAM.equals(key)) {
            String streamId = (String) data;
            if (streamId != null && streamId.length() > 0) {
                playStarStreamFast(streamId);
            }
        } else if (IssueKey.ISSUE_NOTIFY_NEW_LUCKY_BOX.equals(key)) {
            // A new lucky box refreshes the dialog without hiding the current one first.
            refreshLucyBox(false);
        } else if (IssueKey.ISSUE_PRE_PLAY_NEXT_VIDEO.equals(key) && UserUtils.useIjkPlayer) {
            int curStarIdVtype = (int) data;
            IJKPlayerManager.getInstance().onPreloadDirection(curStarIdVtype);
        }
    }
    /**
     * Cancels requests and retries, drops observers and command registration, then unregisters the
     * receiver and releases the players. Remaining handler messages are cleared so no delayed
     * replay runs on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequest();
        stopRetry();
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
        // unregisterReceiver throws if the receiver was never registered, which is the case when
        // no first frame arrived, so the error is caught and printed.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasRegisterReceiver = false;
        if (UserUtils.useIjkPlayer) {
            IJKPlayerManager.getInstance().releaseAll();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPromptView != null) {
            mPromptView.release();
        }
    }
    /**
     * Maps the LOGIN_FINISHED command to onLoginFinish, which is looked up by name through
     * reflection.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.create(this, commandMap).add(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }
    /**
     * After a successful login, stops the stream, makes sure Zego is initialised, then replays the
     * LianMai stream or refreshes the room; failed logins change nothing.
     */
    public void onLoginFinish(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            stopStream(false);
            ZegoApiManager.getInstance().ensureInitialized();
            if (mConnVideoMessage == null) {
                refreshVideo(LiveCommonData.getStarId());
            } else {
                playLianMaiVideo();
            }
        }
    }
    /**
     * Each resume checks lucky boxes again and restarts a stream a game stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLucyBox(false);
        rePlayVideo();
    }

    /**
     * Pauses by stopping the stream outright; continuePlay restarts it from scratch.
     */
    public void pause() {
        stopStream(false);
    }


    /**
     * Starts the Zego stream with no view attached, as audio only.
     */
    public void playAudioStreamFast(String streamId) {
        ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(streamId, null);
        LogUtils.info(TAG, "playAudioStreamFast  streamId=" + streamId);
    }

    public void playStarStreamFast(String streamId) {
        String tpStreamId = streamId;
        if (!TextUtils.isEmpty(streamId) && streamId.contains("rtmp")) {
            ZegoStreamExtraPlayInfo info = new ZegoStreamExtraPlayInfo();
            info.params = "";
            info.rtmpUrls = new String[]{streamId};
            tpStreamId = streamId.substring(streamId.lastIndexOf("/") + 1);
            ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(tpStreamId, mSurfaceView, info);
            ZegoApiManager.getInstance().getLiveRoom().setViewMode(1, tpStreamId);
            LogUtils.info(TAG, "playRemoteStreamFast  tpStreamid=" + tpStreamId + ", url=" +streamId);
        } else {
            ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(tpStreamId, mSurfaceView);
            ZegoApiManager.getInstance().getLiveRoom().setViewMode(1, tpStreamId);
            LogUtils.info(TAG, "playRemoteStreamFast  tpStreamid=" + tpStreamId);
        }
    }

    /**
     * Stops the Zego stream under exactly the given id, with no RTMP parsing.
     */
    public void stopAudioStreamFast(String streamId) {
        ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(streamId);
        LogUtils.info(TAG, "stopAudioStreamFast  streamId=" + streamId);
    }

    /**
     * Derives the same stream id as playStarStreamFast, so an RTMP URL stops the stream that was
     * started from it.
     */
    public void stopStarStreamFast(String streamId) {
        String tpStreamId = streamId;
        if (!TextUtils.isEmpty(streamId) && streamId.contains("rtmp")) {
            tpStreamId = streamId.substring(streamId.lastIndexOf("/") + 1);
            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamId);
            LogUtils.info(TAG, "stopStarStreamFast  streamId=" + tpStreamId);
        } else {
            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamId);
            LogUtils.info(TAG, "stopStarStreamFast  streamId=" + tpStreamId);
        }
    }
    /**
     * Stops the active engine and sends LEAVE_ROOM, then clears the playing flag and the star id,
     * so the next play restarts timing and refreshVideo plays again.
     */
    public void stopStream(boolean killMsgSrv) {
        LogUtils.info(TAG, "VideoFragment,stopStream,needLogout = " + killMsgSrv);
        if (UserUtils.useIjkPlayer) {
            IJKPlayerManager.getInstance().stopCurPlayerStream();
        } else {
            PlayerManager.getInstance().stopVideo(killMsgSrv);
        }
        CommandCenter.getInstance().execute(new Command(CommandID.LEAVE_ROOM));
        mIsPlaying = false;
        mCurPlayingStarId = 0;
    }
}
