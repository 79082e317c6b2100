/*
 * Receives WeChat Pay results through the WeChat SDK and maps each result code to a toast message,
 * a broadcast notification and an analytics status before finishing. onCreate and onNewIntent pass
 * intents to the WeChat API, which calls onResp. Incoming requests and non-payment responses get
 * no handling.
 */
package com.zallevan.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.util.HashMap;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI mWXAPI;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weixin_login_view);
        // The API object created here is reused by onNewIntent for intents delivered to this same
        // instance.
        mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWXAPI.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq req) {
    }


    @Override
    public void onResp(BaseResp resp) {

        // Only payment responses are handled. For any other type this method does not finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // Every branch of the switch assigns resultRes, so the toast below never receives the
            // initial 0.
            int resultRes = 0;
            String shareStatus = "";


            // Codes not listed, ERR_BAN among them, take the failure branch.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                default:
                    resultRes = R.string.wechat_pay_fail;
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_WECHAT_PAYFAIL);
                    shareStatus = "操作失败";
                    break;
                // Cancellation gets its own message and broadcasts ISSUE_WECHAT_PAYCANCEL instead
                // of the failure notification.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultRes = R.string.wechat_pay_cancle;
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_WECHAT_PAYCANCEL);
                    shareStatus = "默认操作";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    resultRes = R.string.wechat_pay_success;
                    // Only a successful payment records WeChat Pay as the last used method and
                    // broadcasts ISSUE_CLOSE_RECHARGE.
                    Cache.saveLastPayBank(PayType.WCHATPAY);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_RECHARGE);
                    shareStatus = "操作成功";
                    break;
            }

            // The analytics event is logged for every payment outcome (success, cancel or failure)
            // before the toast and finish.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("充值类型", UmengConfig.PayModeType.WechatPay.getValue());
            map.put("充值状态", shareStatus);
            MobclickAgent.onEvent(this, "充值", map);

            PromptUtils.showToast(resultRes);
            finish();
        }
    }
}
