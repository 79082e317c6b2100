/*
 * Runs the anchor's mobile streaming screen, both before and during a broadcast. It binds the
 * layout and starts a camera preview through a LiveStarManager. It then fetches the room's cover
 * audit state to decide whether the start button may begin a broadcast. A cover change goes from
 * the image picker callbacks to an upload, whose result comes back through mMessageHandler; that
 * handler submits the new URL and updates the cover flags. The flags mHasCover, mUploadedCover,
 * mHasAuditedCover and mHasRejectedCover are shared by the room-info response, the upload result
 * and the start button. Live start and stop notifications from the observer bus switch between the
 * edit panel and the close controls, and a location lookup fills the area label.
 */
package com.welnotix.android.fragment.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.fragment.live.mobile.LiveStarManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.helper.LianmaiHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.live.video.LianmaiVideoView;
import com.welnotix.android.widget.popwindow.MobileMoveSoundPopWindow;
import com.welnotix.android.widget.popwindow.StarLiveRoomSettingWindow;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

/**
 * @Description: 主播手机直播开播页
 */

public class MobileLiveStarFragment extends BaseFragment implements View.OnClickListener, PickImageHelper.Callback, OnDataChangeObserver, SensorEventListener {
    private static final String TAG = MobileLiveStarFragment.class.getSimpleName();
    @BindView(R.id.id_replace_cover_bt)
    View mReplaceCoverBtn;
    @BindView(R.id.cover_image_view)
    ImageView mCoverImageView;
    @BindView(R.id.start_show_btn)
    TextView mStartShowBtn;
    @BindView(R.id.id_live_back)
    View mLiveBackBtn;
    @BindView(R.id.star_close_layout)
    View mLiveCloseBtn;
    @BindView(R.id.star_switch_layout)
    RoundRelativeLayout mSwitchLayout;
    @BindView(R.id.beauty_icon_setting)
    ImageView mBeautyIconSetting;
    @BindView(R.id.lianmai_video)
    LianmaiVideoView mLianmaiVideo;
    @BindView(R.id.star_edit_info_layout)
    View mStarInfoLayout;
    @BindView(R.id.location_layout)
    View mLocationBt;
    @BindView(R.id.location_address)
    TextView mLocationAddress;
    @BindView(R.id.anchor)
    View mAnchor;
    @BindView(R.id.star_audio_btn)
    View mSwitchAudioBtn;
    @BindView(R.id.star_switch_camera)
    View mSwitchCameraBtn;
    @BindView(R.id.beauty_icon)
    ImageView mSwitchBeautyIcon;
    @BindView(R.id.star_beauty_btn)
    View mSwitchBeautyBtn;
    @BindView(R.id.star_switch_mic)
    ImageView mSwitchMicBtn;
    @BindView(R.id.star_effect_btn)
    View mSwitchEffectBtn;
    @BindView(R.id.photograph_light_layout)
    View mLight;//补光
    @BindView(R.id.star_menu_layout)
    View mMenuLayout;
    @BindView(R.id.star_setting_bt)
    View mSettingBtn;
    @BindView(R.id.close_live)
    View mCloseLive;
    LianmaiHelper mLianmaiHelper;
    private LiveStarManager mliveStarManager;
    private StarLiveRoomSettingWindow mStarLiveRoomSettingWnd;
    /**
     * True once the room reports any cover, approved or under audit. When no audited cover exists,
     * this flag and mUploadedCover decide whether the start button asks for an upload or rechecks
     * the room.
     */
    private boolean mHasCover;
    /**
     * Set only after mMessageHandler successfully submits a cover URL. A fresh upload therefore
     * makes the start button fall through to a room-info recheck instead of asking for an upload.
     */
    private boolean mUploadedCover;

    /**
     * True when an approved cover is in place, either audited outright or kept while a newer one
     * is under audit. It lets the start button go straight to onLivePrompt.
     */
    private boolean mHasAuditedCover;
    /**
     * Set only for the rejected audit status and cleared by a successful upload. The start button
     * checks it before any other flag.
     */
    private boolean mHasRejectedCover;
    /**
     * These codes are matched against the room's cover audit status in requestRoomInfo; any other
     * value takes the not-submitted branch.
     */
    private final int AUDIT_STATUS_NO_SUBMIT = 0;
    private final int AUDIT_STATUS_REJECTED = 1;
    private final int AUDIT_STATUS_AUDITED = 2;
    private final int AUDIT_STATUS_AUDITING = 3;

    private Unbinder unbinder;
    private View mRootView;
    private Handler handler;
    private Context mContext;
    private PickImageHelper mPickImageHelper;
    private String mPicUrl;
    private String mSelectedImagePath;

    /**
     * Timestamp shared by the audio, camera and mic buttons. A tap on any of the three is ignored
     * unless more than 1000 ms have passed since the last accepted tap on any of them.
     */
    private long preOperationTime = 0;
    /**
     * Tracks whether mMenuLayout is shown. The settings button flips it, and a successful audio
     * chat publish forces it to false.
     */
    private boolean isShowMenu = true;
    private boolean beautyIsOpen = true;

    /**
     * The accelerometer is looked up in initBeauty, registered in onResume and unregistered in
     * onPause.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Binding must come before listeners are set, and the manager must have its activity and
     * preview surface before later steps use it. The room request runs without prompts, so on
     * success it only enables the start button. The location lookup starts right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        // Inflated without a parent, so root layout attributes that depend on a parent are not
        // applied.
        mRootView = inflater.inflate(R.layout.layout_mobile_live_star, null);
        unbinder = ButterKnife.bind(this, mRootView);
        mReplaceCoverBtn.setOnClickListener(this);
        mStartShowBtn.setOnClickListener(this);
        mLiveBackBtn.setOnClickListener(this);
        mLiveCloseBtn.setOnClickListener(this);
        mLocationBt.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mCloseLive.setOnClickListener(this);
        mLianmaiHelper = new LianmaiHelper(getActivity());
        mliveStarManager = new LiveStarManager();
        mliveStarManager.attachActivity(getActivity());
        mliveStarManager.setPreviewView2(mLianmaiVideo.getCameraPreView());
        handler = new Handler();
        // The video view is handed to the helper one second later. The null check covers a view
        // destroyed in the meantime, because onDestroyView nulls mLianmaiHelper as well as
        // clearing pending callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLianmaiHelper == null) {
                    return;
                }
                mLianmaiHelper.setVideoView(mLianmaiVideo);
            }
        }, 1000);

        initBeauty();
        // Created here because setSwitchAudioBtn and showCloseDialog both use it; the field is
        // declared further down the class.
        mMobileMoveSoundPopWindow = new MobileMoveSoundPopWindow(LayoutInflater.from(getActivity()).inflate(R.layout.mobile_move_sound_view, null));
        requestRoomInfo(false);
        openLocation();
        setSwitchAudioBtn();
        setSwitchCameraBtn();
        setSwitchMicBtn();
        // Each key registered here is dispatched to onDataChanged, and onDestroyView removes this
        // observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_PLAY_MUSIC, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_SELECT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_FU_MODULE_LOAD, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_STAR_LIVE_SETTING, this);
        return mRootView;
    }

    /**
     * Only looks up the default accelerometer; registering the listener is left to onResume.
     */
    private void initBeauty() {
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


    /**
     * On live start the info editing panel hides and the close controls show; on live stop the
     * reverse happens. For the music key the data is cast to a String path. A successful audio
     * chat publish hides the menu and sets isShowMenu to false, so the next settings tap shows the
     * menu again.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.ISSUE_LIVE_START.equals(key)) {
            mStarInfoLayout.setVisibility(View.GONE);
            setShowCloseBt(true);
            mCloseLive.setVisibility(View.VISIBLE);
        } else if (IssueKey.ISSUE_LIVE_STOP.equals(key)) {
            mStarInfoLayout.setVisibility(View.VISIBLE);
            setShowCloseBt(false);
            mCloseLive.setVisibility(View.GONE);
        } else if (IssueKey.ISSUE_LIVE_PLAY_MUSIC.equals(key)) {
            String musicPath = (String) data;
            mliveStarManager.playMusic(musicPath);
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_SELECT.equals(key)) {
            mLianmaiHelper.showDialog();
        } else if (IssueKey.ISSUE_LIVE_FU_MODULE_LOAD.equals(key)) {
        } else if (IssueKey.ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS.equals(key)) {
            isShowMenu = false;
            mMenuLayout.setVisibility(View.GONE);
        } else if (IssueKey.ISSUE_NOTIFY_STAR_LIVE_SETTING.equals(key)) {
        }
    }

    @Override
    public void onImagePicFail() {
        PromptUtils.showToast(R.string.upload_pic_failed);
    }

    @Override
    public void onImagePicSuccess(String path) {
        // The picker hands back the chosen image path, and the upload's outcome returns through
        // mMessageHandler.
        upLoadImage(path);
    }

    /**
     * The observer is removed first, so no notification reaches views after they are unbound. The
     * helper and manager are then released, the views unbound, and the pending delayed video-view
     * callback cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataChangeNotification.getInstance().removeObserver(this);
        if (mLianmaiHelper != null) {
            mLianmaiHelper.release();
            mLianmaiHelper = null;
        }
        if (mliveStarManager != null) {
            mliveStarManager.destroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Routes taps from the views registered in onCreateView. The start button checks its flags in
     * priority order: a rejected cover blocks, and an audited cover starts the show at once. With
     * no cover at all it asks for an upload. Otherwise, for a cover only under audit or just
     * uploaded, the room info is fetched again with prompts so the latest audit result decides.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getView().getId() && InputMethodUtils.isSoftInputShown()) {
            InputMethodUtils.hideSoftInputForActivity((Activity) mContext);
        } else if (v.getId() == R.id.id_replace_cover_bt) {
            // A new picker is made for each tap, bound to mMessageHandler, which receives the
            // upload result. The crop size is 400 by 400.
            mPickImageHelper = new PickImageHelper(getActivity(), mMessageHandler);
            mPickImageHelper.setCropSize(400, 400);
            mPickImageHelper.setCallback(this);
            mPickImageHelper.onPickRequest("");
            MobclickAgent.onEvent(mContext, "进行手机直播", "编辑封面");
        } else if (v.getId() == R.id.start_show_btn) {
            if (mHasRejectedCover) {
                PromptUtils.showToast("封面未通过审核，请重新上传");
            } else if (mHasAuditedCover) {
                onLivePrompt();
            } else if (!mHasCover && !mUploadedCover) {
                PromptUtils.showToast("请先上传直播封面");
            } else {
                requestRoomInfo(true);
            }
        } else if (v.getId() == R.id.location_layout) {
            // Location toggles on the manager's flag, and opening it starts a fresh lookup.
            if(mliveStarManager.isLocationEnabled()){
                closeLocation();
            }else{
                openLocation();
            }
        } else if (v.getId() == R.id.id_live_back || v.getId() == R.id.star_close_layout) {
            showCloseDialog();
        } else if (v.getId() == R.id.star_setting_bt) {
            isShowMenu = !isShowMenu;
            if (isShowMenu) {
                mMenuLayout.setVisibility(View.VISIBLE);
            } else {
                mMenuLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.close_live) {
            showCloseDialog();
        }
    }

    /**
     * Shows or hides the sound panel at the right center of the root view, subject to the shared
     * throttle. Example: taps at 0 ms and 800 ms here, then a tap at 1500 ms on the camera button.
     * The 800 ms tap is dropped because 800 is not over 1000, and the 1500 ms tap passes because
     * 1500 - 0 > 1000.
     */
    private void setSwitchAudioBtn() {
        mSwitchAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - preOperationTime) > 1000) {
                    // The timestamp is taken before acting here, while the camera and mic buttons
                    // update it after acting; either way the next tap is measured from this one.
                    preOperationTime = System.currentTimeMillis();
                    if (mMobileMoveSoundPopWindow.isShowing()) {
                        mMobileMoveSoundPopWindow.dismiss();
                    } else {
                        mMobileMoveSoundPopWindow.showAtRightCenter(mRootView, 0);
                    }
                }
            }
        });
    }
    /**
     * Flips between the front and back camera through the manager, using the same throttle.
     */
    private void setSwitchCameraBtn() {
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - preOperationTime) > 1000) {
                    mliveStarManager.toggleFrontCam();
                    preOperationTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Toggles the manager's mic flag and sets the icon from the new state, so a closed mic shows
     * the closed icon.
     */
    private void setSwitchMicBtn() {
        mSwitchMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - preOperationTime) > 1000) {
                    if (mliveStarManager.isMicEnabled()) {
                        mliveStarManager.setMicEnabled(false);
                        mSwitchMicBtn.setImageResource(R.drawable.icon_star_menu_mic_close);
                    } else {
                        mliveStarManager.setMicEnabled(true);
                        mSwitchMicBtn.setImageResource(R.drawable.icon_star_menu_mic_open);
                    }
                    preOperationTime = System.currentTimeMillis();            }
                }
        });
    }

    /**
     * The preview restarts on every resume, but only once the manager exists. The camera is
     * enabled on the shared live-room instance before the preview starts. The accelerometer
     * listener depends on the same check and is removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mliveStarManager != null) {
            ZegoApiManager.getInstance().getLiveRoom().enableCamera(true);
            mliveStarManager.startPreview2();
            if(mSensorManager != null) {
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }


    /**
     * Only the sensor is released here; the preview keeps running until stopPreview is called from
     * outside.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        event.sensor.getType();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives the picker's upload result. A what of 1 with a non-null obj carries the uploaded
     * image URL, and anything else shows a failure toast. On success the URL is submitted as the
     * room cover. Once the server accepts it, the cover counts as uploaded, any rejection is
     * cleared and the start button is re-enabled.
     */
    private final Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened by upLoadImage is closed first, whatever the outcome.
            PromptUtils.dismissProgressDialog();
            if (msg.what == 1 && null != msg.obj) {
                mPicUrl = (String) msg.obj;
                LiveAPI.setAppPicUrl(UserUtils.getTokenKey(), UserUtils.getUserId(), mPicUrl).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        PromptUtils.dismissProgressDialog();
                        PromptUtils.showToast(getString(R.string.upload_pic_failed));
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        mUploadedCover = true;
                        mHasRejectedCover = false;
                        PromptUtils.dismissProgressDialog();
                        // The text depends on whether an approved cover already exists. If it
                        // does, the new cover replaces it after audit; if not, broadcasting waits
                        // for the audit.
                        PromptUtils.showToast(mHasAuditedCover ? "上传成功，审核通过后自动更新" : "上传成功，审核通过后开播");
                        if (mStartShowBtn != null) {
                            mStartShowBtn.setEnabled(true);
                        }
                        // The local file is shown at once instead of waiting for the server copy.
                        // Loading the URL over the network is the fallback if decoding throws.
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(mSelectedImagePath);
                            mCoverImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            ImageUtils.loadImage(mCoverImageView, mPicUrl, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                                    R.drawable.default_mobile_show_img);
                        }


                    }
                });

            } else {
                PromptUtils.showToast(R.string.upload_pic_failure);
            }
        }
    };

    /**
     * Fetches the room, resets the three cover flags and rebuilds them from the audit status. With
     * showPromptOnResult false (the initial load) it only enables the start button. With true (the
     * start button's recheck) it either starts the show or explains why not. A failed request only
     * closes the progress dialog.
     */
    private void requestRoomInfo(final boolean showPromptOnResult) {
        PromptUtils.showProgressDialog(mContext, R.string.requesting);
        LiveAPI.getRoomStar(UserUtils.getUserId()).execute(new RequestCallback<RoomStarResult>() {
            @Override
            public void onRequestFailure(RoomStarResult result) {
                PromptUtils.dismissProgressDialog();
            }

            @Override
            public void onRequestSuccess(RoomStarResult result) {
                PromptUtils.dismissProgressDialog();
                mPicUrl = result.getData().getRoom().getAppPicUrl();
                String auditPicUrl = result.getData().getRoom().getAuditAppPicUrl();
                int auditStatus = result.getData().getRoom().getAuditAppPicStatus();

                RoomStarResult.Room room = result.getData().getRoom();
                // The approved cover URL, visitor count and follower count are copied into
                // LiveCommonData before the flags are rebuilt.
                LiveCommonData.setAppPicUrl(mPicUrl);
                LiveCommonData.setVisitorCount(room.getRealVisitorCount());
                LiveCommonData.setFollowersCount(result.getData().getUser().getFollowersCount());
                // Reset so that a repeated request never keeps flags from an earlier response.
                mHasCover = false;
                mHasAuditedCover = false;
                mHasRejectedCover = false;

                // Example, auditing (3) with a non-empty approved URL: the pending image is shown
                // but an audited cover is marked, so the start button starts at once. Auditing
                // with no approved URL leaves mHasAuditedCover false, so the recheck prompt says
                // the cover is still being audited.
                switch (auditStatus) {
                    case AUDIT_STATUS_NO_SUBMIT:
                    // Unknown codes are treated as not submitted, and an existing approved URL
                    // still counts as an audited cover.
                    default:
                        if (!TextUtils.isEmpty(mPicUrl)) {
                            showAuditedCover();
                        }

                        break;
                    case AUDIT_STATUS_AUDITING:
                        showAuditingCover(auditPicUrl);
                        if (!TextUtils.isEmpty(mPicUrl)) {
                            mHasAuditedCover = true;
                        }
                        break;
                    // A rejected status shows the rejected image itself and blocks starting until
                    // a new upload clears the flag.
                    case AUDIT_STATUS_REJECTED:
                        showAuditingCover(auditPicUrl);
                        mHasRejectedCover = true;
                        break;
                    case AUDIT_STATUS_AUDITED:
                        showAuditedCover();
                        break;
                }

                if (showPromptOnResult) {
                    if (mHasRejectedCover) {
                        PromptUtils.showToast("封面未通过审核，请重新上传");
                    } else if (mHasAuditedCover) {
                        onLivePrompt();
                    } else {
                        PromptUtils.showToast("封面审核中，请稍后开播");
                    }
                } else {
                    if (mStartShowBtn != null) {
                        mStartShowBtn.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Shows the cached system message, if any, in a dialog that back and outside taps cannot
     * cancel. The live session starts right away without waiting for that dialog.
     */
    private void onLivePrompt() {
        final String mMessage = Cache.readConfigMap().get("mobile_system_message");
        if (!TextUtils.isEmpty(mMessage)) {
            StandardPromptDialog dialog = new StandardPromptDialog(getActivity(), new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public void onClick() {

                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setBuyingPromptText(mMessage);
            dialog.setSureButtonText(getString(R.string.just_know_about_text));
            dialog.show();
        }
        mliveStarManager.startLive();
    }

    /**
     * While live, the close button is shown and the switch layout's top corners are square (radius
     * 0). Otherwise the button hides and those corners round to 22 dp converted to pixels.
     */
    private void setShowCloseBt(boolean isLiveShow) {
        int padding = 0;
        if (isLiveShow) {
            mLiveCloseBtn.setVisibility(View.VISIBLE);
        } else  {
            mLiveCloseBtn.setVisibility(View.GONE);
            int v = DisplayUtils.dpToPx(22);
            padding = v;
        }
        mSwitchLayout.getDelegate().setTopLeftRadius(padding);
        mSwitchLayout.getDelegate().setTopRightRadius(padding);
    }


    /**
     * Confirming stops the live session through the manager and closes the sound panel if it is
     * open.
     */
    public void showCloseDialog() {
        StandardDialog mStopLiveDialog = new StandardDialog(getContext());
        mStopLiveDialog.setContentText(R.string.stop_live_dialog_title);
        mStopLiveDialog.setViceContentText(R.string.stop_live_dialog_content);
        mStopLiveDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mliveStarManager.stopLive();
                if (mMobileMoveSoundPopWindow.isShowing()) {
                    mMobileMoveSoundPopWindow.dismiss();
                }
            }
        });
        mStopLiveDialog.show();
    }
    /**
     * Returns false when the manager was never created.
     */
    public boolean isLive() {
        if(mliveStarManager != null) {
            return mliveStarManager.isLiveStarted();
        }
        return false;
    }

    /**
     * Lets callers stop the camera preview. It needs the manager, so it must follow onCreateView.
     */
    public void stopPreview() {
        mliveStarManager.stopPreview2();
    }

    /**
     * Loads the approved URL from mPicUrl rather than from an argument, and sets both mHasCover
     * and mHasAuditedCover.
     */
    private void showAuditedCover() {
        mHasCover = true;
        mHasAuditedCover = true;
        ImageUtils.loadImage(mCoverImageView, mPicUrl, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                R.drawable.default_mobile_show_img);
    }

    private MobileMoveSoundPopWindow mMobileMoveSoundPopWindow;

    /**
     * Keeps the path so the local file can be shown once the server accepts the uploaded URL.
     */
    private void upLoadImage(String select_path) {
        PromptUtils.showProgressDialog(mContext, R.string.upload_image);
        if (mPickImageHelper != null) {
            mSelectedImagePath = select_path;
            mPickImageHelper.uploadImage(select_path, 11);
        }
    }

    /**
     * Shows the image under audit and marks that a cover exists, without touching the audited
     * flag.
     */
    private void showAuditingCover(final String picUrl) {
        mHasCover = true;
        ImageUtils.loadImage(mCoverImageView, picUrl, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(), R.drawable.default_mobile_show_img);
    }

    /**
     * Runs a one-shot lookup: the listener stops the location service after its first callback,
     * valid or not. A valid fix has the province and city suffix characters removed. For the five
     * province names checked, the area string is city-district; otherwise it is province-city, so
     * province "X省" and city "Y市" give "X-Y". The parts and coordinates are saved, while the label
     * shows only the city.
     */
    private void location() {
        final BDLBSManager bdlbsManager = BDLBSManager.getInstance(BaseApplication.getAppContext());
        bdlbsManager.start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if(bdlbsManager.isValidLocation(location)) {
                    String province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    if(!StringUtils.isEmpty(province)) {
                        if (province.endsWith("省")) {
                            province = province.replace("省", "");
                        } else if (province.endsWith("市")) {
                            province = province.replace("市", "");
                        }
                    }
                    if(!StringUtils.isEmpty(city)) {
                        if (city.endsWith("市")) {
                            city = city.replace("市", "");
                        }
                    }
                    LogUtils.debug(TAG, province + "=" + city + "=" + district);
                    String addressStr;
                    if (!StringUtils.isEmpty(province) && (province.contains("北京") || province.contains("天津") || province.contains("上海") || province.contains("重庆") || province.contains("香港"))) {
                        addressStr = city + "-" + district;
                    } else {
                        addressStr = province + "-" + city;
                    }
                    SecretFileUtil.getInstance().putString2("last_province",province);
                    SecretFileUtil.getInstance().putString2("last_city",city);
                    SecretFileUtil.getInstance().putString2("last_district",district);
                    SecretFileUtil.getInstance().putString2("last_longitude", "" + location.getLongitude());
                    SecretFileUtil.getInstance().putString2("last_latitude", "" + location.getLatitude());
                    LiveCommonData.setCity(addressStr);
                    if (mLocationAddress != null) {
                        mLocationAddress.setText(city);
                    }
                    bdlbsManager.stop();
                }else{
                    bdlbsManager.stop();
                }
            }
        });
    }

    /**
     * Turns off location on the manager and resets the label to its placeholder text.
     */
    private void closeLocation(){
        mliveStarManager.setLocationEnabled(false);
        mLocationAddress.setText("显示地区");
    }

    /**
     * Starts the lookup before setting the manager flag. The label changes only when a valid fix
     * arrives.
     */
    private void openLocation(){
        location();
        mliveStarManager.setLocationEnabled(true);
    }

    /**
     * Results are forwarded only while a picker exists and reports itself available, so pick and
     * crop results reach the picker callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPickImageHelper != null && mPickImageHelper.isAvailable()) {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int remoteVideoDispWith = 0;
    private int remoteVideoDispHeight = 0;

    /**
     * After each configuration change, such as rotation, the remote video view is resized to the
     * screen's current width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenHeight());
        mLianmaiVideo.getRemoteVideoView().setLayoutParams(videoViewParams);
    }

}
