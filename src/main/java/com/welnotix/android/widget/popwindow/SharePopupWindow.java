/*
 * Shows a full-width bottom sheet of share targets for a dynamic post, where each SelectButton
 * child of the share and save rows carries a numeric bind value that picks WeChat, QQ, saving the
 * image or reporting. Image actions snapshot a caller-supplied capture view on the calling thread
 * and write it to a file on the calculation thread through Manager. The share or a toast is then
 * posted back through the shared Handler. Share choices also notify the server, bump the local
 * share count and broadcast the change. Callers set the capture view before a click and show the
 * window through showAtLocation, which also records the anchor used by the report sheet.
 */
package com.welnotix.android.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.StarDynamicAPI;
import com.welnotix.android.cloudapi.result.StarDynamicInfoResult;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.utils.ImageSaveUtil;
import com.welnotix.android.widget.SelectButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareApiFactory;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.api.QQApi;
import com.zallevan.android.wxapi.api.WeChatApi;

import java.io.File;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Values compared against SelectButton.getBindValue() in onClick, so the layout's buttons must
     * carry these exact numbers for the switch to route them.
     */
    private static final int SHARE_WECHAT_FRIENDS = 0;
    private static final int SHARE_WECHAT = 1;
    private static final int SHARE_QQ = 2;
    private static final int SHARE_QZONE = 3;
    private static final int SAVE_IMAGE = 4;
    private static final int REPORT = 5;

    /**
     * Released in onDismiss, and a second unbind throws, so each instance supports one
     * show-and-dismiss cycle.
     */
    private final Unbinder unbinder;
    /**
     * Background save tasks post shares and toasts through this handler so they run on the thread
     * that built the window.
     */
    private Handler handler;
    private Activity activity;

    @BindView(com.xiaoneng.xnchatui.R.id.llTitle)
    LinearLayout llTitle;
    @BindView(R.id.llShare)
    LinearLayout llShare;
    @BindView(R.id.llSave)
    LinearLayout llSave;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    private StarDynamicInfoResult.DynamicData dynamicData;
    /**
     * Recorded by showAtLocation and used as the parent of the report window; null until the
     * window has been shown.
     */
    private View anchorView;
    private final ViewGroup contentView;

    /**
     * The context must be an Activity, since it is cast here; the no-argument Handler binds to the
     * current thread's Looper, so construction needs a thread that has one, normally the main
     * thread.
     */
    public SharePopupWindow(Context context, StarDynamicInfoResult.DynamicData dynamicData) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_share_pop, null);
        contentView = (ViewGroup) v;

        this.activity = (Activity) context;
        setContentView(contentView);
        unbinder = ButterKnife.bind(this, v);

        setChildClickListeners(llSave);
        setChildClickListeners(llShare);

        imgClose.setOnClickListener(this);
        this.setOnDismissListener(this);

        handler = new Handler();

        this.dynamicData = dynamicData;

    }

    /**
     * Only direct children get the listener; views nested inside a child are not wired.
     */
    private void setChildClickListeners(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            viewGroup.getChildAt(index).setOnClickListener(this);
        }
    }

    /**
     * shareCategory is passed straight to QQApi.shareImage, and onClick uses 0 for QQ and 1 for
     * Qzone.
     */
    private void shareImageToQQ(final int shareCategory) {
        final QQApi qqApi = (QQApi) ShareApiFactory.getInstance().createApi(KeyConfig.ShareType.QQ, activity);
        // The view is captured here and the file is written on the calculation thread. The share is
        // posted back only if a file was written; otherwise nothing happens and no prompt is shown.
        final Bitmap shareBitmap = getShareBitmap();
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                final File imageFile = ImageSaveUtil.saveBitmapToFile(shareBitmap, activity);
                if (imageFile != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            qqApi.shareImage(imageFile.getAbsolutePath(), shareCategory);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing when the app is not installed, and shows a toast without capturing when it is
     * installed but not supported; otherwise it follows the same capture, background write and
     * handler send path as the QQ share.
     */
    private void shareImageToWeChat(final WeChatApi api) {
        if (api.isInstalled()) {
            if (!api.isSupported()) {
                showPromptRes(R.string.wechat_not_support_friend);
            } else {
                final Bitmap shareBitmap = getShareBitmap();
                Manager.getInstance().executeOnCalculation(new Runnable() {
                    @Override
                    public void run() {
                        final File imageFile = ImageSaveUtil.saveBitmapToFile(shareBitmap, activity);
                        if (imageFile != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    api.sendImage(imageFile.getAbsolutePath());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted through handler so toasts can be requested from the calculation thread; ones still
     * pending at dismissal are dropped by onDismiss.
     */
    private void showPromptRes(final int res) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PromptUtils.showToast(res);
            }
        });
    }

    private void showPromptText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PromptUtils.showToast(text);
            }
        });
    }

    /**
     * Returns null when setCaptureView has not been called; otherwise it builds the drawing cache
     * first so getDrawingCache has a bitmap to return.
     */
    public Bitmap getShareBitmap() {
        if (captureView == null) {
            return null;
        }
        captureView.buildDrawingCache();
        return captureView.getDrawingCache();
    }

    /**
     * Skipped when no dynamic data was given. On success the in-memory share count goes up by one,
     * e.g. 7 becomes 8, and SHARE_COUNT_CHANGE observers get the post id; on failure nothing
     * changes.
     */
    public void reportShare() {
        if (dynamicData == null) return;
        StarDynamicAPI.shareDynamic(dynamicData.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult rS) {
                int shareCount = dynamicData.getShareCount();
                dynamicData.setShare_count(shareCount + 1);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHARE_COUNT_CHANGE, dynamicData.getId());
            }

            @Override
            public void onRequestFailure(BaseResult rE) {

            }
        });
    }

    /**
     * Must be set before a share or save button is clicked, or getShareBitmap yields null.
     */
    private View captureView;

    public void setCaptureView(View captureView) {
        this.captureView = captureView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The close icon is the ImageView case, and clicking it only dismisses.
        if (v instanceof ImageView) {
            dismiss();
        } else if (v instanceof SelectButton) {
            SelectButton button = (SelectButton) v;
            int type = button.getBindValue();
            // Without network the click is tracked and the window stays open; nothing is shared,
            // saved or reported.
            if (!EnvironmentUtils.Network.isAvailable()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ShareInfoResult data = new ShareInfoResult();
            data.setContentUrl(LiveCommonData.getAppPicUrl2());
            data.setDesc(LiveCommonData.getAppPicUrl2());

            data.setUserId(LiveCommonData.getStarId());
            data.setContent(LiveCommonData.getStarNickName());
            data.setRoomId(LiveCommonData.getStarId());
            data.setType(0);

            // A bind value that matches no case, e.g. 7, runs no branch but still reaches
            // reportShare and dismiss below.
            switch (type) {
                case SHARE_WECHAT_FRIENDS:
                    final WeChatApi weChatFriends = (WeChatApi) ShareApiFactory.getInstance().createApi(KeyConfig.ShareType.WECHAT_FRIENDS, activity);
                    shareImageToWeChat(weChatFriends);
                    break;
                case SHARE_WECHAT: {
                    final WeChatApi weChat = (WeChatApi) ShareApiFactory.getInstance().createApi(KeyConfig.ShareType.WECHAT, activity);
                    shareImageToWeChat(weChat);
                    break;
                }
                case SHARE_QQ:
                    shareImageToQQ(0);
                    break;
                case SHARE_QZONE:
                    shareImageToQQ(1);
                    break;
                case SAVE_IMAGE:
                    // The bitmap is taken on this thread before the background write; the toast
                    // reports success when a file came back and failure when it was null.
                    final Bitmap saveBitmap = getShareBitmap();
                    Manager.getInstance().executeOnCalculation(new Runnable() {
                        @Override
                        public void run() {
                            final File imageFile = ImageSaveUtil.saveBitmapToFile(saveBitmap, activity);
                            String text = imageFile != null ? "保存成功" : "保存失败";
                            showPromptText(text);
                        }
                    });
                    break;
                case REPORT:
                    // Uses the anchor recorded by showAtLocation as the parent and reads the id
                    // from dynamicData.
                    new ReportPopupWindow(v.getContext(), dynamicData.getId()).showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }

            // Only the four share targets count as shares; saving and reporting do not notify the
            // server.
            if (type != SAVE_IMAGE && type != REPORT) {
                reportShare();
            }
            // Dismissing triggers onDismiss, which clears messages already queued, while
            // background writes still running post their results afterwards.
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDismiss() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The anchor and size are set even when the activity is no longer valid, in which case
        // nothing is shown.
        anchorView = parent;
        setWidth(DisplayUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        if (!CheckUtils.isActivityValid(activity)) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
        // After showing, the save row's layout width becomes half the screen width, e.g. 1080 px
        // gives 540.
        ViewGroup.LayoutParams params = llSave.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth() / 2;
    }
}
