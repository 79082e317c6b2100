/*
 * Runs the visual layer over a live room: full-screen gift and entry animations, plus red packets,
 * quick-reply chips, the back-to-previous-room bar and the broker's recommended-star list. Work
 * arrives mainly through onDataChanged, which dispatches on the IssueKey that registerObserve
 * subscribed to. Finished animation downloads are routed by playH5AnimalForHtml: ".html" files
 * load in the X5 web view and ".svga" files decode into an SVGA view. mHandler, requestList and
 * the LiveRoomDialogUtils flags are shared between room switches, login and teardown, so
 * reSetState, cancelRequest and stopGift have to run before a new room's state is built.
 * onCreateView must run first, because nearly every other method uses the views it finds without a
 * null check.
 */
package com.welnotix.android.fragment.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.X5WebViewInstrumentation;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.RedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.RedPacketStarGiftInfo;
import com.welnotix.android.cloudapi.data.Message.RedPacketStarGiftRemainInfo;
import com.welnotix.android.cloudapi.data.Message.RedPacketYearGiftRemainInfo;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.cloudapi.result.BrokerStarListResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RuickReplyListResult;
import com.welnotix.android.cloudapi.result.SendMessageInfoResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.YearRedpacketResult;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ClearUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.FlowLayout;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.nineoldandroids.animation.Animator;
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorListenerAdapter;
import com.welnotix.android.widget.common.nineoldandroids.animation.ObjectAnimator;
import com.welnotix.android.widget.dialog.SendMessageGiftDialog;
import com.welnotix.android.widget.live.AudioAudienceListView;
import com.welnotix.android.widget.live.BrokerListView;
import com.welnotix.android.widget.live.bottom.GiftComboQueueLayout;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;
import com.welnotix.android.widget.live.game.star_pk.MobileLianmaiPkView;
import com.welnotix.android.widget.live.gift.AudioRoomAllMicGiftView;
import com.welnotix.android.widget.live.gift.GiftShapeAnimationView;
import com.welnotix.android.widget.webView.MyWebView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Instrumented
public class GiftEffectitveNewFragment extends BaseFragment implements OnDataChangeObserver, View.OnClickListener {
    /**
     * URLs whose load failed, recorded by the error callbacks and consumed by onPageFinished,
     * which hides the web view instead of fading it in when the finished URL is found here.
     */
    private List<String> loadErrorList = new ArrayList<>(); //加载错误的url
    private View mRootView;
    private MyWebView mTencentX5WebView;
    private TextView mEnterRoomTextureTextView;
    private List<SwfInfo> mGiftSwfList = new ArrayList<SwfInfo>();
    private GiftShapeAnimationView mGiftShapeAnimationView;
    private GiftComboQueueLayout mGiftComboQueueLayout;
    /**
     * False while clean-screen mode is on; onDataChanged then drops every notification except the
     * one that turns the mode off.
     */
    public boolean showSwitch = true;
    private RedPacketView mRedPacketView;
    private TextView mBackPrevLiveRoomBtn;
    /**
     * The pending task that hides the back-to-previous-room bar; kept so that a newer room id or a
     * click can cancel it before it fires.
     */
    private Runnable mBackPrevLiveRunnable;
    private CheckedTextView mBrokerStarListBtn;
    private BrokerListView mBrokerStarList;
    private AudioAudienceListView mAudioListView;
    private FlowLayout mQuickSpeakLayout;
    /**
     * In-flight requests that cancelRequest can abort; each callback removes its own request, and
     * the list only exists after onCreateView.
     */
    private List<Request> requestList;
    /**
     * Message codes for mHandler, posted by checkSendMessageGiftDialog, checkShowQuickSpeak and
     * getQuickReplyList.
     */
    private final int ShowSendMessageGiftDialog = 6;
    private final int ShowQuickSpeak = 7;
    private final int CloseQuickSpeak = 8;
    private SVGAImageView mSVGAPlayView;
    private SVGAImageView mSVGAPlayView_ZJ;
    private SVGACallback svgaCallback;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; reSetState clears everything queued on it, including the hint runnables
     * and the delayed web-view fade-in.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ShowSendMessageGiftDialog:
                    break;
                case ShowQuickSpeak:
                    break;
            }
        }
    };
    private AudioRoomAllMicGiftView mAllMicGiftView;
    private MobileLianmaiPkView mMobileLianmaiPkView;

    /**
     * Gift animations are on unless the user has stored false under this preference key;
     * AllowShowEnterAnim does the same for entry (mount) effects.
     */
    private boolean AllowShowGiftAnim() {
        return Preferences.getBoolean("gift_effect_on", true);
    }

    private boolean AllowShowEnterAnim() {
        return Preferences.getBoolean("mount_effect_on", true);
    }



    /**
     * Builds one tappable chip per reply for the first four entries of list, so the list must hold
     * at least four items or list.get throws; getQuickReplyList checks this before calling. The
     * theme picks the strip background and chip colour: Black uses the dark drawable, LightWhite
     * the white one, and any other theme leaves the strip at colour 0, which is fully transparent.
     */
    private void addQuickSpeakItem(List<String> list) {
        if (this.getResources() == null) {
            return;
        }

        int backgroundColor = 0;
        int srcsColor = this.getResources().getColor(R.color.color_4E4A5F);

        ThemeEnum themeEnum = ThemeColor.getInstance().getCurrentTheme();
        if (themeEnum == ThemeEnum.Black) {
            backgroundColor = R.drawable.img_quick_speak_bg_black;
            srcsColor = this.getResources().getColor(R.color.color_4E4A5F);
            mQuickSpeakLayout.setBackgroundResource(backgroundColor);
        } else if (themeEnum == ThemeEnum.LightWhite) {
            backgroundColor = R.drawable.img_quick_speak_bg_white;
            srcsColor = this.getResources().getColor(R.color.color_000000_30);
            mQuickSpeakLayout.setBackgroundResource(backgroundColor);
        } else {
            mQuickSpeakLayout.setBackgroundColor(backgroundColor);
            srcsColor = this.getResources().getColor(R.color.color_000000_30);
        }
        mQuickSpeakLayout.setVisibility(View.VISIBLE);
        // Exactly four chips are built each time this runs; entries past the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            final String title = list.get(i);
            RoundTextView tv = new RoundTextView(this.getContext());
            tv.setText(title);
            // The tag holds the reply text so the shared click handler can read back which chip
            // was tapped.
            tv.setTag(title);
            tv.setTextSize(11F);
            int margin = DisplayUtils.dpToPx(8);
            int verticalMargin = DisplayUtils.dpToPx(6);
            tv.setPadding(margin, verticalMargin, margin, verticalMargin);
            tv.setTextColor(Color.WHITE);
            tv.getDelegate().setCornerRadius(12);
            tv.getDelegate().setBackgroundColor(srcsColor);
            FlowLayout.MarginLayoutParams mp = new FlowLayout.MarginLayoutParams(FlowLayout.MarginLayoutParams.WRAP_CONTENT, FlowLayout.MarginLayoutParams.WRAP_CONTENT);
            // 16dp above and 5dp to the right of each chip space them out inside the flow layout.
            mp.setMargins(0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(5), 0);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, GiftEffectitveNewFragment.class);
                    // Tapping sends the chip text as a chat message, hides the whole strip and
                    // records an analytics event that carries the text.
                    String message = (String) v.getTag();
                    MessageSendUtils.sendTextMessage(message);
                    mQuickSpeakLayout.setVisibility(View.GONE);
                    //埋点
                    SensorsAutoTrackUtils.getInstance().trackEvent(v,"Atc037b001",message);
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mQuickSpeakLayout.addView(tv, mp);
        }
        mQuickSpeakLayout.keepFirstLines(1);
        SensorsUtils.getCurrentInstance().reportScreenView("直播间快捷发言弹窗");
    }

    /**
     * Starts both red-packet loads for the current star; the results are not handled here.
     */
    private void getAllPacketInfo() {
        getRedPacketInfo();
        getRedPacketStarInfo();

    }

    /**
     * Quick replies are not scheduled while the send-message gift is pending, so callers must run
     * checkSendMessageGiftDialog first for it to take precedence. Otherwise the flag is raised and
     * a message is queued for 120000 ms, which is two minutes.
     */
    private void checkShowQuickSpeak() {
        if (!LiveRoomDialogUtils.messageGiftPending && LiveRoomDialogUtils.shouldShowQuickSpeakTip()) {
            LiveRoomDialogUtils.quickSpeakPending = true;
            mHandler.sendEmptyMessageDelayed(ShowQuickSpeak, 120000);
        }
    }

    /**
     * Clears the pending flag, then asks the server for the user's quick replies; a failure is
     * ignored silently.
     */
    private void getQuickReplyList() {
        LiveRoomDialogUtils.quickSpeakPending = false;
        PublicAPI.getQuickReplyApi(UserUtils.getUserId()).execute(UserUtils.getUserId(), new RequestCallback<RuickReplyListResult>() {

            @Override
            public void onRequestFailure(RuickReplyListResult baseResult) {
            }

            @Override
            public void onRequestSuccess(RuickReplyListResult result) {
                // At least four replies are needed because addQuickSpeakItem always reads indices
                // 0 to 3; a finished activity stops the UI work before any view is touched.
                if (result != null && result.getListData().size() >= 4) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    addQuickSpeakItem(result.getListData());
                    LiveRoomDialogUtils.recordQuickSpeakSent();
                    mHandler.sendEmptyMessageDelayed(CloseQuickSpeak, 10000);
                }
            }
        });
    }

    private void getRedPacketInfo() {
        RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId());
    }

    private void getRedPacketStarInfo() {
        RequestUtils.loadStarRedPacketList(LiveCommonData.getStarId());
    }

    /**
     * Sizes the combo queue to three quarters of the screen width minus 75dp, and shifts it lower
     * (94dp top margin instead of 48dp) in voice-only and mobile rooms.
     */
    private void initComboLayout() {
        if (LiveCommonData.isVoiceOnly() || LiveCommonData.isMobileRoom()) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mGiftComboQueueLayout.getLayoutParams();
            // For example, at 1080 px wide and density 3 the height is 810 − 225 = 585 px.
            params2.height = (int) (DisplayUtils.getScreenWidth() * 0.75f) - DisplayUtils.dpToPx(75);
            params2.setMargins(0, DisplayUtils.dpToPx(94), 0, 0);
            mGiftComboQueueLayout.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mGiftComboQueueLayout.getLayoutParams();
            params2.height = (int) (DisplayUtils.getScreenWidth() * 0.75f) - DisplayUtils.dpToPx(75);
            params2.setMargins(0, DisplayUtils.dpToPx(48), 0, 0);
            mGiftComboQueueLayout.setLayoutParams(params2);
        }
    }


    /**
     * Sets up the transparent web view that plays H5 gift animations: JavaScript, DOM storage,
     * file access and cache are on, and a client hides the view on load and fades it in only after
     * a successful finish.
     */
    private void initTencentX5Style() {
        mTencentX5WebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        WebSettings webSettings = mTencentX5WebView.getSettings();
        // Lets the animation pages start media without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptEnabled(true); //设置支持javascript脚本语言
        webSettings.setDomStorageEnabled(true);//设置可使用localStorage
        webSettings.setAppCacheEnabled(true); //是否使用缓存
        webSettings.setSupportZoom(true);//是否可缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mTencentX5WebView.clearAnimation();
        mTencentX5WebView.setWebChromeClient(new WebChromeClient());
        WebViewClient webViewClient = new WebViewClient() {

            // Decides between hiding and revealing the page. A URL recorded as failed, or one
            // containing "text/html", stays invisible. Any other URL gets a viewport meta tag
            // (unless it contains "juzhong") and a fade-in 350 ms later.
            @Override
            public void onPageFinished(WebView view, String url) {
                X5WebViewInstrumentation.webViewPageFinished(view, url);
                LogUtils.error("onPageFinished", url);
                // remove both tests and consumes the failure record, so a later load of the same
                // URL can succeed again.
                if (loadErrorList.remove(url) || url.contains("text/html")) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    if (!TextUtils.isEmpty(url) && !url.contains("juzhong")) {
                        // Pages are laid out for a 320dp width; on a 1080 px screen at density 3
                        // the scale is 1080 / 960 = 1.125, used as both the initial and the
                        // maximum scale.
                        float scale = (float) DisplayUtils.getScreenWidth() / (float) DisplayUtils.dpToPx(320);//页面按320dp宽度缩放
                        String viewport = "metaTag.content='width=device-width; initial-scale=%1$f; maximum-scale=%2$f; user-scalable=no;';";
                        viewport = String.format(viewport, scale, scale);
                        view.loadUrl("javascript: " +
                                "var metaTag = document.createElement('meta');" +
                                "metaTag.name='viewport';" +
                                viewport +
                                "document.getElementsByTagName('HEAD').item(0).appendChild(metaTag);"
                        );
                    }

                    super.onPageFinished(view, url);
                    // The delayed fade checks the field because removeAllManageAndOther may have
                    // destroyed the view and set the field to null in the meantime.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null && mTencentX5WebView != null) {
                                showX5ViewForAnimal(view, true);
                            }
                        }
                    }, 350);
                }
            }

            // Each new load starts hidden and drops any old failure record for that URL, so a
            // retry is judged only on its own errors.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setVisibility(View.INVISIBLE);
                loadErrorList.remove(url);
            }

            // Older error callback: hides the view and records the failing URL so onPageFinished
            // will not reveal it.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                X5WebViewInstrumentation.onReceivedError(webView, errorCode, description, failingUrl);
                webView.setVisibility(View.INVISIBLE);
                LogUtils.error("TencentX5WebView", "onReceivedError");
                loadErrorList.add(failingUrl);
            }

            // Keeps every navigation inside this web view instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Certificate errors cancel the load rather than proceeding.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                X5WebViewInstrumentation.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
                LogUtils.error("TencentX5WebView", "onReceivedSslError");
            }

            // Only non-200 responses mark the URL as failed; the recorded URL is the resource's,
            // which hides the view only if it equals the page URL reported to onPageFinished.
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                X5WebViewInstrumentation.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                LogUtils.error("TencentX5WebView", "onReceivedHttpError");
                if (webResourceResponse.getStatusCode() != 200) {
                    loadErrorList.add(webResourceRequest.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                X5WebViewInstrumentation.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        };
        // The instrumentation helper installs the client whenever the view is a WebView; the
        // direct setter is used otherwise.
        if (!(mTencentX5WebView instanceof WebView)) {
            mTencentX5WebView.setWebViewClient(webViewClient);
        } else {
            X5WebViewInstrumentation.setsetWebViewClient(mTencentX5WebView,webViewClient);
        }
        // Exposes JSInterface to page scripts under the name "jsi", so animation pages can report
        // their start and end.
        mTencentX5WebView.addJavascriptInterface(new JSInterface(), "jsi");
    }


    /**
     * Removes every pending mHandler task and message: queued dialog and quick-reply messages,
     * hint show/hide runnables and the delayed web-view fade.
     */
    private void reSetState() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the entry banner with the given styled text, or hides it and empties it; the hint
     * argument is ignored when hiding.
     */
    private void isShowSwfTxtHint(boolean isShow, SpannableStringBuilder hint) {
        if (isShow) {
            mEnterRoomTextureTextView.setVisibility(View.VISIBLE);
            mEnterRoomTextureTextView.setText(hint);
        } else {
            mEnterRoomTextureTextView.setVisibility(View.GONE);
            mEnterRoomTextureTextView.setText("");
        }
    }

    /**
     * 注册观察者
     */
    private void registerObserve() {
        // Each key here must have a branch in onDataChanged to have any effect; onDestroy removes
        // this observer from all of them at once.
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_H5_COMPLETED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_STAR_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_STAR_NOFITY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_5YEAR_NOFITY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_MIDAUTUMN_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_STAR_ROOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_5YEAR_ROOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_5YEAR_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_SEND_MESSAGE_GIFT_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BROKER_STAR_LIST_BTN, this);
    }

    /**
     * Dispatches one notification on the thread that delivers it; most branches touch views, and
     * mRedPacketView and mBackPrevLiveRoomBtn are used without null checks, so notifications must
     * not arrive before onCreateView.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // In clean-screen mode everything except the exit notification is dropped, including room
        // switches and red-packet updates.
        if (!showSwitch && IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE != key) {
            return;
        }
        if (IssueKey.DOWNLOAD_H5_COMPLETED.equals(key)) {
            if (value instanceof SwfInfo) {
                SwfInfo swfInfo = (SwfInfo) value;
                String swfDir = swfInfo.getSavePath();
                // Gift and entry animations each follow their own user preference; preview
                // animations always play.
                if (swfInfo.getTag() == SwfInfo.TAG_GIFT) {
                    if (!AllowShowGiftAnim()) {
                        return;
                    } else {
                        playH5AnimalForHtml(swfDir);
                    }
                } else if (swfInfo.getTag() == SwfInfo.TAG_ENTER_ROOM) {
                    if (!AllowShowEnterAnim()) {
                        return;
                    }
                    SpannableStringBuilder hint = null;
                    // Guard entries build "nickname + enter info + protect-star text" with the
                    // nickname yellow and the rest white; a null nickname would throw on length().
                    if (this.getString(R.string.guard).equals(swfInfo.getMountName())) {
                        String text = swfInfo.getNickName()
                                + swfInfo.getEnterInfo() + this.getString(R.string.protect_star);
                        hint = new SpannableStringBuilder(text);
                        // For example, a four-character nickname makes characters 0–3 yellow and
                        // everything from index 4 to the end white.
                        hint.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, swfInfo.getNickName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hint.setSpan(new ForegroundColorSpan(Color.WHITE), swfInfo.getNickName().length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        String welcome = this.getString(R.string.in_welcome) + " ";
                        String nickName = swfInfo.getNickName();
                        String enterStr = " " + swfInfo.getEnterInfo() + " ";
                        // enterStr is already padded with spaces, so it counts as blank only when
                        // the enter info itself is blank; the ride string then replaces it.
                        if (StringUtils.isBlank(enterStr)) {
                            enterStr = getString(R.string.ride);
                        }
                        String mountStr = swfInfo.getMountName() + " ";
                        String suffix = getString(R.string.in_room);
                        String content = welcome + nickName + enterStr + mountStr + suffix;
                        hint = new SpannableStringBuilder(content);
                        // Colour bands follow the concatenation order. With welcome length 3,
                        // nickname 4, enterStr 5 and mountStr 4, the spans are white 0–3, yellow
                        // 3–7, white 7–12 and yellow 12–16, and then the last five characters are
                        // set white.
                        hint.setSpan(new ForegroundColorSpan(Color.WHITE), 0, welcome.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hint.setSpan(new ForegroundColorSpan(Color.YELLOW), welcome.length(), welcome.length() + nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hint.setSpan(new ForegroundColorSpan(Color.WHITE), welcome.length() + nickName.length(), welcome.length() + nickName.length() + enterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hint.setSpan(new ForegroundColorSpan(Color.YELLOW), welcome.length() + nickName.length() + enterStr.length(), welcome.length() + nickName.length() + enterStr.length() + mountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // This fixed five-character span covers the tail of content whatever the
                        // suffix length is, and it overlaps the earlier spans if the content ends
                        // sooner.
                        hint.setSpan(new ForegroundColorSpan(Color.WHITE), content.length() - 5, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    final SpannableStringBuilder finalHint = hint;
                    // Both banner runnables go through mHandler, so the banner appears on its
                    // looper and is hidden 2000 ms later unless reSetState removes the hide task
                    // first.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isShowSwfTxtHint(true, finalHint);
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isShowSwfTxtHint(false, null);
                        }
                    }, 2000);

                    playH5AnimalForHtml(swfDir);
                } else if (swfInfo.getTag() == SwfInfo.TAG_PREVIEW) {
                    playH5AnimalForHtml(swfDir);
                }
            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // Switching rooms tears down the old room's state in this order: in-flight requests,
            // queued handler work, playing animations, combo and shape views. Red packets are then
            // reset and reloaded for the new star id.
            cancelRequest();
            reSetState();
            stopGift();
            if (mGiftComboQueueLayout != null) {
                mGiftComboQueueLayout.removeAllViews();
            }
            if (mGiftShapeAnimationView != null) {
                mGiftShapeAnimationView.clearScreen();
            }
            if (mRedPacketView != null) {
                mRedPacketView.resetPacketState(true);
                getAllPacketInfo();
            }
            // A tag of 0L makes a later click on the hidden bar do nothing, because onClick only
            // acts on ids above zero.
            mBackPrevLiveRoomBtn.setTag(0L);
            mBackPrevLiveRoomBtn.setVisibility(View.GONE);
            mAllMicGiftView.setVisibility(View.GONE);
            resetBrokerList();
            // The gift-dialog check runs first so that its pending flag can stop quick replies
            // from being scheduled as well.
            checkSendMessageGiftDialog();
            checkShowQuickSpeak();
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            showSwitch = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            showSwitch = true;
        } else if (IssueKey.ISSUE_RED_PACKET_NOTIFY.equals(key)) {
            // Red-packet results are shown only to logged-in users; the three result types go to
            // the matching receivePacket overload.
            if (value instanceof RedPacketGiftInfoResult) {
                RedPacketGiftInfoResult result = (RedPacketGiftInfoResult) value;
                if (UserUtils.isLoggedIn()) {
                    mRedPacketView.receivePacket(result);
                }
            }

        } else if (IssueKey.ISSUE_RED_PACKET_STAR_NOTIFY.equals(key)) {
            if (value instanceof RedPacketStarLiveListResult) {
                RedPacketStarLiveListResult result = (RedPacketStarLiveListResult) value;
                if (UserUtils.isLoggedIn()) {
                    mRedPacketView.receivePacket(result);
                }
            }

        } else if (IssueKey.ISSUE_RED_PACKET_5YEAR_NOTIFY.equals(key)) {
            if (value instanceof YearRedpacketResult) {
                YearRedpacketResult result = (YearRedpacketResult) value;
                if (UserUtils.isLoggedIn()) {
                    mRedPacketView.receivePacket(result);
                }
            }

        } else if (IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY.equals(key) ||
                IssueKey.ISSUE_RED_PACKET_ROOM_MIDAUTUMN_NOTIFY.equals(key)) {
            // Room-wide red-packet messages only trigger a fresh load for the current star; their
            // payload is not read here.
            if (value instanceof RedPacketGiftInfo) {
                getRedPacketInfo();
            }
        } else if (IssueKey.ISSUE_RED_PACKET_STAR_ROOM_NOTIFY.equals(key)) {
            if (value instanceof RedPacketStarGiftInfo) {
                getRedPacketStarInfo();
            }
        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY.equals(key)) {
            // The remaining count is taken from the nested data, so messages without data are
            // ignored.
            if (value instanceof DrawRedPacketGiftInfo && ((DrawRedPacketGiftInfo) value).getData() != null) {
                DrawRedPacketGiftInfo info = (DrawRedPacketGiftInfo) value;
                mRedPacketView.setRemainingCount(info.getData().getCount());
            }

        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_STAR_NOFITY.equals(key)) {
            if (value instanceof RedPacketStarGiftRemainInfo) {
                RedPacketStarGiftRemainInfo info = (RedPacketStarGiftRemainInfo) value;
                mRedPacketView.onStarRemainInfo(info);
            }
        } else if (IssueKey.ISSUE_DRAW_RED_PACKET_5YEAR_NOFITY.equals(key)) {
            if (value instanceof RedPacketYearGiftRemainInfo) {
                RedPacketYearGiftRemainInfo info = (RedPacketYearGiftRemainInfo) value;
                mRedPacketView.onYearRemainInfo(info);
            }
        } else if (IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN.equals(key) && value instanceof Long) {
            // BroadCastRoomFragment posts a Map under this key for its own button; that one is not for this room.
            long roomId = (long) value;
            // A positive id replaces any pending hide task with a fresh one, shows the bar and
            // hides it again after 60 s; zero or a negative id hides the bar at once. In both
            // cases the id becomes the tag that onClick reads.
            if (roomId > 0) {
                if (mBackPrevLiveRunnable != null) {
                    mBackPrevLiveRoomBtn.removeCallbacks(mBackPrevLiveRunnable);
                    mBackPrevLiveRunnable = null;
                }
                if (mBackPrevLiveRunnable == null) {
                    mBackPrevLiveRunnable = new Runnable() {

                        @Override
                        public void run() {
                            mBackPrevLiveRoomBtn.setVisibility(View.GONE);
                            mBackPrevLiveRoomBtn.setTag(0L);
                        }
                    };
                }
                //显示返回条
                mBackPrevLiveRoomBtn.setVisibility(View.VISIBLE);
                // 60 * 1000 ms is one minute; the task is posted on the button, so removeCallbacks
                // on the same button can cancel it.
                mBackPrevLiveRoomBtn.postDelayed(mBackPrevLiveRunnable, 60 * 1000);
            } else {
                mBackPrevLiveRoomBtn.setVisibility(View.GONE);
                if (mBackPrevLiveRunnable != null) {
                    mBackPrevLiveRoomBtn.removeCallbacks(mBackPrevLiveRunnable);
                    mBackPrevLiveRunnable = null;
                }
            }
            mBackPrevLiveRoomBtn.setTag(roomId);
        } else if (IssueKey.ISSUE_SHOW_SEND_MESSAGE_GIFT_DIALOG.equals(key)) {
            showReceivedSendMessageGift();
        } else if (IssueKey.ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS.equals(key)) {
            // Once the star's audio chat is published in an audio room, the audience list is
            // pinned to the bottom with a 48dp + 250dp margin, for example 144 + 750 = 894 px at
            // density 3.
            if (LiveCommonData.isAudioRoom()) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mAudioListView.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params2.setMargins(0, 0, 0, DisplayUtils.dpToPx(48) + DisplayUtils.dpToPx(250));
                mAudioListView.setLayoutParams(params2);
                mAudioListView.setBackground(true);
            }
        } else if (IssueKey.ISSUE_BROKER_STAR_LIST_BTN.equals(key)) {
            // The value must be a non-null Boolean; true loads the broker's star list, false hides
            // and unchecks it.
            boolean isBroker = (boolean) value;
            if (isBroker) {
                requestBrokerStarList();
            } else {
                resetBrokerList();
            }
        }
    }

    /**
     * Clears the cached speak-gift flag before asking the server for the gift, so
     * checkSendMessageGiftDialog will not schedule it again for this cached result; the dialog
     * opens only on success, with a live activity and no dialog block.
     */
    private void showReceivedSendMessageGift() {
        final String userId = String.valueOf(UserUtils.getUserId());
        SendMessageInfoResult result = Cache.getSendMessageGiftInfo();
        if (result != null) {
            result.setSpeakGift(false);
        }
        LiveAPI.getSendMessageGift(userId).execute(userId, new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // Error codes that AppUtils does not handle itself are shown to the user as the
                // server's message.
                if (!AppUtils.handleErrorCode(baseResult.getCode())) {
                    PromptUtils.showToast(baseResult.getServerMsg());
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!LiveRoomDialogUtils.dialogBlocked) {
                    new SendMessageGiftDialog(GiftEffectitveNewFragment.this.getActivity(), 1).show();
                }
            }
        });
    }

    /**
     * After the activity exists, checks for a pending send-message gift, then for quick replies;
     * this order lets a pending gift hold back the quick-reply prompt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        DisplayMetrics metric = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        checkSendMessageGiftDialog();
        checkShowQuickSpeak();
    }

    /**
     * Frees the heavy parts in teardown. The web view is destroyed and nulled, so the posted
     * loaders and the delayed fade see null and skip. The PK countdown is stopped, and pending
     * work on the button handlers is dropped before all animation is stopped and the combo queue
     * cleared.
     */
    private void removeAllManageAndOther() {
        if (mTencentX5WebView != null) {
            mTencentX5WebView.destroy();
        }
        mTencentX5WebView = null;
        if (mMobileLianmaiPkView != null) {
            mMobileLianmaiPkView.cancelCountDown();
        }
        if (mBackPrevLiveRoomBtn != null) {
            // removeCallbacksAndMessages(null) empties the whole handler this view is attached to,
            // which includes the bar's hide task and the broker list's auto-collapse task.
            Handler handler = mBackPrevLiveRoomBtn.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        if (mBrokerStarListBtn != null) {
            Handler handler = mBrokerStarListBtn.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        stopGift();
        if(mGiftComboQueueLayout != null){
            mGiftComboQueueLayout.clearQueue();
        }
    }

    /**
     * Cancels and forgets every tracked request; it does nothing when the list is null (before
     * onCreateView) or empty.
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
     * Inflates the overlay, finds every view the other methods use, then wires observers, the web
     * view, the combo layout, red packets and the broker list, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Any non-null inflater is a LayoutInflater, so inflation goes through the instrumentation
        // helper; the root is inflated without a parent.
        if (!(inflater instanceof LayoutInflater)) {
            view = inflater.inflate(R.layout.fragment_gift_effect_view, null);
        } else {
            view = XMLParseInstrumentation.inflate(inflater, R.layout.fragment_gift_effect_view, null);
        }
        mRootView = view;
        mTencentX5WebView = (MyWebView) mRootView.findViewById(R.id.tencent_x5_webview);
        mSVGAPlayView = (SVGAImageView) mRootView.findViewById(R.id.svga_view);
        mSVGAPlayView_ZJ = (SVGAImageView) mRootView.findViewById(R.id.svga_view_zj);
        mEnterRoomTextureTextView = (TextView) mRootView.findViewById(R.id.txt_mount_enter_room_texture);
        mGiftComboQueueLayout = (GiftComboQueueLayout) mRootView.findViewById(R.id.gift_hammer);
        mGiftShapeAnimationView = (GiftShapeAnimationView) mRootView.findViewById(R.id.gift_shape_view);
        mRedPacketView = (RedPacketView) mRootView.findViewById(R.id.id_red_packet);
        mBackPrevLiveRoomBtn = (TextView) mRootView.findViewById(R.id.back_prev_live_room);
        mBrokerStarListBtn = (CheckedTextView) mRootView.findViewById(R.id.broker_star_list_btn);
        mAudioListView = (AudioAudienceListView) mRootView.findViewById(R.id.audio_list_view);
        mAllMicGiftView = (AudioRoomAllMicGiftView) mRootView.findViewById(R.id.mAllMicGiftView);
        mBrokerStarListBtn.setVisibility(View.GONE);
        mBackPrevLiveRoomBtn.setOnClickListener(this);
        mBrokerStarListBtn.setOnClickListener(this);
        mBrokerStarList = (BrokerListView) mRootView.findViewById(R.id.broker_star_list_view);
        mQuickSpeakLayout = (FlowLayout) mRootView.findViewById(R.id.quick_speak_layout);
        mMobileLianmaiPkView = (MobileLianmaiPkView) mRootView.findViewById(R.id.MobileLianmaiPkView);
        // requestList must exist before requestBrokerStarList, which adds its request to it.
        requestList = new ArrayList<Request>();
        registerObserve();//注册观察者
        initTencentX5Style();
        initComboLayout();
        // Red-packet state is reset before loading so that the results for this star do not mix
        // with earlier ones.
        mRedPacketView.resetPacketState(true);
        getAllPacketInfo();
        requestBrokerStarList();
        mMobileLianmaiPkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once: the layout params set here ask for another layout pass, whose global layout would set them again
                mMobileLianmaiPkView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setMobileLianMaiPkViewLayout();
            }
        });
        return mRootView;
    }

    /**
     * Cancels requests and releases views before the superclass tears down, then clears queued
     * handler work and the error list and unregisters from every notification key.
     */
    @Override
    public void onDestroy() {
        cancelRequest();
        removeAllManageAndOther();
        super.onDestroy();
        reSetState();
        loadErrorList.clear();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Maps command ids to methods of this fragment by name, so renaming onMobileBind,
     * onLoginFinish or checkSendMessageGiftDialog breaks the lookup with NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap)
        throws NoSuchMethodException {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.REQUEST_SEND_MESSAGE_GIFT_INFO_FINISH, "checkSendMessageGiftDialog");
    }

    /**
     * After a phone number is bound, the audience list resumes its audio chat.
     */
    public void onMobileBind() {
        if (mAudioListView != null) {
            mAudioListView.resumeAudioChat();
        }
    }

    /**
     * Pausing stops every running gift animation, so nothing keeps playing in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopGift();
    }

    /**
     * Restarts the web view's JavaScript timers when the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mTencentX5WebView != null) {
            mTencentX5WebView.resumeTimers();
        }
    }

    /**
     * Stops every animation path: hides the entry banner, clears the queued gift list, blanks the
     * web view, stops any SVGA and hides the SVGA view. The SVGA views are used without a null
     * check, so this must not run before onCreateView.
     */
    public void stopGift() {
        isShowSwfTxtHint(false, null);
        if (mGiftSwfList != null) {
            mGiftSwfList.clear();
        }
        if (mTencentX5WebView != null) {
            // Loading a blank page stops any H5 animation that is still running in the page.
            mTencentX5WebView.loadUrl("about:blank");
            mTencentX5WebView.setVisibility(View.INVISIBLE);
        }
        stop();
        mSVGAPlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the system navigation bar height in pixels when the window has a navigation bar, and
     * 0 otherwise or when the fragment is detached.
     */
    public int getBottomMargin() {
        if (getActivity() != null) {
            if (KeyboardHeightProvider.hasNavigationBar(getContext(), getActivity().getWindow())) {
                return this.getResources().getDimensionPixelSize(this.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
            }
        }
        return 0;
    }


    /**
     * Pins the audience list above the given bottom margin and draws its background only in mobile
     * rooms; broker rooms also hide the broker list.
     */
    public void handleVideoSizeByType(int bottomMargin) {
        RelativeLayout.LayoutParams params2 =
                (RelativeLayout.LayoutParams) mAudioListView.getLayoutParams();
        mAudioListView.setBackground(LiveCommonData.getRoomType() == RoomType.MOBILE);
        params2.setMargins(0, 0, 0, bottomMargin);
        mAudioListView.setLayoutParams(params2);
        if(LiveCommonData.isBrokerRoom()) {
            resetBrokerList();
        }
    }

    /**
     * Runs when cached send-message gift info has a speak gift. It raises the pending flag that
     * checkShowQuickSpeak reads and queues the dialog message for 25000 ms. It is also called by
     * command after the gift info request finishes.
     */
    public void checkSendMessageGiftDialog() {
        SendMessageInfoResult infoResult = Cache.getSendMessageGiftInfo();
        if (infoResult != null && infoResult.hasSpeakGift()) {
            LiveRoomDialogUtils.messageGiftPending = true;
            mHandler.sendEmptyMessageDelayed(ShowSendMessageGiftDialog, 25000);
        }
    }

    /**
     * On a successful login, everything queued for the anonymous session is dropped and quick
     * replies are considered again; the pending gift-dialog message is cleared too and is not
     * queued again here.
     */
    public void onLoginFinish(CommonResult finish) {
        if (finish.getResultCode() == ResultCode.SUCCESS) {
            reSetState();
            checkShowQuickSpeak();
        }
    }

    //TencentX5交互类
    private final class JSInterface{
        /**
         * Both callbacks only log; page scripts can call them through the "jsi" name.
         */
        @JavascriptInterface
        public void animationEnd(){
            LogUtils.error("animation","animationEnd");
        }

        @JavascriptInterface
        public void animationStart(){
            LogUtils.error("animation","animationStart");
        }
    }

    //加载动画时候的pend
    private TencentX5WebViewRunnable tencentX5WebViewRunnable;

    /**
     * Posts one H5 animation load to the web view; the URL is fixed at construction but may be
     * prefixed when it runs.
     */
    private class TencentX5WebViewRunnable implements Runnable{

        String url;

        public TencentX5WebViewRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            if(!url.startsWith("http")){
                url = "file://" + url;
            }
            // Loading is skipped while the audio publish lock is held, and when the web view has
            // already been destroyed.
            if (!LiveAudioManager.getPublishLocked()) {
                if (mTencentX5WebView != null) {
                    mTencentX5WebView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Routes one animation by its extension, checked after query parameters are stripped: ".html"
     * goes to the web view and ".svga" to the SVGA player, while any other extension or an empty
     * URL plays nothing. The web view is made visible first in every case.
     */
    private void playH5AnimalForHtml(String url) {
        showPlayView();

        if (!TextUtils.isEmpty(url) ) {
            if (UrlUtils.removeQueryParams(url).endsWith(".html")) {
                if (mTencentX5WebView != null) {
                    tencentX5WebViewRunnable = new TencentX5WebViewRunnable(url);
                    mTencentX5WebView.post(tencentX5WebViewRunnable);
                }
                LogUtils.debug("AnimationType", "H5:" + url);
            } else if (UrlUtils.removeQueryParams(url).endsWith(".svga")) {
                LogUtils.error("AnimationType", "svga:" + url);
                // Asking again for the SVGA that is still playing keeps the current run instead of
                // restarting it.
                if (lastPlaygift.equals(url)) {
                    if (mSVGAPlayView.isAnimating()) {
                        LogUtils.debug("AnimationType", "重复播放 --- 继续播放当前");
                        return;
                    }
                }
                // The callback is created and attached only once and then shared by every later
                // SVGA play.
                if (svgaCallback == null) {
                    svgaCallback = new SVGACallback() {
                        @Override
                        public void onPause() {
                            LogUtils.debug("AnimationType", "onPause");
                        }

                        @Override
                        public void onFinished() {
                            // Clearing the last URL on finish allows the same gift to play again
                            // right away.
                            lastPlaygift = "";
                            LogUtils.debug("AnimationType", "onFinished");
                            ClearUtils.recycleSvga(mSVGAPlayView);
                        }

                        @Override
                        public void onRepeat() {
                            LogUtils.debug("AnimationType", "onRepeat");
                        }

                        @Override
                        public void onStep(int frame, double percentage) {

                        }
                    };
                    mSVGAPlayView.setCallback(svgaCallback);
                }
                // No new SVGA is decoded while the audio publish lock is held.
                if (LiveAudioManager.getPublishLocked()) {
                    return;
                }

                try {
                    // Decoding runs from a URL; a string that is not a valid URL makes new URL
                    // throw MalformedURLException, which the catch below absorbs so that nothing
                    // plays.
                    SVGAParser.Companion.shareParser().decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onError() {
                            stop();

                        }

                        @Override
                        public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                            // The current animation is stopped before the new one replaces it; it
                            // plays once, and the URL is kept so that a repeat request can be
                            // recognised.
                            stop();
                            lastPlaygift = url;
                            mSVGAPlayView.setVisibility(View.VISIBLE);
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            mSVGAPlayView.setImageDrawable(drawable);
                            mSVGAPlayView.setLoops(1);
                            mSVGAPlayView.startAnimation();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The URL of the SVGA now shown, or empty once it has finished; playH5AnimalForHtml compares
     * against it to skip restarts.
     */
    private String lastPlaygift = "";

    /**
     * Posts the reveal to the UI thread because callers may run elsewhere; it does nothing once
     * the fragment is detached.
     */
    private void showPlayView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTencentX5WebView != null) {
                        mTencentX5WebView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Fades the web view between alpha 0 and 0.95 over 1500 ms. Showing makes the view visible
     * before the fade, and hiding makes it invisible only when the fade ends.
     */
    private void showX5ViewForAnimal(final WebView view, boolean isShow) {
        if (mTencentX5WebView != null) {
            ObjectAnimator oa = null;
            if (isShow) {
                view.setVisibility(View.VISIBLE);
                oa = ObjectAnimator.ofFloat(mTencentX5WebView, "alpha", 0f, 0.95f);


            } else {
                oa = ObjectAnimator.ofFloat(mTencentX5WebView, "alpha", 0.95f, 0f);
                oa.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Above API 19 only; on older versions the view is shown or hidden without changing
            // its alpha.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                try {
                    oa.setDuration(1500);
                    oa.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //停止SVGA动画
    private void stop() {
        // Stops and frees the SVGA view only while it is animating, so calling this when nothing
        // plays is harmless.
        if (mSVGAPlayView.isAnimating() ) {
            mSVGAPlayView.stopAnimation(true);
            ClearUtils.recycleSvga(mSVGAPlayView);
        }
    }


    /**
     * Handles the back-to-previous-room bar and the broker list toggle; both paths are wrapped by
     * the instrumentation enter/end calls and analytics.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, GiftEffectitveNewFragment.class);
        if (v == mBackPrevLiveRoomBtn) {
            // The tag is the Long stored by onDataChanged; a positive id enters that room, hides
            // the bar, resets the tag to 0L and cancels the one-minute hide.
            if (mBackPrevLiveRoomBtn.getTag() != null) {
                long roomId = (long) mBackPrevLiveRoomBtn.getTag();
                if (roomId > 0) {
                    StarRoomInfo data = new StarRoomInfo(true, roomId, roomId, "", "", "", 0, 0, "", 0, 0, 0L, 0, 0, null);
                    ShowUtils.enterRoom(getActivity(), data);
                    mBackPrevLiveRoomBtn.setVisibility(View.GONE);
                    mBackPrevLiveRoomBtn.setTag(0L);
                    if (mBackPrevLiveRunnable != null) {
                        mBackPrevLiveRoomBtn.removeCallbacks(mBackPrevLiveRunnable);
                        mBackPrevLiveRunnable = null;
                    }
                }
            }
        } else if (v == mBrokerStarListBtn && getActivity() != null && !getActivity().isFinishing()) {
            // Checked means the list is open: a click then closes it and unchecks the button, and
            // otherwise it opens the list if it is hidden and checks the button.
            if (mBrokerStarListBtn.isChecked()) {
                mBrokerStarList.setVisibility(View.GONE);
                setBrokerState(false);
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc039b002");
            } else {
                if (mBrokerStarList.getVisibility() != View.VISIBLE) {
                    setBrokerState(true);
                    mBrokerStarList.setVisibility(View.VISIBLE);
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc039b001");
            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestAudioHouseInfo() {
        if (mAudioListView != null) {
            mAudioListView.refreshChatList();
        }
    }

    /**
     * Closes the broker list by clicking the button, but only if the list is still open and the
     * activity is alive.
     */
    private Runnable mAutoShowBrokerListRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (mBrokerStarListBtn.isChecked()) {
                mBrokerStarListBtn.performClick();
            }
        }
    };

    /**
     * Loads the guild's recommended stars for the current star, except in audio, mobile,
     * voice-only and broker rooms.
     */
    private void requestBrokerStarList() {
        if (LiveCommonData.isAudioRoom() || LiveCommonData.isMobileRoom() || LiveCommonData.isVoiceOnly() || LiveCommonData.isBrokerRoom()) {
            return;
        }
        final Request request = MobileLiveAPI.getGuildRecommRooms(LiveCommonData.getStarId());
        // Tracked so that cancelRequest can abort it; both callbacks remove it again.
        requestList.add(request);
        request.execute(new RequestCallback<BrokerStarListResult>() {
            @Override
            public void onRequestSuccess(BrokerStarListResult result) {
                requestList.remove(request);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Only a non-empty list shows the button, named after the broker, and may open the
                // list the first time.
                if (result.getStar_num() > 0) {
                    mBrokerStarList.setDataList(result);
                    mBrokerStarListBtn.setText(result.getBorker_name());
                    mBrokerStarListBtn.setVisibility(View.VISIBLE);
                    showBrokerListView();
                }
                // In broker rooms the list is hidden again even after a successful load.
                if (LiveCommonData.isBrokerRoom()) {
                    resetBrokerList();
                }
            }

            @Override
            public void onRequestFailure(BrokerStarListResult result) {
                requestList.remove(request);
            }
        });
    }

    /**
     * The first time for this user on this device, opens the list, closes it again after 3 s and
     * stores "1" under a per-user key so it never opens by itself again.
     */
    private void showBrokerListView() {
        String key = "broker_list_view_spreded" + UserUtils.getUserId();
        String spreaded = Preferences.getString(key, "");
        if (TextUtils.isEmpty(spreaded)) {
            if (!mBrokerStarListBtn.isChecked()) {
                mBrokerStarListBtn.performClick();
            }
            mBrokerStarListBtn.postDelayed(mAutoShowBrokerListRunnable, 3000);
            // The marker is written with commit before the next call can read it, so the list
            // opens only once per user.
            Preferences.getEditor().putString(key, "1").commit();
        }
    }

    /**
     * Cancels the pending auto-collapse, hides both the list and its button, and unchecks the
     * button.
     */
    private void resetBrokerList() {
        mBrokerStarListBtn.removeCallbacks(mAutoShowBrokerListRunnable);
        mBrokerStarList.setVisibility(View.GONE);
        mBrokerStarListBtn.setVisibility(View.GONE);
        setBrokerState(false);
    }

    private void setMobileLianMaiPkViewLayout(){
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mMobileLianmaiPkView.getLayoutParams();
        // Top is three quarters of the screen width plus 48dp minus 127dp. For example, at 1080 px
        // and density 3 that is 810 + 144 − 381 = 573 px. It is applied on the first global layout
        // pass.
        int top = (int) (DisplayUtils.getScreenWidth() * 0.75f) + DisplayUtils.dpToPx(48) - DisplayUtils.dpToPx(127);
        params2.setMargins(0, top, 0, 0);
        mMobileLianmaiPkView.setLayoutParams(params2);
    }

    /**
     * Does nothing when the fragment is not attached; otherwise it sets the checked state and
     * shows the arrow below the text only while the list is closed.
     */
    private void setBrokerState(boolean checked) {
        if(!isAdded()){
            return;
        }
        mBrokerStarListBtn.setChecked(checked);
        if (checked) {
            mBrokerStarListBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Bounds are set to the drawable's own size so the arrow is drawn at its natural
            // dimensions.
            Drawable nav_up = mBrokerStarListBtn.getContext().getResources().getDrawable(R.drawable.broker_star_arrow);
            nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
            mBrokerStarListBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, nav_up);
        }
    }
}
