/*
 * Shows one family's details screen: a header with the family's badge, name, leader and notice,
 * and four tab pages (topics, stars, cost members, members) in a ViewPager whose shared header
 * slides up as the visible page's list scrolls. Action-bar actions follow the viewer's state:
 * logged out, member, applying, or neither. Joining, cancelling an application, leaving and
 * dismissing the family go through FamilyAPI callbacks, which update the applying flag and the
 * local user and cache state before refreshing the actions. Family info is cached under a key that
 * depends on whether this is the user's own family, and the tab titles and role menu are rebuilt
 * from that cache.
 */
package com.welnotix.android.activity.family;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ScrollPagerAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.config.Enums.MemerApplyStatus;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.family.FamilyCostMemberListFragment;
import com.welnotix.android.fragment.family.FamilyMemberListFragment;
import com.welnotix.android.fragment.family.FamilyStarListFragment;
import com.welnotix.android.fragment.family.FamilyTopicListFragment;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.headerviewpager.PagerSlidingTabStrip;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolder;
import com.welnotix.android.widget.common.nineoldandroids.view.ViewHelper;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.dialog.PromptDialog;
import com.welnotix.android.widget.family.FamilyDetailsHeaderView;
import com.welnotix.android.widget.family.FamilyDetailsMenuItem;
import com.welnotix.android.widget.family.FamilyDetailsTopMenuPopWindow;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家族详情
 */
@EnableDragToClose()
public class FamilyDetailsActivity extends ActionBarActivity implements OnValueSelectListener<FamilyDetailsMenuItem>,
        ScrollTabHolder, ViewPager.OnPageChangeListener {

    /**
     * Viewer's role in their own family, worked out by identifyMyself and passed to the top menu's
     * applyRoleMenu; MEMBER is also the result when nothing better can be shown.
     */
    public enum Leader{
        BIG_LEADER,
        LEADER,
        MEMBER;
    }

    private long mFamilyId;
    private String mFamilyName;
    /**
     * Id of the viewer's pending application; a non-empty value at start means the screen opened
     * in the applying state.
     */
    private String mApplyingRecordId;
    private boolean mIsApplying;
    private int mHeaderHeight;
    /**
     * Always the negative of mHeaderHeight: the furthest the header may be moved up.
     */
    private int mMinHeaderTranslation;

    private FamilyDetailsHeaderView mFamilyDetailsHeaderView;

    private ViewPager mViewPager;
    private ScrollPagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private View mHeader;

    private Action mWriteTopicAction;
    private Action mAddMemberAction;
    private Action mMoreMenuAction;
    private Action mCancelApplyAction;
    private FamilyDetailsTopMenuPopWindow mTopMenuPopWindow;
    /**
     * Count shown in the third tab's title; it stays 0 until updateCostMemberCount is called.
     */
    private int mCostMemberCount;
    private ObserverGroup mObserverGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mObserverGroup = ObserverGroup.create();
        // A missing extra gives id 0, which no user's family id is expected to match, so the
        // viewer is then treated as a non-member.
        mFamilyId = getIntent().getLongExtra("family_id", 0);
        mFamilyName = getIntent().getStringExtra("family_name");
        mApplyingRecordId = getIntent().getStringExtra("applying_family_id");
        mIsApplying = !StringUtils.isEmpty(mApplyingRecordId);
        String familyBadgeName = getIntent().getStringExtra("family_badge_name");
        String familyBadgePic = getIntent().getStringExtra("family_badge_pic");
        String familyLeaderName = getIntent().getStringExtra("family_leader_name");
        String notice = getIntent().getStringExtra("family_notice");
        // Needs mFamilyId from above. Members get extra header height for the cost tab, e.g. a 200
        // px header plus a 48 px cost tab gives 248 px, and a minimum translation of -248.
        boolean isFamilyMember = isFamilyMember();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.family_header_height) + (isFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0);
        mMinHeaderTranslation = -mHeaderHeight;

        setContentView(R.layout.family_details);

        setTitle(StringUtils.isEmpty(mFamilyName) ? "家族详情" : mFamilyName);
        mFamilyDetailsHeaderView = (FamilyDetailsHeaderView) findViewById(R.id.family_details_header_view);
        mFamilyDetailsHeaderView.setFamilyId(mFamilyId);
        // Fills the header straight from intent extras so it shows something before the
        // family-info request returns.
        mFamilyDetailsHeaderView.updateHeader(familyBadgePic, mFamilyName, 0, familyLeaderName, familyBadgeName, notice);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
        mFamilyDetailsHeaderView.setLayoutParams(layoutParams);
        mTopMenuPopWindow = new FamilyDetailsTopMenuPopWindow(this);
        mTopMenuPopWindow.setValueSelectListener(this);
        // Fetches user info in the background; the command map below reapplies the menu when user
        // info arrives.
        RequestUtils.refreshUserInfoSilently(this);

        // The last argument matches each fragment's index in this list and in the pager.
        mFragmentList.add(FamilyTopicListFragment.newInstance(mFamilyId, isFamilyMember, 0));
        mFragmentList.add(FamilyStarListFragment.newInstance(mFamilyId, isFamilyMember, 1));
        mFragmentList.add(FamilyCostMemberListFragment.newInstance(mFamilyId, isFamilyMember, 2));
        mFragmentList.add(FamilyMemberListFragment.newInstance(mFamilyId, isFamilyMember, 3));
        mHeader = findViewById(R.id.family_details_pager_header);

        mViewPager = (ViewPager) findViewById(R.id.family_details_pager);
        // A limit of 4 covers all three other pages, so every page stays alive and keeps its
        // scroll holder registered with the adapter.
        mViewPager.setOffscreenPageLimit(4);

        mPagerAdapter = new ScrollPagerAdapter(getSupportFragmentManager());

        mPagerAdapter.setFragments(mFragmentList);
        mPagerAdapter.setScrollTabHolder(this);
        mViewPager.setAdapter(mPagerAdapter);

        // Runs before the tab strip is looked up, which is why updateScrollTab checks the strip
        // for null.
        updateScrollTab();

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.family_details_tabs);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        // Only the first shown page is refreshed here; other pages are refreshed when
        // onPageSelected fires.
        refreshWhenNoData(mViewPager.getCurrentItem());

        // initActionbar must come before updateMenuStatus, which calls setShown on the actions it
        // creates.
        initActionbar();
        updateMenuStatus();

        // The intent already gave a pending application, so the server lookup is skipped.
        if (!mIsApplying) {
            requestMemberApplyRecordList();
        }
    }

    @Override
    public void finish() {
        // Clears the by-id family-info cache entry on every close. When this is the user's own
        // family, its info lives under MY_FAMILY instead, and that entry is left alone.
        Cache.removeCacheKey(new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used both by the settings screen and by the apply-list screen, so an
        // OK from either one drops the cached info and closes this screen.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Cache.removeCacheKey(getCacheResultKey());
            finish();
        }
    }

    /**
     * Returns MY_FAMILY when the logged-in user belongs to this family. Otherwise it returns the
     * by-id name followed by the id, e.g. FAMILY_INFO_BY_ID42 for family 42.
     */
    private String getCacheResultKey() {
        return UserUtils.isLoggedIn() && UserUtils.getUserInfoResult().getData().getFamily() != null
                && mFamilyId == UserUtils.getUserInfoResult().getData().getFamily().getFamilyId() ? ObjectCacheID.MY_FAMILY.name()
                : new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString();
    }

    public void updateFamilyInfo() {
        // Success marks the chief leader with tag 1 and each other leader with tag 2. It then
        // caches the result for one day (24*60*60*1000 = 86,400,000 ms) and refreshes the header,
        // menu and tab titles after the cache is written. A failure leaves everything as it was.
        FamilyAPI.getFamilyInfo(mFamilyId , 1, 1).execute(new RequestCallback<FamilyInfoResult>() {
            @Override
            public void onRequestSuccess(FamilyInfoResult familyInfoResult) {
                if (familyInfoResult != null && familyInfoResult.getData() != null) {
                    if (familyInfoResult.getData().getBigLeader() != null) {
                        familyInfoResult.getData().getBigLeader().setLeaderTag(1);
                    }
                    if (familyInfoResult.getData().getLeaders() != null) {
                        for (int i = 0; i < familyInfoResult.getData().getLeaders().size(); i++) {
                            familyInfoResult.getData().getLeaders().get(i).setLeaderTag(2);
                        }
                    }
                    Cache.saveObjectWithExpiry(getCacheResultKey(), familyInfoResult, 1 * 24 * 60 * 60 * 1000L);
                    mFamilyDetailsHeaderView.setData(mFamilyId);
                    // The role menu reads MY_FAMILY, so it is applied again once the result is cached.
                    updateMenuStatus();
                    updateScrollTab();
                }
            }

            @Override
            public void onRequestFailure(FamilyInfoResult familyInfoResult) {
            }
        });
    }

    /**
     * Estimates how far the list has scrolled, assuming every row is as tall as the first visible
     * child. Example: rows 100 px, top -30, first visible 2, header 248 gives 30 + 200 + 248 =
     * 478. Once past the first item, the full header height is added.
     */
    private int getScrollY(ZrcAbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;

        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * True when the user belongs to any family; unlike isFamilyMember, the family id is not
     * compared.
     */
    private boolean hasFamily() {
        return UserUtils.isLoggedIn() && UserUtils.getUserInfoResult().getData().getFamily() != null;
    }

    private boolean isFamilyMember() {
        if (UserUtils.isLoggedIn()) {
            Family family = UserUtils.getUserInfoResult().getData().getFamily();
            if (family != null && family.getFamilyId() == mFamilyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the user's id with the chief leader and then with the leaders list in the cached
     * MY_FAMILY result, not with this screen's family. It falls back to MEMBER when logged out or
     * when no family is cached.
     */
    private Leader identifyMyself(){
        if (!UserUtils.isLoggedIn()) {
            return Leader.MEMBER;
        }else {
            UserInfo userInfo = UserUtils.getUserInfoResult().getData();
            FamilyInfoResult myFamilyResult = Cache.getMyFamily();
            if (userInfo != null && myFamilyResult != null && userInfo.getFamily() != null && myFamilyResult.getData().getBigLeader() != null
                    && userInfo.getId() == myFamilyResult.getData().getBigLeader().getId()) {
                return Leader.BIG_LEADER;
            }
            if (userInfo != null && myFamilyResult != null && userInfo.getFamily() != null && myFamilyResult.getData().getLeaders() != null) {
                for (int i = 0; i < myFamilyResult.getData().getLeaders().size(); i++) {
                    if (userInfo.getId() == myFamilyResult.getData().getLeaders().get(i).getId()) {
                        return Leader.LEADER;
                    }
                }
            }
        }
        return Leader.MEMBER;
    }

    private void initActionbar() {
        // The four actions are created in this order and are all visible until updateMenuStatus
        // sets which ones to show.
        mWriteTopicAction = getActionBarController().addImageAction(R.drawable.img_write_topic);
        mWriteTopicAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                Intent intent = new Intent(FamilyDetailsActivity.this, FamilyAddTopicActivity.class);
                intent.putExtra("family_id", mFamilyId);
                startActivity(intent);
            }
        });

        mAddMemberAction = getActionBarController().addImageAction(R.drawable.icon_apply_family);
        mAddMemberAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                joinFamily();
            }
        });

        mCancelApplyAction = getActionBarController().addImageAction(R.drawable.ic_exit_white);
        mCancelApplyAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                showCancelApplyFamilyDialog(mFamilyName);
            }
        });

        mMoreMenuAction = getActionBarController().addImageAction(R.drawable.icon_more_menu);
        mMoreMenuAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                if (mTopMenuPopWindow == null) {
                    mTopMenuPopWindow = new FamilyDetailsTopMenuPopWindow(FamilyDetailsActivity.this);
                }
                // Anchors the popup to the tapped action's view, moved up by the action bar's
                // height, with a width value of 136 dp.
                mTopMenuPopWindow.showMenu(action.getView(), -getActionBarController().getActionBarView().getHeight(), DisplayUtils.dpToPx(136), 0);
            }
        });
    }

    /**
     * A logged-in user who is already in a family must leave it first, and a pending application
     * only shows a reminder. Anything else sends a new application; a logged-out user is sent to
     * log in.
     */
    private void joinFamily() {
        if (UserUtils.isLoggedIn()) {
            if (hasFamily()) {
                // 已经有家族了
                PromptUtils.showToast(getString(R.string.exit_to_join_family));
            } else {
                if (mIsApplying) {
                    PromptUtils.showToast(getString(R.string.applying_family_prompt,mFamilyName));
                } else {
                    // 申请加入家族
                    requestApplyFamily();
                }
            }
        } else {
            AppUtils.showLogin(this);
        }
    }

    private void requestApplyFamily() {
        FamilyAPI.applyForMembership(UserUtils.getTokenKey(), mFamilyId).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // VERIFYING means an application is already under review, so it shows the same
                // reminder as joinFamily's applying case.
                if (baseResult.getCode() == ResultCode.VERIFYING.getCode()) {
                    PromptUtils.showToast(getString(R.string.applying_family_prompt, mFamilyName));
                } else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                    PromptUtils.showToast(R.string.permission_denied_fail_to_join_family);
                } else {
                    PromptUtils.showToast(R.string.faled_to_join_family);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult realNameResult) {
                // Only the flag changes here; the record id is not filled in by this response.
                mIsApplying = true;
                updateMenuStatus();
                PromptUtils.showToast(R.string.apply_family_success);
            }
        });
    }

    /**
     * Each call builds a new dialog; an empty or null text is shown as an empty prompt.
     */
    private void showPromptDialog(String promptText) {
        PromptDialog promptDialog = new PromptDialog(FamilyDetailsActivity.this);
        promptDialog.setConfirmBtnText(R.string.apply_family_i_know);
        promptDialog.setPromptText(StringUtils.isEmpty(promptText) ? "" : promptText);
        if (!promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog.show();
    }

    /**
     * Left empty because the activity only drives the header and does not scroll a list of its
     * own.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Scroll events from pages other than the shown one are ignored, so a page the user is not
        // viewing cannot move the header.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // 随列表滚动平移头部，最多移出头部高度
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    /**
     * For a logged-in user, members see the more-menu and write-topic actions. Non-members see the
     * add action, or the cancel action while an application is pending. Logged out, every action
     * is hidden. It is also called by name from the command map and from request callbacks.
     */
    private void updateMenuStatus() {
        if (UserUtils.isLoggedIn()) {
            boolean isFamilyMember = isFamilyMember();
            mMoreMenuAction.setShown(isFamilyMember);
            mAddMemberAction.setShown((!isFamilyMember && !mIsApplying));
            mCancelApplyAction.setShown((!isFamilyMember && mIsApplying));
            mWriteTopicAction.setShown(isFamilyMember);
            if(isFamilyMember){
                mTopMenuPopWindow.applyRoleMenu(identifyMyself());
            }
        } else {
            mWriteTopicAction.setShown(false);
            mAddMemberAction.setShown(false);
            mMoreMenuAction.setShown(false);
            mCancelApplyAction.setShown(false);
        }

    }

    /**
     * Positions outside the fragment list, and fragments that don't implement
     * RefreshDelayWithoutData, are skipped.
     */
    private void refreshWhenNoData(int position) {
        if (position < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(position);
            if (fragment instanceof RefreshDelayWithoutData) {
                ((RefreshDelayWithoutData)fragment).refreshDelayWithoutData();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mPagerAdapter != null && mHeader != null) {
            // valueAt takes the holder by index in key order, and the index is checked against the
            // holder count first.
            SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
            if (position < scrollTabHolders.size()) {
                ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
                if (currentHolder != null) {
                    // Gives the new page the header's current offset and its full height, so its
                    // list can line up with where the header now sits.
                    currentHolder.adjustScroll((int) ViewHelper.getTranslationY(mHeader), Math.abs(mMinHeaderTranslation));
                }
                //如果这页为空数据，则继续刷新
                refreshWhenNoData(position);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // The handler is found by this method name through reflection, so the string must match
        // the method's name exactly: fresh user info (the family it names) sets the menu again.
        CommandMapBuilder.create(this, map).add(CommandID.REQUEST_USER_INFO_SUCCESS, "updateMenuStatus");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: tab titles are first built from whatever is cached, then the
        // family-info request rebuilds them and the menu when fresh data comes back.
        updateCurrentList(mViewPager.getCurrentItem());
        updateScrollTab();
        updateFamilyInfo();
        updateFamilyCostInfo();
    }

    private void updateCurrentList(int currentItem) {
        // There is no bounds check here; the pager's current item is always one of the four pages
        // in the list.
        Fragment currentFragment = mFragmentList.get(currentItem);
        if (currentFragment instanceof Updatable) {
            ((Updatable) currentFragment).update();
        }
    }

    /**
     * Counts are 0 when nothing is cached under this family's key, so the titles show zeros until
     * updateFamilyInfo succeeds. The cost tab uses mCostMemberCount instead of the cache.
     */
    private void updateScrollTab() {
        int topicCount = 0;
        int starCount = 0;
        int memberCount = 0;
        FamilyInfoResult familyInfoResult = (FamilyInfoResult) Cache.getCachedObject(getCacheResultKey());
        if (familyInfoResult != null) {
            topicCount = familyInfoResult.getData().getTopicCount();
            starCount = familyInfoResult.getData().getStarCount();
            memberCount = familyInfoResult.getData().getMemberCount();
        }
        mPagerAdapter.setPageTitles(new String[]{getResources().getString(R.string.family_topic_tab, topicCount),
                getResources().getString(R.string.family_star_tab, starCount),
                getResources().getString(R.string.family_member_cost_tab, mCostMemberCount),
                getResources().getString(R.string.family_member_tab, memberCount)});
        if (mPagerSlidingTabStrip != null) {
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }
    }

    private void updateTopMenuStatus(boolean isFamilyMember, boolean isApplying) {
        if (mAddMemberAction != null && mMoreMenuAction != null) {
            mAddMemberAction.setShown(!isApplying && !isFamilyMember);
            mMoreMenuAction.setShown(isFamilyMember);
        }
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int which, String text, String value, long valueInt,
                                FamilyDetailsMenuItem valueObj) {
        // Managing the family and handling applications share request code 0, which
        // onActivityResult uses to close this screen on success. The award screen is started
        // without waiting for a result.
        switch (valueObj) {
            case MANAGER_FAMILY:
                startActivityForResult(new Intent(this, FamilySettingsActivity.class), 0);
                break;
            case DISMISS_FAMILY:
                showCloseFamilyDialog();
                break;
            case EXIT_FAMILY:
                exitFamily();
                break;
            case APPLY_MANAGER:
                startActivityForResult(new Intent(this, FamilyApplyListActivity.class), 0);
                break;
            case AWARD_BAG:
                startActivity(new Intent(this, FamilyAwardActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A chief leader cannot leave and is told to dismiss the family instead. Other users are asked
     * to confirm first.
     */
    private void exitFamily() {
        if(UserUtils.isLoggedIn()){
            if(identifyMyself() == Leader.BIG_LEADER){
                showPromptDialog(getString(R.string.quit_must_to_dismiss_family));
            } else {
                showConfirmExitFamilyDialog(mFamilyName);
            }
        } else {
            AppUtils.showLogin(this);
        }
    }

    /**
     * The dismiss request is only sent from the positive button, after the tap is passed to
     * analytics tracking.
     */
    private void showCloseFamilyDialog() {
        StandardDialog closeFamilyDialog = new StandardDialog(this);
        closeFamilyDialog.setContentText(getString(R.string.close_family_content));
        closeFamilyDialog.setPositiveButtonText(getString(R.string.close_family_confirm));
        closeFamilyDialog.setPositiveButtonClickListener(
                new android.view.View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    requestCloseFamily();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        closeFamilyDialog.show();
    }

    /**
     * With no token, the method returns before any progress dialog appears and nothing is sent.
     */
    private void requestCloseFamily() {
        String tokenKey = UserUtils.getTokenKey();
        if (StringUtils.isEmpty(tokenKey)) {
            return;
        }
        PromptUtils.showProgressDialog(this, R.string.requesting);
        FamilyAPI.closeFamily(tokenKey).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The dialog is closed on both outcomes so it never stays on screen after the
                // callback.
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(getString(R.string.close_family_success));
                UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
                if (userInfoResult != null) {
                    if (userInfoResult.getData().getFamily() != null) {
                        // The list caches are cleared using the family id held in user info,
                        // before exitFamily runs on the local user data.
                        deleteCacheAfterDismissFamily(userInfoResult.getData().getFamily().getFamilyId());
                    }
                    userInfoResult.getData().exitFamily();
                }
                Cache.removeKey(ObjectCacheID.MY_FAMILY);
                // RESULT_OK tells the caller the family is gone; finish then also removes this
                // family's by-id info entry.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(getString(R.string.close_family_failed));
            }
        });
    }

    /**
     * Removes three per-family list entries, each the cache name followed by the id, e.g.
     * FAMILY_STAR_LIST_BY_ID42.
     */
    private void deleteCacheAfterDismissFamily(long familyId) {
        String[] needClearCacheKeys = new String[]{
                ObjectCacheID.FAMILY_TOPIC_LIST_BY_ID.name(),
                ObjectCacheID.FAMILY_STAR_LIST_BY_ID.name(),
                ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name()};
        for (String key : needClearCacheKeys) {
            StringBuilder cacheKeyBuilder = new StringBuilder(key);
            Cache.removeCacheKey(cacheKeyBuilder.append(familyId).toString());
        }
    }

    private void showConfirmExitFamilyDialog(String familyName) {
        StandardDialog confirmExitFamilyDialog = new StandardDialog(this);
        // A null family name becomes an empty string, so the format never shows "null".
        confirmExitFamilyDialog.setContentText(getResources().getString(R.string.confirm_exit_family_content_text, familyName == null ? "" : familyName));
        confirmExitFamilyDialog.setPositiveButtonText2(R.string.confirm_exit_family);
        confirmExitFamilyDialog.setCancelButtonText(com.faceunity.R.string.cancel);
        confirmExitFamilyDialog.setPositiveButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // false: after leaving, no new application is sent.
                        requestExitFamily(false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        if (confirmExitFamilyDialog.isShowing()) {
            confirmExitFamilyDialog.dismiss();
        }
        confirmExitFamilyDialog.show();
    }

    /**
     * Same dialog layout as the exit dialog, but the positive button cancels the pending
     * application.
     */
    private void showCancelApplyFamilyDialog(String familyName) {
        StandardDialog confirmExitFamilyDialog = new StandardDialog(this);
        confirmExitFamilyDialog.setContentText(getResources().getString(R.string.confirm_cancle_family_content_text, familyName == null ? "" : familyName));
        confirmExitFamilyDialog.setPositiveButtonText2(com.faceunity.R.string.confirm);
        confirmExitFamilyDialog.setCancelButtonText(com.faceunity.R.string.cancel);
        confirmExitFamilyDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   @SensorsDataInstrumented
                                                                   public void onClick(View v) {
                                                                       requestCancelApplyFamily();
                                                                       SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                                   }
                                                               }
        );
        if (confirmExitFamilyDialog.isShowing()) {
            confirmExitFamilyDialog.dismiss();
        }
        confirmExitFamilyDialog.show();
    }

    private void requestExitFamily(final boolean isApplyAgain) {
        FamilyAPI.exitFamily(UserUtils.getTokenKey()).execute(
                UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
                        if (userInfoResult != null) {
                            // The toast reads the family name before exitFamily runs on the user
                            // data, so this order must stay.
                            PromptUtils.showToast(getString(R.string.exit_family_success, userInfoResult.getData().getFamily().getFamilyName()));
                            userInfoResult.getData().exitFamily();
                        }
                        Cache.removeKey(ObjectCacheID.MY_FAMILY);
                        // Clears the applying state so updateMenuStatus shows the non-member,
                        // non-applying actions.
                        mIsApplying = false;
                        mApplyingRecordId = null;
                        updateMenuStatus();
                        // When true, the new application is sent just before the screen closes,
                        // and its callback runs after finish.
                        if (isApplyAgain) {
                            requestApplyFamily();
                        }

                        finish();
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // A permission refusal gets a dialog that must be dismissed, while other
                        // failures get a short toast.
                        if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                            showPromptDialog(getString(R.string.permission_denied_fail_to_exit_family));
                        } else {
                            PromptUtils.showToast(R.string.exit_family_failed);
                        }
                    }
                });
    }

    private void requestMemberApplyRecordList() {
        FamilyAPI.getMemberApplyRecord(Cache.getAccessToken()).execute(
                new RequestCallback<FamilyMemberApplyRecordResult>() {

                    @Override
                    public void onRequestSuccess(FamilyMemberApplyRecordResult result) {
                        // Only the last record in the list is examined. An untreated record's id
                        // is stored even when it belongs to another family, but the applying flag
                        // is set only when the family id matches this screen.
                        int applyRecordsCount = result.getDataList().size();
                        if (0 != applyRecordsCount) {
                            FamilyMemberApplyRecord familyMemberApplyRecord = result.getDataList().get(applyRecordsCount - 1);
                            if (familyMemberApplyRecord != null && familyMemberApplyRecord.getApplyStatus() == MemerApplyStatus.UNTREATED) {
                                mApplyingRecordId = familyMemberApplyRecord.getApplyId();
                                if (familyMemberApplyRecord.getFamilyId() == mFamilyId && !StringUtils.isEmpty(mApplyingRecordId)) {
                                    mIsApplying = true;
                                    updateMenuStatus();
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure(FamilyMemberApplyRecordResult result) {
                    }
                });
    }

    private void requestCancelApplyFamily() {
        // Without an access token nothing is sent and no message is shown. The request carries
        // whatever record id is held at that moment.
        if (UserUtils.hasAccessToken()) {
            FamilyAPI.cancelMemberApply(Cache.getAccessToken(), mApplyingRecordId).execute(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    PromptUtils.showToast(R.string.success_to_disaplly_family);
                    mIsApplying = false;
                    mApplyingRecordId = null;
                    updateMenuStatus();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showToast(R.string.fail_to_disaplly_family);
                }
            });
        }
    }

    private void setWriteTopicMenuVisible(boolean isVisible) {
        if (mWriteTopicAction != null) {
            mWriteTopicAction.setShown(isVisible);
        }
    }

    /**
     * Members see the cost info from the cache in the header, and anyone else has the cost section
     * hidden.
     */
    private void updateFamilyCostInfo() {
        if (isFamilyMember()) {
            mFamilyDetailsHeaderView.showCostInfo(Cache.getFamilyCostInfo());
        } else {
            mFamilyDetailsHeaderView.hideCostInfo();
        }
    }

    /**
     * Public entry point: stores the count for the third tab and rebuilds all four tab titles at
     * once.
     */
    public void updateCostMemberCount(int memberCount){
        this.mCostMemberCount = memberCount;
        updateScrollTab();
    }
}
