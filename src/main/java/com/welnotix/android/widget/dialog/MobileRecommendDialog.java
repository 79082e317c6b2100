/*
 * Runs a bottom-anchored recommendation dialog for the current live room, switching between
 * several content areas of one layout with showLayout. Each constructor reads the user's level in
 * init. At level 25 or above it fetches the recommendable follower count through
 * getRecommendCount, whose callback picks the first page; below 25 it shows a fallback page
 * directly. Button clicks in onClick store the chosen module (user, hot or new) and the
 * ordinary/senior choice in fields, then advance to the anonymity page. From there the recommend
 * button calls recommendStar or recommendHotNew, and both dismiss the dialog when the request
 * ends. The hot/new pages read mStatusResult, which only the second constructor sets.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 手机直播间推荐弹框
 */
public class MobileRecommendDialog extends BaseDialog implements View.OnClickListener {

    //未达权限-按钮，用户使用
    private RoundTextView mNoPrivilegeBt;//无权限-按钮
    private TextView mNoPrivilegeHint;//推荐/超级推荐倒计时
    /**
     * One container serves both NoPrivilegePage and UserRecommendPage; the two pages differ only
     * in hint text and whether mNoPrivilegeBt is enabled.
     */
    private View mNoPrivilegeLayout;//无权限弹框

    //推荐-按钮，用户使用
    private RoundTextView mRecommendBt;

    private TextView mInfoSize;//关注数量
    private TextView mInfoHint;//提示语
    private View mInfoOrdinaryLayout;//普通按钮区域
    private TextView mInfoOrdinaryTime;//普通推荐时间
    private View mInfoSeniorLayout;//超级按钮区域
    private TextView mInfoSeniorTime;//超级推荐时间

    private View mRecommendInfoLayout;//关注详情


    private TextView mHidingBt;//匿名-按钮
    private View mRecommendHidingLayout;//匿名区域

    private View mSelectAllLayout;//选择推荐类型区域
    private TextView mSelectHint;//选择哪种推荐方式提示文字
    private RoundTextView mUserRecommendBt;//推荐-用户
    private RoundTextView mHotRecommendBt;//推荐-关注
    private RoundTextView mNewRecommendBt;//推荐-最新

    /**
     * Page ids accepted by showLayout; any other value leaves every area hidden.
     */
    private final int NoPrivilegePage = 0;//无权限弹框
    private final int UserRecommendPage = 1;//用户推荐
    private final int SelectAllPage = 2;//选择推荐类型
    private final int SelectHotNewPage = 3;//选择推荐类型（关注、最新、不显示用户）
    private final int RecommendInfoPage = 4;//推荐详情
    private final int RecommendHidingPage = 5;//匿名页面

    /**
     * Module ids stored in RecommendModule; they are kept apart from the page ids, and the default
     * 0 matches no module, so the recommend button does nothing until a module is chosen.
     */
    private final int UserRecommend = 101;//用户推荐
    private final int HotRecommend = 102;//关注
    private final int NewRecommend = 103;//最新

    private Context mContext;
    /**
     * Level derived from the user's total coin spend; compared against 25 by both constructors to
     * choose the starting flow.
     */
    private long mLevel;
    /**
     * Minutes text from the last count request: "" after a success with no data, "0" after a
     * failure. A non-empty value replaces the hint on the user page.
     */
    private String recommendMinute;
    /**
     * Number of selectable followers from the count request; a value above 0 is what lets the
     * user-recommend buttons advance.
     */
    private int recommendUserCount = 0;//推荐用户选中数量
    /**
     * Server state for the hot and new queues and the unused counts; null when built with the
     * single-argument constructor.
     */
    private RecommendStatusResult mStatusResult;

    /**
     * Set by the hot/new/user buttons before the anonymity page; read later to route the final
     * request and to pick hot or new info.
     */
    private int RecommendModule;//推荐模块（用户、关注、最新）

    /**
     * Chosen on the info page by the ordinary or senior button and passed as the high flag to
     * recommendHotNew.
     */
    private boolean isSeniorRecommend = false;//是否高级推荐
    /**
     * Anonymity choice, loaded from preferences in init and written back every time it is toggled,
     * so it persists between dialogs.
     */
    private boolean isHiding = false;//是否匿名推荐

    /**
     * User-recommend flow: no status result is given, so only pages that avoid mStatusResult are
     * reached from here.
     */
    public MobileRecommendDialog(Context context) {
        super(context, R.layout.mobile_recommend_dialog);

        setDialogAttributes(context);
        this.mContext = context;
        init();

        // The count request shows the user page from its callback; nothing is shown until it
        // returns, and no page is shown if there is no access token.
        if (mLevel >= 25) {
            //大于等于25级，才调用
            getRecommendCount(false);
        } else {
            showLayout(NoPrivilegePage);
        }
    }

    //推荐次数
    private int recommendOrdinaryCount = 0;//普通推荐次数
    /**
     * Remaining ordinary and senior recommendation counts; only the status-result constructor
     * fills them, and they are used only in the select-page hint.
     */
    private int recommendSeniorCount = 0;//高级推荐次数

    /**
     * Hot/new flow driven by a status result; at level 25 or above the user button is added to the
     * select page after the count request returns.
     */
    public MobileRecommendDialog(Context context, RecommendStatusResult result) {
        super(context, R.layout.mobile_recommend_dialog);
        // With a null result the dialog is dismissed before setDialogAttributes and init run, so
        // no views are bound and no page is shown.
        if (result == null) {
            this.dismiss();
            return;
        }

        setDialogAttributes(context);
        this.mContext = context;
        this.mStatusResult = result;

        //获取普通推荐、高级推荐次数
        recommendOrdinaryCount = result.getUnusedCount();
        // Copied before init so the select-page hint can use them without reading mStatusResult
        // again.
        recommendSeniorCount = result.getHighUnusedCount();

        init();

        // Below level 25 the select page is shown at once, without the user button and without a
        // count request.
        if (mLevel >= 25) {
            //大于等于25级，才调用（选择关注、最新、用户推荐）
            getRecommendCount(true);
        } else {
            showLayout(SelectHotNewPage);
        }
    }

    /**
     * Formats the string resource with values, then colours each value's text and enlarges it by
     * 1.2. For example, if the result is "wait 5 min" and the value is "5", indexOf finds 5 and
     * the span covers 5 to 6.
     */
    private SpannableString formatTextColor(@StringRes int resTxtId, @ColorRes int resColorId, Object... values) {
        String orgStr = mContext.getResources().getString(resTxtId);
        String fullStr = String.format(orgStr, values);
        SpannableString spanString = new SpannableString(fullStr);

        int lastOffset = 0;
        int orgOffset;
        for (Object value : values) {
            String valueStr = String.valueOf(value);
            // Searches only the text left after the previous value, so a later value is found
            // after the earlier one; within that text the first match wins, including a match
            // inside the template's own words.
            orgOffset = fullStr.indexOf(valueStr) + lastOffset;
            int endOffset = orgOffset + valueStr.length();

            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(mContext.getResources().getColor(resColorId));
            spanString.setSpan(foregroundColorSpan, orgOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new RelativeSizeSpan(1.2f), orgOffset,
                    endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Cuts the searched text down to what follows the value just styled before the next
            // value is looked up.
            fullStr = fullStr.substring(endOffset - lastOffset);
            lastOffset += endOffset;
        }

        return spanString;
    }

    private int getResColor(@ColorRes int resColorId) {
        return mContext.getResources().getColor(resColorId);
    }

    /**
     * Must run before any showLayout call, because every page method uses the views bound here.
     */
    private void init() {
        // Reads user info and finance data without null checks, so the logged-in user's info must
        // already be loaded when the dialog is built.
        mLevel = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();

        findViewById(R.id.id_mobile_recommend_touch_layout).setOnClickListener(this);

        //无权限-按钮
        mNoPrivilegeLayout = findViewById(R.id.recommend_no_privilege_layout);
        mNoPrivilegeHint = findViewById(R.id.recommend_no_privilege_hint);
        mNoPrivilegeBt = findViewById(R.id.recommend_no_privilege_bt);
        mNoPrivilegeBt.setOnClickListener(this);


        //推荐-按钮
        mSelectAllLayout = findViewById(R.id.recommend_select_layout);
        mSelectHint = findViewById(R.id.recommend_select_hint);
        mUserRecommendBt = findViewById(R.id.recommend_select_user_butoom);
        mHotRecommendBt = findViewById(R.id.recommend_select_hot_butoom);
        mNewRecommendBt = findViewById(R.id.recommend_select_new_butoom);
        mUserRecommendBt.setOnClickListener(this);
        mHotRecommendBt.setOnClickListener(this);
        mNewRecommendBt.setOnClickListener(this);


        //推荐详情
        mRecommendInfoLayout = findViewById(R.id.recommend_info_layout);
        mInfoSize = findViewById(R.id.recommend_info_list_size);
        mInfoHint = findViewById(R.id.recommend_info_hint);
        mInfoOrdinaryLayout = findViewById(R.id.recommend_info_ordinary_layout);
        mInfoSeniorLayout = findViewById(R.id.recommend_info_senior_layout);
        mInfoOrdinaryTime = findViewById(R.id.recommend_info_ordinary_hint);
        mInfoSeniorTime = findViewById(R.id.recommend_info_senior_hint);
        findViewById(R.id.recommend_info_ordinary_bt).setOnClickListener(this);
        findViewById(R.id.recommend_info_senior_bt).setOnClickListener(this);
        findViewById(R.id.recommend_dialog_close).setOnClickListener(this);

        //匿名
        mRecommendHidingLayout = findViewById(R.id.recommend_hiding_layout);
        mHidingBt = findViewById(R.id.recommend_hiding_bt);
        mHidingBt.setOnClickListener(this);

        mRecommendBt = findViewById(R.id.recommend_bt);
        mRecommendBt.setOnClickListener(this);

        // Same preference key that onClick writes when the anonymity toggle is pressed.
        isHiding = Preferences.getBoolean("recomm_star_visibility_state", false);//匿名推荐
    }

    /**
     * 未达推荐权限-显示区域
     */
    private void showNoPrivilegePage() {
        // Fallback page for users below the level threshold: it shows a fixed hint and always
        // disables the button.
        this.mNoPrivilegeLayout.setVisibility(View.VISIBLE);
        this.mNoPrivilegeHint.setText(getContext().getString(R.string.star_data_card_recommend_hint));
        setBtnStyle(mNoPrivilegeBt, false);
    }

    /**
     * 推荐-显示框
     */
    private void showUserRecommendPage() {
        // Uses the same container as the no-privilege page; the button is enabled only when the
        // star is not queued and followers are available.
        this.mNoPrivilegeLayout.setVisibility(View.VISIBLE);

        RoomStarResult.Data starData = LiveCommonData.getRoomStarResult().getData();

        //当前主播在推荐队列，提示剩余时间
        if (starData.getRecommend().getId() > 0 && starData.getRecommend().getTTL() > 0) {
            // Star is queued (id and TTL both positive); the TTL is in seconds and is shown as
            // remaining minutes.
            long ttl = starData.getRecommend().getTTL();
            // Rounds up, so 61 seconds becomes 2 minutes and 60 becomes 1; DecimalFormat("#") then
            // drops the ".0".
            double minute = Math.ceil(ttl / 60.0);

            this.mNoPrivilegeHint.setText(formatTextColor(R.string.star_data_card_of_recommend,
                    R.color.campaign_box_normal, new DecimalFormat("#").format(minute)));
            setBtnStyle(mNoPrivilegeBt, false);
        } else {
            //当前主播不在推荐队列，提示去推荐
            String hintTxt = getContext().getString(R.string.star_data_card_wait_recommend);
            this.mNoPrivilegeHint.setText(hintTxt);
            // With no selectable followers the button stays disabled, which matches the check
            // onClick makes before advancing.
            setBtnStyle(mNoPrivilegeBt, recommendUserCount>0);
        }

        //未达推荐权限-是否存在关注
        if (!StringUtils.isEmpty(recommendMinute)) {
            // Overrides both hints above whenever the count request gave minutes, including the
            // "0" set on failure; the empty string from a data-less success keeps the earlier
            // hint.
            this.mNoPrivilegeHint.setText(formatTextColor(R.string.star_data_card_recommend_info,
                    R.color.campaign_box_normal, recommendMinute, recommendUserCount));
        }

    }

    /**
     * 显示，区域
     */
    private void showLayout(int page) {
        // Hides the four top-level areas first so exactly one page's area is visible after the
        // call.
        this.mNoPrivilegeLayout.setVisibility(View.GONE);
        this.mRecommendHidingLayout.setVisibility(View.GONE);
        this.mSelectAllLayout.setVisibility(View.GONE);
        this.mRecommendInfoLayout.setVisibility(View.GONE);

        // Setting RecommendModule or isSeniorRecommend is left to the caller; this method only
        // changes what is visible.
        if (page == NoPrivilegePage) {
            //未达权限-按钮
            showNoPrivilegePage();
        } else if (page == UserRecommendPage) {
            //推荐-用户
            showUserRecommendPage();
        } else if (page == SelectAllPage) {
            //选择推荐内容
            showSelectPage(false);
        } else if (page == SelectHotNewPage) {
            //选择推荐内容
            showSelectPage(true);
        } else if (page == RecommendInfoPage) {
            //推荐-关注列表
            showRecommendInfoPage();
        }  else if (page == RecommendHidingPage) {
            //匿名按钮显示
            this.mRecommendHidingLayout.setVisibility(View.VISIBLE);
            // Refreshes the checkbox icon from isHiding each time the page opens, so it reflects
            // the saved preference.
            updateHiding();
        }
    }

    /**
     * 显示选择页
     *
     */
    private void showSelectPage(boolean isHotNewPage) {
        // Needs a non-null mStatusResult, so it is only reached through the status-result
        // constructor.
        this.mSelectAllLayout.setVisibility(View.VISIBLE);

        //推荐-用户按钮
        if(isHotNewPage){
            mUserRecommendBt.setVisibility(View.GONE);
        }else{
            // On the full select page the user button shows the minutes from the count request; it
            // is not disabled here even when no followers are selectable.
            mUserRecommendBt.setText(mContext.getString(R.string.recommend_select_user_button, recommendMinute));
        }

        // With senior uses left, a queue counts as full only if both its ordinary and its senior
        // waits are negative; otherwise only the ordinary wait is checked.
        boolean isRefactorRecommend = mStatusResult.getHighUnusedCount() > 0;//是否有高级推荐次数
        // 推荐-关注、最新（是否可用）
        boolean isDisableHot = false;
        boolean isDisableNew = false;
        if(isRefactorRecommend){
            // A negative wait means that queue cannot take more; for example, hot high wait -1
            // with ordinary wait 3 keeps hot enabled when senior uses exist.
            isDisableHot = (mStatusResult.getHotInfo().getHighWaitMinutes() < 0 && mStatusResult.getHotInfo().getWaitMinutes() < 0);
            isDisableNew = (mStatusResult.getNewInfo().getHighWaitMinutes() < 0 && mStatusResult.getNewInfo().getWaitMinutes() < 0);
        }else{
            // Without senior uses, ordinary wait -1 disables the button even if the senior queue
            // is open.
            isDisableHot = (mStatusResult.getHotInfo().getWaitMinutes() < 0);
            isDisableNew = (mStatusResult.getNewInfo().getWaitMinutes() < 0);
        }

        //推荐-关注
        if (isDisableHot) {
            // A disabled button shows the queue-full suffix and gets the gray style; the enabled
            // suffix gives the 15-minute interval.
            mHotRecommendBt.setText(mContext.getString(R.string.recommend_select_hot_button) + "(队列已满)");
            setRecommentBtStyle(mHotRecommendBt, false);
        } else {
            if(isHotNewPage){
                mHotRecommendBt.setText(mContext.getString(R.string.recommend_select_hot_button)+"(15分钟/次)");
                // Removes the outline before applying the filled style, because setBtnStyle sets
                // colours but not stroke width.
                mHotRecommendBt.getDelegate().setStrokeWidth(0);
                setBtnStyle(mHotRecommendBt, true);
            }else{
                mHotRecommendBt.setText(mContext.getString(R.string.recommend_select_hot_button)+"(15分钟/次)");
                setRecommentBtStyle(mHotRecommendBt, true);
            }
        }

        //推荐-最新
        if (isDisableNew) {
            mNewRecommendBt.setText(mContext.getString(R.string.recommend_select_new_button) + "(队列已满)");
            setRecommentBtStyle(mNewRecommendBt, false);
        } else {
            mNewRecommendBt.setText(mContext.getString(R.string.recommend_select_new_button)+"(15分钟/次)");
            setRecommentBtStyle(mNewRecommendBt, true);
        }

        //选择提示语
        if(isHotNewPage){
            // The reduced page leaves out the follower count because it has no user button.
            mSelectHint.setText(mContext.getString(R.string.recommend_select_info_hint2, recommendOrdinaryCount,recommendSeniorCount));
        }else{
            // Hint values: selectable followers, then ordinary and senior uses left.
            mSelectHint.setText(mContext.getString(R.string.recommend_select_info_hint, recommendUserCount,recommendOrdinaryCount,recommendSeniorCount));
        }
    }

    /**
     * 显示推荐详情页
     */
    private void showRecommendInfoPage() {
        // Uses the hot or new queue selected in onClick; any module other than hot falls back to
        // the new queue.
        this.mRecommendInfoLayout.setVisibility(View.VISIBLE);

        RecommendStatusResult.Info info = null;
        if (RecommendModule == HotRecommend) {
            info = mStatusResult.getHotInfo();
        } else {
            info = mStatusResult.getNewInfo();
        }
        // Total queue length across both tiers, e.g. 3 ordinary plus 2 senior gives 5.
        int followCount = info.getQueueSize() + info.getHighQueueSize();
        String hint = "";
        String followSize = "" + followCount;
        mInfoSize.setText(followSize);

        // Hint depends on which uses remain: both, ordinary only, or senior only; with none left
        // the hint is empty.
        if (mStatusResult.getUnusedCount()>0 && mStatusResult.getHighUnusedCount()>0){
            //超级推荐、普通推荐 - 文字显示
            hint = mContext.getString(R.string.recommend_info_hint, followCount);
        } else if (mStatusResult.getUnusedCount()>0){
            //普通推荐 - 文字显示
            hint = mContext.getString(R.string.recommend_info_general_hint, followCount);
        } else if (mStatusResult.getHighUnusedCount()>0){
            //超级推荐 - 文字显示
            hint = mContext.getString(R.string.recommend_info_high_hint, followCount);
        }
        mInfoHint.setText(hint);

        // These branches only ever make the rows visible and never hide them; each row needs uses
        // left and a non-negative wait for its tier.
        if (mStatusResult.getUnusedCount()>0 && info.getWaitMinutes() >= 0){
            //有普通推荐、且队列未满
            mInfoOrdinaryLayout.setVisibility(View.VISIBLE);
            mInfoOrdinaryTime.setText(mContext.getString(R.string.recommend_info_time_hint, "" + info.getWaitMinutes()));
        }
        if (mStatusResult.getHighUnusedCount()>0 && info.getHighWaitMinutes() >= 0){
            //有高级推荐、且队列未满
            mInfoSeniorLayout.setVisibility(View.VISIBLE);
            mInfoSeniorTime.setText(mContext.getString(R.string.recommend_info_time_hint, "" + info.getHighWaitMinutes()));
        }
    }

    /**
     * 获取，推荐事件信息
     */
    public void getRecommendCount(final boolean isHotNewPage) {
        // The callback always ends by showing a page: the full select page when isHotNewPage is
        // true, otherwise the user page.
        if(UserUtils.hasAccessToken()) {
            UserManageAPI.fetchRecommendCount(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RecommendCountResult>() {
                @Override
                public void onRequestSuccess(RecommendCountResult returnValue) {
                    try {
                        // Reset first so a response without data leaves minutes empty and count
                        // zero instead of keeping old values.
                        recommendMinute = "";
                        recommendUserCount = 0;
                        if (returnValue != null && returnValue.getData() != null) {
                            recommendUserCount = returnValue.getData().getCount();//可选中关注数量

                            //是否存在关注
                            double countMinute = returnValue.getData().getSecond() / 60.0;//分钟
                            // Converts seconds to whole minutes using DecimalFormat's default
                            // half-even rounding: 90 s is 1.5 and shows 2, 150 s is 2.5 and shows
                            // 2.
                            recommendMinute = new DecimalFormat("#").format(countMinute);
                        }

                        // Errors thrown while parsing or showing the page are swallowed, so the
                        // page switch is skipped when they happen.
                        if(isHotNewPage){
                            //选择关注、最新、用户推荐
                            showLayout(SelectAllPage);
                        }else{
                            //用户-推荐，权限弹框
                            showLayout(UserRecommendPage);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onRequestFailure(RecommendCountResult returnValue) {
                    // Failure still moves on to a page, with "0" minutes and no selectable
                    // followers, which keeps the user buttons from advancing.
                    recommendMinute = "0";
                    recommendUserCount = 0;

                    if(isHotNewPage){
                        //选择关注、最新、用户推荐
                        showLayout(SelectAllPage);
                    }else{
                        //用户-推荐，权限弹框
                        showLayout(UserRecommendPage);
                    }
                }
            });
        }
    }

    /**
     * 推荐主播-接口
     *
     * @param hiding True匿名，False非匿名
     */
    private void recommendStar(final boolean hiding) {
        // Recommends the current room's star for the user module; anonymity is sent as 1 or 0.
        // Nothing happens without an access token.
        if(UserUtils.hasAccessToken()){
            UserManageAPI.setRecommendHidden(UserUtils.getTokenKey(), LiveCommonData.getStarId(), (hiding ? 1 : 0))
                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showToast("推荐成功");
                            // Dismisses before sending the analytics event; a failure while
                            // building the event is only printed.
                            MobileRecommendDialog.this.dismiss();

                            //神策数据
                            try {
                                JSONObject properties = new JSONObject();
                                if (UserUtils.getUserId() > 0) {
                                    properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                }
                                if (LiveCommonData.getStarId() > 0) {
                                    properties.put("starId", String.valueOf(LiveCommonData.getStarId()));
                                }
                                properties.put("client_type", "Android");

                                properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.getValue());

                                SensorsUtils.track2("privilege_operation", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // Both outcomes dismiss the dialog; the server's message is preferred
                            // and a generic failure toast is the fallback.
                            MobileRecommendDialog.this.dismiss();

                            //展示错误提示
                            if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                                PromptUtils.showToast(result.getServerMsg());
                            } else {
                                PromptUtils.showToast("推荐失败");
                            }
                        }
                    });
        }
    }

    /**
     * 推荐主播-接口
     *
     * @param hotNewType 关注-1，最新-2
     * @param hiding    True匿名，False非匿名
     * @param high      True高级，False普通
     */
    private void recommendHotNew(final int hotNewType, final boolean hiding, final boolean high) {
        // Posts a hot (1) or new (2) recommendation with the anonymity and senior flags taken from
        // the dialog's state.
        if(UserUtils.hasAccessToken()){
            UserManageAPI.postRecommend(hotNewType, UserUtils.getTokenKey(), LiveCommonData.getStarId(), hiding, high)
                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showToast("推荐成功");
                            MobileRecommendDialog.this.dismiss();

                            //神策数据
                            try {
                                JSONObject properties = new JSONObject();
                                if (UserUtils.getUserId() > 0) {
                                    properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                }
                                if (LiveCommonData.getStarId() > 0) {
                                    properties.put("starId", String.valueOf(LiveCommonData.getStarId()));
                                }
                                properties.put("client_type", "Android");

                                // The analytics type is chosen from queue and tier; any hotNewType
                                // other than 1 or 2 sends the event without a type.
                                if (hotNewType == 1) {
                                    if (high) {
                                        properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_HOT_HIGH.getValue());
                                    } else {
                                        properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_HOT.getValue());
                                    }
                                } else if (hotNewType == 2) {
                                    if (high) {
                                        properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_NEW_HIGH.getValue());
                                    } else {
                                        properties.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_NEW.getValue());
                                    }
                                }

                                SensorsUtils.track2("privilege_operation", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // A null result maps to code 0 and so to the generic toast; known
                            // codes get specific messages, e.g. 1801 reports too few uses left and
                            // 1802 a full queue.
                            int errorCode = result != null ? result.getCode() : 0;
                            if (errorCode == 1500) {
                                PromptUtils.showToast("房间不存在");
                            } else if (errorCode == 1501) {
                                PromptUtils.showToast("当前主播为灰名单主播，无法推荐");
                            } else if (errorCode == 1800) {
                                PromptUtils.showToast("不存在的推荐员");
                            } else if (errorCode == 1801) {
                                PromptUtils.showToast("推荐次数不足");
                            } else if (errorCode == 1802) {
                                PromptUtils.showToast("推荐队列已满，无法推荐，请稍后再试");
                            } else if (errorCode == 1803) {
                                PromptUtils.showToast("当前主播正在推荐队列中，无法再次推荐");
                            } else if (errorCode == 1804) {
                                PromptUtils.showToast("当前主播等级不符合推荐要求");
                            } else if (errorCode == 1805) {
                                PromptUtils.showToast("该主播不允许被推荐");
                            } else {
                                PromptUtils.showToast("推荐失败");
                            }
                            MobileRecommendDialog.this.dismiss();
                        }
                    });
        }
    }

    /**
     * 设置弹框尺寸
     *
     * @param context
     */
    private void setDialogAttributes(Context context) {
        // The context must be an Activity; any other context throws here, before the fields are
        // set.
        Activity act = (Activity) context;
        WindowManager wm = act.getWindowManager();

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        Display display = wm.getDefaultDisplay();
        // Full display width, anchored to the bottom with no background dimming, so the content
        // behind stays visible.
        lp.width = display.getWidth();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        win.setAttributes(lp);
        win.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
        win.setDimAmount(0f);
    }


    /**
     * 设置，按钮样式
     * @param mBtn  按钮
     * @param enable true 可点击， false 不可点击
     */
    private void setBtnStyle(RoundTextView mBtn, boolean enable){
        // Filled style: gray and disabled, or purple fill with a purple border and enabled; the
        // same flag controls clickability.
        if(mBtn == null)return;

        RoundViewDelegate delegate = mBtn.getDelegate();
        int mBtnNormalBg = getResColor(R.color.color_light_gray);
        int mBtnNormalBorder = getResColor(R.color.color_light_gray);
        int mBtnNormalTxt = getResColor(com.xiaoneng.xnchatui.R.color.white);
        int mBtnPresssedBg = getResColor(com.xiaoneng.xnchatui.R.color.white);
        if(enable){
            mBtnNormalBg = getResColor(com.xiaoneng.xnchatui.R.color.color_txt_purple);
            mBtnNormalBorder = getResColor(com.xiaoneng.xnchatui.R.color.color_txt_purple_select);
            mBtnNormalTxt = getResColor(com.xiaoneng.xnchatui.R.color.white);
            mBtnPresssedBg = getResColor(com.xiaoneng.xnchatui.R.color.white);
        }

        delegate.setBackgroundColor(mBtnNormalBg);
        delegate.setStrokeColor(mBtnNormalBorder);
        delegate.setBackgroundPressColor(mBtnPresssedBg);
        mBtn.setTextColor(mBtnNormalTxt);
        // Enables or disables the view itself, so the disabled gray buttons ignore taps.
        mBtn.setEnabled(enable);
    }


    /**
     * Outline style used on the select page: enabled draws a transparent fill with a purple border
     * and purple text; disabled matches the gray filled style without a border.
     */
    private void setRecommentBtStyle(RoundTextView mBtn, boolean enable){
        if(mBtn == null)return;

        RoundViewDelegate delegate = mBtn.getDelegate();
        int mBtnNormalBg = getResColor(R.color.color_light_gray);
        int mBtnNormalBorder = getResColor(R.color.color_light_gray);
        int mBtnNormalTxt = getResColor(com.xiaoneng.xnchatui.R.color.white);
        int mBtnPresssedBg = getResColor(com.xiaoneng.xnchatui.R.color.white);
        if(enable){
            mBtnNormalBg = getResColor(com.faceunity.R.color.transparent);
            mBtnNormalBorder = getResColor(com.xiaoneng.xnchatui.R.color.color_txt_purple_select);
            mBtnNormalTxt = getResColor(com.xiaoneng.xnchatui.R.color.color_txt_purple_select);
            mBtnPresssedBg = getResColor(com.xiaoneng.xnchatui.R.color.color_btn_pressed_bg);

        }else{
            // Only the disabled branch changes stroke width and stroke press colour; the enabled
            // branch leaves whatever values the button already has.
            delegate.setStrokeWidth(0);
            delegate.setStrokePressColor(getResColor(com.faceunity.R.color.transparent));
        }

        delegate.setBackgroundColor(mBtnNormalBg);
        delegate.setStrokeColor(mBtnNormalBorder);
        delegate.setBackgroundPressColor(mBtnPresssedBg);
        mBtn.setTextColor(mBtnNormalTxt);
        mBtn.setEnabled(enable);
    }

    /**
     * 设置匿名按钮显示
     */
    private void updateHiding(){
        try {
            // Checked icon when anonymous, empty icon otherwise.
            int resId = R.drawable.icon_select_none_recommend;
            if (isHiding) {
                resId = R.drawable.icon_select_reconmmend;
            }

            Drawable drawable = mContext.getResources().getDrawable(resId);
            // setCompoundDrawables draws with the drawable's own bounds, so without this 16 dp
            // square the icon would not size itself.
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
            mHidingBt.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every click ends with the analytics auto-track call at the bottom, whichever branch
        // runs.
        int id = v.getId();
        if(id == R.id.id_mobile_recommend_touch_layout || id == R.id.recommend_dialog_close){
            //关闭弹框
            this.dismiss();
        } else if(id == R.id.recommend_no_privilege_bt || id == R.id.recommend_select_user_butoom){
            //未达推荐权限 - 成为VIP、推荐-用户
            if(recommendUserCount>0){
                // Only advances when the count request returned selectable followers; otherwise
                // the tap does nothing apart from tracking.
                showLayout(RecommendHidingPage);
                RecommendModule = UserRecommend;
            }
        } else if(id == R.id.recommend_select_hot_butoom){
            //推荐-关注
            RecommendModule = HotRecommend;
            // The module must be set before showLayout, because the info page reads it to choose
            // the hot or new queue.
            showLayout(RecommendInfoPage);
        } else if(id == R.id.recommend_select_new_butoom){
            //推荐-最新
            RecommendModule = NewRecommend;
            showLayout(RecommendInfoPage);
        } else if(id == R.id.recommend_info_ordinary_bt){
            //普通推荐
            isSeniorRecommend = false;
            showLayout(RecommendHidingPage);
        } else if(id == R.id.recommend_info_senior_bt){
            //高级推荐
            isSeniorRecommend = true;
            showLayout(RecommendHidingPage);
        } else if(id == R.id.recommend_hiding_bt){
            //匿名按钮
            isHiding = !isHiding;
            updateHiding();

            // Saved straight away so a later dialog starts with the same choice.
            Preferences.getEditor().putBoolean("recomm_star_visibility_state", isHiding).apply();//匿名推荐
        } else if(id == R.id.recommend_bt){
            //推荐-按钮
            if (RecommendModule == UserRecommend) {
                //用户主播
                recommendStar(isHiding);

                //点击推荐按钮埋点
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc012b001");
            } else if (RecommendModule == HotRecommend) {
                //关注-主播
                recommendHotNew(1, isHiding, isSeniorRecommend);
            } else if(RecommendModule == NewRecommend){
                //最新-主播
                recommendHotNew(2, isHiding, isSeniorRecommend);
            }

        }
        // Runs for every click, including those that dismiss the dialog or do nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
