/*
 * Help screen that lists notices fetched from the server, opens a feedback page, starts
 * customer-service chat after a runtime permission check, and uploads logs. onResume refetches the
 * notice list each time the screen shows, filters it and resizes the ListView to fit every row;
 * tapping a row opens HelpWebActivity with that row's URL and title. The two kefu buttons request
 * the same permission set under different request codes. onRequestPermissionsResult uses the code
 * to choose which service key to open and how to treat a denial.
 */
package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.HelpListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.KefuUtil;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLogInfoCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@EnableDragToClose
public class HelpActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Request codes passed to PermissionUtils.requestPermissions and matched in
     * onRequestPermissionsResult to tell which button started the request.
     */
    public static final int REQUEST_CODE_KEFU_PERMISSIONS_ZHUBO = 1;
    public static final int REQUEST_CODE_KEFU_PERMISSIONS_GONGHUI = 2;

    private HelpListAdapter helpListAdapter;
    private ListView listView_help;
    
    private String TAG = "HelpActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.A061b001).setOnClickListener(this);
        findViewById(R.id.kefu_zhubo).setOnClickListener(this);
        findViewById(R.id.kefu_gonghui).setOnClickListener(this);
        findViewById(R.id.id_help_wechat_layout)
                .setOnClickListener(this);
        findViewById(R.id.rlLogReport).setOnClickListener(this);

        helpListAdapter = new HelpListAdapter(this);
        listView_help = (ListView) findViewById(R.id.id_help_list);
        listView_help.setAdapter(helpListAdapter);
        listView_help.setOnItemClickListener(this);
        // When UserUtils.isFeatureEnabled() is true the notice list is hidden, though onResume
        // still requests and fills it.
        if (UserUtils.isFeatureEnabled()) {
            listView_help.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refreshes the list each time the screen comes
        // back to the foreground.
        requestHelpListData();
    }

    private void requestHelpListData(){
        PublicAPI.getNoticeList().execute(new RequestCallback<HelpListResult>() {
            @Override
            public void onRequestSuccess(HelpListResult result) {
                // Items whose title starts with "夜嗨" are dropped; all other items keep their
                // server order.
                List<HelpListResult.HelpBean> data = result.getData();
                List<HelpListResult.HelpBean> newdata = new ArrayList<HelpListResult.HelpBean>();
                for(int i = 0; i < data.size(); i++){
                    HelpListResult.HelpBean bean = data.get(i);
                    if(!bean.getTitle().startsWith("夜嗨")){
                        newdata.add(bean);
                    }
                }
                // The height is recomputed after the adapter gets new data, because it is the sum
                // of the current rows' heights.
                helpListAdapter.setHelpList(newdata);
                setListViewHeightBasedOnChildren(listView_help);
            }

            @Override
            public void onRequestFailure(HelpListResult result) {

            }
        });
    }

    /**
     * Sets the ListView's height to the sum of all row heights plus the dividers between them, so
     * every row is laid out at once. For example, 3 rows of 100 px with a 2 px divider give 300 +
     * 2 × 2 = 304. A null list or adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null){
            return;
        }

        int totalHeight = 0;
        // Each row is built without a recycled view and measured with unspecified specs (0, 0), so
        // it gets its natural height regardless of the list's width.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty adapter, so the height becomes 0
        // rather than negative.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            // Feedback setup runs again right before the feedback page opens on each click.
            case R.id.A061b001: {//帮助和反馈
                ShowUtils.initFeedback();
                FeedbackAPI.openFeedbackActivity();
                break;
            }
            case R.id.kefu_zhubo: {
                // Both kefu buttons need a logged-in user. The permission result, not this click,
                // is what opens the service.
                if(UserUtils.isLoggedIn()){
                    PermissionUtils.requestPermissions(this, PermissionUtils.KEFU_PERMISSIONS, REQUEST_CODE_KEFU_PERMISSIONS_ZHUBO);
                } else {
                    PromptUtils.showToast("请先登录...");
                }
                break;
            }
            case R.id.kefu_gonghui: {
                if (UserUtils.isLoggedIn()) {
                    PermissionUtils.requestPermissions(this, PermissionUtils.KEFU_PERMISSIONS, REQUEST_CODE_KEFU_PERMISSIONS_GONGHUI);
                } else {
                    PromptUtils.showToast("请先登录...");
                }
                break;
            }
            case R.id.rlLogReport: {// 日志上传
                // The progress dialog stays up until the live-room log callback reports a result.
                // The LogUtils upload is started alongside it, and its outcome is not waited for
                // here.
                PromptUtils.showProgressDialog(this, "上传中，请稍后");
                LogUtils.uploadLogsByDate(DateUtils.formatTime(System.currentTimeMillis(), 0), String.valueOf(UserUtils.getUserId()));
                // The callback is registered before ZegoLiveRoom.uploadLog() is called, so the
                // upload result has a listener to arrive at.
                ZegoApiManager.getInstance().getLiveRoom().setZegoLogInfoCallback(new IZegoLogInfoCallback() {
                    @Override
                    public void onLogWillOverwrite() {

                    }

                    @Override
                    public void onLogUploadResult(int errorCode) {
                        PromptUtils.dismissProgressDialog();
                        LogUtils.debug(TAG, "收到上传结果 code = " + errorCode);
                        // An errorCode of 0 means success; any other code shows the retry toast.
                        if (errorCode == 0) {
                            PromptUtils.showToast("日志上传成功，请联系客服人员查收~");
                        }else {
                            PromptUtils.showToast("日志上传失败，请稍后重试~");
                        }
                        // Clearing the callback after one result keeps a later upload from
                        // reporting to this listener.
                        ZegoApiManager.getInstance().getLiveRoom().setZegoLogInfoCallback(null);
                    }
                });
                ZegoLiveRoom.uploadLog();
                LogUtils.debug(TAG, "开始上传log");
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        String id = StringUtils.formatNumber("000", position);
        SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A061t01l" + id);
        HelpListResult.HelpBean helpBean = (HelpListResult.HelpBean)helpListAdapter.getItem(position);
        String click_url = helpBean.getClick_url();
        // Items without their own click_url fall back to a notice page built from the web base URL
        // and the item's _id.
        if(StringUtils.isEmpty(click_url)){
            click_url = APIConfig.getWwwUrl() + "/mobile/notice/" + helpBean.get_id();
        }
        Intent intent = new Intent(this, HelpWebActivity.class);
        intent.putExtra(HelpWebActivity.INTENT_URL, click_url);
        intent.putExtra(HelpWebActivity.INTENT_TITLE, helpBean.getTitle());
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both cases check the same permission set again. They differ in the service key they open
        // with and in what happens when a permission is denied.
        switch (requestCode) {
            case REQUEST_CODE_KEFU_PERMISSIONS_ZHUBO:
                PermissionUtils.checkPermissions(HelpActivity.this, PermissionUtils.KEFU_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {

                    @Override
                    public void onPermissionDenied(String... permission) {
                        // 但凡拒绝一个权限就进入常规通道
                        KefuUtil.openCustomerService(HelpActivity.this, KeyConfig.KEFU_ZHUBO);
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    // Permissions marked never-ask can only be granted from system settings, so
                    // the app settings page opens after the toast.
                    @Override
                    public void onPermissionNeverAsk(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(HelpActivity.this);
                    }

                    @Override
                    public void onHasPermission() {
                        KefuUtil.openCustomerService(HelpActivity.this, KeyConfig.KEFU_ZHUBO);
                    }
                });
                break;

            case REQUEST_CODE_KEFU_PERMISSIONS_GONGHUI:
                PermissionUtils.checkPermissions(HelpActivity.this, PermissionUtils.KEFU_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {

                    // In this branch a denial only shows the toast. The KEFU_GONGHUI service opens
                    // only through onHasPermission.
                    @Override
                    public void onPermissionDenied(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    @Override
                    public void onPermissionNeverAsk(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(HelpActivity.this);
                    }

                    @Override
                    public void onHasPermission() {
                        KefuUtil.openCustomerService(HelpActivity.this, KeyConfig.KEFU_GONGHUI);
                    }
                });
                break;
        }
    }
}
