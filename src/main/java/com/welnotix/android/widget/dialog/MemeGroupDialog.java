/*
 * Shows a full-width, bottom-anchored dialog inviting a logged-in user to join a QQ group, using
 * settings read from cached public config. The constructor loads the config and binds the views.
 * show() decides whether the dialog actually appears, and when it does it writes a preference flag
 * that canMemeGroupDialogShow() reads, so callers can skip the dialog afterwards. Tapping the join
 * view copies the group number to the clipboard and dismisses the dialog, and dismiss() releases
 * the view bindings.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.data.NewUserGroup;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.SharedPreferenceKey;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.ConfigUtil;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.xiaoneng.xnchatui.R;

public class MemeGroupDialog extends BaseDialog {

    @BindView(R.id.ivImage)
    ImageView ivImage;

    @BindView(com.sobot.chat.R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.ivClose)
    ImageView ivClose;

    @BindView(com.zallevan.android.R.id.tvJoinGroup)
    RoundTextView tvJoinGroup;

    /**
     * Assigned only inside show() when the dialog really appears, so it stays null if show()
     * returned without displaying.
     */
    private NewUserGroup.QQGroup qqGroupBean;

    private Unbinder unbinder;

    private Context mContext;

    /**
     * Loaded once in the constructor; show() treats null or a closed config as "do not display".
     */
    private NewUserGroup newUserGroupResult;

    public MemeGroupDialog(Context context) {
        super(context, com.zallevan.android.R.layout.meme_group_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mContext = context;
        unbinder = ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        setDialogAttributes(mContext);
        newUserGroupResult = ConfigUtil.getConfigObject(ObjectCacheID.PROPERTIES_PUBLIC, "new_user_qq_group", NewUserGroup.class);
    }

    /**
     * Reads true until show() has displayed the dialog once and written false under the same key.
     */
    public static boolean canMemeGroupDialogShow() {
        return Preferences.getBoolean(SharedPreferenceKey.SHOW_MEME_NEWUSER_GROUP_DIALOG, true);
    }

    private void setDialogAttributes(Context context) {
        // The cast requires an Activity context; building the dialog with any other Context throws
        // ClassCastException here.
        WindowManager m = ((Activity) context).getWindowManager();
        // 设置宽度
        Window mWindow = getWindow();
        WindowManager.LayoutParams p = mWindow.getAttributes();
        Display d = m.getDefaultDisplay();
        // Stretches the window to the full display width, for example 1080 px on a 1080-wide
        // screen, replacing the default dialog width.
        p.width = d.getWidth();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setAttributes(p);
        mWindow.setWindowAnimations(R.style.AnimationDialog);        //添加动画
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Nulling the unbinder after the first unbind means a second dismiss() skips unbind(),
        // which would otherwise throw because the binding's target is already cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void show() {
        // Rebinding restores the view fields and click listeners that an earlier dismiss()
        // cleared, so the dialog can be shown again.
        unbinder = ButterKnife.bind(this);
        if (UserUtils.isLoggedIn()) {
            if (newUserGroupResult != null && newUserGroupResult.isOpen()) {
                // The user's level must be at or below the configured threshold. With show_level
                // 5, a level-3 user sees the dialog, while a level-6 user gets a silent return and
                // the flag stays true.
                if (UserUtils.getUserLevel() <= newUserGroupResult.getShow_level()) {
                    super.show();
                    qqGroupBean = newUserGroupResult.getQqGroup();
                    // commit() writes synchronously, so the dialog counts as seen before show()
                    // returns.
                    Preferences.currentEditor().putBoolean(SharedPreferenceKey.SHOW_MEME_NEWUSER_GROUP_DIALOG, false).commit();
                }
            }
        }
    }

    @OnClick({R.id.ivClose, com.zallevan.android.R.id.tvJoinGroup})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case com.zallevan.android.R.id.tvJoinGroup:
                SensorsAutoTrackUtils.getInstance().trackViewClick("Atc066b001", "button:\u65b0\u624b\u7fa4\u5f15\u5bfc\u5f39\u7a97_\u7acb\u5373\u52a0\u7fa4");
                // Falls back to an empty string when there is no group or no number, so the
                // clipboard is overwritten with nothing rather than keeping old content.
                String group_number = "";
                if (qqGroupBean != null && !TextUtils.isEmpty(qqGroupBean.getGroup_number())) {
                    group_number = qqGroupBean.getGroup_number();
                }
                ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText(group_number);
                PromptUtils.showToast(com.zallevan.android.R.string.group_dialog_tost);
                dismiss();
                break;
        }
    }
}
