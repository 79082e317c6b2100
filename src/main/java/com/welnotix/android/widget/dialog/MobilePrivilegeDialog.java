/*
 * A bottom-anchored dialog for one of four live-room privileges: recommend, mute room, spoof or
 * forced kiss. The caller passes the menu item, which sets the button label and, in onClick, which
 * action runs. A set...Result method fills the title, content and info or hint texts from a count
 * result and enables or greys out the button. Spoof and forced-kiss results also store the user's
 * level in mLevel, which the click handlers check later. After a successful recommend or spoof
 * request, the count is fetched again and fed back into the same setter.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.ForceKissCountResult;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShutupRoomCountResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 手机端特权dialog实现
 */
public class MobilePrivilegeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * View references are looked up once in the constructor; the set...Result methods and
     * setBtnStyle only change their text, visibility and style.
     */
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mInfoView;
    private TextView mHintView;
    private RoundTextView mButtonView;
    private Context mContext;

    /**
     * Level from LevelUtils for the user's total coin spend, written only by setForcedKissResult
     * and setSpoofResult. Until one of them runs it stays 0, so doForcedKissRoom and doSpoofRoom
     * show no confirmation.
     */
    private long mLevel;
    private String recommendMinute;//推荐参数
    private int recommendCount;//推荐参数
    /**
     * The constructor always overwrites this default, and the value decides both the button label
     * and the branch taken in onClick.
     */
    private LiveMenuItem liveMenuItem=LiveMenuItem.RECOMMEND_STAR;

    /**
     * Display strings kept from the last shutup result, such as "2次" and "60秒"; they are only
     * written and read inside setShutupRoomCountResult.
     */
    private String shutupTime, shutupCont;

    /**
     * setDialogAttributes runs before the views are found because it only touches the window; it
     * casts context to Activity, so any other Context throws ClassCastException here.
     */
    public MobilePrivilegeDialog(Context context,LiveMenuItem liveMenuItem) {
        super(context, R.layout.mobile_privilege_dialog);
        setDialogAttributes(context);
        mContext=context;
        this.liveMenuItem=liveMenuItem;
        mTitleView=findViewById(R.id.id_mobile_privilege_title);
        mContentView=findViewById(R.id.id_mobile_privilege_content);
        mInfoView=findViewById(R.id.id_mobile_privilege_info);
        mHintView=findViewById(R.id.id_mobile_privilege_hint);
        mButtonView=findViewById(R.id.id_mobile_privilege_button);
        mButtonView.setOnClickListener(this);

        // A menu item outside these four keeps the button text from the layout.
        if (this.liveMenuItem== LiveMenuItem.RECOMMEND_STAR){
                    mButtonView.setText(mContext.getString(R.string.recommend_star_button));
        }else if (this.liveMenuItem== LiveMenuItem.SHUTUP_ROOM){
              mButtonView.setText(mContext.getString(R.string.start_shutup_room));
        }else if (this.liveMenuItem== LiveMenuItem.SPOOF_STAR){
            mButtonView.setText(mContext.getString(R.string.spoof_star_button));
        }else if (this.liveMenuItem== LiveMenuItem.FORCED_KISS){
            mButtonView.setText(mContext.getString(R.string.forced_kiss_button));
        }

        // The close view and the action button share this listener; onClick tells them apart by
        // view id.
        findViewById(R.id.privilege_dialog_close).setOnClickListener(this);
    }



    //强吻
    private void doForcedKissRoom(){
        // Shows the confirmation only when the stored level is strictly above 30; at exactly 30 or
        // below the click does nothing, unlike doSpoofRoom, which accepts 30.
        if (mLevel >30){
            StandardDialog mStandardDialog = new StandardDialog(getContext());
            mStandardDialog.setContentText("您将强吻该主播");
            mStandardDialog.setPositiveButtonText(getContext().getString(R.string.ok));
            mStandardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    doForcedKissStar();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mStandardDialog.show();

        }
    }

    //禁言--
    private void doShutupRoom(){
        // Without a token no request is sent and the click has no visible effect; the token read
        // again for execute comes from the same UserUtils source.
        String tokenKey = UserUtils.getTokenKey();
        if(StringUtils.isEmpty(tokenKey)){
            return;
        }
        // Success is silent. The only failure that gets a prompt is the server's
        // ERROR_OCCUR_SHUT_UP code, and every other failure, including a null result, is ignored.
        UserSystemAPI.shutupRoom(tokenKey,LiveCommonData.getStarId()).execute(UserUtils.getTokenKey(),
                new RequestCallback<BaseResult>() {


                    @Override
                    public void onRequestSuccess(BaseResult result) {
                    }
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        if(baseResult!=null&&baseResult.getCode() == ResultCode.ERROR_OCCUR_SHUT_UP.getCode()) {
                            StandardPromptDialog mStandardDialog = new StandardPromptDialog(getContext(), null);
                            mStandardDialog.setPromptText(R.string.in_shutup_room);
                            mStandardDialog.setSureButtonText(R.string.just_know_about_text);
                            mStandardDialog.show();
                        }
                    }
                });

    }

    //吞噬--
    private void doSpoofRoom(){
        // Level 30 or above is enough here, so the check is inclusive, and confirming calls
        // spoofStar.
        if (mLevel >=30){
            StandardDialog mStandardDialog = new StandardDialog(getContext());
            mStandardDialog.setContentText("您将吞噬该主播");
            mStandardDialog.setPositiveButtonText(getContext().getString(R.string.ok));
            mStandardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    spoofStar();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mStandardDialog.show();
        }
    }

    /**
     * result must be non-null and the cached user info must have finance data, otherwise this
     * throws. Despite the local name, the count is the forced-kiss count from
     * ForceKissCountResult.
     */
    public void setForcedKissResult(ForceKissCountResult result) {
        int spoofCount=result.getCount();
        mLevel= LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();
       mTitleView.setText(mContext.getString(R.string.forced_kiss_star));
        mContentView.setText(mContext.getString(R.string.forced_kiss_wait_spoof));
        // Both the level check and a positive count are needed to show the info line; e.g. level
        // 31 with count 2 shows info and enables the button, but level 30 with count 2 shows the
        // hint and a greyed button.
        if (mLevel>30&&spoofCount>0) {
            // The two format arguments are the constant 3 and the count; formatTextColor colours
            // each of them where it appears in the formatted text.
            mInfoView.setText(formatTextColor(R.string.forced_kiss_spoof_info, R.color.campaign_box_normal, 3, spoofCount));
            mInfoView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.GONE);
            setBtnStyle(spoofCount>0?true:false);
        }else {
            mHintView.setText(mContext.getString(R.string.forced_kiss_spoof_hint));
            mHintView.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.GONE);
            setBtnStyle(false);
        }
    }

    //禁言结果
    public void setShutupRoomCountResult(ShutupRoomCountResult result) {
        // Both values stay 0 when result is null, which leads to the hint branch below.
        int shutupCount=0;     //禁言剩余次数
        int ceiling=0;//禁言持续时间
        if (result!=null){
            // A non-null result with null data throws here, since only result itself is checked.
            ShutupRoomCountResult.Data mData=  result.getData();
            shutupCount=mData.getCount();
            ceiling=mData.getSec();
        }

        mTitleView.setText(mContext.getString(R.string.shutup_room_title));
        mContentView.setText(mContext.getString(R.string.shutup_room_content));
        // The duration, not the count, picks the branch: a positive duration with a count of 0
        // still shows the info line, but setBtnStyle(false) greys the button.
        if (ceiling<=0){
            mHintView.setText(mContext.getString(R.string.shutup_room_hint));
            mHintView.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.GONE);
            setBtnStyle(false);
        }else {
            // e.g. sec 60 and count 2 give "60秒" and "2次", passed to the template in the order
            // count, then time.
            shutupTime= ceiling +"秒";
            shutupCont=shutupCount +"次";
            mInfoView.setText(formatTextColor(R.string.shutup_room_info_text, R.color.campaign_box_normal, shutupCont, shutupTime));
            mInfoView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.GONE);
            setBtnStyle(shutupCount>0?true:false);
        }
    }

    //吞噬结果
    public void setSpoofResult(SpoofCountResult spoofResult) {
        // A null result, which getSpoofCount passes on a failed request, counts as 0 remaining
        // spoofs and shows the hint.
        int spoofCount=0;
        if (spoofResult!=null){
            spoofCount=spoofResult.getCount();//吞噬次数
        }

        // Refreshes mLevel on every call so that doSpoofRoom checks the level in effect when the
        // count last arrived.
        mLevel= LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel();
        mTitleView.setText(mContext.getString(R.string.spoof_star));
        mContentView.setText(mContext.getString(R.string.star_data_card_wait_spoof));
        if (mLevel>=30&&spoofCount>0) {
            // The constant 5 and the spoof count are the format arguments, both highlighted.
            mInfoView.setText(formatTextColor(R.string.star_data_card_spoof_info, R.color.campaign_box_normal, 5, spoofCount));
            mInfoView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.GONE);
            setBtnStyle(spoofCount>0?true:false);
        }else {
            mHintView.setText(mContext.getString(R.string.star_data_card_spoof_hint));
            mHintView.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.GONE);
            setBtnStyle(false);
        }
    }

    /**
     * Formats the string resource, then colours each argument and enlarges it 1.2 times by finding
     * its text in what is left after the previous match. Trace for the text "A 3 B 7" with args 3,
     * 7: "3" is found at 2, span [2,3), remainder " B 7", cursor 3; "7" is found at 3 in the
     * remainder, plus 3 gives span [6,7). The calls here pass one or two arguments.
     */
    private SpannableString formatTextColor(@StringRes int resId, @ColorRes int color, Object... args) {
        String text = String.format(mContext.getResources().getString(resId), args);
        SpannableString ss = new SpannableString(text);
        int cursor = 0;
        for (Object obj : args) {
            String target = String.valueOf(obj);
            int start = text.indexOf(target) + cursor;
            int end = start + target.length();
            ss.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Cutting the text after each match keeps a later argument from matching an earlier
            // occurrence of the same digits.
            text = text.substring(end - cursor);
            cursor += end;
        }
        return ss;
    }

    /**
     * Makes the window as wide as the default display and anchors it to the bottom centre with no
     * background dim; it must run on an Activity context.
     */
    private void setDialogAttributes(Context context) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();//设置宽度
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
        window.setDimAmount(0f);
    }

    private int getResColor(@ColorRes int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    /**
     * The two states differ only in background colours; stroke and text stay white. setEnabled is
     * what actually blocks clicks, so the grey look and a dead button always go together.
     */
    private void setBtnStyle(boolean isEnable){
        if (mButtonView!=null) {
            RoundViewDelegate delegate = mButtonView.getDelegate();
            if (isEnable) {
                delegate.setBackgroundColor(getResColor(R.color.sliding_tab_live_purple));//正常色
                delegate.setBackgroundPressColor(getResColor(R.color.sliding_tab_live_80p_purple));//按下色
                delegate.setStrokeColor(getResColor(com.xiaoneng.xnchatui.R.color.white));
                int white = getResColor(com.xiaoneng.xnchatui.R.color.white);
                mButtonView.setTextColor(white);
            } else {
                delegate.setBackgroundColor(getResColor(R.color.color_mobile_privilege_bt_no_enabled));//正常色
                delegate.setBackgroundPressColor(getResColor(R.color.color_mobile_privilege_bt_no_enabled));//按下色
                delegate.setStrokeColor(getResColor(com.xiaoneng.xnchatui.R.color.white));
                int white = getResColor(com.xiaoneng.xnchatui.R.color.white);
                mButtonView.setTextColor(white);
            }
            mButtonView.setEnabled(isEnable);
        }
    }

    /**
     * Unlike the other setters, this one leaves the title and hint text alone and sets only
     * content and info. Any exception, such as missing room-star data or null result data, is
     * swallowed, which can leave the views half updated.
     */
    public void setRecommendCountResult(RecommendCountResult result){
       try {
           RoomStarResult.Data mData= LiveCommonData.getRoomStarResult().getData();
           long starRecommend=mData.getRecommend().getId();//0说明没有倒计时--
           recommendMinute="";
           recommendCount=0;

           if (result!=null) {
               // Resetting both fields first means a null result leaves minute empty and count 0,
               // so the button is greyed and the hint is shown.
               recommendCount=result.getData().getCount();//推荐数--
               int recommendSecond = (int) result.getData().getSecond();//推荐参数
               double recommendSeconds= (double) recommendSecond/60;
               // The "#" pattern rounds to a whole number with DecimalFormat's default half-even
               // mode, e.g. 90 seconds gives 1.5 and shows "2", while 150 seconds gives 2.5 and
               // also shows "2".
               DecimalFormat df =  new DecimalFormat("#");
               recommendMinute=df.format(recommendSeconds);//推荐参数
            }

           // A non-zero recommend id with time left means a recommendation is still running, so
           // the button stays greyed whatever the count is.
           if (starRecommend>0&&mData.getRecommend().getTTL()>0){//有推荐--且没有结束,等待结束
             // The remaining TTL is rounded up to whole minutes, e.g. a TTL of 61 gives
             // ceil(1.017) = 2, so the text never shows 0 while time is left.
             long ceiling= (long) Math.ceil(mData.getRecommend().getTTL()/((double)60));//时间持续时间
             mContentView.setText(formatTextColor(R.string.star_data_card_of_recommend,R.color.campaign_box_normal, new DecimalFormat("#").format(ceiling)));
                 setBtnStyle(false);
           }else {
               mContentView.setText(R.string.star_data_card_wait_recommend);
               setBtnStyle(recommendCount>0?true:false);
           }

           // For a non-null result, DecimalFormat always gives at least "0", so minute is empty
           // only when result was null.
           if (!StringUtils.isEmpty(recommendMinute)) {
                mInfoView.setText(formatTextColor(R.string.star_data_card_recommend_info, R.color.campaign_box_normal, recommendMinute, recommendCount));
                mInfoView.setVisibility(View.VISIBLE);
                mHintView.setVisibility(View.GONE);
            } else {
                mInfoView.setVisibility(View.GONE);
                mHintView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
        }
    }

        /**
         * The result is passed to setRecommendCountResult even after this dialog has been
         * dismissed; a failed request leaves the views unchanged.
         */
        public void getRecommendCount(){
        if(!UserUtils.isLoggedIn()){
            return;
        }
        UserManageAPI.fetchRecommendCount(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RecommendCountResult>() {
            @Override
            public void onRequestSuccess(RecommendCountResult result) {
                setRecommendCountResult(result);
            }

            @Override
            public void onRequestFailure(RecommendCountResult result) {

            }
        });
    }

    /**
     * The dialog dismisses itself before any action, so each confirmation appears as a separate
     * StandardDialog on the same context. Shutup, spoof and forced kiss run only when a positive
     * star id is known, but their tracking calls run either way.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId()==R.id.privilege_dialog_close){
            dismiss();
        }else{
            dismiss();
            if (this.liveMenuItem== LiveMenuItem.RECOMMEND_STAR) {
                StandardDialog mStandardDialog = new StandardDialog(getContext());
                mStandardDialog.setContentText("您将推荐该主播");
                mStandardDialog.setPositiveButtonText(getContext().getString(R.string.ok));
                // The checkbox starts from ShowConfig's stored visibility state; its checked value
                // is what recommendStar saves and sends.
                mStandardDialog.showCheckBox(new StandardDialog.OnCheckBoxClickListener() {
                    @Override
                    public void onClick(View view, boolean isChecked) {
                        recommendStar(isChecked);
                    }
                }, ShowConfig.getRecommendStarVisibilityState());

                mStandardDialog.show();
            }else if (this.liveMenuItem==LiveMenuItem.SHUTUP_ROOM){
                if (LiveCommonData.getStarId()>0) {
                    doShutupRoom();
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc015b001");
            }else if (this.liveMenuItem==LiveMenuItem.SPOOF_STAR){
                if (LiveCommonData.getStarId()>0) {
                    doSpoofRoom();
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc013b001");
            }else if (this.liveMenuItem==LiveMenuItem.FORCED_KISS){
                if (LiveCommonData.getStarId()>0) {
                    doForcedKissRoom();
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc014b001");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //强吻操作
    private void doForcedKissStar(){
        // checkLogin is used here while the other actions use isLoggedIn; an empty token also
        // stops the request.
        if (!UserUtils.checkLogin()) {
            return;
        }

        String tokenKey = UserUtils.getTokenKey();
        if(StringUtils.isEmpty(tokenKey)){
            return;
        }

        UserSystemAPI.sendForceKiss(LiveCommonData.getStarId(),tokenKey).execute(UserUtils.getTokenKey(), new RequestCallback<ForceKissCountResult>() {
            @Override
            public void onRequestSuccess(ForceKissCountResult result) {
                PromptUtils.showToast("操作成功");
                MobilePrivilegeDialog.this.dismiss();
                // Builds a local message from the cached user info and posts it through
                // DataChangeNotification under FORCE_KISS_ING_MESSAGE, so subscribers can react
                // without waiting for the server. It passes 180 to setExpires_sec and status 1.
                Message.ForceKissBean msg=new Message.ForceKissBean();
                msg.setExpires_sec(180);
                msg.setNickname(UserUtils.getUserInfoResult().getData().getNickName());
                msg.setCoin_spend_total(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal());
                msg.setStatus(1);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FORCE_KISS_ING_MESSAGE,msg);
            }

            @Override
            public void onRequestFailure(ForceKissCountResult result) {
                // Both outcomes dismiss the dialog, and failure shows only a generic toast
                // whatever the server code.
                PromptUtils.showToast("操作失败");
                MobilePrivilegeDialog.this.dismiss();
            }
        });
    }

    /**
     * The preference is written before the request, so the checkbox choice is kept even if the
     * request fails; checked maps to state 1, unchecked to 0.
     */
    private void recommendStar(boolean isShow) {

        if(!UserUtils.isLoggedIn()){
            return;
        }
        Preferences.currentEditor().putBoolean("recomm_star_visibility_state",isShow).apply();
        int state=0;
        if(isShow){
            state=1;
        }
        UserManageAPI.setRecommendHidden(UserUtils.getTokenKey(), LiveCommonData.getStarId(),state).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast("推荐成功");
                // Fetching the count again updates the info line with what remains after this
                // recommend.
                getRecommendCount();

                try {
                    JSONObject jsonObject = new JSONObject();
                    // User and star ids go into the event only when positive; client_type and type
                    // are always present, and a JSON error is only printed.
                    if(UserUtils.getUserId()>0){
                        jsonObject.put("user_memeid",String.valueOf(UserUtils.getUserId()));
                    }
                    if(LiveCommonData.getStarId()>0){
                        jsonObject.put("starId",String.valueOf(LiveCommonData.getStarId()));
                    }
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type",SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.getValue());
                    SensorsUtils.track2("privilege_operation", jsonObject);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // When AppUtils.handleErrorCode returns true for a code, no toast is shown here. A
                // null result or an empty server message falls back to the generic network-error
                // string.
                if (baseResult == null || !AppUtils.handleErrorCode(baseResult.getCode())) {
                    if (baseResult == null || TextUtils.isEmpty(baseResult.getServerMsg())) {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                    } else {
                        PromptUtils.showToast(baseResult.getServerMsg());
                    }
                }
            }
        });
    }

    /**
     * 吞噬操作
     */
    private void spoofStar(){
        // On success the spoof count is fetched again so the dialog shows what is left.
        if(!UserUtils.isLoggedIn()){
            return;
        }

        PublicAPI.roomSpoof(LiveCommonData.getStarId(),UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast("吞噬成功");
                getSpoofCount();
            }
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // Codes 7 and 8 get their own messages before the general handling; the rest
                // follow the same rules as recommendStar's failure path.
                if (baseResult == null) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                }else if(baseResult.getCode() == 7){
                    PromptUtils.showToast("不是创世之神没有该特权");
                }else if(baseResult.getCode() == 8){
                    PromptUtils.showToast("次数不足");
                }else if (!AppUtils.handleErrorCode(baseResult.getCode())) {
                    if (TextUtils.isEmpty(baseResult.getServerMsg())) {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                    } else {
                        PromptUtils.showToast(baseResult.getServerMsg());
                    }
                }
            }
        });
    }

    /**
     * Both callbacks go to setSpoofResult, so a failed fetch resets the view to a count of 0
     * instead of leaving old numbers on screen.
     */
    private void getSpoofCount() {
        String tokenKey = UserUtils.getTokenKey();
        if(!UserUtils.isLoggedIn()){
            return;
        }

        PublicAPI.getSpoofCount(tokenKey).execute(UserUtils.getTokenKey(), new RequestCallback<SpoofCountResult>() {
            @Override
            public void onRequestSuccess(SpoofCountResult result) {
                setSpoofResult(result);
            }

            @Override
            public void onRequestFailure(SpoofCountResult baseResult) {
                setSpoofResult(baseResult);
            }
        });
    }

}
