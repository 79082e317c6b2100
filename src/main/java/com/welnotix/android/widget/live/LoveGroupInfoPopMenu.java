/*
 * Shows a bottom dialog about a star's love group and lets the viewer join it or open a help page.
 * showAndRequest is the entry point. It starts observing for star-info success, issues a star-info
 * request, takes the cached task info, shows the dialog and fills it. Members get task status, an
 * intimacy bar and a level, while non-members get the group block and description instead. When
 * star info arrives, onDataChanged fills the group name, icon, rank, member count and intimacy if
 * the dialog is still showing, then stops observing.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * description ：真爱团信息弹出菜单
 */
@Deprecated
public class LoveGroupInfoPopMenu extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Taken from LiveCommonData in showAndRequest and read by updateContent and updateTask5Result.
     * It is never refreshed while the dialog is open.
     */
    private LoveGroupTaskInfoResult taskInfoResult;

    /**
     * Re-read from the room star result each time star-info success arrives.
     */
    private RoomStarResult.GroupInfo groupInfo;

    private TextView starNameText,memberValueText,rangeValueText,groupTitleText,taskDescTitleText;
    private TextView firstChatResultText,sendGiftResultText,lookFifteenResultText,giftFirstResultText;
    private TextView affinityValueText;
    private TextView levelValueText,growTodayText,growTotalText,intimateText;
    private RoundImageView starIcon;
    private FrameLayout groupLayout;
    private LinearLayout fansDescLayout,taskDescLayout;
    private RoundTextView intimateProgress;
    private ImageView lookFifteenResultIcon,firstChatResultIcon,giftFirstResultIcon,helpIcon;
    private Context context;
    private RelativeLayout levelLayout;

    public LoveGroupInfoPopMenu(Context context) {
        // Full width, wrap-content height, anchored to the bottom with a transparent style.
        super(context, R.layout.love_group_pop_menu, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.DialogTransparentStyle);
        this.context = context;
        // Must run before any update method, since they all dereference the views found here.
        initView();
    }


    /**
     * Chooses the layout by membership. Visibility is set before the data check, so a member with
     * no task data still gets the member layout just before the dismiss.
     */
    private void updateContent() {
        if(LiveCommonData.isLoveMember()){
            taskDescTitleText.setText(context.getResources().getString(R.string.love_group_task));
            groupLayout.setVisibility(View.GONE);
            fansDescLayout.setVisibility(View.GONE);
            taskDescLayout.setVisibility(View.VISIBLE);
            levelLayout.setVisibility(View.VISIBLE);
            // A member without task data closes the dialog straight after showAndRequest opened
            // it.
            if(taskInfoResult == null || taskInfoResult.getmData() == null){
                dismiss();
                return;
            }
            // A status of 1 means finished. Any other value shows as unfinished with the icon
            // hidden.
            setTaskStatus(taskInfoResult.getmData().getTask2_nofree_status() == 1 ? true : false, giftFirstResultText,giftFirstResultIcon);
            setTaskStatus(taskInfoResult.getmData().getTask4_talk_status() == 1 ? true : false,firstChatResultText ,firstChatResultIcon);
            this.updateTask5Result();
            ViewGroup.LayoutParams params = intimateProgress.getLayoutParams();
            // Scales intimacy onto a 100dp track. Both values are truncated to int before the
            // math. For example, intimate 30, top 120 and 100dp = 300 px gives 30 * 300 / 120 = 75
            // px. A top below one (none left at a capped level) fills the track.
            params.width = (int)taskInfoResult.getmData().getIntimate_top() < 1 ? DisplayUtils.dpToPx(100) : (int)taskInfoResult.getmData().getIntimate()* DisplayUtils.dpToPx(100)/(int)taskInfoResult.getmData().getIntimate_top();
            intimateProgress.setLayoutParams(params);

            // Both sides are rounded to one decimal by formatNumber, for example "30.0/120.0".
            intimateText.setText(formatNumber(taskInfoResult.getmData().getIntimate()) + "/" + formatNumber(taskInfoResult.getmData().getIntimate_top()));
            levelValueText.setText("LV" + String.valueOf(taskInfoResult.getmData().getLevel()));
            growTodayText.setText(formatNumber(taskInfoResult.getmData().getDay_intimate()));
            growTotalText.setText("/"+formatNumber(taskInfoResult.getmData().getDay_intimate_top()));
        }else{
            taskDescTitleText.setText(context.getResources().getString(R.string.love_group_menu_right));
            groupLayout.setVisibility(View.VISIBLE);
            fansDescLayout.setVisibility(View.VISIBLE);
            taskDescLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets finished or unfinished text and colour. The icon is toggled only when one is given, and
     * updateTask5Result passes null.
     */
    private void setTaskStatus(boolean isTrue, TextView textview,ImageView imageStatus){
        if(isTrue){
            textview.setText(context.getResources().getString(R.string.finished));
            textview.setTextColor(Color.parseColor("#ABB3CB"));
            if (imageStatus!=null){
                imageStatus.setVisibility(View.VISIBLE);
            }
        }else{
            textview.setText(context.getResources().getString(R.string.unfinished));
            textview.setTextColor(Color.parseColor("#2b2b2b"));
            if (imageStatus!=null){
                imageStatus.setVisibility(View.GONE);
            }
        }
    }


    private void initView() {
        // The window animation style comes from a resource class in another package.
        getWindow().setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
        groupTitleText = (TextView)findViewById(R.id.love_group_title);
        starIcon = (RoundImageView)findViewById(R.id.star_icon);
        starNameText = (TextView)findViewById(R.id.star_nickname);
        memberValueText = (TextView)findViewById(R.id.member_value);
        affinityValueText = (TextView)findViewById(R.id.affinity_value);
        rangeValueText = (TextView)findViewById(R.id.range_value);
        groupLayout = (FrameLayout)findViewById(R.id.dd_group_layout);
        fansDescLayout = (LinearLayout)findViewById(R.id.ll_fans_desc);
        taskDescTitleText = (TextView) findViewById(R.id.desc_sencond);
        taskDescLayout = (LinearLayout)findViewById(R.id.task_desc);
        intimateProgress = (RoundTextView)findViewById(R.id.intimate_progress);
        levelLayout = (RelativeLayout)findViewById(R.id.level_layout);
        intimateText = (TextView)findViewById(R.id.intimate_text);
        giftFirstResultText = (TextView)findViewById(R.id.gift_first_result_txt);
        firstChatResultText = (TextView)findViewById(R.id.fist_chat_result_txt);
        lookFifteenResultText = (TextView)findViewById(R.id.look_fifteen_result_txt);
        sendGiftResultText = (TextView)findViewById(R.id.send_gift_result_txt);
        levelValueText = (TextView)findViewById(R.id.level_value);
        growTodayText = (TextView)findViewById(R.id.grow_today);
        growTotalText = (TextView)findViewById(R.id.grow_total);
        giftFirstResultIcon = (ImageView)findViewById(R.id.gift_first_result_icon);
        firstChatResultIcon = (ImageView)findViewById(R.id.fist_chat_result_icon);
        lookFifteenResultIcon = (ImageView)findViewById(R.id.look_fifteen_result_icon);
        helpIcon = (ImageView)findViewById(R.id.love_group_help);
        // Only the join button and the help icon react to clicks. The other views only display
        // data.
        this.findViewById(R.id.Atc010b001).setOnClickListener(this);
        this.findViewById(R.id.love_group_help).setOnClickListener(this);
        // sensor统计代码
        SensorsUtils.getCurrentInstance().reportScreenView("Atc010");
    }

    /**
     * A task-5 progress of exactly 0 shows "unfinished". Any other value shows as an amount
     * obtained, for example 12.34 becomes "已获得12.3" in the accent colour.
     */
    private void updateTask5Result(){
        float result  = taskInfoResult.getmData().getTask5_process();
        if(result == 0){
            this.setTaskStatus(false, sendGiftResultText, null);
        }else{
            sendGiftResultText.setText("已获得"+formatNumber(result));
            sendGiftResultText.setTextColor(Color.parseColor("#7c55f9"));
        }
    }

    private void updateGroupInfo(){
        // Requires the room star result and its data to be non-null. A null group info leaves the
        // previous texts in place.
        groupInfo = LiveCommonData.getRoomStarResult().getData().getmGroupInfo();
        if(groupInfo != null){
            groupTitleText.setText(groupInfo.getGroup_name());
            starNameText.setText(groupInfo.getStar_name());
            ImageUtils.loadImage(starIcon, LiveCommonData.getStarPicUrl(),
                    AppUtils.getViewWidth(starIcon),
                    AppUtils.getViewHeight(starIcon),
                    R.drawable.default_user_bg);
            // Concatenating with "" passes a String to setText, so the number is shown as text.
            rangeValueText.setText(""+groupInfo.getRank());
            memberValueText.setText(""+groupInfo.getMember_count());
            affinityValueText.setText(formatNumber(groupInfo.getIntimate()));
        }
    }

    private String formatNumber(float value){
        // Rounds to one decimal through an int. For example, 12.34 becomes round(123.4) = 123,
        // which gives 12.3. Whole values still print a decimal, so 7 becomes "7.0".
        value = (Math.round(value*10))/10f;
        return ""+value;
    }

    public void showAndRequest(){
        // The observer is registered before the command runs, so a success notification sent
        // during execute is not missed.
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        CommandCenter.getInstance().execute(new
                Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), false, false));
        // Task info comes from the cache as it is now, not from the request just issued.
        taskInfoResult = LiveCommonData.getLoveGroupTask();
        // The dialog is shown before updateContent so that the dismiss inside it can close the
        // dialog that was just shown.
        super.show();
        updateContent();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // Join button: tracks the click, then calls the join API with the star id and the simple
        // class name of the top activity.
        if(id == R.id.Atc010b001){
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc010b001");
            String activityName = ActivityManager.getTopActivity(context).getClass().getSimpleName();
            LoveGroupApi.sendLoveGift(LiveCommonData.getStarId(), activityName, new RequestCallback<BaseResult>() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                        // Not enough money raises the pay dialog through a data notification, and
                        // no toast is shown.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(200L));
                    } else if (!AppUtils.handleErrorCode(result.getCode())) {
                        if(result.getCode() == 33005){
                            PromptUtils.showToast("不能重复加入同一个真爱团！");
                        }else if(result.getCode() == ResultCode.PERMISSION_DENIED.getCode()){
                            PromptUtils.showToast(R.string.permission_denied);
                        }else{
                            PromptUtils.showToast("加入真爱团失败！");
                        }
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    // Only result code 1 counts as joined and closes the dialog. Other codes
                    // reaching this callback leave it open silently.
                    if(result.getCode() == 1){
                        PromptUtils.showToast("成功加入TA的真爱团！");
                        LoveGroupInfoPopMenu.this.dismiss();
                    }
                }
            });
        }else if(id == R.id.love_group_help){
            Intent intent = new Intent(context, HelpWebActivity.class);
            // The help URL comes from the cached config map. When it is missing or empty, the
            // click does nothing and the dialog stays open.
            String url =  Cache.readConfigMap().get("love_group_help");
            if(!TextUtils.isEmpty(url)){
                intent.putExtra("intent_url", url);
                intent.putExtra("intent_title", "真爱团说明");
                context.startActivity(intent);
               dismiss();
            }
        }
        // Runs for every click, including ids that matched neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

        // Other keys are ignored, and the observer stays registered for them.
        if(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)){
            // A response arriving after the dialog closed is not applied to the views.
            if(this.isShowing()){
                updateGroupInfo();
            }
            // Unregisters so later star-info successes do not touch this instance. The next
            // showAndRequest registers again.
            DataChangeNotification.getInstance().removeObserver(this);
        }
    }
}
