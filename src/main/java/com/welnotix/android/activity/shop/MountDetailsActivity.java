/*
 * Shows one mount item passed in the intent (name, image, attribute badges, description) and a
 * single bottom button whose colors, label and click action depend on whether the mount is active,
 * in use, unlockable or locked. setBuyButton works out the button state by comparing the item's
 * effective time with the intent's mCurMillis and its id with mCurMountId, and setMountButtonText
 * draws it. Clicks send commands through CommandCenter, and the success commands mapped in
 * onLoadCommandMap come back to updateMountName, updateMountState and unLockMountSuccess, which
 * update mCurMountId and redraw the button. Buying runs from BuyMountDialog to showMountBuyDialog,
 * then the confirm listener, then requestBuyMount, whose success path calls buySuccess to set a
 * new expiry and show the success dialog.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.dialog.BuyMountDialog;
import com.welnotix.android.widget.dialog.MountPromptDialog;
import com.welnotix.android.widget.shop.MountBuySuccessDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 坐骑详情页
 */
@EnableDragToClose()
public class MountDetailsActivity extends ActionBarActivity implements View.OnClickListener, BuyMountDialog.CallBack {

    /**
     * Intent extra keys for the item, the reference time in milliseconds and the id of the mount
     * in use; the two long extras are unboxed directly in onCreate, so they must be present.
     */
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_CURMILLIS_KEY = "INTENT_CURMILLIS_KEY";
    public static final String INTENT_CURMOUNT_KEY = "INTENT_CURMOUNT_KEY";
    private MountListResult.MountItem mountItem;
    private TextView mMountNameTextView;
    private ImageView mMountImageView;
    private TextView mMountGetHelpTextView;
    /**
     * Reference "now" from the intent; every expiry and day-count check compares against it, and a
     * value of 0 makes the mount count as not active.
     */
    private long mCurMillis;
    /**
     * Id of the mount currently in use; replaced whenever set, unset or unlock commands report
     * success.
     */
    private long mCurMountId;
    /**
     * MountPromptDialog hands back the chosen item as an Object; it is cast here and passed to
     * requestBuyMount.
     */
    private MountPromptDialog.OnConfirmBuyMountListener mListener = new MountPromptDialog.OnConfirmBuyMountListener() {

        @Override
        public void onConfirmBuyMountListener(Object object) {
            requestBuyMount((MountListResult.MountItem) object);
        }
    };

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only reports the click to analytics; it takes no other action.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every early exit still calls super.onCreate before finish, since an Activity must call
        // through to it.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        mountItem = (MountListResult.MountItem) extras.get(INTENT_KEY_NAME);
        mCurMillis = (long) extras.get(INTENT_CURMILLIS_KEY);
        mCurMountId = (long) extras.get(INTENT_CURMOUNT_KEY);
        // A missing item ends the activity before any layout is set, so initViews and the button
        // code can rely on mountItem being non-null.
        if (mountItem == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_details);
        initViews();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Routes command ids to methods of this class by name; the strings must match the public
        // method names below exactly, and both unset and set-default successes go to
        // updateMountState.
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_MODIFY_MOUNT_NAME_SUCCESS, "updateMountName")
                .add(CommandID.UN_SET_MOUNT_SUCCESS, "updateMountState")
                .add(CommandID.SET_DEFAULT_MOUNT_SUCCESS, "updateMountState")
                .add(CommandID.UN_LOCK_MOUNT_SUCCESS, "unLockMountSuccess");
    }

    private void initViews() {
        mMountImageView = findViewById(R.id.id_mount_img);
        mMountNameTextView = findViewById(R.id.id_mount_name_tv);
        mMountGetHelpTextView = findViewById(R.id.id_mount_get_help_tv);

        mMountNameTextView.setText(getString(R.string.mount_name, mountItem.getName()));
        setMountPro();
        mMountGetHelpTextView.setText(mountItem.getDesc());
        // setBuyButton also loads the mount image through setMountButtonText, which is why
        // mMountImageView is looked up before it runs.
        setBuyButton();
    }

    public void updateMountName(String mountName) {
        mMountNameTextView.setText(getString(R.string.mount_name, mountName));
    }

    /**
     * A new in-use id can switch the button between the enable and disable states, so it is
     * redrawn.
     */
    public void updateMountState(Long id) {
        mCurMountId = id;
        setBuyButton();
    }

    /**
     * After an unlock, the item's award days become its new validity period through buySuccess.
     */
    public void unLockMountSuccess(Long id) {
        mCurMountId = id;
        if (mountItem != null) {
            buySuccess(mountItem.getAwardDays());
        }
    }

    private void buySuccess(int awardDays) {
        // The expiry is anchored on mCurMillis from the intent, not the device clock. One day is
        // taken off so the "+1" in setBuyButton shows the full count: 30 days gives mCurMillis +
        // 29 * 86,400,000 + 1 = mCurMillis + 2,505,600,001 ms, shown as 29 + 1 = 30 days. For 0
        // days the value is 1, which is above 0 but never later than a nonzero mCurMillis.
        long effectiveTime = awardDays < 1 ? 1 : (awardDays - 1) * 86400000L + mCurMillis + 1;
        // Changes the item in place so the following setBuyButton treats it as active whenever
        // awardDays is at least 1 and mCurMillis is nonzero.
        mountItem.setEffectiveTime(effectiveTime);
        setBuyButton();
        // The success dialog is shown only while the activity is alive, because this also runs
        // from command and network callbacks.
        if (ActivityManager.getInstance().isActivityAlive(this)) {
            MountBuySuccessDialog resultDialog = new MountBuySuccessDialog(this);
            resultDialog.bindMount(mountItem);
            resultDialog.show();
        }
    }

    /**
     * Adds up to three badges that all share one params object; width 0 with weight 1 splits the
     * row evenly among whichever badges are present.
     */
    private void setMountPro() {
        LinearLayout mMountProLayout = (LinearLayout) findViewById(R.id.mount_pro_layer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        // 酷显效果
        if (!StringUtils.isEmpty(mountItem.getPicPreUrl())) {
            // A string resource id goes in as an Integer, while the experience badge passes an
            // already formatted String; createProView handles both.
            View view = createProView(R.string.mount_attribute_cool_show_effect, R.drawable.mount_attribute_cool_show_img);
            mMountProLayout.addView(view, params);
        }

        // 经验加成
        if (mountItem.getExpRatioPer() != 0) {
            View view = createProView(getString(R.string.mount_attribute_experience_addition, mountItem.getExpRatioPer()),
                    R.drawable.mount_attribute_experience_addition_img);
            mMountProLayout.addView(view, params);
        }

        // 专属特效
        if (!StringUtils.isEmpty(mountItem.getH5Url())) {
            View view = createProView(R.string.mount_attribute_special_effect, R.drawable.mount_attribute_special_effect_img);
            mMountProLayout.addView(view, params);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Text may be a string resource id (Integer) or a ready String, and any other type leaves the
     * label empty; the icon sits above the text as a top compound drawable, centered in a
     * RelativeLayout with 8dp side margins.
     */
    private View createProView(Object text, int icon_id) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        //设置成居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = DisplayUtils.dpToPx(8);
        params.rightMargin = DisplayUtils.dpToPx(8);

        TextView textView = new TextView(this);
        if (text instanceof Integer) {
            textView.setText((int) text);
        } else if (text instanceof String) {
            textView.setText((String) text);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(getResources().getColor(R.color.black_color_60));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.xiaoneng.xnchatui.R.dimen.micro_text_size));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, icon_id, 0, 0);
        textView.setCompoundDrawablePadding(DisplayUtils.dpToPx(8));

        relativeLayout.addView(textView, params);
        return relativeLayout;
    }

    /**
     * 设置按钮文本
     *
     * @param view
     * @param status 0-启用 1-停用 2-立即激活 3-等待激活（不可点击）
     */
    private void setMountButtonText(RoundTextView view, int status) {
        // Uses the default label for the status and no secondary title.
        setMountButtonText(view, status, null, null);
    }

    private void setMountButtonText(RoundTextView view, final int status, String text, String title) {
        // The image is blurred only for status 3 (status > 2) and is loaded at screen width by one
        // third of screen height.
        ImageUtils.loadUrlWithBlur(mMountImageView, mountItem.getPicUrl(), status > 2, DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenHeight() / 3, R.drawable.default_mount_img);
        // The same button is redrawn many times, so it is re-enabled on each call and only status
        // 3 disables it again.
        view.setEnabled(true);
        RoundViewDelegate delegate = view.getDelegate();
        // Colors start at 0, which is fully transparent, so status 1, which never sets a stroke
        // color, draws no visible outline.
        int strokeColor = 0;
        int backgroundColor = 0;
        int backgroundPressedColor = 0;
        int textPressedColor = 0;
        int textColor = 0;
        switch (status) {
            case 0:
                backgroundColor = getResColor(R.color.sliding_tab_live);
                strokeColor = getResColor(R.color.sliding_tab_live);
                backgroundPressedColor = getResColor(R.color.sliding_tab_live_80p);
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                textPressedColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                if (StringUtils.isEmpty(text)) {
                    text = getString(R.string.enable);
                }
                break;
            case 1:
                backgroundColor = getResColor(R.color.black_color_20);
                backgroundPressedColor = getResColor(R.color.black_color_30);
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                textPressedColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                if (StringUtils.isEmpty(text)) {
                    text = getString(R.string.disable);
                }
                break;
            case 2:
                //激活按钮
                backgroundColor = getResColor(R.color.sliding_tab_live);
                strokeColor = getResColor(R.color.sliding_tab_live);
                backgroundPressedColor = getResColor(R.color.sliding_tab_live_80p);
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                textPressedColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                if (StringUtils.isEmpty(text)) {
                    text = getString(R.string.now_active);
                }
                break;
            case 3:
                //等待激活，按钮不可点击
                backgroundColor = getResColor(R.color.black_color_20);
                strokeColor = getResColor(com.faceunity.R.color.transparent);
                backgroundPressedColor = getResColor(R.color.black_color_20);
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                textPressedColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                if (StringUtils.isEmpty(text)) {
                    text = getString(R.string.wait_active);
                }
                view.setEnabled(false);
                break;
        }
        SpannableString spannableString;
        // A title is appended after a space and shrunk to 80%: text "Enable" with title "30 days"
        // gives "Enable 30 days", with the span running from index 6 to 14 and covering the space
        // and the title.
        if (StringUtils.isEmpty(title)) {
            spannableString = new SpannableString(text);
        } else {
            String content = text + " " + title;
            spannableString = new SpannableString(content);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(sizeSpan, text.length(), spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        }
        delegate.setStrokeColor(strokeColor);
        delegate.setStrokeWidth(1);

        delegate.setBackgroundColor(backgroundColor);
        delegate.setBackgroundPressColor(backgroundPressedColor);
        delegate.setTextPressColor(textPressedColor);
        view.setTextColor(textColor);
        view.setText(spannableString);
        // The listener captures the status it was drawn with, and each redraw replaces the
        // previous listener.
        if (mountItem == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Status 0 sets the mount as default when it is active and not already in use, and
                // otherwise asks to unlock it; status 1 unsets the current mount; status 2 opens
                // the buy dialog only for a renewable item; status 3 has no case, and its button
                // is disabled anyway.
                switch (status) {
                    case 0:
                        // This repeats the active test from setBuyButton, so the "enable" label
                        // shown for an unlockable, inactive mount leads to the unlock command.
                        if (mCurMillis != 0 && mountItem.getEffectiveTime() > mCurMillis) {
                            if (mountItem.getId() != mCurMountId) {
                                CommandCenter.getInstance().execute(new Command(CommandID.SET_DEFAULT_MOUNT, mountItem.getId()));
                            }
                        } else {
                            CommandCenter.getInstance().execute(new Command(CommandID.UN_LOCK_MOUNT, mountItem.getId()));
                        }
                        break;
                    case 1:
                        CommandCenter.getInstance().execute(new Command(CommandID.UN_SET_MOUNT));
                        break;
                    case 2:
                        if (mountItem.isRenew() && (mountItem.getStatus() || mountItem.isPutable())) {
                            new BuyMountDialog(MountDetailsActivity.this, mountItem).show();
                        } else {
                            PromptUtils.showToast(getString(R.string.mount_buy_fail));
                        }
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 按钮赋值
     */
    private void setBuyButton() {
        // Active items (mCurMillis nonzero and expiry after it) show disable (1) when in use and
        // enable (0) otherwise, both with the days left. Inactive items show activate (2) if
        // lapsed but unlocked, go through a level check if unlocked and the user is logged in, and
        // otherwise show waiting (3).
        RoundTextView view = (RoundTextView) findViewById(R.id.id_mount_details_bottom_bt);
        if (mCurMillis != 0 && mountItem.getEffectiveTime() > mCurMillis) {
            // Integer division drops the partial day and the +1 counts it: 36 hours left gives 1 +
            // 1 = 2 days, and exactly 86,400,000 ms also gives 2.
            int leftDay = (int) ((mountItem.getEffectiveTime() - mCurMillis) / (24 * 60 * 60 * 1000)) + 1;
            String day = String.format(getString(R.string.mount_overdue_time), leftDay);
            if (mountItem.getId() == mCurMountId) {
                setMountButtonText(view, 1, null, day);
            } else {
                setMountButtonText(view, 0, null, day);
            }
        } else {
            // A positive effective time that is not after mCurMillis marks a mount that was held
            // before and has lapsed; when mCurMillis is 0, any positive time lands here too.
            if (mountItem.getEffectiveTime() > 0 && mountItem.isUnlock()) {
                setMountButtonText(view, 2);
            } else {
                if (mountItem.isUnlock() && UserUtils.isLoggedIn()) {
                    //用户已经登录
                    if (LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal()).getLevel() < mountItem.getUnlockLevel()) {
                        //用户等级低于坐骑解锁等级
                        setMountButtonText(view, 3, LevelUtils.getLevelName(mountItem.getUnlockLevel()) + "" + getString(R.string.mount_un_lock), null);
                    } else {
                        //用户等级不低于坐骑解锁等级，显示奖励天数
                        setMountButtonText(view, 0, null, String.format(getString(R.string.mount_overdue_time), mountItem.getAwardDays()));
                    }
                } else {
                    // The mount is not unlocked or the user is not logged in, so the button shows
                    // the disabled waiting label.
                    setMountButtonText(view, 3);
                }
            }
        }
    }

    /**
     * BuyMountDialog calls back here with a confirmation dialog that highlights the item name;
     * confirming goes through mListener to requestBuyMount, and titleId supplies the positive
     * button text.
     */
    @Override
    public void showMountBuyDialog(int titleId, MountListResult.MountItem item) {
        if (ActivityManager.getInstance().isActivityAlive(this)) {
            MountPromptDialog buyingDialog = new MountPromptDialog(MountDetailsActivity.this, item, mListener);
            buyingDialog.setTextContent(getBuyMountSpan(R.string.sure_to_buy_mount, item));
            buyingDialog.setPositiveText(getResources().getString(titleId));
            buyingDialog.show();
        }
    }

    @Override
    public void showPromptDialog(CharSequence charSequence, int titleId, StandardPromptDialog.OnPositiveButtonClickListener listener) {
        // A generic prompt for BuyMountDialog that can be dismissed by touching outside it; the
        // caller supplies the positive-button listener.
        if (ActivityManager.getInstance().isActivityAlive(this)) {
            final StandardPromptDialog promptDialog = new StandardPromptDialog(this, listener);
            promptDialog.setSureButtonVisible(true);
            promptDialog.setCanceledOnTouchOutside(true);
            promptDialog.setBuyingPromptText(charSequence);
            promptDialog.setSureButtonText(getResources().getString(titleId));
            promptDialog.show();
        }
    }


    /**
     * Colors the first occurrence of the item name in the formatted string: a format of "Buy %s?"
     * with the name "Bolt" gives "Buy Bolt?", colored from index 4 to 8.
     */
    private SpannableString getBuyMountSpan(int strId, MountListResult.MountItem item) {
        String defaultContent = String.format(getString(strId), item.getName());
        SpannableString content = new SpannableString(defaultContent);
        int start = defaultContent.indexOf(item.getName());
        int end = start + item.getName().length();

        ForegroundColorSpan span = new ForegroundColorSpan(getResColor(R.color.award_coin_str_color));
        content.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    private int getResColor(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    /**
     * With no token, with no logged-in user or with a null item, the login screen opens instead of
     * a request; otherwise a progress dialog is shown, and both callbacks dismiss it.
     */
    private void requestBuyMount(final MountListResult.MountItem item) {
        String tokenKey = UserUtils.getTokenKey();
        if (StringUtils.isEmpty(tokenKey) || !UserUtils.isLoggedIn() || item == null) {
            AppUtils.showLogin(this);
            return;
        }

        PromptUtils.showProgressDialog(this, getResources().getString(R.string.buying_mount_prompt_txt));

        final HashMap<String, String> data = new HashMap<String, String>();

        // hasCar only chooses between purchase and renewal analytics events; the request is the
        // same in both cases.
        final boolean isBuy = UserUtils.hasCar(item.getId());
        if (!isBuy) {
            // This "operation succeeded" event is logged when the request starts, before any
            // result arrives.
            MobclickAgent.onEvent(this, "座驾中心_购买_操作成功");
        } else {
            MobclickAgent.onEvent(this, "座驾中心_续费_操作成功");
        }

        // The token is passed both to build the request and to execute it.
        ShopAPI.buyMount(tokenKey, item.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // Codes that handleErrorCode does not take show a generic network toast; a
                // not-enough-money code also refreshes the user info.
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                }
                if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                    RequestUtils.refreshUserInfoFlags(MountDetailsActivity.this, true, false, false, false, true, false);
                }
                PromptUtils.dismissProgressDialog();
                if (!isBuy) {
                    MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_购买失败");
                } else {
                    MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_续费失败");
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                // On success the owned-mount list and user info are refreshed, and buySuccess(30)
                // then gives this activity's mountItem an expiry that setBuyButton shows as 30
                // days and opens the success dialog.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
                RequestUtils.refreshUserInfoFlags(MountDetailsActivity.this, true, false, false, false, true, false);
                PromptUtils.dismissProgressDialog();
                buySuccess(30);
                if (isBuy) {
                    MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_续费成功");
                } else {
                    MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_购买成功");
                }
            }
        });
    }
}
