/*
 * Holds app-wide string keys, event names and web page addresses as static fields, plus a little
 * mutable shared state. The page addresses are built by appending a relative path to the H5 base
 * returned by APIConfig, so they are fixed once the class is first initialized and do not follow
 * later changes to that base. starPhotoList carries a photo list to PPGalleryActivity, which reads
 * it on creation and clears it on destroy, so it must be assigned before that activity starts.
 */
package com.elvedor.android;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.Photo;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class PPConstant {

    /**
     * Static final fields initialized with string literals are compile-time constants, so classes
     * that read them inline the text; after editing one, those classes must be rebuilt too.
     */
    public static final String lastSelectTabKey = "LAST_SELECT_TAB";
    @Nullable
    public static final String showAuthTipKey = "IS_SHOW_AUTH_TIP";
    public static final String showUserCardKey = "IS_SHOW_USER_CARD";
    public static final String showImPayTipKey = "IS_SHOW_IM_PAY_TIP";
    public static final String showConsumeTipKey = "MMKV_KEY_SHOW_CONSUME_TIP";
    /**
     * Event names are plain strings, so any code that compares them matches on the exact text, not
     * on the field name.
     */
    public static final String requestLocationEvent = "PP_REQUEST_LOCATION";
    public static final String showNotifyCardKey = "PP_SHOW_NOTIFY_CARD";
    public static final String shareUserIdKey = "SHARE_USER_ID";
    public static final String setFaceUnityEvent = "PP_SET_FACE_UNITY";
    public static final String makeMoneyPersonalDataKey = "PP_MAKE_MONEY_PERSONAL_DATA";
    public static final String makeMoneyCharmKey = "PP_MAKE_MONEY_CHARM";
    public static final String requestFloatWindowPermissionEvent = "PP_REQUEST_FLOAT_WINDOW_PERMISSION";
    public static final String noticeUrl1 = "http://www.notice-site.example/mobile/notice/10267";
    public static final String noticeUrl2 = "http://www.notice-site.example/mobile/notice/10269";
    public static final String testImageUrl = "https://test-img.image-host.example/23/7/1516764526295.jpg";

    /**
     * Unlike the neighbouring constants, these event names are not final, so any code can reassign
     * them at run time and every later reader sees the new value.
     */
    public static String acceptEvent = "PP_EVENT_ACCEPT";
    public static String acceptInOtherActivityEvent = "PP_EVENT_ACCEPT_IN_OTHER_ACTIVITY";
    public static String hangUpEvent = "PP_EVENT_HANG_UP";
    public static String refuseEvent = "PP_EVENT_REFUSE";
    public static String refusePermissionEvent = "PP_EVENT_REFUSE_PERMISSION";
    public static String showInputLayoutEvent = "PP_EVENT_SHOW_INPUT_LAYOUT";
    public static final String callReturnEvent = "PP_EVENT_CALL_RETURN";
    /**
     * Carries an Int to the live page, which sends it as a message from its input view.
     */
    public static final String PP_EVENT_SEND_MESSAGE = "PP_EVENT_SEND_MESSAGE";
    public static final String showMatchingCardKey = "PP_SHOW_MATCHING_CARD";
    public static final String attentionUserEvent = "PP_EVENT_ATTENTION_USER";
    public static final String attentionChangedEvent = "PP_EVENT_ATTENTION_CHANGED";

    /**
     * A compile-time long constant, inlined into the classes that read it.
     */
    public static final long eventId = 9001L;

    /**
     * Mutable, unsynchronized handoff slot: it must hold the list before PPGalleryActivity is
     * created, which finishes when it is null and sets it back to null in onDestroy.
     */
    public static ArrayList<Photo> starPhotoList;

    /**
     * Built by concatenation during class initialization, so unlike the literal constants these
     * are not inlined and hold whatever the base returned when PPConstant first loaded; a null
     * base would yield text starting with null.
     */
    public static final String evaluateUrl = APIConfig.getYixingH5Url() + "app/live/evaluate";
    public static final String fateActUrl = APIConfig.getYixingH5Url() + "app/acts/fate";
    public static final String priceUpdateUrl = APIConfig.getYixingH5Url() + "app/my/price_update";
    public static final String dailyTaskUrl = APIConfig.getYixingH5Url() + "app/my/daily_task";
    public static final String payFirstUrl = APIConfig.getYixingH5Url() + "app/acts/pay_first";
    public static final String flowDetailUrl = APIConfig.getYixingH5Url() + "app/my/flow_detail";
    public static final String cashOutBanksUrl = APIConfig.getYixingH5Url() + "app/my/cash_out/banks";
    public static final String dailyDataUrl = APIConfig.getYixingH5Url() + "app/my/daily_data";
    public static final String unionHomeUrl = APIConfig.getYixingH5Url() + "app/my/union/home";
    public static final String payBackUrl = APIConfig.getYixingH5Url() + "app/acts/pay_back";
    public static final String rankUrl = APIConfig.getYixingH5Url() + "app/common/rank";
    public static final String downloadShareUrl = APIConfig.getYixingH5Url() + "app/acts/download_share";
    public static final String welfareUrl = APIConfig.getYixingH5Url() + "app/my/welfare";
    public static final String signPhoneUrl = APIConfig.getYixingH5Url() + "app/acts/sign_phone";
    public static final String goddessDetailUrl = APIConfig.getYixingH5Url() + "app/common/goddess/detail";
    public static final String shareAwardUrl = APIConfig.getYixingH5Url() + "app/my/share_award";
    public static final String weeklyStarUrl = APIConfig.getYixingH5Url() + "app/acts/weekly_star";
    public static final String weixinHomeUrl = APIConfig.getYixingH5Url() + "app/my/weixin/home";
    public static final String wallUrl = APIConfig.getYixingH5Url() + "app/my/wall";

    /**
     * Mutable process-wide flag, false until some code assigns it, and false again after a process
     * restart.
     */
    public static boolean isFirstLaunch = false;

    /**
     * Non-final key names, reassignable like the event names above.
     */
    public static String showNotificationTimeKey = "PP_SHOW_NOTIFICATION_TIME";
    public static String isShowNotificationTimeKey = "PP_IS_SHOW_NOTIFICATION_TIME";

    /**
     * Built the same way as the other page addresses, once at class initialization.
     */
    public static final String cancelUrl = APIConfig.getYixingH5Url() + "app/my/cancel";
}
