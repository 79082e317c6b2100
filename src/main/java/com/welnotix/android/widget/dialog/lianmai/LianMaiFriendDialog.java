/*
 * Bottom-anchored dialog where the user types another user's numeric id, picks PK helper options
 * and sends a lianmai invite. Input flows from the EditText through onClick to
 * requestLianMaiLoadStar. That method chains server calls before requestLianMai sends the invite
 * and passes the result to OnActionListener. A LianmaiEditRecordsMenu dropdown shows past ids kept
 * in Cache, and recordHistoryInput writes to that same cache after a successful lookup. Open the
 * dialog with showDlg rather than show, because the menu is only built there and the focus and
 * text listeners do nothing while it is null.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.cloudapi.result.LianMaiLoadStarResult;
import com.welnotix.android.cloudapi.result.LianmaiRecordsListResult;
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.popwindow.LianmaiEditRecordsMenu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class LianMaiFriendDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    @BindView(R.id.lianmai_btn)
    TextView mLianmaiBtn;

    @BindView(R.id.remote_star_id)
    EditText mRemoteStarID;

    @BindView(R.id.lianmai_mode_type_group)
    RadioGroup mLianmaiModeTypeGroup;

    @BindView(R.id.pk_mode_radio_btn)
    RadioButton mPkModeRadioBtn;

    @BindView(R.id.talk_helper_check)
    CheckedTextView mTalkHelperCheck;

    @BindView(R.id.punish_helper_check)
    CheckedTextView mPunishHelperCheck;

    /**
     * 比赛话题说明
     */
    @BindView(R.id.id_pk_huati)
    TextView id_pk_huati;

    /**
     * 比赛惩罚说明
     */
    @BindView(R.id.id_pk_chenfa)
    TextView id_pk_chenfa;
    private int mType;
    private Context mContext;
    /**
     * Dropdown of cached past ids; null until showDlg runs, which is why every listener checks it
     * before use.
     */
    private LianmaiEditRecordsMenu mRecordsList;
    /**
     * Sent as the game value of the invite; set to "TIMING_PK" in the constructor and again when
     * the PK radio button is chosen.
     */
    private String game; //游戏模式
    private OnActionListener mActionListener;

    public LianMaiFriendDialog(Context context) {
        super(context, R.layout.lianmai_friend_dlg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.mContext = context;
        game = "TIMING_PK";
        // Binding must come before initView, because initView and choosePk read the bound views.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        // The context must be an Activity, since setDialogAttributes casts it to get the
        // WindowManager.
        setDialogAttributes(context);
        initView();
    }

    /**
     * Enables or disables the topic and punishment rows together and sets both helper checks to
     * the same state, so choosing PK turns both helpers on and getSubType then returns 3.
     */
    private void choosePk(boolean isEnable) {
        id_pk_huati.setEnabled(isEnable);
        mTalkHelperCheck.setEnabled(isEnable);
        mTalkHelperCheck.setChecked(isEnable);
        id_pk_chenfa.setEnabled(isEnable);
        mPunishHelperCheck.setEnabled(isEnable);
        mPunishHelperCheck.setChecked(isEnable);
    }

    private void initView() {
        choosePk(true);
        mLianmaiModeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the PK button changes state; any other checked id leaves game and the
                // helper checks unchanged, though the change is still reported below.
                if (checkedId == mPkModeRadioBtn.getId()) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b002");
                    game = "TIMING_PK";
                    choosePk(true);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }

        });
        mRemoteStarID.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The tracking event fires on each focus gain, but the dropdown opens only after
                // showDlg has built the menu and the cache holds records.
                if (hasFocus) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b001");
                }
                if (null == mRecordsList) {
                    return;
                }
                LianmaiRecordsListResult records = Cache.getLianMaiRecords();
                if (records == null) {
                    return;
                }
                mRecordsList.showAsDropDown(mRemoteStarID);
            }
        });

        mRemoteStarID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchName = s.toString();
                // Non-empty text filters the menu only when cached records exist. Empty text
                // resets the filter with "" and reopens the menu without checking the cache.
                if (searchName.length() > 0) {
                    if (null == mRecordsList) {
                        return;
                    }
                    LianmaiRecordsListResult records = Cache.getLianMaiRecords();
                    if (records == null) {
                        return;
                    }
                    mRecordsList.searchStar(searchName, mRemoteStarID);
                    if (!mRecordsList.isShowing()) {
                        mRecordsList.showAsDropDown(mRemoteStarID);
                    }
                } else {
                    if (null != mRecordsList) {
                        mRecordsList.searchStar("", mRemoteStarID);
                        if (!mRecordsList.isShowing()) {
                            mRecordsList.showAsDropDown(mRemoteStarID);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps the cached id history as a newest-first list ending in a sentinel entry with id -1 and
     * nick "clear". With no cache it creates [new, clear]. Otherwise a new id goes to the front,
     * while an id already present leaves the list as it is, though the list is still saved.
     */
    private void recordHistoryInput(final long id, final String nickName) {
        LianmaiRecordsListResult records = Cache.getLianMaiRecords();
        if (records == null) {
            records = new LianmaiRecordsListResult();
            List<LianmaiRecordsListResult.User> userList = new ArrayList<>();
            LianmaiRecordsListResult.User u = new LianmaiRecordsListResult.User();
            u.setId(id);
            u.setNickName(nickName);
            userList.add(u);
            u = new LianmaiRecordsListResult.User();
            u.setId(-1);
            u.setNickName("clear");
            userList.add(u);
            records.setList(userList);
            Cache.saveLianMaiRecords(records);
        } else {
            LianmaiRecordsListResult.User u = new LianmaiRecordsListResult.User();
            u.setId(id);
            u.setNickName(nickName);
            List<LianmaiRecordsListResult.User> userList = records.getList();
            if (!checkRecordsExist(u, userList)) {
                // keep the trailing "clear" entry when dropping the oldest record
                if (userList.size() > 4) {
                    userList.remove(userList.size() - 2);
                }
                userList.add(0, u);
                records.setList(userList);
            }
            Cache.saveLianMaiRecords(records);
        }
    }

    /**
     * Makes the window as wide as the default display, sets its gravity to bottom centre, and
     * applies the dialog animation style.
     */
    private void setDialogAttributes(Context context) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        final Window dialgWindow = getWindow();
        final WindowManager.LayoutParams lp = dialgWindow.getAttributes();
        Display d = windowManager.getDefaultDisplay(); //获取屏幕宽度用
        lp.width = d.getWidth();
        dialgWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialgWindow.setAttributes(lp);
        dialgWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    /**
     * Matches by id only, so the same id with a different nickname counts as present; a null or
     * empty list gives false.
     */
    public boolean checkRecordsExist(final LianmaiRecordsListResult.User u, final List<LianmaiRecordsListResult.User> userList) {
        if (userList != null && userList.size() > 0) {
            for (LianmaiRecordsListResult.User user : userList) {
                if (user.getId() == u.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        // Also unregisters this dialog from DataChangeNotification; onDataChanged itself does
        // nothing.
        super.dismiss();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Mode string stored on a successful invite result: "pk" while the PK radio button is checked,
     * otherwise "freedom".
     */
    public String getMode() {
        return mPkModeRadioBtn.isChecked() ? "pk" : "freedom";
    }

    /**
     * Encodes the helper checks as a number: 3 for both, 2 for the topic helper only, 1 for the
     * punishment helper only. It returns 0 when neither is checked or PK mode is not selected.
     */
    public int getSubType() {
        if (mPkModeRadioBtn.isChecked()) {
            if (mTalkHelperCheck.isChecked() && mPunishHelperCheck.isChecked()) {
                return 3;
            }
            if (mTalkHelperCheck.isChecked()) {
                return 2;
            }
            if (mPunishHelperCheck.isChecked()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The button starts the lookup chain with the raw input text. The two helper rows are toggled
     * here because CheckedTextView does not change its checked state on click by itself.
     */
    @OnClick({R.id.lianmai_btn, R.id.talk_helper_check, R.id.punish_helper_check})
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (mLianmaiBtn == v) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b007");
            final String strStarId = mRemoteStarID.getText().toString();
            requestLianMaiLoadStar(strStarId);
        } else if (mTalkHelperCheck == v) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b003");
            mTalkHelperCheck.setChecked(!mTalkHelperCheck.isChecked());
        } else if (mPunishHelperCheck == v) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b004");
            mPunishHelperCheck.setChecked(!mPunishHelperCheck.isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }

    /**
     * Sends the invite for a numeric id, and an empty id shows a prompt and sends nothing.
     * Long.valueOf throws on non-numeric text, but the lookup chain passes String.valueOf of a
     * long.
     */
    public void requestLianMai(String strStarId) {
        if (TextUtils.isEmpty(strStarId)) {
            PromptUtils.showToast("请输入账号");
            return;
        }
        final boolean isTalk;
        final boolean isPunish;
        // Helper flags are sent only in TIMING_PK mode; any other game value sends both as false.
        if (game.equals("TIMING_PK")) {
            isTalk = mTalkHelperCheck.isChecked();
            isPunish = mPunishHelperCheck.isChecked();
        } else {
            isTalk = false;
            isPunish = false;
        }

        MobileLiveAPI.inviteLianMai(UserUtils.getTokenKey(),
                        Long.valueOf(strStarId), "INVITE", game, isTalk, isPunish)
                .execute(UserUtils.getTokenKey(), new RequestCallback<LianMaiInviteResult>() {
                    @Override
                    public void onRequestFailure(final LianMaiInviteResult data) {
                        // The listener is told about failures too, and the data it receives may be
                        // null.
                        if (null != mActionListener) {
                            mActionListener.onOnLianmaiRequestState(data);
                        }
                        // Shows the server message when present, otherwise a generic failure
                        // prompt.
                        if (data == null || StringUtils.isEmpty(data.getServerMsg())) {
                            PromptUtils.showToast("请求连麦失败");
                        } else {
                            PromptUtils.showToast(data.getServerMsg());
                        }
                    }

                    @Override
                    public void onRequestSuccess(final LianMaiInviteResult lianMaiInviteResult) {
                        // Mode and sub type are read from the current UI when the response arrives
                        // and stored on the result before the listener gets it. The dialog closes
                        // on success whether or not a listener is set.
                        if (null != mActionListener) {
                            String mode = getMode();
                            int subType = getSubType();
                            lianMaiInviteResult.setmLianmaiMode(mode);
                            lianMaiInviteResult.setSubHelperType(subType);
                            mActionListener.onOnLianmaiRequestState(lianMaiInviteResult);
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Chains three calls before inviting. First it loads the star state of the current user, which
     * must have a positive id and be live. Then it fetches zone user info for the entered id with
     * retry(3). Finally it loads that user's star state, which again must have a positive id and
     * be live. Only then is the id saved to history and requestLianMai called. Empty input returns
     * silently, and a failed id or live check at either step stops the chain without a prompt.
     */
    public void requestLianMaiLoadStar(final String strStarId) {
        if (TextUtils.isEmpty(strStarId)) {
            return;
        }

        MobileLiveAPI.loadLianMaiStar(UserUtils.getUserId()).execute(new RequestCallback<LianMaiLoadStarResult>() {
            @Override
            public void onRequestFailure(final LianMaiLoadStarResult data) {
                PromptUtils.showToast(data.getServerMsg());
            }

            @Override
            public void onRequestSuccess(final LianMaiLoadStarResult lianMaiLoadStarResult) {
                if (lianMaiLoadStarResult.getId() > 0 && lianMaiLoadStarResult.isLive()) {
                    RetrofitManager retrofitManager = RetrofitManager.INSTANCE;
                    retrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService.class)
                            .zoneUserInfo(Long.valueOf(strStarId))
                            .retry(3)
                            .enqueue(new RequestCallback<ZoneUserInfoResult>() {
                                @Override
                                public void onRequestFailure(ZoneUserInfoResult data) {
                                    // Prefers the server message and falls back to the general
                                    // message; it shows nothing if both are empty.
                                    if (data != null) {
                                        if (!TextUtils.isEmpty(data.getServerMsg())) {
                                            PromptUtils.showToast(data.getServerMsg());
                                        } else if (!TextUtils.isEmpty(data.getMessage())) {
                                            PromptUtils.showToast(data.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onRequestSuccess(ZoneUserInfoResult zoneUserInfoResult) {
                                    // A null result ends the chain with no prompt.
                                    if (zoneUserInfoResult == null) {
                                        return;
                                    }
                                    MobileLiveAPI.loadLianMaiStar(zoneUserInfoResult.getData().getId()).execute(new RequestCallback<LianMaiLoadStarResult>() {
                                        @Override
                                        public void onRequestFailure(final LianMaiLoadStarResult data) {
                                            PromptUtils.showToast(data.getServerMsg());
                                        }

                                        @Override
                                        public void onRequestSuccess(final LianMaiLoadStarResult lianMaiLoadStarResult) {
                                            if (lianMaiLoadStarResult.getId() > 0 && lianMaiLoadStarResult.isLive()) {
                                                // History is written before the invite goes out, so
                                                // the id is kept even if the invite then fails.
                                                recordHistoryInput(lianMaiLoadStarResult.getId(), lianMaiLoadStarResult.getNick_name());
                                                requestLianMai(String.valueOf(lianMaiLoadStarResult.getId()));
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    public void setOnActionListener(final OnActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void showDlg() {
        // The records menu is built once, on the first showDlg, and filled from the cache as it is
        // at that moment.
        if (null == mRecordsList) {
            mRecordsList = new LianmaiEditRecordsMenu(mContext);
            mRecordsList.updateRecords(Cache.getLianMaiRecords());
            mRecordsList.setOnSelectListener(new LianmaiEditRecordsMenu.OnSelectListener() {
                @Override
                public void onSelect(long id) {
                    // Choosing a record puts its id in the input, which also runs the text watcher
                    // and refilters the menu.
                    mRemoteStarID.setText(String.valueOf(id));
                }
            });
        }

        SensorsUtils.getCurrentInstance().reportScreenView("Atc098");
        super.show();
    }

    /**
     * Callback for the host. onOnLianmaiRequestState receives both successful and failed invite
     * results, and onBack is not called anywhere in this class.
     */
    public interface OnActionListener {
        public void onBack();

        public void onOnLianmaiRequestState(LianMaiInviteResult result);
    }
}
