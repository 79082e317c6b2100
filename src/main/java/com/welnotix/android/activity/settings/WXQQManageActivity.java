/*
 * Shows one contact card for the user to copy: either a WeChat account picked from a list or a QQ
 * group, depending on the Serializable extra under INTENT_KEY. onCreate applies an optional title
 * from INTENT_TITLE_KEY and closes the screen for a null extra or an empty list. Otherwise it
 * hands off to setWxUserLayout or setQQGroupLayout, which fill the same views and set mWxUsersBean
 * or qqGroupBean. onClick then copies the number held in whichever of those two fields is set.
 */
package com.welnotix.android.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.data.NewUserGroup;
import com.welnotix.android.cloudapi.data.WXMaidInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@EnableDragToClose()
public class WXQQManageActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * INTENT_KEY carries either a List of WxUsersBean or a NewUserGroup.QQGroup; INTENT_TITLE_KEY
     * carries an optional title string.
     */
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_TITLE_KEY = "INTENT_TITLE_KEY";

    private NewUserGroup.QQGroup qqGroupBean;
    private WXMaidInfo.WxUsersBean mWxUsersBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_maid);
        String title = getIntent().getStringExtra(INTENT_TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        Serializable wxInfo = getIntent().getSerializableExtra(INTENT_KEY);
        // finish() does not return from onCreate. A null extra fails both instanceof tests below,
        // so no layout is filled.
        if (wxInfo == null) {
            finish();
        }
        if (wxInfo instanceof List<?>) {
            // Only the List type is tested, not its element type, so this cast is unchecked.
            List<WXMaidInfo.WxUsersBean> list = (List<WXMaidInfo.WxUsersBean>) wxInfo;
            if (list.isEmpty()) {
                finish();
                return;
            }
            setWxUserLayout(list);
        } else if (wxInfo instanceof NewUserGroup.QQGroup) {
            qqGroupBean = (NewUserGroup.QQGroup) wxInfo;
            if (TextUtils.isEmpty(qqGroupBean.getGroup_number())) {
                finish();
            }
            setQQGroupLayout();
        }
    }

    public void setQQGroupLayout() {
        findViewById(R.id.id_wx_top_title).setVisibility(View.GONE);
        findViewById(R.id.id_copy_wx_number).setOnClickListener(this);
        ((TextView) findViewById(R.id.id_copy_wx_number)).setText("复制QQ群号");
        ((TextView) findViewById(R.id.id_wx_name)).setText(qqGroupBean.getGroup_name());
        ((TextView) findViewById(R.id.id_wx_number)).setText(String.format("QQ群号：%s", qqGroupBean.getGroup_number()));
        ImageUtils.loadUrlWithMaxSize((ImageView) findViewById(R.id.id_wx_pic),
                qqGroupBean.getGroup_pic(), R.drawable.default_user_bg);
        ((TextView) findViewById(R.id.id_maid_info)).setText(Html.fromHtml("蓝莓新手群成立啦，在这里可以结交到朋友，也可以快速了解蓝莓平台，还有新手福利等着你哦！"));
    }


    public void setWxUserLayout(List<WXMaidInfo.WxUsersBean> list) {
        findViewById(R.id.id_wx_top_title).setVisibility(View.VISIBLE);
        // The cache key joins the enum name with the current user id, so each logged-in user keeps
        // their own assigned contact.
        String key = ObjectCacheID.WX_MAID_ID_BIND_USER.name() + UserUtils.getUserId();
        String wxId = Cache.getCachedValueSafe(key, null);
        // Example: the list holds ids a, b and c and the cache holds b, so b is reused. If the
        // cache holds z, or nothing, no match is found and the block below picks a contact.
        if (!TextUtils.isEmpty(wxId)) {
            for (WXMaidInfo.WxUsersBean bean : list) {
                if (bean.getWx_id().equals(wxId)) {
                    mWxUsersBean = bean;
                    break;
                }
            }
        }
        if (mWxUsersBean == null) {
            // Shuffling reorders the caller's list in place, and taking element 0 then gives a
            // random contact. Its id is cached, so later visits show the same contact while it
            // stays in the list.
            Collections.shuffle(list);
            mWxUsersBean = list.get(0);
            Cache.saveObject(key,mWxUsersBean.getWx_id());
        }
        findViewById(R.id.id_copy_wx_number).setOnClickListener(this);
        ((TextView) findViewById(R.id.id_wx_name)).setText(mWxUsersBean.getWx_name());
        ((TextView) findViewById(R.id.id_wx_number)).setText(String.format("微信号：%s", mWxUsersBean.getWx_id()));
        ImageUtils.loadUrlWithMaxSize((ImageView) findViewById(R.id.id_wx_pic),
                mWxUsersBean.getWx_pic(), R.drawable.default_user_bg);
        ((TextView) findViewById(R.id.id_maid_info)).setText(Html.fromHtml("有趣的内容是您选择这里的理由；贴心的服务是您留在这里的原因。蓝莓美女小管家给您最好的定制是服务，" +
                "<font color='#795aed'>点击复制按钮</font>赶紧添加吧～"));

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id_copy_wx_number) {
            String content = "";
            // A QQ group takes precedence over a WeChat account. If neither has a value, an empty
            // string is copied and the success toast still appears.
            if (qqGroupBean != null && !TextUtils.isEmpty(qqGroupBean.getGroup_number())) {
                content = qqGroupBean.getGroup_number();
            } else if (mWxUsersBean != null && !TextUtils.isEmpty(mWxUsersBean.getWx_id())) {
                content = mWxUsersBean.getWx_id();
            }
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
            PromptUtils.showToast("复制成功");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
