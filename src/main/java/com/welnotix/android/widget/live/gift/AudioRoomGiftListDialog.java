/*
 * Shows a full-width, bottom-anchored gift panel for an audio room where the user picks a gift, a
 * count and a seated recipient, then sends. The constructor binds views, wires listeners and fills
 * the recipient list. Each show registers command handlers and data-change observers, requests
 * user info and bag gifts, reloads the gift list and restores the last sent gift; onStop removes
 * those registrations again. Sends from the send button, the combo view and red-packet
 * notifications all go through sendGift, which branches on the gift's result type. The pager, the
 * category title bar and the dot row under the pager are kept in step by the page and category
 * callbacks and updatePageIndicator.
 */
package com.welnotix.android.widget.live.gift;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.RecommStarResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.LayoutUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.GiftExpProgressBar;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.SendRedPacketDialog;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.welnotix.android.widget.live.bottom.AudioRoomSelectTargetUserView;
import com.welnotix.android.widget.live.bottom.combo.GiveComboView;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as data-change observer, as gift-type listener for both the title bar and the pager, and as
 * click listener for the recharge, send, close and draw-reward views. All these roles act on the
 * shared pager, combo and recipient state below.
 */
@Instrumented
public class AudioRoomGiftListDialog extends BaseDialog implements OnDataChangeObserver, OnGiftTypeSwitchedListener, View.OnClickListener {

    /**
     * Redrawn from the selected gift and the current count whenever the count changes or user info
     * arrives.
     */
    @BindView(R.id.GiftExpProgressBar)
    GiftExpProgressBar mGiftExpProgressBar;

    /**
     * Feeds targetUser through its select listener; its highlight is cleared on dismiss and its
     * list is refilled by updateRoom.
     */
    @BindView(R.id.select_target_user_view)
    AudioRoomSelectTargetUserView mSelectUserView;

    /**
     * 选中的目标
     */
    private To targetUser;

    @BindView(R.id.id_gift_close_view)
    View mCloseView;

    @BindView(R.id.draw_reward_btn)
    RoundTextView mDrawRewardBtn;

    @BindView(R.id.Atc022b003)
    View mCloseBt;

    @BindView(R.id.view_divid)
    View mBagLine;

    @BindView(R.id.gift_line_1)
    View mLine1;

    @BindView(R.id.gift_line_2)
    View mLine2;

    @BindView(R.id.gift_line_3)
    View mLine3;

    /**
     * Created by showRedPacketDialog and kept between sends. Its count decides whether a
     * red-packet send opens the dialog or goes out, and sendGift resets that count to 0 after each
     * attempt with an existing dialog.
     */
    private SendRedPacketDialog redPacketDialog;

    private Context context;

    private Activity activity;

    /**
     * sendButton and comboView swap visibility: a send click hides the button and starts the
     * combo, and onComboFinish shows the button again.
     */
    private RoundTextView sendButton;
    private GiveComboView comboView;

    private AudioRoomGiftTypeIndicatorBar typeIndicatorBar;
    private GiftViewPager giftPager;
    private LinearLayout pageIndicatorLayout;

    private SendGiftBar sendGiftBar;
    private RelativeLayout giftDetailView;

    /**
     * Hidden whenever the gift detail panel is filled in.
     */
    private View leftLayout;

    /**
     * Shown only while the selected gift has id 1035; see updateGiftDetail.
     */
    private RelativeLayout drawRewardView;

    private int themeType;

    public AudioRoomGiftListDialog(Context context) {
        // Fills the screen in both directions and anchors to the bottom, with the layout and
        // window animation style given here.
        super(context, R.layout.layout_audio_room_giftlist_dialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        this.context = context;
        // Views must be bound before any of the bound fields below get listeners or sizes, so
        // binding comes first.
        ButterKnife.bind(this);
        Window gWindow = getWindow();
        gWindow.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
        WindowManager.LayoutParams wlp = gWindow.getAttributes();
        // A dim amount of 0 leaves the room behind the panel undimmed.
        wlp.dimAmount = 0;
        gWindow.setAttributes(wlp);
        /** 充值 */
        this.findViewById(R.id.Atc022b005).setOnClickListener(this);

        /** 发送礼物 */
        sendButton = (RoundTextView) this.findViewById(R.id.Atc022b007);
        sendButton.setOnClickListener(this);

        typeIndicatorBar = (AudioRoomGiftTypeIndicatorBar) findViewById(R.id.gift_type_indicator_bar);
        typeIndicatorBar.setOnGiftTypeSwitched(this);
        giftPager = (GiftViewPager) findViewById(R.id.id_gift_content_pager);
        giftPager.setOnGiftTypeSwitched(this);
        pageIndicatorLayout = (LinearLayout) findViewById(R.id.gift_page_indicator_view);
        sendGiftBar = (SendGiftBar) findViewById(R.id.send_gift_layout);
        // Making the bar clickable lets it take touches instead of letting them reach views behind
        // it.
        sendGiftBar.setClickable(true);
        giftDetailView = (RelativeLayout) findViewById(R.id.gift_detail_view);
        leftLayout = findViewById(R.id.left_layout);
        drawRewardView = (RelativeLayout) findViewById(R.id.draw_reward_view);
        mCloseView.setOnClickListener(this);
        mCloseBt.setOnClickListener(this);
        mDrawRewardBtn.setOnClickListener(this);
        // The dividers are set to 0.3dp in code: three lines in height and the bag divider in
        // width.
        LayoutUtils.setHeightDp(mLine1, 0.3f);
        LayoutUtils.setHeightDp(mLine2, 0.3f);
        LayoutUtils.setHeightDp(mLine3, 0.3f);
        LayoutUtils.setWidthDp(mBagLine, 0.3f);
        // A touch outside the panel cancels the dialog, which leads to onStop and the cleanup in
        // destory.
        this.setCanceledOnTouchOutside(true);
        // The combo view must be configured before the first send click, because onClick makes it
        // visible and calls onClickButton on it.
        this.initComboView();
        mSelectUserView.setOnTargetUserSelectListener(new AudioRoomSelectTargetUserView.OnTargetUserSelect() {
            @Override
            public void onSelect(To target) {
                // Besides setSelectedMessageFrom and updateRoom, this is the only place that
                // changes the recipient sendGift uses.
                AudioRoomGiftListDialog.this.targetUser = target;
            }
        });
        this.sendGiftBar.setOnGiftCountChangeListener(new SendGiftBar.onGiftCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                // The experience bar previews the gain for the chosen count of the selected gift.
                mGiftExpProgressBar.showGiftExp(giftPager.getSelectedGift(), count);
            }
        });
        // Filling the recipient list here means a target exists even if the dialog is shown
        // through show(target) with a non-null target.
        updateRoom();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Handlers are registered on every show and removed by destory from onStop, so
                // they only run while the dialog is up. Registration comes before the two requests
                // so that the success commands they lead to can find the handlers.
                CommandMapBuilder.create(AudioRoomGiftListDialog.this).add(CommandID.LOGIN_FINISHED,
                                "onLoginFinish").add(CommandID.REQUEST_USER_INFO_SUCCESS,
                                "onRequestUserInfoSuccess").add(CommandID.REQUEST_BAG_GIFTS_SUCCESS,
                                "onRequestBagInfoSuccess")
                        .register();
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));

                // Each key handled in onDataChanged is subscribed here; destory removes this
                // observer again when the dialog stops.
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_SEND_GIFT_PANEL, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_SELECT, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, AudioRoomGiftListDialog.this);
                DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_RED_PACKET, AudioRoomGiftListDialog.this);

                // update runs before the pager selection so the list is shown or a load is under
                // way before the last gift is restored.
                update();
                RequestUtils.refreshUserInfoFlags(context, true, false, true, false, false, false);
                // The last sent category and gift ids read as 0 when never stored. The pager is
                // asked to reselect them, and the dot row then follows whatever page that lands
                // on.
                long lastCategory = Preferences.getLong("send_category_id", 0L);
                long lastId = Preferences.getLong("send_gift_id", 0L);
                giftPager.selectGift(lastCategory, lastId);
                updatePageIndicator();

                //埋点
                try {
                    JSONObject data = new JSONObject();
                    data.put("client_type", "Android");
                    data.put("type", SensorsConfig.LiveMobileRoomType.GIFT.getValue());
                    SensorsUtils.track2("new_live_mobile_room", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the view's highlight is cleared here; targetUser keeps its value until
                // updateRoom or setSelectedMessageFrom changes it.
                mSelectUserView.clearSelection();
            }
        });
    }

    /**
     * Marks the dot whose position equals offset as selected and all others as normal. An offset
     * equal to or beyond the child count leaves every dot normal.
     */
    private static void drawPageIndicatorPoint(LinearLayout pageIndicator, int offset) {
        int childCount = pageIndicator.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = pageIndicator.getChildAt(index);
            int resId = (offset == index) ? R.drawable.img_mobile_expression_point_selected
                    : R.drawable.img_mobile_expression_point_normal;
            child.setBackgroundResource(resId);
        }
    }

    /**
     * Returns the first pager page whose category id matches, or 0 when none does, so an unknown
     * category falls back to the first page.
     */
    private int findPageIndexByCategory(long categoryId) {
        int pageIndex = 0;
        int pageCount = giftPager.getPageCount();
        for (int index = 0; index < pageCount; ++index) {
            NestedGiftPage page = giftPager.getPage(index);
            if (page.getCategoryId() == categoryId) {
                pageIndex = index;
                break;
            }
        }
        return pageIndex;
    }

    /**
     * Rebuilds the dot row with one 7dp dot and 4dp side margins per page of the category. A
     * category with one page or none gets an empty row; for example, 1 page gives no dots and 3
     * pages give three.
     */
    private void resetPageIndicator(LinearLayout pageIndicator, int pageCountOfCategory) {
        pageIndicator.removeAllViews();
        int pageCount = (pageCountOfCategory <= 1) ? 0 : pageCountOfCategory;
        for (int index = 0; index < pageCount; ++index) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(7),
                    DisplayUtils.dpToPx(7));
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            pageIndicator.addView(imageView, layoutParams);
        }
    }

    /**
     * Maps a category id to its title index by counting runs of consecutive pages that share a
     * category, starting from a previous id of 0. Example: page categories A, A, B, C searched for
     * C count A as 0 and B as 1, and return 2 at C. If the id is never found, the number of runs
     * counted is returned.
     */
    private int findTitleIndexByCategory(long specificCategoryId) {
        int titleIndex = 0;
        long categoryId = 0;
        int pageCount = giftPager.getPageCount();
        for (int index = 0; index < pageCount; ++index) {
            long currentCategoryId = giftPager.getPage(index).getCategoryId();
            if (currentCategoryId != categoryId) {
                if (currentCategoryId == specificCategoryId) return titleIndex;
                ++titleIndex;
                categoryId = currentCategoryId;
            }
        }
        return titleIndex;
    }

    /**
     * 按钮名称
     */
    private static String SEND = "赠送";

    /**
     * Checks the selected gift, the login, the recipient and the gift view, then sends by gift
     * type. Each rejection stops the combo animation and shows a toast, or the login selector when
     * logged out.
     */
    private void sendGift() {
        GiftListResult.Gift gift = giftPager.getSelectedGift();
        if (gift == null) {
            stopComboAnimation();
            PromptUtils.showToast(R.string.pls_choose_gift);
            return;
        }
        try {
            // The detail panel is hidden before any branch below runs, including ones that then
            // refuse the send.
            giftDetailView.setVisibility(View.INVISIBLE);
            if (UserUtils.isLoggedIn()) {
                if (this.targetUser == null) {
                    PromptUtils.showToast(R.string.select_send_gift_target);
                    stopComboAnimation();
                    return;
                }
                View selectedView = giftPager.getSelectedGiftView();
                if (selectedView == null) {
                    PromptUtils.showToast(R.string.pls_choose_gift);
                    stopComboAnimation();
                    return;
                }
                // The category is recorded before the type branches, so it is set even for
                // red-packet and bell attempts that send nothing.
                LiveCommonData.setSendGiftCategoryId(gift.getCategoryId());
                long targetId = this.targetUser.getId();
                int giftCount = this.sendGiftBar.getCount();
                ImageView sender = (ImageView) selectedView.findViewById(R.id.gift_image);
                // The marquee checkbox state is saved before the type checks, so it persists even
                // when a later branch rejects the send.
                boolean enableMarquee = findViewById(R.id.send_gift_marquee_checkbox).isSelected();
                Preferences.getEditor().putBoolean("send_gift_marquee", enableMarquee).apply();
                // Red packets always stop the combo, and all-mic is refused for them. With no
                // dialog, or a dialog whose count is 0, the dialog opens and nothing is sent.
                // Otherwise a count of 50 or more is sent unless a packet is showing, while 30,
                // for example, only gives a toast. The count is then reset to 0, so the next
                // attempt opens the dialog again.
                if (gift instanceof RedPacketListResult.Gift) {
                    stopComboAnimation();
                    // 全麦暂时不支持红包礼物
                    if (mSelectUserView.isAllMicSelected()) {
                        PromptUtils.showToast("全麦暂不支持赠送红包礼物哦～");
                        return;
                    }
                    if (this.redPacketDialog == null || this.redPacketDialog.getRedpacketCount() == 0) {
                        showRedPacketDialog();
                    } else {
                        int redpacketCount = this.redPacketDialog.getRedpacketCount();
                        if (redpacketCount < 50) {
                            PromptUtils.showToast("红包礼物50个起送");
                        } else if (!RedPacketView.isPacketShowing()) {
                            GiftUtils.sendGiftFromDialog(this, gift, redpacketCount, this.redPacketDialog.getRedpacketType(), this.redPacketDialog.getPraiseRedPacketTarget(), sender);
                        } else {
                            PromptUtils.showToast("正在抢红包，请等待当前红包抢完后赠送！");
                        }
                        this.redPacketDialog.resetValue(0);
                    }
                } else if (gift instanceof BellGiftListResult.Gift) {
                    stopComboAnimation();
                    //全麦暂时不支持铃铛礼物
                    if (mSelectUserView.isAllMicSelected()) {
                        PromptUtils.showToast("全麦暂不支持赠送铃铛礼物哦～");
                        return;
                    }
                    if (giftCount > 10) {
                        PromptUtils.showToast("铃铛单次最多只能送10个");
                    } else {
                        GiftUtils.sendLiveGift(this, targetId, gift, giftCount, sender);
                    }
                } else {
                    // Only ordinary gifts are cached as the last sent gift and passed on with the
                    // all-mic flag; the combo keeps running for them.
                    Cache.saveLastSentGift(gift);
                    GiftUtils.checkAndSendGift(this.getContext(), targetId, gift, giftCount, sender, mSelectUserView.isAllMicSelected());
                }
            } else {
                stopComboAnimation();
                LoginUtils.showLoginSelector(context, DialogString.getSendGiftPrompt());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            stopComboAnimation();
            PromptUtils.showToast(R.string.pls_input_valid_num);
        }
    }

    /**
     * Builds a new dialog on every call, priced from the selected gift, so a gift must be selected
     * first. IS_CLICK_SHOW is cleared before the dialog is created.
     */
    private void showRedPacketDialog() {
        SendRedPacketDialog.IS_CLICK_SHOW = false;
        redPacketDialog = new SendRedPacketDialog(getContext(), giftPager.getSelectedGift().getCoinPrice());
        redPacketDialog.show();
    }

    /**
     * Sets up the morphing combo view from dimension and color resources, with a 300 ms morph and
     * a 3000 ms combo timeout. The send click and every combo click both call sendGift, so each
     * tap during a combo is a separate send.
     */
    private void initComboView() {
        comboView = (GiveComboView) findViewById(R.id.comboview);
        comboView.setVisibility(View.INVISIBLE);
        GiveComboView.Params params = GiveComboView.Params.create()
                .startSize(dimen(R.dimen.cb_dimen_50),
                        dimen(R.dimen.cb_dimen_60))
                .endSize(dimen(R.dimen.cb_dimen_60),
                        dimen(R.dimen.cb_dimen_60))
                .cornerRadius(dimen(R.dimen.cb_dimen_25),
                        dimen(R.dimen.cb_dimen_60))
                .duration(300)
                .text(SEND, null)
                .icon(0,
                        R.drawable.gift_combo_icon)
                .colors(color(R.color.color_btn_bg_pink),
                        color(R.color.color_btn_bg_pink))
                .pressedColors(color(R.color.color_btn_bg_pink_pressed),
                        color(R.color.color_btn_bg_pink_pressed))
                .strokeWidths(dimen(R.dimen.cb_dimen_1),
                        dimen(R.dimen.cb_dimen_6))
                .strokeColors(color(com.faceunity.R.color.transparent),
                        color(R.color.color_btn_bg_pink))
                .comboTimeout(3000L)
                .borderWidth(dimen(R.dimen.cb_dimen_1))
                .textSize(12)
                .textColor(color(R.color.white))
                .listener(new GiveComboView.ComboClickListener() {
                    @Override
                    public void onSendClick() {
                        sendGift();
                    }

                    @Override
                    public void onAnimationEnd() {

                    }

                    @Override
                    public void onComboClick() {
                        sendGift();
                    }

                    // When the combo ends, the static send button comes back in place of the combo
                    // view.
                    @Override
                    public void onComboFinish() {
                        sendButton.setVisibility(View.VISIBLE);
                        comboView.setVisibility(View.INVISIBLE);
                    }
                });
        comboView.settingMorphParams(params);
    }

    /**
     * Resolves against the context passed to the constructor, as dimen does; dimen truncates the
     * dimension to an int.
     */
    public int color(@ColorRes int id) {
        return context.getResources().getColor(id);
    }

    public int dimen(@DimenRes int id) {
        return (int) context.getResources().getDimension(id);
    }

    /**
     * Asks the server for the recommended-star data of the current room and, when it applies,
     * replaces the plain description with the original text plus a hint. A failed request leaves
     * the text already set.
     */
    private void loadRecommStarHint(final TextView giftDescription, final String raw) {
        GiftAPI.getRecommStars(LiveCommonData.getStarId()).execute(new RequestCallback<RecommStarResult>() {

            @Override
            public void onRequestSuccess(RecommStarResult result) {
                // The hint is shown only when a top star exists, that star is not this room's
                // star, and a positive count is still needed.
                if (result.getData().getTopStar() != null
                        && result.getData().getTopStar().getId() != LiveCommonData.getStarId()
                        && result.getData().getNeedCount() > 0) {
                    String count = String.valueOf(result.getData().getNeedCount()) + " ";
                    String hint = raw + context.getString(R.string.recomm_star_gift_hint_first) + " ";
                    String nickName = context.getString(R.string.recomm_star_gift_hint_last);
                    SpannableStringBuilder builder = new SpannableStringBuilder(hint + count + nickName);
                    ForegroundColorSpan orangeSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
                    // The orange span covers just the count and its trailing space. For example,
                    // with a hint of length 20 and a count of "12 ", it spans positions 20 to 23.
                    builder.setSpan(orangeSpan, hint.length(), hint.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    giftDescription.setText(builder);
                }
            }

            @Override
            public void onRequestFailure(RecommStarResult result) {
            }
        });
    }

    /**
     * With a cached gift list, the list is shown at once and the count is reset to 1; without one,
     * a loading tip replaces the pager and all missing lists are requested.
     */
    private void update() {
        if (GiftUtils.getGiftListResult() != null) {
            findViewById(R.id.gift_list_loading_tip).setVisibility(View.GONE);
            giftPager.setVisibility(View.VISIBLE);
            sendGiftBar.resetCountToOne();
            // 1000 * 60 * 60 * 2 is 7,200,000 ms, two hours. A cached list older than that is
            // refetched while the cached one stays on screen.
            if (System.currentTimeMillis() - Cache.getCacheTime(ObjectCacheID.GIFT_LIST) > 1000 * 60 * 60 * 2) {
                RequestUtils.loadGiftList();
            }
        } else {
            findViewById(R.id.gift_list_loading_tip).setVisibility(View.VISIBLE);
            giftPager.setVisibility(View.GONE);
            RequestUtils.loadGiftList();
            // Bell and red-packet lists are fetched only on this branch, when the main list is
            // missing and each of them is missing too.
            if (GiftUtils.getBellGiftListResult() == null) {
                RequestUtils.loadBellGiftList();
            }
            if (GiftUtils.getRedPacketListResult() == null) {
                RequestUtils.loadRedPacketList();
            }
        }
    }

    /**
     * Shows the logged-in user's coins or, when logged out, a login prompt in the same text view.
     * A logged-in user with no cached info leaves the view unchanged.
     */
    private void updateUserCoin() {
        if (UserUtils.isLoggedIn()) {
            UserInfoResult info = UserUtils.getUserInfoResult();
            if (info != null) {
                Finance finance = info.getData().getFinance();
                // A missing finance block counts as 0 coins.
                long userCoinCount = (finance != null) ? finance.getCoinCount() : 0;
                StringBuilder builder = new StringBuilder();
                // Balances above 9999999 show the formatted cap plus "+". For example, 12345678 is
                // shown as the formatted 9999999 followed by "+".
                if (userCoinCount > 9999999) {
                    builder.append(StringUtils.formatCount(9999999L));
                    builder.append("+");
                } else {
                    builder.append(StringUtils.formatCount(userCoinCount));
                }
                findViewById(R.id.my_coins_title).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.my_coins)).setText(builder.toString());
                // The experience bar is refreshed here as well, since it depends on the user data
                // that just arrived.
                mGiftExpProgressBar.showGiftExp(giftPager.getSelectedGift(), sendGiftBar.getCount());
            }
        } else {
            findViewById(R.id.my_coins_title).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.my_coins)).setText(getContext().getString(R.string.login_to_get_more_coin));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, AudioRoomGiftListDialog.class);
        // Every click except send closes the panel, including the close views and the draw-reward
        // button.
        boolean shouldClose = true;
        if (v.getId() == R.id.Atc022b005) {
            if (UserUtils.isLoggedIn()) {
                AppUtils.openRecharge(getContext());
            } else {
                AppUtils.showLogin(getContext());
            }
            // The recharge branch opens the recharge screen or the login screen, then tracks
            // whether the user has paid before; a zero pay count is tracked as a first recharge.
            PayCountResult payCountResult = Cache.getUserPayCount();
            try {
                JSONObject data = new JSONObject();
                data.put("type", SensorsConfig.LiveMobileRoomType.GIFT_RECHARGE.getValue());
                data.put("display_contents_concretely", payCountResult.getCount() == 0 ? "是首充" : "非首充");
                SensorsUtils.track2("new_live_mobile_room", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.Atc022b007) {
            // The send click keeps the panel open, hides the button and hands the tap to the combo
            // view, whose listener calls sendGift.
            shouldClose = false;
            this.sendButton.setVisibility(View.INVISIBLE);
            this.comboView.setVisibility(View.VISIBLE);
            this.comboView.onClickButton();
            //支付渠道为赠送礼物
            SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_GIFT_SEND.getValue();
        } else if (v.getId() == R.id.draw_reward_btn) {
            // The draw-reward game is opened by notification with a URL carrying the user's token
            // and the room's star id; the panel then closes.
            GameUtils.DrawRewardItemInfo info = new GameUtils.DrawRewardItemInfo(0, "抽奖游戏", APIConfig.getLotteryUrl() + "?access_token=" + UserUtils.getTokenKey() + "&room_id=" + LiveCommonData.getStarId());
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, info);
        }
        if (shouldClose) {
            dismiss();
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog drops its command and observer registrations, which the next show
        // adds again.
        destory();
    }

    /**
     * The target argument only decides whether the recipient list is rebuilt: a null target
     * refreshes it from the seats.
     */
    public void show(To target) {
        AudioRoomGiftListDialog.super.show();
        if (target == null) {
            updateRoom();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // A refreshed gift list reloads the categories and pages. The tag is cleared so
        // updatePageIndicator rebuilds the dots for the new pages.
        if (key == IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY) {
            update();
            typeIndicatorBar.loadCategories();
            giftPager.reloadPages();
            pageIndicatorLayout.setTag(null);
            updatePageIndicator();
        } else if (key == IssueKey.ISSUE_GIFT_SELECT) {
            stopComboAnimation();
            sendGiftBar.resetCountToOne();
            // For this key, value must be a Long gift id. A red-packet selection refreshes the
            // recipient targets and opens the red-packet dialog only when IS_CLICK_SHOW is set.
            if (giftPager.isRedPacketGift((Long) value)) {
                mSelectUserView.onUpdateTargets();
                if (SendRedPacketDialog.IS_CLICK_SHOW) {
                    showRedPacketDialog();
                }
            }
            updateGiftDetail();
            giftPager.refreshUnselectedPages();
            // IS_CLICK_SHOW is cleared after every selection, so it affects at most the next
            // selection.
            SendRedPacketDialog.IS_CLICK_SHOW = false;
        } else if (key == IssueKey.SEND_GIFT_COMPLETED) {
            // After a successful send, the sent gift is added to the recent gifts.
            GiftUtils.addRecentGift();
        } else if (key == IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM) {
            updateRoom();
        } else if (key == IssueKey.ISSUE_GIFT_REQUEST_FOCUS) {
            // The focused gift object is passed straight to the send bar.
            sendGiftBar.setGift(value);
        } else if (key == IssueKey.ISSUE_CLOSE_SEND_GIFT_PANEL) {
            dismiss();
        } else if (key == IssueKey.ISSUE_SEND_RED_PACKET) {
            // A red-packet notification re-enters sendGift, which now finds a dialog with a count
            // and sends or refuses.
            sendGift();
        }
    }

    /**
     * Unlike destory, this also closes the count selector, but it leaves the view animations
     * alone.
     */
    public void release() {
        sendGiftBar.dismissCountSelector();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Refreshes the description panel and the draw-reward view for the selected gift, and slides
     * the panel in only when it changes from hidden to visible.
     */
    private void updateGiftDetail() {
        int previousVisibility = giftDetailView.getVisibility();
        GiftListResult.Gift gift = giftPager.getSelectedGift();
        if (gift != null) {
            String description = gift.getDescription();
            // Gift id 1035 is the only one that shows the draw-reward view.
            if (gift.getId() == 1035) {
                drawRewardView.setVisibility(View.VISIBLE);
            } else {
                drawRewardView.setVisibility(View.GONE);
            }
            // An empty description hides the panel, so a gift without text shows no detail.
            if (TextUtils.isEmpty(description)) {
                giftDetailView.setVisibility(View.INVISIBLE);
            } else {
                giftDetailView.setVisibility(View.VISIBLE);
                ImageView giftImage = (ImageView) giftDetailView.findViewById(R.id.gift_image);
                TextView giftName = (TextView) giftDetailView.findViewById(R.id.gift_name);
                TextView giftDescription = (TextView) giftDetailView.findViewById(R.id.gift_description);
                giftName.setTextColor(context.getResources().getColor(R.color.white));
                giftDescription.setTextColor(context.getResources().getColor(R.color.white_color_80p));
                // The side layout and the name are hidden, so only the image and the description
                // show.
                leftLayout.setVisibility(View.GONE);
                giftName.setVisibility(View.GONE);
                giftDescription.setText(description);
                // For the gift whose name equals this string, the description is later replaced by
                // the hint from loadRecommStarHint.
                if (gift.getName().equals("金柠檬")) {
                    loadRecommStarHint(giftDescription, description);
                }
            }
        } else {
            giftDetailView.setVisibility(View.INVISIBLE);
        }
        // The panel reaches this block only when a gift with text is selected, so gift is non-null
        // here. It slides up from one panel height below over 100 ms with easing; reselecting
        // while the panel is already shown does not replay the slide.
        if (previousVisibility != giftDetailView.getVisibility() && giftDetailView.getVisibility() == View.VISIBLE) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0 + giftDetailView.getHeight(), 0);
            ta.setDuration(100);
            ta.setInterpolator(new DecelerateInterpolator(2));
            giftDetailView.startAnimation(ta);
            if (gift.getId() == 1035) {
                TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0 + this.drawRewardView.getHeight(), 0);
                ta1.setDuration(100);
                ta1.setInterpolator(new DecelerateInterpolator(2));
                this.drawRewardView.startAnimation(ta1);
            }
        }
    }


    /**
     * Finds the current page's category, rebuilds the dot row when the category differs from the
     * one stored in the layout's tag, then highlights the page's offset within its category.
     */
    private void updatePageIndicator() {

        int pageIndex = giftPager.getCurrentItem();
        NestedGiftPage currentPage = giftPager.getPage(pageIndex);
        // Returns with no change when the current index has no page, for example before pages are
        // loaded.
        if (currentPage == null) return;

        long categoryId = currentPage.getCategoryId();
        Object categoryIdTag = pageIndicatorLayout.getTag();
        // The layout's tag holds the last category id, and a missing or non-Long tag counts as 0.
        // The dot row is rebuilt when no tag is set or the category differs, and the selected dot
        // is redrawn on every call.
        long lastCategoryId = (categoryIdTag == null || !(categoryIdTag instanceof Long)) ? 0 : (Long) categoryIdTag;
        // The page count is taken per category, so the dots count only that category's pages.
        int pageCountOfCategory = giftPager.pageCountOfCategory(categoryId);
        if (categoryIdTag == null || categoryId != lastCategoryId) {
            resetPageIndicator(pageIndicatorLayout, pageCountOfCategory);
            pageIndicatorLayout.setTag(categoryId);
        }
        // The offset is the page's position inside its category, matching the dot positions built
        // by resetPageIndicator.
        int offsetOfPage = currentPage.getOffsetOfPage();
        drawPageIndicatorPoint(pageIndicatorLayout, offsetOfPage);
    }

    /**
     * Only a successful login with a logged-in user refreshes the user flags and rebuilds the
     * recipients.
     */
    public void onLoginFinish(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            RequestUtils.refreshUserInfoFlags(context, true, false, true, false, false, false);
            updateRoom();
        }
    }

    /**
     * Runs through the command handler registered on show and refreshes the coin display.
     */
    public void onRequestUserInfoSuccess() {
        updateUserCoin();
    }

    /**
     * Bag pages are refreshed only while the dialog is shown and the pager exists.
     */
    public void onRequestBagInfoSuccess() {
        if (isShowing() && giftPager != null) {
            giftPager.refreshBagPages();
            // The bag may now take another number of pages, so the dot row is rebuilt next time.
            pageIndicatorLayout.setTag(null);
        }
    }

    /**
     * Jumps without animation to the first page of the chosen category. When the category is
     * unknown, findPageIndexByCategory sends it to page 0.
     */
    @Override
    public void onGiftTypeSelected(long categoryId) {
        int pageIndex = findPageIndexByCategory(categoryId);
        if (giftPager.getCurrentItem() != pageIndex) {
            giftPager.setCurrentItem(pageIndex, false);
        }
    }

    /**
     * Keeps the pager, the title bar and the dots in step with the selected page. The check avoids
     * resetting the pager when it already shows that page.
     */
    @Override
    public void onGiftPageSelected(int pageIndex) {
        if (giftPager.getCurrentItem() != pageIndex) {
            giftPager.setCurrentItem(pageIndex, false);
        }
        NestedGiftPage currentPage = giftPager.getPage(pageIndex);
        // Page 0 is refilled from the bag gift list each time it is selected, when that list
        // exists.
        if (pageIndex == 0) {
            List<? extends GiftListResult.Gift> bagGiftList = GiftUtils.getBagGiftList();
            if (bagGiftList != null) {
                currentPage.setGifts(bagGiftList);
            }
        }
        int titleIndex = findTitleIndexByCategory(currentPage.getCategoryId());
        typeIndicatorBar.setSelectedTitle(titleIndex);
        // The selected tab's name is stored for later tracking.
        SensorsConfig.giftTabName = typeIndicatorBar.getCategoryName(titleIndex);
        updatePageIndicator();
    }

    /**
     * 关闭连击动画和重置
     */
    private void stopComboAnimation() {
        // The null check covers any call made before initComboView has run.
        if (comboView != null) {
            comboView.stopRun();
        }
    }

    /**
     * A new recipient stops any running combo, so combo taps cannot continue to the new target.
     */
    public void setSelectedMessageFrom(To target, boolean isScrolled) {
        stopComboAnimation();
        this.targetUser = target;
        mSelectUserView.selectTarget(target, isScrolled);
    }

    /**
     * The int id is widened to long for the lookup. An unknown id leaves the selection unchanged.
     */
    public void setSelectGift(int giftId) {
        long id = giftId;
        GiftListResult.Gift gift = GiftUtils.findGiftById(id);
        if (gift == null) {
            return;
        }
        giftPager.selectGift(gift.getCategoryId(), id);
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    /**
     * Removes the registrations made on show and stops any running slide animation on the detail
     * and draw-reward views.
     */
    public void destory() {
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
        if (giftDetailView != null) {
            giftDetailView.clearAnimation();
        }
        if (this.drawRewardView != null) {
            this.drawRewardView.clearAnimation();
        }
    }

    /**
     * Builds the recipient list from occupied seats in their listed order and selects the first.
     * With no seat data, or no occupied seat, the room's star alone is used and marked selected.
     * For example, occupied seats 1 and 3 give two targets, with seat 1 selected.
     */
    public void updateRoom() {
        List<Message.AudioRoomSeatInfo> audioRoomSeatInfos = LiveCommonData.getSeatInfos();
        List<Message.AudioRoomSeatInfo> seats = null;
        if (audioRoomSeatInfos != null) {
            seats = new ArrayList<>();
            for (Message.AudioRoomSeatInfo seatInfo : audioRoomSeatInfos) {
                // Only seats whose status equals "OCCUPIED" become recipients.
                if (seatInfo.getStatus().equals("OCCUPIED")) {
                    seats.add(seatInfo);
                }
            }
        }
        List<To> froms = new ArrayList<>();
        if (seats == null || seats.size() == 0) {
            To from = new To();
            from.setMic_index(0);
            from.setNickName(LiveCommonData.getStarNickName());
            from.setType(UserRole.STAR.getValue());
            from.setId(LiveCommonData.getStarId());
            from.setPic(LiveCommonData.getStarPicUrl());
            from.setArtistsType(false);
            from.setSelected(true);
            froms.add(from);
        } else {
            for (Message.AudioRoomSeatInfo seatInfo : seats) {
                To from = new To();
                from.setMic_index(seatInfo.getSeatNo());
                from.setNickName(seatInfo.getUser().getNick_name());
                from.setType(UserRole.STAR.getValue());
                from.setId(seatInfo.getUser().getUser_id());
                from.setPic(seatInfo.getUser().getPic_url());
                from.setArtistsType(seatInfo.getUser().isIs_artists());
                froms.add(from);
            }
        }
        mSelectUserView.setGiftTargetList(froms);
        // froms always holds at least one entry here, so the first one is selected through
        // setSelectedMessageFrom, which also stops the combo.
        targetUser = froms.get(0);
        if (targetUser != null) {
            setSelectedMessageFrom(targetUser, true);
        }
    }
}
