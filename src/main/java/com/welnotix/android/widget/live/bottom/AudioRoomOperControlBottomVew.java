/*
 * Builds the bottom control bar of an audio live room. The constructor inflates the layout and
 * binds the views with ButterKnife, onFinishInflate wires the clicks, and the bar is styled from
 * the full-screen flag or the stored theme. Clicks send DataChangeNotification events or open the
 * game-list and face-message dialogs. Between onAttachedToWindow and onDetachedFromWindow,
 * notifications restore the bar, toggle the stage-tips dot, report the gift button position and
 * update the mic controls. Keyboard height callbacks swap the bar for the message input view and
 * lift it above the keyboard, and a Handler delays the volume-bar reset and the sign dialog.
 */
package com.welnotix.android.widget.live.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.result.GameStageInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.KeyboardHeightObserver;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.welnotix.android.widget.dialog.GameListDialog;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.welnotix.android.widget.expression.ExpressionPanel;
import com.welnotix.android.widget.sign.SignUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.json.JSONObject;

@Instrumented
public class AudioRoomOperControlBottomVew extends RelativeLayout implements OnDataChangeObserver, OnClickListener, OnThemeChangeObserver, KeyboardHeightObserver {
    @BindView(R.id.sndmsg_control_layout)
    SndMsgInputVew sndMsgInputVew;

    @BindView(R.id.live_room_oper_bottom_layout)
    RelativeLayout mLiveRoomOperBottomLayout;
    private static String tag = AudioRoomOperControlBottomVew.class.getName();
    @BindView(R.id.id_message_control_btn)
    RoundTextView mMessageBtn;          //消息框

    @BindView(R.id.id_game_control_btn)
    RoundImageView mGameBtn;            //游戏

    @BindView(R.id.id_gift_control_btn)
    RoundImageView mGiftBtn;            //礼物按钮

    @BindView(R.id.id_game_stage_tips)
    ImageView mGameStageTips;    //竞赛信息小红点提示

    @BindView(R.id.id_face_icon_btn)
    RoundImageView mFaceIconBtn;      //打开表情消息选择面板

    @BindView(R.id.id_mute_mic_btn)
    RoundImageView mMuteMicBtn;      //麦克风按钮

    @BindView(R.id.id_down_mic_btn)
    RoundImageView mDownMicBtn;      //麦克风下麦按钮

    @BindView(R.id.mic_oper_layout)
    LinearLayout mMicOperLayout;      //用户麦克风操作按钮


    @BindView(R.id.mic_btn)
    RoundTextView mMicBtn;           //用户申请上麦按钮



    @BindView(R.id.id_game_btn_layout)
    RelativeLayout mGameBtnLayout;    //更多按钮

    @BindView(R.id.id_voice_progress_bar)
    ProgressBar voiceProgressBar;//进度条


    private Context context;

    private Handler handler;





    private GameListDialog gameListDialog;
    private AudioRoomFaceMsgDialog faceMsgDialog;
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Message codes for the handler: resetProgressWhat clears the volume bar and signWhat opens
     * the sign gift dialog.
     */
    private final int resetProgressWhat = 1;
    private final int signWhat = 2;
    private AudioManager audioManager = null;
    /**
     * Divisor used by updateVoiceProgress; it stays 1 until initVolume reads the music stream
     * maximum.
     */
    private int maxVolume = 1;

    public AudioRoomOperControlBottomVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler casts the view's context to Activity for the sign dialog, so this view needs
        // an Activity context. It is created before initView, so it exists before any later
        // callback posts to it.
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == resetProgressWhat) {
                    voiceProgressBar.setProgress(0);
                } else if (what == signWhat) {
                    SignUtils.showGiftDialog((Activity) AudioRoomOperControlBottomVew.this.context);
                }
            }

        };
        this.context = context;
        initView();
    }

    /**
     * Gives the five round buttons the color_black_10 backing; onFinishInflate picks this style
     * for audio rooms.
     */
    private void applyDarkIconBackground() {
        mFaceIconBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_black_10));
        mMuteMicBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_black_10));
        mDownMicBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_black_10));
        mMessageBtn.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_black_10));
        mGameBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_black_10));
    }





    /**
     * Each theme style sets the message button background and text color plus the volume bar
     * drawable; only LightWhite uses the white progress drawable.
     */
    private void applyBlackThemeStyle() {
        mMessageBtn.setBackgroundResource(R.drawable.msg_edit_bg);
        mMessageBtn.setTextColor(getContext().getResources().getColor(R.color.color_white_20));
        voiceProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progress_voice_control));
    }

    private void applyFullScreenThemeStyle() {
        mMessageBtn.setBackgroundResource(R.drawable.msg_edit_fullscreen_bg);
        mMessageBtn.setTextColor(getContext().getResources().getColor(R.color.color_white_50));
        voiceProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progress_voice_control));
    }

    /**
     * The stage-tips dot is shown only when cached stage info exists and reports a positive total
     * prop count; a null result or a count of zero hides it.
     */
    private void updateGameStageTips() {
        GameStageInfoResult result = Cache.getGameStageInfo();
        if (result == null || result.getTotal_prop_num() <= 0) {
            mGameStageTips.setVisibility(View.GONE);
        } else {
            mGameStageTips.setVisibility(View.VISIBLE);
        }
    }

    private void initKeyboardHeightProvider() {
        // Deferred with post so the provider is created in a later main-thread message. The null
        // check stops repeated calls from starting a second provider, and the context must be an
        // Activity.
        post(new Runnable() {
            @Override
            public void run() {
                if(keyboardHeightProvider == null){
                    keyboardHeightProvider = new KeyboardHeightProvider((Activity) getContext());
                    keyboardHeightProvider.start();
                    keyboardHeightProvider.setKeyboardHeightObserver(AudioRoomOperControlBottomVew.this);
                }
            }
        });

    }
    /**
     * Same five buttons with the color_white_10 backing; onFinishInflate uses it for anchors
     * outside audio rooms.
     */
    private void applyLightIconBackground() {

        mFaceIconBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_white_10));
        mMuteMicBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_white_10));
        mDownMicBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_white_10));
        mMessageBtn.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_white_10));
        mGameBtn.setMemeBackgroundColor(getResources().getColor(R.color.color_white_10));
    }
    private void initView() {
        // Inflates into this view itself so that ButterKnife.bind on the next line can find the
        // annotated children.
        XMLParseInstrumentation.inflate(context, R.layout.audio_room_oper_control_bottom, this);
        ButterKnife.bind(this);
        LogUtils.debug(tag, "OperControlBottomVew.initView");
        updateGameBtnVisibility();

        // Full-screen styling wins over the saved theme. A stored value that matches neither Black
        // nor LightWhite leaves the inflated styling untouched.
        if (LiveCommonData.isFullScreen()) {
            applyFullScreenThemeStyle();
        } else {
            int currentType = Preferences.getInt("live_theme_type", 0);
            if (ThemeEnum.Black.getValue() == currentType) {
                applyBlackThemeStyle();
            } else if (ThemeEnum.LightWhite.getValue() == currentType) {
                applyLightWhiteThemeStyle();
            }
        }

    }

    private void initVolume() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only the music stream's maximum is read, and updateVoiceProgress scales volumes against
        // it.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        voiceProgressBar.setProgress(0);
    }

    private void applyLightWhiteThemeStyle() {
        mMessageBtn.setBackgroundResource(R.drawable.msg_edit_white_bg);
        mMessageBtn.setTextColor(getContext().getResources().getColor(R.color.color_black_20));
        voiceProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progress_voice_white_control));
    }



    public void refreshGameButton() {
        // Full screen always hides the game entry; otherwise its visibility follows
        // UserUtils.isGameEntryVisible.
        if (LiveCommonData.isFullScreen()) {
            mGameBtnLayout.setVisibility(View.GONE);
        } else {
            updateGameBtnVisibility();
        }
    }

    public void updateVoiceProgress(int volume) {
        if(voiceProgressBar!=null) {
            // Scales to a percentage: with maxVolume 15, volume 6 gives 6/15*100 = 40. Each call
            // cancels the pending reset and schedules a new one, so the bar drops to 0 two seconds
            // after the last update.
            voiceProgressBar.setProgress((int) (((float) volume / maxVolume) * 100f));
            handler.removeMessages(resetProgressWhat);
            handler.sendEmptyMessageDelayed(resetProgressWhat, 2000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removeObserver in onDetachedFromWindow, so events reach
        // this view only while it is attached.
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.HIDDEN_OPER_BOTTOM_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOW_OPER_BOTTOM_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ONKEY_BACK, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, this);
        LogUtils.debug(tag, "OperControlBottomVew.onAttachedToWindow");
        // Opens the sign dialog one second after attaching when LiveCommonData asks for it; the
        // pending message is dropped if the view detaches first.
        if (LiveCommonData.isShowSignDialog()) {
            handler.sendEmptyMessageDelayed(signWhat, 1000);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, AudioRoomOperControlBottomVew.class);
        // Buttons are told apart by identity, and each branch maps to a notification or a dialog.
        // The tracking calls that surround the chain run for every click.
        if (v == mGiftBtn) {
            // The keyboard is hidden before the gift-selection event is sent.
            if (InputMethodUtils.isSoftInputShown()) {
                InputMethodUtils.hideSoftInputForView(this);
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT);
        } else if (v == mGameBtn) {
            if (UserUtils.isLoggedIn()) {
                // Tracking errors are caught and printed so they cannot stop the game list from
                // opening.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveMobileRoomType.MORE_GAME.getValue());
                    SensorsUtils.track2("live_mobile_room", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog is created once and reused, and show is skipped while it is already
                // visible.
                if (null == gameListDialog) {
                    gameListDialog = new GameListDialog(getContext());
                }
                if (!gameListDialog.isShowing()) {
                    gameListDialog.show();
                }
            } else {
                LoginUtils.showLoginSelector(this.getContext(), DialogString.getPleaseLoginFirst());
            }
        } else if (v == mMessageBtn) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED);
        } else if (v == mMuteMicBtn) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_CHAT_CLOSE_MIC);
        } else if (v == mDownMicBtn) {
            // Leaving the mic sends two events in this order: exit the audio chat, then
            // close-down-mic with true.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_CHAT_EXIT_AUDIO_CHAT);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_DOWN_MIC,true);
        } else if (v == mFaceIconBtn) {
            if (UserUtils.isLoggedIn()) {
                if (faceMsgDialog == null) {
                    faceMsgDialog = new AudioRoomFaceMsgDialog(getContext());
                }
                if (!faceMsgDialog.isShowing()) {
                    faceMsgDialog.show();
                }
            } else {
                LoginUtils.showLoginSelector(this.getContext(), DialogString.getPleaseLoginFirst());
            }
        }else if(v == mMicBtn){
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_JOIN_KTV_ROOM);
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        // Both keys restore the normal bar. The bottom margin becomes the system
        // navigation_bar_height dimension when the window has a navigation bar and 0 otherwise,
        // the input view is hidden, and room scrolling is enabled again.
        if (key.equals(IssueKey.SHOW_OPER_BOTTOM_VIEW) || key.equals(IssueKey.ISSUE_ONKEY_BACK)) {
            //底部导航栏高度
            int statNavBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            boolean hasNavBar = KeyboardHeightProvider.hasNavigationBar(this.getContext(), ((Activity) this.getContext()).getWindow());
            if (!hasNavBar) {
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = statNavBarHeight;
            }
            mLiveRoomOperBottomLayout.setVisibility(View.VISIBLE);
            sndMsgInputVew.setVisibility(View.GONE);
            setLayoutParams(layoutParams);
            InputMethodUtils.setSoftInputShown(false);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL);
        } else if (key.equals(IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS)) {
            // For this key the value must be a Boolean; the cast unboxes it, so a null would
            // throw.
            boolean isShow = (boolean) value;
            if (isShow) {
                mGameStageTips.setVisibility(View.VISIBLE);
            } else {
                mGameStageTips.setVisibility(View.GONE);
            }
        } else if (key.equals(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION)) {
            final int[] location = new int[2];
            mGiftBtn.getLocationOnScreen(location);
            // If the button lies below the screen, the reported y is pulled back to 50 dp above
            // the bottom edge. On a 2000 px screen at density 3 this gives 2000 - 150 = 1850.
            if (location[1] > DisplayUtils.getScreenHeight()) {
                location[1] = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(50);
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, location);
        }else if(key.equals(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE)){
            setMicMuteIcon((boolean)value);

        }else if(key.equals(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF)){
            // true means the user joined the chat: the mic controls appear, and for anchors the
            // apply button becomes INVISIBLE so it keeps its space. false hides the controls,
            // resets the mute icon and shows the apply button again for anchors.
            if((boolean)value) {
                mMicOperLayout.setVisibility(View.VISIBLE);
                if(LiveCommonData.isAnchor()) {
                    mMicBtn.setVisibility(View.INVISIBLE);
                }
            }else{
                mMicOperLayout.setVisibility(View.INVISIBLE);
                setMicMuteIcon(false);
                if(LiveCommonData.isAnchor()) {
                    mMicBtn.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void setMicMuteIcon(boolean isShow){
        // true selects ummute_mic_icon and false selects mute_mic_icon; leaving the chat resets
        // the icon to the false state.
        if(isShow){
            mMuteMicBtn.setImageResource(R.drawable.ummute_mic_icon);
        }else{
            mMuteMicBtn.setImageResource(R.drawable.mute_mic_icon);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing all handler messages keeps a pending reset or sign dialog from running after
        // detach.
        handler.removeCallbacksAndMessages(null);
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
        LogUtils.debug(tag, "OperControlBottomVew.onDetachedFromWindow");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on the views bound by initView in the constructor.
        mGiftBtn.setOnClickListener(this);
        mGameBtn.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
        mMuteMicBtn.setOnClickListener(this);
        mDownMicBtn.setOnClickListener(this);
        mFaceIconBtn.setOnClickListener(this);
        mMicBtn.setOnClickListener(this);
        LogUtils.debug(tag, "OperControlBottomVew.onFinishInflate");
        updateGameStageTips();
        initVolume();
        // Audio-room styling takes precedence, so anchors get the light backing only outside audio
        // rooms.
        if (LiveCommonData.isAudioRoom()) {
            applyDarkIconBackground();
        }else if(LiveCommonData.isAnchor()){
            applyLightIconBackground();
        }
        if (UserUtils.isLoggedIn()) {
            // Stage info is requested only for logged-in users; updateGameStageTips above reads
            // only what is already cached.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_GAME_STAGE_INFO, UserUtils.getTokenKey()));
        }
        // Anchors get the apply-mic button, and the face-message button is hidden for them.
        if(LiveCommonData.isAnchor()){
            mMicBtn.setVisibility(VISIBLE);
            mFaceIconBtn.setVisibility(GONE);//隐藏表情按钮
        }

    }

    @Override
    public void onThemeChange(ThemeEnum theme) {
        // While the current theme is FullScreen, the passed theme is ignored and full-screen
        // styling is applied.
        if (!ThemeColor.getInstance().getCurrentTheme().equals(ThemeEnum.FullScreen)) {
            if (theme.equals(ThemeEnum.Black)) {
                applyBlackThemeStyle();
            } else if (theme.equals(ThemeEnum.LightWhite)) {
                applyLightWhiteThemeStyle();
            }
        } else {
            applyFullScreenThemeStyle();
        }
    }

    public void updateGameBtnVisibility() {
        mGameBtnLayout.setVisibility(UserUtils.isGameEntryVisible() ? View.VISIBLE : View.GONE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }



    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        String orientationString = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
        LogUtils.debug(tag, "onKeyboardHeightChanged in pixels: " + height + " " + orientationString);
        // Heights above 300 px count as an open keyboard. The bar is hidden, this view is lifted
        // by the keyboard height, and the hidden expression panel is sized to the same height so
        // it can later take the keyboard's place; for a height of 800 the bottom margin and the
        // panel height both become 800.
        if (height > 300) {
            mLiveRoomOperBottomLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.bottomMargin = height;
            setLayoutParams(layoutParams);
            sndMsgInputVew.setVisibility(View.VISIBLE);
            sndMsgInputVew.findViewById(R.id.expression_panel).setVisibility(View.GONE);
            LinearLayout.LayoutParams pager;
            pager = (LinearLayout.LayoutParams) ((ExpressionPanel) sndMsgInputVew.findViewById(R.id.expression_panel)).getLayoutParams();
            pager.height = height;
            ((ExpressionPanel) sndMsgInputVew.findViewById(R.id.expression_panel)).setLayoutParams(pager);
            InputMethodUtils.setSoftInputShown(true);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL);
        } else {
            InputMethodUtils.setSoftInputShown(false);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            // Negative heights are clamped to 0 before being used as the margin and broadcast as
            // the message margin.
            height = height < 0 ? 0 : height;
            layoutParams.bottomMargin = height;
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN, height);
            // If the expression panel is shown or requested, the input view stays up over the
            // closed keyboard and scrolling stays stopped. Otherwise the input view and panel are
            // hidden and the normal bar returns.
            if (sndMsgInputVew.isExpressionShown || sndMsgInputVew.isExpressionRequested) {
                mLiveRoomOperBottomLayout.setVisibility(View.GONE);
                if (sndMsgInputVew.isExpressionShown) {
                    sndMsgInputVew.findViewById(R.id.expression_panel).setVisibility(View.VISIBLE);
                }
                InputMethodUtils.setSoftInputShown(true);
                setLayoutParams(layoutParams);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL);
            } else {
                sndMsgInputVew.setVisibility(View.GONE);
                sndMsgInputVew.findViewById(R.id.expression_panel).setVisibility(View.GONE);
                mLiveRoomOperBottomLayout.setVisibility(View.VISIBLE);

                setLayoutParams(layoutParams);
                InputMethodUtils.setSoftInputShown(false);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL);
            }
        }
    }
}
