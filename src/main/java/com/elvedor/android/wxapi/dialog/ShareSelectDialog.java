/*
 * Shows a bottom-sheet share picker with a grid of WeChat Moments, WeChat and QQ targets, with
 * staggered enter and exit animations. Tapping a target checks the network and, for WeChat, the
 * installed client, then hands the share data to a channel API built by ShareApiFactory, which
 * reports back through onResult. Every such tap also posts a share count to the server and closes
 * the dialog. A static instance field exposes the open dialog, and a stored star room id links
 * showSelectDialog to the reward request made after a successful QQ share. A Handler turns message
 * codes into toasts or a delayed dismiss.
 */
package com.elvedor.android.wxapi.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.elvedor.android.wxapi.ShareApiFactory;
import com.elvedor.android.wxapi.ShareInfoResult;
import com.elvedor.android.wxapi.ShareResult;
import com.elvedor.android.wxapi.ShareSelectItem;
import com.elvedor.android.wxapi.api.ApiCallback;
import com.elvedor.android.wxapi.api.BaseApi;
import com.elvedor.android.wxapi.api.WeChatApi;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 功能描述:    分享选择
 * <p/>
 */
public class ShareSelectDialog extends BaseDialog implements AdapterView.OnItemClickListener, ApiCallback, View.OnClickListener {

    public static final String SHARE_EXTRA_KEY = "shareExtra";

    /**
     * Passing this as the constructor's extra keeps the caller's image URL; any other value
     * rewrites it.
     */
    public static final int FROM_LIVE_ROOM = 1;
    /**
     * Codes posted to messageHandler; each maps to one toast, except MSG_DISMISS, which closes the
     * dialog, and MSG_DEFAULT, which does nothing.
     */
    private static final int MSG_DEFAULT = 1;
    private static final int MSG_NO_NETWORK = 2;
    private static final int MSG_NO_WECHAT = 3;
    private static final int MSG_WECHAT_FRIEND_UNSUPPORTED = 4;
    private static final int MSG_LOCAL_SONG_NO_SHARE = 5;
    private static final int MSG_LOCAL_SONG_NO_SHARE_2 = 6;
    private static final int MSG_SHARE_FAILED = 7;

    private static final int MSG_DISMISS = 8;
    /**
     * Set by every constructor call and cleared in dismiss, so it holds the most recently built
     * dialog; dismissing an older dialog also clears it.
     */
    private static ShareSelectDialog instance;
    /**
     * True while items play their enter animation; onClick sets it to false so the next adapter
     * pass plays exit animations instead, and nothing sets it back.
     */
    private boolean animateIn = true;

    private ShareInfoResult shareInfo;

    private List<ShareSelectItem> items;

    private ShareSelectAdapter adapter;

    private GridView gridView;

    private BottomDragLayout dragLayout;

    private Activity activity;

    /**
     * Both are assigned in onItemClick before any shareAsync call, so onResult sees the channel
     * that started the share.
     */
    private BaseApi shareApi;

    private KeyConfig.ShareType shareType;

    /**
     * Animation start offsets in milliseconds: a base delay for enter and for exit, plus one step
     * per grid position to stagger items.
     */
    private final int enterBaseOffset = 80;

    private final int exitBaseOffset = 60;

    private final int itemDelayStep = 40;

    /**
     * Window attributes and the item list are set before the adapter is attached, so the first
     * layout pass sees the final column count and runs enter animations.
     */
    public ShareSelectDialog(Activity context, ShareInfoResult shareInfo, int extra) {
        super(context, R.layout.layout_share_view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER,
                getDialogTheme(context));
        activity = context;
        instance = this;
        dragLayout = (BottomDragLayout) findViewById(R.id.drag_layout);
        dragLayout.setSlideListener(new BottomDragLayout.OnSlideListener() {
            @Override
            public void onSlideChanged(int oldOrientation, int newOrientation, int top, int topDrag) {

            }

            @Override
            public void onSlideState(int status) {

            }

            // Releasing the drag with show set closes the dialog, so a downward swipe works like a
            // tap outside.
            @Override
            public void onSlideRelease(boolean show) {
                if (show) {
                    dismiss();
                }
            }
        });
        setDialogAttributes(activity);
        gridView = (GridView) findViewById(R.id.id_share_select);
        initItems(extra);
        gridView.setOnItemClickListener(this);
        animateIn = true;
        //点击跳转流程统计
        findViewById(R.id.Atc032b005).setOnClickListener(this);
        findViewById(R.id.id_empty_view).setOnClickListener(this);
        this.shareInfo = shareInfo;
        // The image URL field is overwritten with a page link; type 4 gets the bare mobile host,
        // and otherwise resource id 123 gives host +
        // "/123?share_from=android&union=azfx_h5&platform=".
        if (extra != FROM_LIVE_ROOM && shareInfo != null) {
            shareInfo.setImageUrl(shareInfo.getShareType() == 4 ? APIConfig.getMobileHost()
                    : String.format(APIConfig.getMobileHost() + "/%d?share_from=android&union=azfx_h5&platform=", this.shareInfo
                    .getResourceId()));
        }
        LayoutUtils.setHeightDp(findViewById(R.id.share_line), 0.3f);

        adapter = new ShareSelectAdapter();
        gridView.setAdapter(adapter);
        SensorsUtils.getCurrentInstance().reportScreenStart("Atc032");
    }

    /**
     * Returns null before any dialog is built and after dismiss.
     */
    public static ShareSelectDialog getInstance() {
        return instance;
    }

    /**
     * The column count equals the item count, so all three targets sit in one row.
     */
    private void initItems(int extra) {
        items = new ArrayList<>();
        items.add(new ShareSelectItem(R.string.wechat_friend, R.drawable.icon_share_pyq, KeyConfig.ShareType.WECHAT_FRIENDS));
        items.add(new ShareSelectItem(R.string.wechat, R.drawable.icon_share_wx, KeyConfig.ShareType.WECHAT));
        items.add(new ShareSelectItem(R.string.qq, R.drawable.icon_share_qq, KeyConfig.ShareType.QQ));
        gridView.setNumColumns(items.size());
    }

    /**
     * Clears the static handle and logs the close event before the window goes away.
     */
    @Override
    public void dismiss() {
        ShareSelectDialog.instance = null;
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc032b005");
        super.dismiss();
    }

    private static int getDialogTheme(Activity activity) {
        final Resources.Theme theme = activity.getTheme();
        if (theme != null) {
            // The theme comes from the dialogStyle entry of the AppTheme styleable, or 0 if that
            // entry is unset. The standard dialog style is used only when the activity has no theme.
            TypedArray styleAttributes = theme.obtainStyledAttributes(
                    com.xiaoneng.xnchatui.R.attr.dialogStyle,
                    R.styleable.AppTheme);
            if (styleAttributes != null) {
                int style = styleAttributes.getResourceId(R.styleable.AppTheme_dialogStyle, 0);
                // The TypedArray is recycled before returning the resource id; 0 comes back when
                // the attribute is unset.
                styleAttributes.recycle();
                return style;
            }
        }
        return com.xiaoneng.xnchatui.R.style.Dialog_Standard;
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the dialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_NETWORK: {
                    PromptUtils.showToast(R.string.share_no_network);
                    break;
                }
                case MSG_SHARE_FAILED: {
                    PromptUtils.showToast(R.string.message_bug_share_failed);
                    break;
                }
                case MSG_LOCAL_SONG_NO_SHARE_2:
                case MSG_LOCAL_SONG_NO_SHARE: {
                    PromptUtils.showToast(R.string.local_song_no_share);
                    break;
                }
                case MSG_NO_WECHAT: {
                    PromptUtils.showToast(R.string.no_wechat);
                    break;
                }
                case MSG_WECHAT_FRIEND_UNSUPPORTED: {
                    PromptUtils.showToast(R.string.wechat_not_support_friend);
                    break;
                }
                // Reached only through the delayed message from onClick, which gives the exit
                // animations time to play.
                case MSG_DISMISS: {
                    dismiss();
                    break;
                }
                case MSG_DEFAULT: {

                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Builds share data for the current live room from LiveCommonData, then waits for the room
     * picture to resolve to a local path before showing the dialog on the current activity.
     */
    public static void showSelectDialog() {
        final ShareInfoResult shareInfo = new ShareInfoResult();
        shareInfo.setDescription(LiveCommonData.getAppPicUrl2());
        shareInfo.setWebUrl(LiveCommonData.getAppPicUrl2());
        shareInfo.setResourceId(LiveCommonData.getStarId());
        shareInfo.setNickName(LiveCommonData.getStarNickName());
        shareInfo.setRoomId(LiveCommonData.getStarId());
        shareInfo.setShareType(0);
        ImageUtils.loadImagePath(BaseApplication.application, LiveCommonData.getAppPicUrl2(), new ImageUtils.ImagePathCallback() {

            @Override
            public void setImagePath(String imagePath) {
                // An empty path leaves the local file unset, and the dialog still opens.
                if (!TextUtils.isEmpty(imagePath)) {
                    shareInfo.setLocalFilePath(imagePath);
                }
                // Saves the star id for onResult, which sends a share-record request only when
                // this value is nonzero.
                Preferences.currentEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply();
                // Extra 0 is not FROM_LIVE_ROOM, and the share type is 0, so the constructor
                // replaces the image URL with the resource-id page link.
                new ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfo, 0).show();
            }
        });
    }

    /**
     * A null result closes the dialog without a toast or analytics; otherwise the result message
     * is shown, and the code and channel are reported to analytics.
     */
    @Override
    public void onResult(ShareResult result) {
        if (result == null) {
            dismiss();
            return;
        } else {
            PromptUtils.showToast(result.getMessage());
            String status;
            // Code 1 means success and code 0 failure; any other code is logged with a default
            // status.
            switch (result.getCode()) {
                case 1:
                    if (shareType == KeyConfig.ShareType.QQ) {
                        if (Preferences.getLong("star_room_id_share_record", 0L) != 0L) {
                            // The last argument tells the share-record command which channel was
                            // used: 4 for QQ and 2 for QZONE.
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 4));
                        }
                    } else if (shareType == KeyConfig.ShareType.QZONE) {
                        if (Preferences.getLong("star_room_id_share_record", 0L) != 0L) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 2));
                        }
                    }
                    status = "操作成功";
                    break;
                case 0:
                    status = "操作失败";
                    break;
                default:
                    status = "默认操作";
                    break;
            }
            String type;
            // shareType is non-null here only because onItemClick sets it before starting a share.
            switch (shareType) {
                case QQ:
                    type = UmengConfig.RoomShareType.QQ_SHARE.getValue();
                    break;
                case QZONE:
                    type = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getValue();
                    break;
                default:
                    type = "";
                    break;
            }
            // The event is sent only for QQ and QZONE; other channels map to the empty type and
            // are skipped.
            if (!StringUtils.isEmpty(type)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("分享操作状态", status);
                map.put("分享操作类型", type);
                MobclickAgent.onEvent(activity, "直播间分享统计", map);
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Atc032b005 || v.getId() == R.id.id_empty_view) {
            animateIn = false;
        }
        // Redrawing the grid runs getView again, which starts the exit animation on each holder
        // that has not exited yet.
        adapter.notifyDataSetChanged();
        // The close is delayed 340 ms; with three items the latest exit offset is 60 + 3 × 40 =
        // 180 ms, plus the animation's own length.
        messageHandler.sendEmptyMessageDelayed(MSG_DISMISS, 340);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!EnvironmentUtils.Network.isAvailable()) {
            messageHandler.sendEmptyMessage(MSG_NO_NETWORK);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        String mUmengType = "";
        shareType = items.get(position).getShareType();
        shareApi = ShareApiFactory.getInstance().createApi(shareType, activity);
        // WECHAT and QQ have no break, so they fall into WECHAT_FRIENDS and QZONE; the
        // empty-string check stops those cases from overwriting the type already chosen.
        switch (shareType) {
            case WECHAT:
                SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b002");
                mUmengType = UmengConfig.RoomShareType.WECHAT_SHARE.getValue();
            case WECHAT_FRIENDS: {
                if (StringUtils.isEmpty(mUmengType)) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b001");
                    mUmengType = UmengConfig.RoomShareType.WECHAT_FRIEND_SHARE.getValue();
                }
                if (shareApi instanceof WeChatApi) {
                    WeChatApi weChatApi = (WeChatApi) shareApi;
                    if (!weChatApi.isWeChatInstalled()) {
                        messageHandler.sendEmptyMessage(MSG_NO_WECHAT);
                        // Leaving the switch early skips the share, but requestShare and dismiss
                        // below still run.
                        break;
                    }
                    if (!weChatApi.isApiAvailable()) {
                        messageHandler.sendEmptyMessage(MSG_WECHAT_FRIEND_UNSUPPORTED);
                        break;
                    }
                    // A missing web URL shows the local-song toast instead of sharing.
                    if (shareInfo.getWebUrl() == null) {
                        messageHandler.sendEmptyMessage(MSG_LOCAL_SONG_NO_SHARE);
                    } else {
                        shareApi.shareAsync(shareInfo, this);
                    }
                }
                break;
            }
            case QQ:
                SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b003");
                mUmengType = UmengConfig.RoomShareType.QQ_SHARE.getValue();
            case QZONE: {
                if (StringUtils.isEmpty(mUmengType)) {
                    mUmengType = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getValue();
                }
                shareApi.shareAsync(shareInfo, this);
                break;
            }
            case MEME_FRIEND: {
                mUmengType = UmengConfig.RoomShareType.MEME_FRIEND.getValue();
                Intent intent = new Intent(activity, FriendsListActivity.class);
                activity.startActivityForResult(intent, 400);
                break;
            }
            case SINA_WEIBO:
                mUmengType = UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getValue();
                shareApi.shareAsync(shareInfo, this);
                break;
            // Copies the image URL field, which the constructor may have replaced with the room
            // page link.
            case COPY_LINK: {
                mUmengType = UmengConfig.RoomShareType.COPY_LINK.getValue();
                PrintInfoUtils.copyToClipboard(getContext(), shareInfo.getImageUrl());
                PromptUtils.showToast(R.string.copy_link_success);
                break;
            }
            // Has no break, so it continues into default and then on to requestShare.
            case BROAD_CAST: {
                SensorsAutoTrackUtils.getInstance().trackViewClick(view, "Atc032b004");
                Intent intent = new Intent(activity, SendBroadcastActivity.class);
                intent.putExtra("room_id", LiveCommonData.getStarId());
                intent.putExtra("room_type", LiveCommonData.getRoomType().getValue());
                activity.startActivity(intent);
            }
            default:
                break;
        }
        // Runs whichever channel was tapped and whether or not the share started, so the server
        // count can grow without a finished share.
        requestShare();
        dismiss();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Posts the resource id with the user's token to the share endpoint; a resource id of 0 sends
     * nothing, and both outcomes are only logged.
     */
    private void requestShare() {
        if (shareInfo.getResourceId() == 0) {
            return;
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service.class).share(shareInfo.getResourceId(), UserUtils.getTokenKey()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult data) {
                LogUtils.debug("share", "share success");
            }

            @Override
            public void onRequestFailure(BaseResult data) {
                LogUtils.debug("share", "share failed");
            }
        });
    }

    /**
     * Stretches the window to the display width and pins it to the bottom so the sheet slides up
     * from the screen edge.
     */
    private void setDialogAttributes(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = wm.getDefaultDisplay().getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setAttributes(params);
        //添加动画
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    /**
     * Binds the items to grid cells and drives each cell's enter or exit animation from the
     * animateIn flag.
     */
    private class ShareSelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ShareSelectItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through the tag holder, so each holder's one-shot flags survive later
         * getView calls for the same cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.share_select_item, null);
                viewHolder = new ViewHolder();
                viewHolder.showAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top);
                viewHolder.hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_top_to_bottom);
                viewHolder.textFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.share_text_alpha_0_to_1);
                viewHolder.textFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.share_text_alpha_1_to_0);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.id_share_item_layout);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.id_share_txt);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.id_share_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ShareSelectItem shareItem = getItem(position);
            viewHolder.textView.setText(shareItem.getTitleId());
            viewHolder.iconView.setImageResource(shareItem.getIconId());
            if (animateIn) {
                if (viewHolder.needsEnter) {
                    // Enter delay grows left to right: position 0 starts at 80 ms and position 2
                    // at 80 + 2 × 40 = 160 ms; the text offset is a further 80 ms later.
                    viewHolder.animationOffset = enterBaseOffset + position * itemDelayStep;
                    viewHolder.showAnimation.setStartOffset(viewHolder.animationOffset);
                    viewHolder.textFadeInAnimation.setStartOffset(viewHolder.animationOffset + enterBaseOffset);
                    viewHolder.itemLayout.startAnimation(viewHolder.showAnimation);
                    viewHolder.needsEnter = false;
                }
            } else {
                if (viewHolder.needsExit) {
                    // Exit delay grows right to left: with three items position 0 waits 60 + 3 ×
                    // 40 = 180 ms and position 2 waits 60 + 40 = 100 ms, so the last cell leaves
                    // first.
                    viewHolder.animationOffset = exitBaseOffset + (items.size() - position) * itemDelayStep;
                    viewHolder.hideAnimation.setStartOffset(viewHolder.animationOffset);
                    viewHolder.textFadeOutAnimation.setStartOffset(viewHolder.animationOffset - exitBaseOffset);
                    viewHolder.itemLayout.startAnimation(viewHolder.hideAnimation);
                    viewHolder.itemLayout.setVisibility(View.GONE);
                    viewHolder.needsExit = false;
                }
            }
            return convertView;
        }

        /**
         * needsEnter and needsExit start true and are cleared once used, so each cell plays its
         * enter animation at most once and its exit animation at most once, even when the grid
         * redraws.
         */
        private class ViewHolder {
            RelativeLayout itemLayout;
            TextView textView;
            ImageView iconView;
            Animation showAnimation, hideAnimation, textFadeInAnimation, textFadeOutAnimation;
            int animationOffset = 0;
            boolean needsEnter = true;
            boolean needsExit = true;
        }
    }
}
