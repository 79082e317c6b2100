/*
 * A layout holding a camera preview texture and a remote video texture that switches between
 * single and lianmai display. It subscribes to the single-mode and lianmai-mode notifications
 * while it is being built. Each notification records the display mode and calls applyVideoMode.
 * That method toggles the remote view, broadcasts a screen-size change and tells the Zego live
 * room which texture to preview on. Only release drops the subscriptions and clears the preview,
 * because onDetachedFromWindow just calls super.
 */
package com.welnotix.android.widget.live.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.fragment.live.mobile.LiveStarManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.Screen;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.utils.agora.UserInfo;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.Map;

public class LianmaiVideoView extends RelativeLayout implements
        OnDataChangeObserver {

    @BindView(R.id.remote_video_view)
    TextureView mRemoteVideoView;
    @BindView(R.id.camera_video_view)
    TextureView mCameraPreView;
    @BindView(R.id.layout_video)
    LinearLayout mVideoLayout;


    private Context context;
    private LiveStarManager starManager;
    /**
     * Holds COMMON_MODE after a single-mode event, or the int carried by the last lianmai event;
     * getDispVideoMode exposes it.
     */
    private int dispVideoMode = COMMON_MODE;


    /**
     * These ints are the values dispVideoMode takes; they are separate from the VideoMode enum,
     * which picks the layout.
     */
    public static final int COMMON_MODE = 0;//普通视频模式
    public static final int LIANMAI_MODE = 1;//连麦模式

    public enum VideoMode {
        common,LianMai
    }

    private final HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    private Map<Integer, UserInfo> userInfos = new HashMap<>();

    public LianmaiVideoView(Context context) {
        super(context);
        initView(context);
    }

    public LianmaiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children directly, so ButterKnife.bind
        // can resolve the three bound fields from this view.
        View.inflate(context, R.layout.lianmai_video_view, this);
        ButterKnife.bind(this);
        // Subscribing here means events arrive from construction onward, even before attachment,
        // and keep arriving until release is called.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_LIANMAI_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_SINGLE_MODE, this);
        mVideoLayout.setVisibility(VISIBLE);
        mCameraPreView.setTag(R.id.tag_keep,1);
        mRemoteVideoView.setTag(R.id.tag_keep,1);
    }


    public void release() {
        DataChangeNotification.getInstance().removeObserver(this);
        ZegoApiManager.getInstance().getLiveRoom().setPreviewView(null);
    }

    /**
     * The dispVideoMode parameter shadows the field, and this method never writes the field, so
     * direct callers must set the field themselves as onDataChanged does.
     */
    public void applyVideoMode(VideoMode videoMode, int dispVideoMode) {
        if (videoMode.equals(VideoMode.common)) {
            mRemoteVideoView.setVisibility(GONE);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, Screen.SCREEN_FULL);
            ZegoApiManager.getInstance().getLiveRoom().setPreviewView(mCameraPreView);
        } else if (videoMode.equals(VideoMode.LianMai)) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCREENSIZE_CHANGE, Screen.SCREEN_PK);
            mRemoteVideoView.setVisibility(VISIBLE);
            // Only 0 keeps the preview on the camera texture; any other value, e.g. 1, routes it
            // to the remote texture.
            if (dispVideoMode == 0)
                ZegoApiManager.getInstance().getLiveRoom().setPreviewView(mCameraPreView);
            else
                ZegoApiManager.getInstance().getLiveRoom().setPreviewView(mRemoteVideoView);
        }
    }


    /**
     * 获取预览view
     */
    public View getCameraPreView() {
        return mCameraPreView;
    }


    /**
     * 获取当前用户显示模式
     */
    public int getDispVideoMode() {
        return dispVideoMode;
    }

    /**
     * 获取连麦观众 view
     */

    public View getRemoteVideoView() {
        return mRemoteVideoView;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.ISSUE_LIVE_SINGLE_MODE)) {
            dispVideoMode = COMMON_MODE;
            applyVideoMode(VideoMode.common, COMMON_MODE);
        } else if (key.equals(IssueKey.ISSUE_LIVE_LIANMAI_MODE)) {
            // The value must be an Integer; the cast unboxes it, so null or another type throws
            // here.
            dispVideoMode = (int) value;
            applyVideoMode(VideoMode.LianMai, (int) value);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
