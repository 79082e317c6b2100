/*
 * Shows the signed-in user's editable profile and routes each edit either to the command center or
 * to another screen. The profile covers avatar, nickname, gender, constellation, location, family
 * badge, mount, level and the fan-group entry. onResume reads the cached UserInfoResult, and
 * update() redraws the rows from it, including an archive request that resolves the current mount
 * name against a reference time fetched once in onCreateView. Gender, constellation and location
 * edits change the model and the row at once, keep the previous value and send a MODIFY_* command.
 * onUploadUserInfoFinished, bound in onLoadCommandMap, reports each outcome by tag and restores
 * the previous value on failure; the model is written back to Cache in onStop.
 */
package com.welnotix.android.myinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.activity.user.account.ModifyNameActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;
import com.welnotix.android.widget.dialog.AddressSelectDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.dialog.VerifyMobileSuccessDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.main.ModifyNickNameDialog;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener for every row, the value listener for both
 * TextListDialogs and the PickImageHelper callback, so each of those entry points dispatches on
 * which view or dialog triggered it.
 */
public class MyDetailInfoFragment extends BaseFragment implements Updatable, View.OnClickListener, OnValueSelectListener<Object>, PickImageHelper.Callback {

    /**
     * Row views bound in onCreateView; every method that sets text on them assumes onCreateView
     * has run.
     */
    private ImageView mHeadView;
    private TextView mUserNameView;
    private TextView mUserGenderView;
    private TextView mConstellationView;
    private TextView mLocationView;
    private TextView mFamilyView;
    private TextView mMountView;
    private TextView mLevelView;

    private ScrollView mScrollView;

    private PickImageHelper mPickImageHelper;
    /**
     * Resource arrays loaded in onCreate; the numeric sex or constellation stored on the user
     * model is used as an index into them.
     */
    private String[] mGenders;
    private String[] mConstellations;
    private TextListDialog<Object> mGenderDialog;
    private TextListDialog<Object> mConstellationDialog;
    private ModifyNickNameDialog mNickNameDialog;
    /**
     * Shared user model from UserUtils, re-read in each onResume; edits change it in place and
     * onStop writes it to Cache. update() checks it for null, while the dialog and result paths
     * dereference it directly and so rely on onResume having run.
     */
    private UserInfoResult mUserInfoResult;
    private UserArchiveResult.Data mUserArchiveInfo;
    private long mUserId;

    //爱豆群部分
    private LinearLayout mLoveGroupLL;
    private TextView mLoveGroupStateTv;
    private TextView mLoveGroupNameTv;
    /**
     * Sex and constellation values saved just before an optimistic change, so that a failed
     * MODIFY_GENDER or MODIFY_CONSTELLATION can put them back.
     */
    private int mGenderIndex;
    private int mConstellationIndex;
    /**
     * Location held before the last address change, used to roll back a failed MODIFY_CITY; it
     * stays null until the first change.
     */
    private String mCity;
    /**
     * Source tag for the mobile-verification flow, set when the avatar or nickname row is tapped
     * while no mobile is bound.
     */
    private String mFrom;

    /**
     * Nickname editing happens in ModifyNameActivity; this fragment sees the new name through the
     * tag-1 result or the model re-read in the next onResume.
     */
    private void modifyNickName() {
        Intent intent = new Intent(getContext(), ModifyNameActivity.class);
        startActivity(intent);
    }

    private VerifyMobileDialog verifyMobileDialog;
    private long mMountCount;
    /**
     * Id of the mount the archive marks as current; -1 until one is found, and showUserMount
     * treats any value of 0 or less as no mount.
     */
    private long mCurMountId = -1;
    private String mCurMountName = "";
    /**
     * Reference time in milliseconds for mount expiry: the device clock from onCreateView,
     * replaced by the server timestamp once that request succeeds.
     */
    private long mCurMillis = 0;
    /**
     * Key in the archive cars map whose value is the current mount id; an entry keyed by a mount
     * id written as a decimal string holds that mount's expiry.
     */
    private static final String CUR_MOUNT = "curr";
    /**
     * Radix used to parse the server's hexadecimal timestamp.
     */
    private static final int HEX = 16;

    // Messages from PickImageHelper: 1 carries the uploaded picture, 2 reports a failed upload
    private final Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops the message when the hosting activity is no longer alive, so no command or
            // toast is raised from a dead screen.
            if (isCurrentActivity()) {
                if (message.what == 1 && message.obj != null) {
                    // The string the helper posted is handed to MODIFY_PIC; the tag-2 branch of
                    // onUploadUserInfoFinished handles the picture result that follows.
                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_PIC, (String) message.obj));
                } else if (message.what == 2) {
                    PromptUtils.showToast(R.string.upload_pic_failure);
                }
            }
        }
    };

    /**
     * Asks ActivityManager whether the host activity is still alive; the handler and the
     * upload-result callback use it to skip late work.
     */
    private boolean isCurrentActivity() {
        return ActivityManager.getInstance().isActivityAlive(getActivity());
    }

    /**
     * Fetches the user's archive and resolves the name of the current mount. A name is kept only
     * when the mount catalog is cached, the cars map has a current id, that id is found in the
     * catalog and its expiry is at least mCurMillis. Example: cars {curr: 7, "7": 200000} with
     * mCurMillis 161000 gives item 7's name; with mCurMillis 250000 the name stays empty and the
     * row shows the empty-mount text.
     */
    private void requestMyMount() {
        UserSystemAPI.getUserArchive(mUserInfoResult.getData().getId()).execute(new RequestCallback<UserArchiveResult>() {
            @Override
            public void onRequestFailure(final UserArchiveResult result) {
                // Callbacks that arrive after the activity dies or the fragment detaches are
                // ignored, since handling them would touch views and resources.
                if (!ActivityManager.getInstance().isActivityAlive(getActivity()) || isDetached()) {
                    return;
                }
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
            }

            @Override
            public void onRequestSuccess(final UserArchiveResult result) {
                if (!ActivityManager.getInstance().isActivityAlive(getActivity()) || isDetached()) {
                    return;
                }
                // Cleared first so a name from an earlier response does not survive one that
                // resolves nothing; mCurMountId is not reset, so showUserMount depends on this
                // empty name.
                mCurMountName = "";
                HashMap<String, Long> mountMap = result.getData().getCars();
                if (mountMap != null) {
                    if (Cache.containsCacheKey(ObjectCacheID.MOUNT_MALL)) {
                        mMountCount = mountMap.size();
                        if (mountMap.containsKey(CUR_MOUNT)) {
                            mCurMountId = mountMap.get(CUR_MOUNT);
                            MountListResult getDataResult = Cache.getMountMall();
                            List<MountListResult.MountItem> mountAllData = new ArrayList<>();
                            // Both the on-sale and the no-sale lists are searched, so a mount that
                            // has left the shop still resolves its name.
                            mountAllData.addAll(getDataResult.getDataList());
                            mountAllData.addAll(getDataResult.getNoSaleDataList());
                            for (MountListResult.MountItem mountItem : mountAllData) {
                                if (mountItem.getId() == mCurMountId) {
                                    if (mountMap.containsKey("" + mCurMountId)) {
                                        long expire = mountMap.get("" + mCurMountId);
                                        // The expiry is compared as it is with mCurMillis, so both
                                        // must be in the same unit; a reference of 0 yields no
                                        // name.
                                        if (mCurMillis > 0 && mCurMillis <= expire) {
                                            mCurMountName = mountItem.getName();
                                        }
                                    }
                                    // The loop stops at the first catalog item with the current
                                    // id, even when that item's expiry check fails.
                                    break;
                                }
                            }
                        }
                    }
                }
                // Runs on every successful response, including when nothing resolved, so the row
                // falls back to the empty-mount text.
                showUserMount();
            }
        });
    }

    /**
     * The verify dialog opens from the granted callback; request code 1001 is passed to
     * PermissionUtils with READ_PHONE_STATE.
     */
    private void requestPhoneStatePermission() {
        PermissionUtils.requestPermission(getContext(), Manifest.permission.READ_PHONE_STATE, 1001, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                showVerifyMobileDialog();
            }
        });
    }

    /**
     * Asks for PermissionUtils.PIC_PERMISSIONS under request code 1.
     */
    private void requestPicPermissions() {
        PermissionUtils.requestPermissions(getContext(), PermissionUtils.PIC_PERMISSIONS, 1);
    }

    /**
     * A failed request leaves mCurMillis at the device clock set in onCreateView.
     */
    private void requestServerTimeStamp() {
        PublicAPI.getTimeStamp().execute(new RequestCallback<TimeStampResult>() {
            @Override
            public void onRequestFailure(final TimeStampResult result) {
            }

            @Override
            public void onRequestSuccess(final TimeStampResult result) {
                // The server sends seconds in hex; multiplying by 1000 gives milliseconds, plus
                // one more second. Example: "a0" is 160 seconds, giving 161000.
                mCurMillis = Long.parseLong(result.getHexTimeStamp(), HEX) * 1000 + 1000;
            }
        });
    }

    /**
     * Shows the constellation stored on the model, falling back to entry 0 when the stored value
     * is outside the array.
     */
    private void setConstellationText(final int index) {
        int constellationId = mUserInfoResult.getData().getConstellation();
        if (constellationId < 0 || constellationId >= mConstellations.length) {
            constellationId = 0;
        }
        mConstellationView.setText(mConstellations[constellationId]);
    }

    /**
     * Any value below 0 or at least the array length shows entry 0; in-range values show their own
     * entry.
     */
    private void setGenderText(final int index) {
        int genderId = index;
        if (genderId <= 0 || genderId >= mGenders.length) {
            genderId = 0;
        }
        mUserGenderView.setText(mGenders[genderId]);
    }

    /**
     * An empty location shows the default_location resource text instead.
     */
    private void setLoacationText(String location) {
        if (StringUtils.isEmpty(location)) {
            location = getResources().getString(R.string.default_location);
        }
        mLocationView.setText(location);
    }

    private void setUserNickName() {
        mUserNameView.setText(mUserInfoResult.getData().getNickName());
    }

    /**
     * Called from onCreateView with UserUtils.isStar(); the fan-group row is filled only when it
     * is shown.
     */
    private void showLoveGroup(boolean show) {
        if (show) {
            mLoveGroupLL.setVisibility(View.VISIBLE);
            // State is applied before the name because an empty group name hides the state view
            // again.
            showLoveGroupState();
            showLoveGroupName();
        } else {
            mLoveGroupLL.setVisibility(View.GONE);
        }
    }

    /**
     * An empty group name hides the state text and shows a fixed not-applied label in gray at 15sp
     * with no background; otherwise LevelSpanUtils draws the name with its level styling.
     */
    private void showLoveGroupName() {
        String loveGroupName = LoveGroupApi.getGroupName();
        if (TextUtils.isEmpty(loveGroupName)) {
            mLoveGroupStateTv.setVisibility(View.INVISIBLE);
            mLoveGroupNameTv.setText("未申请");
            mLoveGroupNameTv.setTextSize(15);
            mLoveGroupNameTv.setTextColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.color_txt_light_gray));
            mLoveGroupNameTv.setBackgroundDrawable(null);
        } else {
            LevelSpanUtils.setGroupLevel(getCurrentActivity(), mLoveGroupNameTv, 0, DisplayUtils.dpToPx(18), 10, loveGroupName);
            mLoveGroupNameTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps LoveGroupApi's state: -1 hides the state text, 0 shows it with whatever text it already
     * holds, and 1 and 2 show the passed or rejected text; other values leave it unchanged.
     */
    private void showLoveGroupState() {
        int groupState = LoveGroupApi.getGroupState();
        switch (groupState) {
            case -1:
                mLoveGroupStateTv.setVisibility(View.INVISIBLE);
                break;
            case 0:
                mLoveGroupStateTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mLoveGroupStateTv.setText(R.string.is_passed);
                mLoveGroupStateTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                mLoveGroupStateTv.setText(R.string.is_rejected);
                mLoveGroupStateTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog is built on each tap, and onValueSelected tells the two dialogs apart by
     * comparing against this field.
     */
    private void showModifyConstellationDialog() {
        mConstellationDialog = new TextListDialog<>(getActivity(), this);
        mConstellationDialog.getListControler().setTexts(null);
        mConstellationDialog.setTitleRes(R.string.constellation);
        mConstellationDialog.getListControler().setTexts(mConstellations);
        mConstellationDialog.show();
    }

    private void showModifyGenderDialog() {
        mGenderDialog = new TextListDialog<>(getActivity(), this);
        mGenderDialog.getListControler().setTexts(null);
        mGenderDialog.setTitleRes(R.string.gender);
        mGenderDialog.getListControler().setTexts(mGenders);
        mGenderDialog.show();
    }

    /**
     * The dialog opens on the currently shown text. A choice that differs from the model joins the
     * two levels with a hyphen, so "A" and "B" become "A-B". The old value is kept in mCity for
     * rollback, and the model and row change before MODIFY_CITY is sent; its result comes back as
     * tag 4.
     */
    private void showModifyLocationDialog() {
        final AddressSelectDialog dialog = new AddressSelectDialog(getActivity(), mLocationView.getText().toString(), new AddressSelectDialog.OnAddressSelectedListener() {

            @Override
            public void onAddressSelectedEvent(final String firstLocation, final String secondLocation) {
                String location = firstLocation + "-" + secondLocation;
                if (!location.equals(mUserInfoResult.getData().getLocation())) {
                    mCity = mUserInfoResult.getData().getLocation();
                    mUserInfoResult.getData().setLocation(location);
                    mLocationView.setText(location);
                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_CITY, location));
                }
            }
        });
        dialog.show();
    }

    private void showModifyNickNameDialog() {
        mNickNameDialog = new ModifyNickNameDialog(getActivity());
        mNickNameDialog.show();
    }

    /**
     * A mount is shown only when an id above 0 is set and requestMyMount resolved a name;
     * otherwise the empty-mount text is shown.
     */
    private void showUserMount() {
        if (mCurMountId > 0 && !TextUtils.isEmpty(mCurMountName)) {
            mMountView.setText(mCurMountName);
        } else {
            mMountView.setText(R.string.other_user_mount_empty);
        }

    }

    /**
     * Redraws nickname, family badge, gender, constellation, avatar and level from the model. A
     * gender outside the array shows a fixed not-set label, while a constellation outside the
     * array falls back to entry 0.
     */
    private void updateUserInfo() {
        mUserNameView.setText(mUserInfoResult.getData().getNickName());

        Family family = mUserInfoResult.getData().getFamily();
        if (family != null) {
            mFamilyView.setText(family.getBadgeName());
        } else {
            mFamilyView.setText(R.string.no_data_text);
        }

        String[] genders = getResources().getStringArray(R.array.array_gender);
        int genderId = mUserInfoResult.getData().getSex();
        String genderText = "未设置";
        if (genderId >= 0 && genderId < genders.length) {
            genderText = genders[genderId];
        }
        mUserGenderView.setText(genderText);

        String[] constellations = getResources().getStringArray(R.array.array_constellation);
        int index = mUserInfoResult.getData().getConstellation();
        if (index < 0 || index >= constellations.length) {
            index = 0;
        }
        mConstellationView.setText(constellations[index]);

        // The avatar is drawn 40dp square, with default_user_bg as the placeholder.
        ImageUtils.loadUrlAnimated(mHeadView, mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                R.drawable.default_user_bg);

        // Level and level type are derived by LevelUtils from the total coins spent, so
        // getFinance() must return a value here.
        LevelUtils.LevelInfo mUserLevelInfo = LevelUtils.getLevelInfo(mUserInfoResult.getData().getFinance().getCoinSpendTotal());
        int level = (int) mUserLevelInfo.getLevel();
        LevelSpanUtils.setLevelSpan(getContext(), mLevelView, (int) mUserLevelInfo.getLevelType(), DisplayUtils.dpToPx(15), level);
    }

    /**
     * With no location on the model, the last saved province, city and district from
     * SecretFileUtil are formatted by Location.getLocation. If no province was saved, a fixed
     * default place is shown. Only the view changes here, not the model.
     */
    private void updateUserLocation() {
        if (StringUtils.isEmpty(mUserInfoResult.getData().getLocation())) {
            String province = SecretFileUtil.getInstance().getString("last_province", "");
            String city = SecretFileUtil.getInstance().getString("last_city", "");
            String district = SecretFileUtil.getInstance().getString("last_district", "");
            Location location = new Location();
            location.setProvince(province);
            location.setCity(city);
            location.setDistrict(district);
            if (!TextUtils.isEmpty(province)) {
                mLocationView.setText(Location.getLocation(location));
            } else {
                mLocationView.setText("北京-海淀");
            }
        } else {
            mLocationView.setText(mUserInfoResult.getData().getLocation());
        }
    }

    /**
     * The mount refresh is asynchronous; the row changes only when requestMyMount's callback runs.
     */
    private void updateUserMotoring() {
        requestMyMount();
    }

    /**
     * Request code 101 with data comes from the fan-group editor started in onClick, and only the
     * state text is refreshed. Every other result, including a 101 result without data, goes to
     * PickImageHelper when it reports itself available.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            showLoveGroupState();
        } else if (mPickImageHelper != null && mPickImageHelper.isAvailable()) {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Avatar and nickname edits need a bound mobile. Without one, mFrom records the source and the
     * phone-state permission leads to the verify dialog. With one, the avatar row asks for picture
     * permissions and the nickname row opens ModifyNameActivity. Each tap is reported to Sensors
     * analytics after its branch runs.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View view) {
        int viewId = view.getId();
        if (viewId == R.id.id_head_layout) {
            if (!UserUtils.isMobileBound()) {
                mFrom = SensorsConfig.VerifyPhonenNumberType.MODIFY_ICON.getValue();
                requestPhoneStatePermission();
            } else {
                requestPicPermissions();
            }
        } else if (viewId == R.id.id_nick_name_layout) {
            if (!UserUtils.isMobileBound()) {
                mFrom = SensorsConfig.VerifyPhonenNumberType.MODIFY_NAME.getValue();
                requestPhoneStatePermission();
            } else {
                modifyNickName();
            }
        } else if (viewId == R.id.id_gender_layout) {
            showModifyGenderDialog();
        } else if (viewId == R.id.id_constellation_layout) {
            showModifyConstellationDialog();
        } else if (viewId == R.id.id_location_layout) {
            showModifyLocationDialog();
        } else if (viewId == R.id.id_family_layout) {        // 家族信息
            if (mUserInfoResult == null || mUserInfoResult.getData().getFamily() == null) {
            } else {
                Family family = mUserInfoResult.getData().getFamily();
                // Family id, name, creation time stamp and badge name are passed as extras to the
                // details screen.
                Intent intent = new Intent(getActivity(), FamilyDetailsActivity.class);
                intent.putExtra("family_id", family.getFamilyId());
                intent.putExtra("family_name", family.getFamilyName());
                intent.putExtra("family_create_time", family.getTimeStamp());
                intent.putExtra("family_badge_name", family.getBadgeName());
                startActivity(intent);
            }
        } else if (viewId == R.id.id_Motoring_layout) {    // 座驾信息
            startActivity(new Intent(getActivity(), MountCenterActivity.class));
        } else if (viewId == R.id.id_level_layout) {      // 等级信息
            startActivity(new Intent(getActivity(), LevelActivity.class));
        } else if (viewId == R.id.ll_love_group) {
            // Started for result with code 101 so that onActivityResult refreshes the group state
            // on return.
            Intent intent = new Intent(getActivity(), EditLoveGroupActivity.class);
            intent.putExtra("LOVE_GROUP_NAME", LoveGroupApi.getGroupName());
            startActivityForResult(intent, 101);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The pick helper is built here, before any view exists, because onSaveInstanceState and
     * onViewStateRestored use it without a null check.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPickImageHelper = new PickImageHelper(getActivity(), mMessageHandler);
        mPickImageHelper.setCallback(this);
        // Picked avatars are cropped to 160 by 160.
        mPickImageHelper.setCropSize(160, 160);

        // Both arrays are loaded once and serve as index-to-text tables for the dialogs and the
        // rollbacks.
        mGenders = getResources().getStringArray(R.array.array_gender);
        mConstellations = getResources().getStringArray(R.array.array_constellation);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_my_info_detail, null);

        mScrollView = (ScrollView) view.findViewById(com.xiaoneng.xnchatui.R.id.scroll_view);

        mUserNameView = (TextView) view.findViewById(R.id.txt_user_zone_nick_name);
        mUserGenderView = (TextView) view.findViewById(R.id.id_gender);
        mConstellationView = (TextView) view.findViewById(R.id.id_constellation);
        mLocationView = (TextView) view.findViewById(R.id.id_location_textview);
        mFamilyView = (TextView) view.findViewById(R.id.id_family_textview);
        mHeadView = (ImageView) view.findViewById(R.id.header_view);
        mMountView = (TextView) view.findViewById(R.id.id_mount_textview);
        mLevelView = (TextView) view.findViewById(R.id.id_level_textview);

        mLoveGroupLL = (LinearLayout) view.findViewById(R.id.ll_love_group);
        mLoveGroupStateTv = (TextView) view.findViewById(R.id.tv_love_group_state);
        mLoveGroupNameTv = (TextView) view.findViewById(R.id.tv_love_group_name);

        view.findViewById(R.id.id_head_layout).setOnClickListener(this);
        view.findViewById(R.id.id_nick_name_layout).setOnClickListener(this);
        view.findViewById(R.id.id_gender_layout).setOnClickListener(this);
        view.findViewById(R.id.id_constellation_layout).setOnClickListener(this);
        view.findViewById(R.id.id_location_layout).setOnClickListener(this);
        view.findViewById(R.id.id_family_layout).setOnClickListener(this);
        view.findViewById(R.id.id_Motoring_layout).setOnClickListener(this);
        view.findViewById(R.id.id_level_layout).setOnClickListener(this);
        view.findViewById(R.id.ll_love_group).setOnClickListener(this);

        // Fan-group row visibility is decided once per view creation.
        showLoveGroup(UserUtils.isStar());
        // Device time serves as the expiry reference until the server timestamp replaces it; the
        // request is sent once per view creation.
        mCurMillis = System.currentTimeMillis();
        requestServerTimeStamp();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by PickImageHelper when picking fails.
     */
    @Override
    public void onImagePicFail() {
        PromptUtils.showToast("上传头像失败");
    }

    /**
     * The picked image key is uploaded by PickImageHelper, which was built with mMessageHandler,
     * so the outcome arrives there. An exception thrown here is printed and otherwise dropped.
     */
    @Override
    public void onImagePicSuccess(final String mImageKey) {
        try {
            mPickImageHelper.uploadImage(mImageKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoadCommandMap(final Map<CommandID, Method> map) throws NoSuchMethodException {
        // Binds command ids to methods looked up by name: logout redraws through update, mobile
        // binding shows the success dialog, and the upload result and the user-info refresh have
        // their own handlers. The names are strings, so renaming a listed method is not caught at
        // compile time; the method declares NoSuchMethodException for that case.
        CommandMapBuilder.create(this, map).add(CommandID.LOGOUT, "update")
                .add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind")
                .add(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished")
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfoFinish");
    }

    @SuppressWarnings("unused")
    public void onMobileBind() {
        VerifyMobileSuccessDialog successDialog = new VerifyMobileSuccessDialog(getContext());
        successDialog.show();
    }

    /**
     * Called by name for REQUEST_USER_INFO_SUCCESS; it redraws from mUserInfoResult as last read
     * in onResume.
     */
    private void onUpdateUserInfoFinish() {
        update();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The model is re-read on every resume, so edits made in other screens, such as the
        // nickname, appear on return.
        mUserInfoResult = UserUtils.getUserInfoResult();

        update();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Keeps the helper's pending pick state across recreation; onViewStateRestored reads
            // it back.
            mPickImageHelper.saveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Writes the possibly edited model back to Cache when the fragment stops.
        Cache.setUserInfo(mUserInfoResult);
    }

    /**
     * Handles MODIFY_* outcomes by tag: 2 is the avatar, 1 the nickname, 3 gender, 4 location and
     * 5 constellation. ERROR_GENERAL counts as success for the non-avatar tags. On failure, the
     * gender, location and constellation branches restore the value saved before the optimistic
     * edit. They toast only when AppUtils.handleErrorCode has not already reported the code. The
     * tag is unboxed from Integer, so every response must carry one.
     */
    public void onUploadUserInfoFinished(CommonResult response) {
        if (!isCurrentActivity()) {
            return;
        }
        Object result = response.getData();
        if ((Integer) response.getTag() == 2) {
            UserEditResult userEditResult = (UserEditResult) result;
            if (response.getResultCode() == ResultCode.SUCCESS) {
                // The avatar changes only when the response carries a picture URL; a success
                // without one shows no toast.
                if (userEditResult != null && null != userEditResult.getmData() && null !=
                        userEditResult.getmData().getPic_url()) {
                    mUserInfoResult.getData().setPicUrl(userEditResult.getmData().getPic_url());
                    ImageUtils.loadUrlAnimated(mHeadView, mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                            R.drawable.default_user_bg);
                    PromptUtils.showToast(R.string.modify_head_potrait_success);
                }
            } else {
                // For the picture, a failure is split by picFlag. Under ERROR_GENERAL, 0 or 1 with
                // a URL applies it silently. 2 means edits are limited and 3 means manual review.
                // Anything else, or no result, falls through to the max-edits message or a failure
                // toast that AppUtils has not already handled.
                boolean handled = AppUtils.handleErrorCode(response.getResultCode().getCode());
                // picFlag is -1 for a missing result, so reaching the 0 or 1 branch below means
                // userEditResult is not null.
                int picFlag = userEditResult == null ? -1 : userEditResult.getPicFlag();
                if (response.getResultCode() == ResultCode.ERROR_GENERAL && (picFlag == 0 || picFlag == 1)) {
                    if (null != userEditResult.getmData() && null !=
                            userEditResult.getmData().getPic_url()) {
                        mUserInfoResult.getData().setPicUrl(userEditResult.getmData().getPic_url());
                        ImageUtils.loadUrlAnimated(mHeadView, mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                                R.drawable.default_user_bg);
                        // Returning here skips the max-edits and failure toasts below.
                        return;
                    }

                } else if (picFlag == 2) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.edit_headicon_limited);
                    return;
                } else if (picFlag == 3) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.edit_headicon_manual_review);
                    return;
                }
                //超过次数
                if (response.getResultCode().getCode() == ResultCode.HEAD_ICON_EDIT_MAX.getCode()) {
                    PromptUtils.showToast(ResultCode.HEAD_ICON_EDIT_MAX.getDescription());
                } else if (!handled) {
                    PromptUtils.showToast(R.string.modify_head_potrait_fail);
                }
            }
        } else {
            if (response.getResultCode() == ResultCode.SUCCESS || response.getResultCode() == ResultCode.ERROR_GENERAL) {

                // Tags other than 1, 3, 4 and 5 show nothing here.
                switch ((Integer) response.getTag()) {
                    case 1:
                        PromptUtils.showToast(R.string.modify_nick_name_success);
                        if (isCurrentActivity()) {
                            setUserNickName();
                        }
                        break;
                    case 3:
                        PromptUtils.showToast(R.string.modify_gender_success);
                        break;
                    case 4:
                        PromptUtils.showToast(R.string.modify_location_success);
                        break;
                    case 5:
                        PromptUtils.showToast(R.string.modify_constellation_success);
                        break;
                }
            } else {
                if (result instanceof UserEditResult) {
                    UserEditResult userEditResult = (UserEditResult) result;
                    if (null == userEditResult) {
                        return;
                    }
                }
                boolean handled = false;
                // handleErrorCode runs for every failed tag. Its return decides whether the
                // gender, location and constellation branches still need their own failure toast.
                handled = AppUtils.handleErrorCode(response.getResultCode().getCode());
                switch ((Integer) response.getTag()) {
                    case 1:
                        // A sensitive or over-limit nickname gets its own toast and returns.
                        // Otherwise a failure toast appears only when CheckUtils.checkResult
                        // accepts the result, whatever handleErrorCode returned.
                        if (response.getResultCode() == ResultCode.MODIFY_NICKNAME_ILLEGAL) {
                            PromptUtils.showToast(R.string.modify_nickname_illegal);
                            return;//如果昵称敏感、则不show错误
                        } else if (response.getResultCode().getCode() == ResultCode.USER_NICKNAME_EDIT_MAX.getCode()) {
                            PromptUtils.showToast(ResultCode.USER_NICKNAME_EDIT_MAX.getDescription());
                            return;
                        } else if (CheckUtils.checkResult(result)) {
                            PromptUtils.showToast(R.string.modify_nick_name_fail);
                        }
                        break;
                    case 3:
                        // mGenderIndex holds the sex from before the edit. Writing it back and
                        // redrawing undoes the optimistic change: a change from 1 to 2 that fails
                        // returns the model and the row to 1.
                        mUserInfoResult.getData().setSex(mGenderIndex);
                        setGenderText(mUserInfoResult.getData().getSex());
                        if (!handled) {
                            PromptUtils.showToast(R.string.modify_gender_fail);
                        }
                        break;
                    case 4:
                        // mCity holds the location from before the edit; when it is empty, the
                        // current, already changed value is kept.
                        mUserInfoResult.getData().setLocation(StringUtils.isEmpty(mCity) ? mUserInfoResult.getData().getLocation() : mCity);
                        setLoacationText(mUserInfoResult.getData().getLocation());
                        if (!handled) {
                            PromptUtils.showToast(R.string.modify_location_fail);
                        }
                        break;
                    case 5:
                        // mConstellationIndex holds the value from before the edit, so the model
                        // and the row return to it.
                        mUserInfoResult.getData().setConstellation(mConstellationIndex);
                        setConstellationText(mUserInfoResult.getData().getConstellation());
                        if (!handled) {
                            PromptUtils.showToast(R.string.modify_constellation_fail);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Identifies the dialog by identity, then finds the tapped text's index in the matching array;
     * a text that is not found maps to 0. Only a real change is applied. The old value is saved
     * for rollback, the model and row change at once, and the command carries the new index; its
     * result returns as tag 3 or 5.
     */
    @Override
    public void onValueSelected(final Dialog dialog, final PopupWindow popupWindow, final int position, final String text, final String value, final long contextId, final Object data) {
        if (dialog == mGenderDialog) {
            int index = 0;
            for (int i = 0; i < mGenders.length; ++i) {
                if (mGenders[i].equals(text)) {
                    index = i;
                    break;
                }
            }

            if (index != mUserInfoResult.getData().getSex()) {
                mGenderIndex = mUserInfoResult.getData().getSex();
                mUserInfoResult.getData().setSex(index);
                mUserGenderView.setText(text);
                CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_GENDER, index));
            }

        } else if (dialog == mConstellationDialog) {
            int index = 0;
            for (int i = 0; i < mConstellations.length; ++i) {
                if (mConstellations[i].equals(text)) {
                    index = i;
                    break;
                }
            }

            if (index != mUserInfoResult.getData().getConstellation()) {
                mConstellationIndex = mUserInfoResult.getData().getConstellation();
                mUserInfoResult.getData().setConstellation(index);
                mConstellationView.setText(text);
                CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_CONSTELLATION, index));
            }

        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the helper's pending pick state saved in onSaveInstanceState.
            mPickImageHelper.restoreState(savedInstanceState);
        }
    }

    public void popPickImgeDlg() {
        // Opens the helper's picker with a fixed title.
        mPickImageHelper.onPickRequest("修改头像");
    }

    public void scrollTop() {
        // Scrolls the page back to the top; onCreateView must have run first.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Stores the archive data and its id; a null argument clears the data but keeps the previous
     * id.
     */
    public void setUserArchiveInfo(UserArchiveResult.Data userArchiveInfo) {
        mUserArchiveInfo = userArchiveInfo;
        if (userArchiveInfo != null) {
            mUserId = mUserArchiveInfo.getId();
        }
    }

    /**
     * Opens a bind-mobile verification dialog; a later MOBILE_BIND_SUCCESS shows the success
     * dialog through onMobileBind.
     */
    public void showVerifyMobileDialog() {
        verifyMobileDialog = new VerifyMobileDialog(getActivity());
        verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        verifyMobileDialog.setBindHintText(getResources().getString(R.string.bind_hint_user_info));
        verifyMobileDialog.show();
    }

    @Override
    public void update() {
        // Redraws only when a model is present. Location is drawn after updateUserInfo, and the
        // mount row fills in asynchronously afterwards.
        if (mUserInfoResult != null) {
            updateUserInfo();
            updateUserLocation();
            updateUserMotoring();
        }
    }
}
