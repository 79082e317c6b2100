/*
 * Shows the "my family" entry in the personal center header and keeps its title, name text and
 * click targets in line with the login state. Every refresh goes through updateMyFamily. It is
 * called by command-center events registered while the view is attached, by window focus gain, and
 * by the Updatable and RefreshDelayWithoutData hooks. When logged in, it uses the cached family.
 * If there is none, it asks the server for membership applications and shows the last one. The
 * fields familyId and familyName are shared state: the family area opens FamilyDetailsActivity
 * only while both are set.
 */
package com.welnotix.android.widget.family;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 个人中心，我的家族头部View
 */
public class MyFamilyHeaderView extends LinearLayout implements Updatable, RefreshDelayWithoutData {

    /**
     * 我的家族名字点击区域
     */
    private View myFamilyLayout;

    /**
     * Snapshot of Cache.getMyFamily(), read again on each logged-in refresh; a null value or null
     * data means the user has no family yet.
     */
    private FamilyInfoResult familyInfo;

    private View favFamilyPromptView;
    /**
     * Zero means there is no family to open. It is set from the cached family or from a pending
     * application, and cleared on logout, on reset, or when the application is not pending.
     */
    private long familyId;
    private String familyName;
    private String applyId;

    public MyFamilyHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MyFamilyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, R.layout.fragment_my_family_header, this);
        this.myFamilyLayout = this.findViewById(R.id.my_family_layout);
        this.favFamilyPromptView = this.findViewById(R.id.id_fav_family_prompt);
        this.findViewById(R.id.discover_family_item).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Discovering families requires login; logged-out users get the login screen
                // instead of FamilyActivity.
                if (UserUtils.isLoggedIn()) {
                    getContext().startActivity(new Intent(getContext(), FamilyActivity.class));
                } else {
                    AppUtils.showLogin(getContext());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView titleTextView = (TextView) this.findViewById(R.id.my_family_title);
        // The logged-in title is shown at first whatever the login state; updateMyFamily switches
        // it to the logged-out text when needed.
        titleTextView.setText(R.string.my_family_login_title_text);

        this.myFamilyLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // This guard keeps the click a no-op until a refresh has filled both fields, for
                // example while logged out or after resetFamilyState.
                if ((familyId != 0) && !StringUtils.isEmpty(familyName)) {
                    // 跳转到我的家族详细页面
                    Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
                    intent.putExtra("family_id", familyId);
                    intent.putExtra("family_name", familyName);
                    getContext().startActivity(intent);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Only the field is primed here; nothing is displayed from it until updateMyFamily runs.
        this.familyInfo = Cache.getMyFamily();
    }

    private void requestLatestApplyRecord() {
        FamilyAPI.getMemberApplyRecord(Cache.getAccessToken())
                .execute(new RequestCallback<FamilyMemberApplyRecordResult>() {
                    @Override
                    public void onRequestFailure(FamilyMemberApplyRecordResult result) {
                        resetFamilyState();
                    }

                    @Override
                    public void onRequestSuccess(FamilyMemberApplyRecordResult result) {
                        // Only the last entry of the list is shown; an empty list is handled the
                        // same way as a failed request.
                        int size = result.getDataList().size();
                        if (size != 0) {
                            showApplyRecord(result.getDataList().get(size - 1));
                        } else {
                            resetFamilyState();
                        }
                    }
                });
    }

    /**
     * A pending (UNTREATED) application makes its family clickable and shows 审核中 (under review).
     * Any other status clears the id and name and shows 暂无 (none). A pending record with a null
     * family name also shows 暂无.
     */
    private void showApplyRecord(FamilyMemberApplyRecord record) {
        switch (record.getApplyStatus()) {
            case UNTREATED: {
                familyId = record.getFamilyId();
                familyName = record.getFamilyName();
                applyId = record.getApplyId();
            }
            break;
            default: {

                familyId = 0;
                familyName = null;
            }
        }
        ((TextView) this.findViewById(R.id.my_family_name)).setText(familyName == null ? "暂无" : "审核中");
    }

    private void resetFamilyState() {
        // Passes a fixed set of flags to RequestUtils.refreshUserInfoFlags, then shows 暂无 and
        // clears the fields, so a click on the family area does nothing afterwards.
        RequestUtils.refreshUserInfoFlags(getContext(), false, false, false, false, false, true);
        ((TextView) this.findViewById(R.id.my_family_name)).setText("暂无");
        familyId = 0;
        familyName = null;
    }

    /**
     * Gives callers the prompt view; inside this class only the logged-out branch of
     * updateMyFamily changes its visibility.
     */
    public View getFavFamilyTitleView() {
        return this.favFamilyPromptView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Handlers are named by string, so renaming updateMyFamily or onLoginFinish needs a
        // matching change here; logout refreshes straight into the logged-out state.
        CommandMapBuilder.create(this).add(CommandID.LOGOUT, "updateMyFamily").add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration from onAttachedToWindow so a detached view stops receiving
        // commands; attaching again registers again.
        CommandCenter.getInstance().unregister(this);
    }

    public void onLoginFinish(CommonResult commonResult) {
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            this.updateMyFamily();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refreshes on every focus gain, for example when an activity started from this view
        // closes and the window comes back.
        if (hasWindowFocus) {
            // 仅当窗口获取焦点时更新
            this.updateMyFamily();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        this.updateMyFamily();
    }

    @Override
    public void update() {
        this.updateMyFamily();
    }

    public void updateMyFamily() {
        if (UserUtils.isLoggedIn()) {

            this.familyInfo = Cache.getMyFamily();

            TextView titleTextView = (TextView) this.findViewById(R.id.my_family_title);
            titleTextView.setText(R.string.my_family_login_title_text);
            // Without cached family data, the request path takes over and returns early. The name
            // text keeps its previous value until the response calls showApplyRecord or
            // resetFamilyState.
            if ((this.familyInfo == null) || (this.familyInfo.getData() == null)) {
                requestLatestApplyRecord();
                return;
            }
            this.familyId = this.familyInfo.getData().getId();
            this.familyName = this.familyInfo.getData().getFamilyName();
            ((TextView) this.findViewById(R.id.my_family_name)).setText(this.familyInfo.getData().getFamilyName());
        } else {
            // 未登录
            this.familyId = 0;
            // Clearing both fields disables the family area click while logged out.
            this.familyName = null;
            TextView titleTextView = (TextView) this.findViewById(R.id.my_family_title);
            titleTextView.setText(R.string.my_family_unlogin_title_text);
            ((TextView) this.findViewById(R.id.my_family_name)).setText("");
            this.favFamilyPromptView.setVisibility(View.GONE);
        }

    }
}
