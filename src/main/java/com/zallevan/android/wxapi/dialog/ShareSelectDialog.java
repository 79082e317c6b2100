/*
 * Shows a bottom share sheet with three share targets (WeChat friends, WeChat, QQ) and routes a
 * tap to a share API made by ShareApiFactory, passing this dialog as the ApiCallback. The
 * constructor builds the item list, fixes the share URL in the ShareInfoResult, and binds
 * ShareSelectAdapter, which staggers slide-in animations per cell. Closing by button or empty area
 * flips allowEnterAnimation so a rebind plays the exit animations, then a delayed handler message
 * dismisses. Share outcomes return through onShareResult, which shows a toast and sends Umeng and
 * room share-record events for QQ targets. The static instance field tracks the open dialog
 * between the constructor and dismiss.
 */
package com.zallevan.android.wxapi.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.activity.shop.SendBroadcastActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LayoutUtils;
import com.welnotix.android.utils.PrintInfoUtils;
import com.welnotix.android.widget.BottomDragLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareApiFactory;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.ShareResult;
import com.zallevan.android.wxapi.ShareSelectItem;
import com.zallevan.android.wxapi.api.ApiCallback;
import com.zallevan.android.wxapi.api.BaseApi;
import com.zallevan.android.wxapi.api.WeChatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享弹出对话框
 */
public class ShareSelectDialog extends BaseDialog implements AdapterView.OnItemClickListener, ApiCallback, View.OnClickListener {

    public static final String SHARE_EXTRA_KEY = "shareExtra";

    private static final int MSG_UNUSED_1 = 1;
    /**
     * Message codes handled by handler; 5 and 6 both show the local-song toast, and 8 closes the
     * dialog.
     */
    private static final int MSG_NO_NETWORK = 2;
    private static final int MSG_NO_WECHAT = 3;
    private static final int MSG_WECHAT_NO_FRIEND_SUPPORT = 4;
    private static final int MSG_LOCAL_SONG_NO_SHARE = 5;
    private static final int MSG_LOCAL_SONG_NO_SHARE_ALT = 6;
    private static final int MSG_SHARE_FAILED = 7;
    private static final int MSG_DISMISS = 8;

    public static final int SOURCE_LIVE_ROOM = 1;

    /**
     * Set by the constructor and cleared in dismiss, so it holds the most recently created dialog
     * until that one is dismissed.
     */
    private static ShareSelectDialog instance;

    /**
     * True while the dialog is shown; set to false by onClick so the next adapter rebind takes the
     * exit-animation branch instead of the enter one.
     */
    private boolean allowEnterAnimation = true;
    /**
     * Animation delays in ms; enter offset is enterBaseDelay + position * staggerDelay, so cells
     * 0, 1 and 2 start at 80, 120 and 160.
     */
    private final int enterBaseDelay = 80;
    private final int exitBaseDelay = 60;
    private final int staggerDelay = 40;

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that builds the
     * dialog; click paths post here to show toasts and to delay the dismiss.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_NETWORK:
                    PromptUtils.showToast(R.string.share_no_network);
                    break;
                case MSG_NO_WECHAT:
                    PromptUtils.showToast(R.string.no_wechat);
                    break;
                case MSG_WECHAT_NO_FRIEND_SUPPORT:
                    PromptUtils.showToast(R.string.wechat_not_support_friend);
                    break;
                case MSG_LOCAL_SONG_NO_SHARE:
                case MSG_LOCAL_SONG_NO_SHARE_ALT:
                    PromptUtils.showToast(R.string.local_song_no_share);
                    break;
                case MSG_SHARE_FAILED:
                    PromptUtils.showToast(R.string.message_bug_share_failed);
                    break;
                case MSG_DISMISS:
                    dismiss();
                default:
                    break;
            }
        }
    };

    private KeyConfig.ShareType shareType;
    private ShareInfoResult shareInfo;
    private BaseApi shareApi;
    private List<ShareSelectItem> shareItems;
    private ShareSelectAdapter adapter;
    private BottomDragLayout dragLayout;
    private GridView gridView;
    private Activity activity;

    public ShareSelectDialog(Activity activity, ShareInfoResult shareInfo, int source) {
        // Passes a full-screen size and centre gravity; setDialogAttributes below then narrows the
        // window to the display width and moves it to the bottom.
        super(activity, R.layout.layout_share_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, resolveDialogStyle(activity));
        this.activity = activity;
        instance = this;
        this.dragLayout = (BottomDragLayout) this.findViewById(R.id.id_bottom_drag_layout);
        this.dragLayout.setSlideListener(new BottomDragLayout.OnSlideListener() {
            @Override
            public void onSlideChanged(int type, int index, int left, int top) {

            }

            @Override
            public void onSlideState(int state) {

            }

            @Override
            public void onSlideRelease(boolean isOpen) {
                // Releasing the drag layout with isOpen true closes the dialog, so a drag acts as
                // a swipe to dismiss.
                if (isOpen) {
                    dismiss();
                }
            }
        });
        // Needs the window created by the superclass constructor; must run before show so the
        // width, gravity and animation apply.
        setDialogAttributes(this.activity);
        this.gridView = (GridView) this.findViewById(R.id.id_share_select);
        // Must run before the adapter is set, since getCount reads shareItems.
        this.populateShareItems(source);
        this.gridView.setOnItemClickListener(this);
        this.allowEnterAnimation = true;

        // Both the close control and the empty area route to onClick, which runs the exit
        // animation before dismissing.
        this.findViewById(R.id.Atc032b005).setOnClickListener(this);
        this.findViewById(R.id.id_empty_view).setOnClickListener(this);
        this.shareInfo = shareInfo;
        // For sources other than the live room, overwrites the image URL: type 4 gets the bare
        // mobile host, any other type gets host +
        // "/<userId>?share_from=android&union=azfx_h5&platform=", e.g. userId 123 gives
        // host/123?share_from=... This URL is what COPY_LINK puts on the clipboard.
        if (source != SOURCE_LIVE_ROOM && shareInfo != null) {
            String imgUrl = (shareInfo.getType() == 4) ? APIConfig.getMobileHost() : String.format(APIConfig.getMobileHost()+ "/%d?share_from=android&union=azfx_h5&platform=",
                    shareInfo.getUserId());
            shareInfo.setImageUrl(imgUrl);
        }

        LayoutUtils.setHeightDp(findViewById(R.id.share_line),0.3f);
        adapter = new ShareSelectAdapter();
        gridView.setAdapter(adapter);

        // Reports screen id Atc032 once per dialog creation.
        SensorsUtils.getCurrentInstance().reportScreenView("Atc032");
    }

    /**
     * Returns null after dismiss or before any dialog was built.
     */
    public static ShareSelectDialog getInstance() {
        return instance;
    }

    /**
     * Builds exactly three items and sets the column count to match, so all targets sit in a
     * single row; item order is also the position used by onItemClick and the animation stagger.
     */
    private void populateShareItems(int source) {
        shareItems = new ArrayList<>();

        shareItems.add(new ShareSelectItem(R.string.wechat_friend, R.drawable.icon_share_pyq, KeyConfig.ShareType.WECHAT_FRIENDS));
        shareItems.add(new ShareSelectItem(R.string.wechat, R.drawable.icon_share_wx, KeyConfig.ShareType.WECHAT));
        shareItems.add(new ShareSelectItem(R.string.qq, R.drawable.icon_share_qq, KeyConfig.ShareType.QQ));

        gridView.setNumColumns(shareItems.size());
    }

    /**
     * Reads dialogStyle from the activity theme; if the theme defines no such attribute,
     * getResourceId yields 0. Dialog_Standard is returned only when the theme or the TypedArray is
     * null.
     */
    private static int resolveDialogStyle(Activity activity) {
        Resources.Theme theme = activity.getTheme();
        if (theme != null) {
            TypedArray a = theme.obtainStyledAttributes(R.styleable.AppTheme);
            if (a != null) {
                int style = a.getResourceId(R.styleable.AppTheme_dialogStyle, 0);
                // The TypedArray is recycled before returning, as the platform requires for
                // obtainStyledAttributes.
                a.recycle();
                return style;
            }
        }
        return R.style.Dialog_Standard;
    }

    /**
     * Fire-and-forget report of a share for shareInfo's user, sent with the current token; both
     * outcomes are only logged. A user id of 0 sends nothing.
     */
    private void reportShare() {
        if (shareInfo.getUserId() == 0) {
            return;
        }

        ApiV2Service service = RetrofitManager.INSTANCE.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service.class);
        service.share(shareInfo.getUserId(), UserUtils.getTokenKey()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                LogUtils.debug("share", "share success");
            }

            @Override
            public void onRequestFailure(BaseResult failResult) {
                LogUtils.debug("share", "share failed");
            }
        });
    }

    /**
     * 设置对话框的属性
     */
    private void setDialogAttributes(Context context) {
        // The caller must pass an Activity, since the context is cast and its WindowManager is
        // read to get the display width.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        Window dlgWindow = this.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        Display display = wm.getDefaultDisplay();
        lp.width = display.getWidth();
        dlgWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dlgWindow.setAttributes(lp);
        // Replaces any window animation with AnimationDialog for show and hide.
        dlgWindow.setWindowAnimations(R.style.AnimationDialog);
    }

    /**
     * 调用组件弹出分享对话框
     */
    public static void showSelectDialog() {
        // Builds share info from the current live room: the app picture URL serves as both content
        // URL and description, and the star id as both user id and room id, with type 0.
        final ShareInfoResult shareInfo = new ShareInfoResult();
        shareInfo.setContentUrl(LiveCommonData.getAppPicUrl2());
        shareInfo.setDesc(LiveCommonData.getAppPicUrl2());
        shareInfo.setUserId(LiveCommonData.getStarId());
        shareInfo.setContent(LiveCommonData.getStarNickName());
        shareInfo.setRoomId(LiveCommonData.getStarId());
        shareInfo.setType(0);

        // The dialog is created only inside the image callback, so it appears after the image path
        // resolves; an empty path leaves imagePath unset but still shows the dialog.
        ImageUtils.loadImagePath(BaseApplication.application, LiveCommonData.getAppPicUrl2(), new ImageUtils.ImagePathCallback() {
            @Override
            public void setImagePath(String path) {
                if (!TextUtils.isEmpty(path)) {
                    shareInfo.setImagePath(path);
                }
                // Stores the star id so onShareResult can later send a share record for this room
                // after a QQ or QZone success.
                Preferences.getEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply();
                // Source 0 is not SOURCE_LIVE_ROOM, so the constructor rewrites the image URL from
                // the star id.
                new ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfo, 0).show();
            }
        });

    }

    /**
     * 分享回调接口的实现
     */
    @Override
    public void onShareResult(ShareResult shareResult) {
        // A null result only closes the dialog: no toast and no analytics.
        if (shareResult == null) {
            dismiss();
            return;
        }
        PromptUtils.showToast(shareResult.getMessage());

        String operatingStatus = "";
        // Code 0 is recorded as failure, 1 as success, any other code as a default label; only
        // success can trigger the room share-record command.
        switch (shareResult.getCode()) {
            case 0:
                operatingStatus = "操作失败";
                break;
            case 1:
                operatingStatus = "操作成功";
                if (this.shareType == KeyConfig.ShareType.QQ) {
                    // Sent only when a star room id was stored by showSelectDialog; QQ passes 4
                    // and QZone passes 2 to the same command.
                    if(Preferences.getLong("star_room_id_share_record", 0L)!=0){
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 4));
                    }
                } else if (this.shareType == KeyConfig.ShareType.QZONE) {
                    if (Preferences.getLong("star_room_id_share_record", 0L)!=0) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 2));
                    }
                }
                break;
            default:
                operatingStatus = "默认操作";
                break;
        }

        String operatingData = "";

        // Only QQ and QZone set a label here, so the Umeng event below is sent only for those two
        // targets.
        switch (shareType) {
            case QQ:
                operatingData = UmengConfig.RoomShareType.QQ_SHARE.getValue();
                break;
            case QZONE:
                operatingData = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getValue();
                break;
        }

        if (!StringUtils.isEmpty(operatingData)) {
            HashMap<String, String> umengMap = new HashMap<String, String>();
            umengMap.put("分享操作状态", operatingStatus);
            umengMap.put("分享操作类型", operatingData);
            MobclickAgent.onEvent(this.activity, "直播间分享统计", umengMap);
        }

    }

    /**
     * Clears the static instance first, logs the close event Atc032b005, then lets the base class
     * close the window.
     */
    @Override
    public void dismiss() {
        instance = null;
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc032b005");
        super.dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only these two views register this listener, so each click turns off enter animation
        // before the rebind.
        if (v.getId() == R.id.Atc032b005
                || v.getId() == R.id.id_empty_view) {
            allowEnterAnimation = false;
        }
        // Rebinding calls getView for each cell, which now starts the reversed exit animations;
        // the 340 ms delay gives them time to play before MSG_DISMISS closes the dialog.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 340);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no network, the only effect is a toast; nothing is shared and the dialog stays
        // open.
        if (EnvironmentUtils.Network.isAvailable()) {
            String operatingData = "";
            // Position indexes shareItems, so the list order from populateShareItems decides which
            // target a cell opens.
            this.shareType = this.shareItems.get(position).getShareType();

            this.shareApi = ShareApiFactory.getInstance().createApi(this.shareType, this.activity);

            // Cases fall through on purpose; each empty-label check lets only the first case
            // reached log its click and set its label. Tapping WeChat friends logs Atc032b001,
            // then in the WECHAT case the label is already set, so Atc032b002 is skipped.
            switch (this.shareType) {
                case WECHAT_FRIENDS:

                    if(StringUtils.isEmpty(operatingData)){
                        SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b001");
                        operatingData = UmengConfig.RoomShareType.WECHAT_FRIEND_SHARE.getValue();
                    }

                case WECHAT:
                    if(StringUtils.isEmpty(operatingData)){
                        SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b002");
                        operatingData = UmengConfig.RoomShareType.WECHAT_SHARE.getValue();
                    }

                    // Shares only when the API is a WeChatApi, the client is installed and
                    // supported, and the description is present; each failed check posts its own
                    // toast message.
                    if (this.shareApi instanceof WeChatApi) {
                        final WeChatApi weChatApi = (WeChatApi) shareApi;
                        if (weChatApi.isInstalled()) {
                            if (weChatApi.isSupported()) {
                                if (this.shareInfo.getDesc() != null) {
                                    this.shareApi.shareAsync(shareInfo, this);
                                } else {
                                    this.handler.sendEmptyMessage(MSG_LOCAL_SONG_NO_SHARE);
                                }
                            } else {
                                this.handler.sendEmptyMessage(MSG_WECHAT_NO_FRIEND_SUPPORT);
                            }
                        } else {
                            this.handler.sendEmptyMessage(MSG_NO_WECHAT);
                        }
                    }
                    break;
                // SINA_WEIBO and QZONE fall into the QQ case, so all three share through the same
                // shareAsync call with their own label kept.
                case SINA_WEIBO:
                    operatingData = UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getValue();
                case QZONE:
                    if(StringUtils.isEmpty(operatingData)){
                        operatingData = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getValue();
                    }
                case QQ:
                    if(StringUtils.isEmpty(operatingData)){
                        SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b003");
                        operatingData = UmengConfig.RoomShareType.QQ_SHARE.getValue();
                    }

                    this.shareApi.shareAsync(shareInfo, this);
                    break;
                case MEME_FRIEND:
                    operatingData = UmengConfig.RoomShareType.MEME_FRIEND.getValue();

                    Intent intent = new Intent(activity, FriendsListActivity.class); // 分享到美美好友
                    // Request code 400 identifies the friends-list result in the hosting activity.
                    activity.startActivityForResult(intent, 400);

                    break;
                case BROAD_CAST:
                    SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b004");
                    final Intent broadcastIntent = new Intent(activity, SendBroadcastActivity.class);
                    // Passes the current star id and room type to the broadcast screen.
                    broadcastIntent.putExtra("room_id", LiveCommonData.getStarId());
                    broadcastIntent.putExtra("room_type", LiveCommonData.getRoomType().getValue());
                    activity.startActivity(broadcastIntent);
                    break;
                case COPY_LINK:
                    operatingData = UmengConfig.RoomShareType.COPY_LINK.getValue();

                    // Copies the URL set in the constructor, not a content URL.
                    PrintInfoUtils.copyToClipboard(getContext(), shareInfo.getImageUrl());
                    PromptUtils.showToast(R.string.copy_link_success);
                    break;
                default:
                    break;
            }
            // Runs for every target right after the share starts, before any result returns;
            // dismiss clears the static instance while shareAsync may still call back
            // onShareResult on this object.
            reportShare();
            dismiss();
        } else {
            this.handler.sendEmptyMessage(MSG_NO_NETWORK);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Binds shareItems into the grid, reusing rows through a ViewHolder stored as the view's tag.
     */
    private class ShareSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing instead of throwing.
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public ShareSelectItem getItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each new row loads its own animation instances, so offsets set on one row do not
                // change another's.
                convertView = LayoutInflater.from(activity).inflate(R.layout.share_select_item, null);
                holder = new ViewHolder();
                holder.slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top);
                holder.slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_to_bottom);
                holder.fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.share_text_alpha_0_to_1);
                holder.fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.share_text_alpha_1_to_0);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.id_share_item_layout);
                holder.titleView = (TextView) convertView.findViewById(R.id.id_share_txt);
                holder.iconView = (ImageView) convertView.findViewById(R.id.id_share_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareSelectItem shareSelectItem = getItem(position);

            holder.titleView.setText(shareSelectItem.getTitleId());
            holder.iconView.setImageResource(shareSelectItem.getIconId());

            if (allowEnterAnimation) {
                // The per-holder flag limits each row to one enter animation, since
                // notifyDataSetChanged and layout passes call getView again.
                if (holder.needsEnterAnimation) {
                    holder.startOffset = enterBaseDelay + position * staggerDelay;
                    holder.slideInAnimation.setStartOffset(holder.startOffset);
                    holder.fadeInAnimation.setStartOffset(holder.startOffset + enterBaseDelay);
                    holder.itemLayout.startAnimation(holder.slideInAnimation);
                    holder.needsEnterAnimation = false;
                }
            } else {
                if (holder.needsExitAnimation) {
                    // Exit offsets run in reverse, 60 + (3 - position) * 40 for three items: cells
                    // 0, 1 and 2 start at 180, 140 and 100, so the last cell leaves first.
                    holder.startOffset = exitBaseDelay + (shareItems.size() - position) * staggerDelay;
                    holder.slideOutAnimation.setStartOffset(holder.startOffset);
                    holder.fadeOutAnimation.setStartOffset(holder.startOffset - exitBaseDelay);
                    holder.itemLayout.startAnimation(holder.slideOutAnimation);
                    // The layout is hidden right after its slide-out starts, and the flag keeps
                    // later rebinds from starting it again.
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.needsExitAnimation = false;
                }
            }

            return convertView;
        }

        private class ViewHolder {
            RelativeLayout itemLayout;
            TextView titleView;
            ImageView iconView;
            /**
             * Holds the last computed delay for this row; the fade offsets are derived from it.
             */
            int startOffset = 0;
            /**
             * Both flags start true and each is cleared after its animation starts once.
             */
            boolean needsEnterAnimation = true;
            boolean needsExitAnimation = true;
            Animation slideInAnimation;
            Animation slideOutAnimation;
            Animation fadeInAnimation;
            Animation fadeOutAnimation;
        }
    }
}
