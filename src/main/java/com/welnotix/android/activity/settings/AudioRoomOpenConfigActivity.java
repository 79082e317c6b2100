/*
 * Lets a star account set a title and notice, then open its interactive voice room as either an
 * audio room or a KTV room. onCreate binds the views and calls requestRoomInfo, whose response
 * picks mHudongRoomType and liveState or closes the screen. Each onResume refills both fields with
 * the title and notice stored on the server. A click on the open button checks that both fields
 * are non-empty and sends the open request for the current room type. Success caches the submitted
 * title and notice, and both success and failure finish the activity.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.ActivityInfo;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.HudongRoomLiveAPI;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.HudongRoomInfoResult;
import com.welnotix.android.cloudapi.result.HudongRoomLiveConfigResult;
import com.welnotix.android.cloudapi.result.RoomInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 开启语音房间直播界面
 */
@EnableDragToClose()
public class AudioRoomOpenConfigActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView mOpenRoomLiveBtn;
    private EditText mAudioRoomTitleEdit;
    private EditText mAudioRoomNoticeEdit;
    public static final String CLOSE_SLIDING_MENU = "close_sliding_menu";
    /**
     * Compared against mHudongRoomType; they match voice_type 0 and 1 in the room info response.
     */
    private final int AUDIO_ROOM_TYPE = 0;
    private final int KTV_ROOM_TYPE = 1;
    /**
     * Starts as the audio type, and only requestRoomInfo's success callback changes it. A click
     * before that response arrives therefore sends the audio request.
     */
    private int mHudongRoomType = 0;
    /**
     * Filled from isVoice_live in requestRoomInfo; onClick only reads it to show a toast.
     */
    private boolean liveState = false;

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        // The enter call and the end and track calls bracket the click for the tracking SDKs. The
        // early-return path repeats the end calls so the pair closes on every exit.
        MethodInfo.onClickEventEnter(v, this);
        if (v.getId() == R.id.audio_open_live_btn) {
            // Only an empty string is rejected, so a title or notice made only of spaces passes
            // this check.
            if (mAudioRoomTitleEdit.getText().toString().length() == 0
                    || mAudioRoomNoticeEdit.getText().toString().length() == 0) {
                PromptUtils.showToast("直播间标题和公告不能为空");
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The toast does not return, so the open request below is still sent when the room is
            // already live.
            if (liveState) {
                PromptUtils.showToast("你的房间已在开播状态");
            }
            if (mHudongRoomType == AUDIO_ROOM_TYPE) {
                audioRoomLiveRequest(mAudioRoomTitleEdit.getText().toString(), mAudioRoomNoticeEdit.getText().toString());
            } else if (mHudongRoomType == KTV_ROOM_TYPE) {
                ktvRoomLiveRequest(mAudioRoomTitleEdit.getText().toString(), mAudioRoomNoticeEdit.getText().toString());
            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void audioRoomLiveRequest(final String title, final String notice) {
        // The token key is passed both to openRoom and to execute; the three empty strings fill
        // openRoom's remaining parameters.
        AudioRoomLiveAPI.openRoom(UserUtils.getTokenKey(), title, notice, "", "", "").execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the server message is shown and the screen still closes, with nothing
                // cached.
                PromptUtils.showToast(result.getServerMsg());
                enterHudongRoom();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // finish only schedules the activity's end, so the cache save below still runs
                // within this callback.
                enterHudongRoom();
                HudongRoomLiveConfigResult result1 = new HudongRoomLiveConfigResult();
                result1.setTitle(title);
                result1.setNotice(notice);
                Cache.saveHudongRoomLiveConfig(result1);
            }
        });
    }

    private void ktvRoomLiveRequest(final String title, final String notice) {
        KTVRoomLiveAPI.turnOn(UserUtils.getTokenKey(), title, notice).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast(result.getServerMsg());
                enterHudongRoom();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // Same caching as the audio path, but here it is saved before finish is called.
                HudongRoomLiveConfigResult result1 = new HudongRoomLiveConfigResult();
                result1.setTitle(title);
                result1.setNotice(notice);
                Cache.saveHudongRoomLiveConfig(result1);
                enterHudongRoom();
            }
        });
    }

    /**
     * Only finishes this activity. Both request callbacks call it after either result.
     */
    private void enterHudongRoom() {
        finish();
    }

    private void initView() {
        // Looked up by user id rather than token key. A failure is ignored, and the fields keep
        // whatever text they already hold.
        HudongRoomLiveAPI.getHudongRoomLiveInfo(UserUtils.getUserId()).execute(new RequestCallback<HudongRoomInfoResult>() {
            @Override
            public void onRequestFailure(HudongRoomInfoResult result) {

            }

            @Override
            public void onRequestSuccess(HudongRoomInfoResult result) {
                // Because initView runs on every resume, text typed before a pause is replaced by
                // the server values when this response arrives.
                mAudioRoomTitleEdit.setText(result.getTitle());
                mAudioRoomNoticeEdit.setText(result.getNotice());
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the title, notice
        // and button views.
        setContentView(R.layout.layout_open_room_config);
        mAudioRoomTitleEdit = (EditText) findViewById(R.id.audio_room_title_edit);
        mAudioRoomNoticeEdit = (EditText) findViewById(R.id.audio_room_notice_edit);
        mOpenRoomLiveBtn = (TextView) findViewById(R.id.audio_open_live_btn);
        mOpenRoomLiveBtn.setOnClickListener(AudioRoomOpenConfigActivity.this);
        // Runs once per creation, while initView runs on every resume.
        requestRoomInfo();
        mAudioRoomTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        initView();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    public void requestRoomInfo() {

        // Only when UserUtils.isLoggedIn() is true and the user's privilege equals the STAR role; otherwise
        // the room type keeps its default and liveState stays false.
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult().getData().getPriv() == UserRole.STAR.getValue()) {
            LiveAPI.getRoomInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RoomInfoResult>() {
                @Override
                public void onRequestFailure(RoomInfoResult result) {
                }

                @Override
                public void onRequestSuccess(RoomInfoResult result) {
                    // Any live_type other than 4 counts as not an interactive room: the toast says
                    // so and the screen closes.
                    if (result.getmData().getLive_type() == 4) {
                        // voice_type 0 selects audio and 1 selects KTV; any other value leaves
                        // mHudongRoomType at its previous value.
                        if (result.getmData().getVoice_type() == 0) {
                            mHudongRoomType = 0;
                        } else if (result.getmData().getVoice_type() == 1) {
                            mHudongRoomType = 1;
                        }
                        // liveState is updated only inside the live_type 4 branch, so for every
                        // other outcome it keeps its false default.
                        liveState = result.getmData().isVoice_live();
                    } else {
                        PromptUtils.showToast("不是互动房间类型");
                        finish();
                    }
                }
            });
        }

    }
}
