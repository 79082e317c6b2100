/*
 * Receives WeChat SDK callbacks for sign-in authorization and for message sharing, then closes
 * itself. onCreate and onNewIntent pass each incoming intent to the WeChat API, which calls back
 * onReq or onResp. An authorization code either starts a WX_LOGIN command or, when a withdrawal
 * screen is current, is exchanged for an access token whose openId is broadcast on the bind key. A
 * share result is logged to analytics and, for a star room, reported. The activity then finishes.
 * On the login path it waits for LOGIN_FINISHED, which onLoadCommandMap routes to onLoginFinish.
 */
package com.zallevan.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.WXAccessTokenResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.api.WeChatApi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI mWXAPI;
    public static enum MEME_WX_SHARE_TYPE {
        MEME_WX_SHARE_TYPE_DEFAULT,
        MEME_WX_SHARE_TYPE_SIGN,
        MEME_WX_SHARE_TYPE_STAR,
    }
    public static MEME_WX_SHARE_TYPE sMemeWxShareType;
    private void handleIntent(SendAuth.Resp resp) {
        // Only a zero error code with a non-empty code counts as authorized. Any other result
        // sends LOGIN_FINISHED with ERROR_CODE_WECHATERROR to the user system module and finishes
        // at once.
        if(resp.errCode == 0
                && !StringUtils.isEmpty(resp.code)){
            // The login branch does not call finish. Closing waits for onLoginFinish, which
            // onLoadCommandMap binds to LOGIN_FINISHED.
            if(isWithDrawUse()){
                startBindWX("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",  resp.code);
            }else{
                PromptUtils.showProgressDialog(this, "登录中...");
                // The command carries the app ID, secret, authorization code and MainActivity's
                // two promoter fields, in that order.
                CommandCenter.getInstance().execute(new Command(CommandID.WX_LOGIN,
                        "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",  resp.code,
                        MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
            }
        }else{
            PromptUtils.dismissProgressDialog();
            CommandCenter.getInstance().executeInModule(new Command(CommandID.LOGIN_FINISHED, new CommonResult(ResultCode.ERROR_CODE_WECHATERROR.getCode())),
                    ModuleID.USER_SYSTEM);
            finish();
        }
    }
    private boolean isWithDrawUse(){
        // The check uses the class name of whatever ActivityManager reports as current. A local
        // class name containing "WithDrawActivity" returns true. A null activity or an empty name
        // returns false.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if(activity != null && !TextUtils.isEmpty(activity.getLocalClassName())
                && activity.getLocalClassName().contains("WithDrawActivity")){
            return true;
        }
        return false;
    }
    private void startBindWX(String appId, String secret, String code){
        // Both outcomes finish the activity. A non-null result publishes its openId on the bind
        // key. A null result or a failed request shows a toast and dismisses the progress dialog
        // instead.
        UserSystemAPI.getWxAccessToken(appId, secret, code).execute(new RequestCallback<WXAccessTokenResult>() {
            @Override
            public void onRequestSuccess(WXAccessTokenResult result) {
                if(result != null) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KEY_REDPACKET_MESSAGE_BIND_WX, result.getOpenId());
                } else {
                    PromptUtils.showToast("微信授权失败！");
                    PromptUtils.dismissProgressDialog();
                }
                finish();

            }

            @Override
            public void onRequestFailure(WXAccessTokenResult result) {
                PromptUtils.showToast("微信授权失败！");
                PromptUtils.dismissProgressDialog();
                finish();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weixin_login_view);
        // The API object must exist before onNewIntent, which reuses it for later intents
        // delivered to this same instance.
        mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent reads the SDK result from the intent and calls onReq or onResp on this
        // handler.
        mWXAPI.handleIntent(getIntent(), this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq openIdReq) {
        // Requests arriving from WeChat get no handling beyond closing the screen.
        finish();
    }
    @Override
    public void onResp(BaseResp resp) {
        // Response types other than authorization and message sending match neither branch, so
        // this method does not finish for them.
        String shareStatus = "";
        // Authorization responses are cast to SendAuth.Resp. The branch below handles
        // COMMAND_SENDMESSAGE_TO_WX.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleIntent((SendAuth.Resp)resp);
        }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            // Five error codes count as failure, and user cancel gets the default status. ERR_OK
            // and any unlisted code share the success branch, which also broadcasts the error code
            // on ISSUE_WECHAT_SHARE_FINISH.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_BAN:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    shareStatus = "操作失败";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    shareStatus = "默认操作";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                default:
                    shareStatus = "操作成功";
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_WECHAT_SHARE_FINISH, resp.errCode);
                    // A stored star room ID other than 0 triggers a share-record request. The
                    // second argument is 6 when WeChatApi.timelineShare is set and 5 otherwise;
                    // for example, room 1234 shared to a friend sends (1234, 5).
                    if (Preferences.getLong("star_room_id_share_record", 0L) != 0L) {
                        if(WeChatApi.timelineShare){
                            //分享到朋友圈回调
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 6));
                        }else {
                            //分享到微信好友回调
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLong("star_room_id_share_record", 0L), 5));
                        }
                    }
                    break;
            }

            // Every share response, whatever its status, logs one analytics event with the status
            // and the WeChat share type before finishing.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("分享操作状态", shareStatus);
            map.put("分享操作类型", UmengConfig.RoomShareType.WECHAT_SHARE.getValue());
            MobclickAgent.onEvent(this, "直播间分享统计", map);
            finish();
        }
    }
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException{
        // The method is looked up by its name string, so this string must match onLoginFinish
        // exactly.
        CommandMapBuilder.create(this, map).add(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }


    /**
     * Ends the activity once a login command completes, whether it succeeded or not; the result is
     * not inspected.
     */
    public void onLoginFinish(CommonResult commonResult) {
        finish();
    }
}
