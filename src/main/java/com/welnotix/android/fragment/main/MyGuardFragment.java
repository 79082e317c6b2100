/*
 * Shows the signed-in user's guarded streamers as a refreshable list, filling in the request and
 * empty-state settings that BaseFavFragment consumes. A list request goes out on first load, on
 * pull-to-refresh and on each resume while the fragment is user-visible. The request's finish
 * event arrives through the reflective command map. After a successful manual refresh,
 * starRefreshDataAsyncTask is started. refreshData rebuilds mStarsList from the cached
 * MyGuardStarListResult, with live entries ranked ahead of offline ones.
 */
package com.welnotix.android.fragment.main;

import android.view.ViewTreeObserver;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.data.GuardStar;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 应用类描述：我的守护列表
 */

public class MyGuardFragment extends BaseFavFragment implements
        ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener {

    public static MyGuardFragment newInstance() {
        return new MyGuardFragment();
    }

    @Override
    public void init() {
        // Each value goes into an inherited field, so BaseFavFragment, not this class, decides how
        // the command, tracking id, empty text and issue key are used.
        commandID = CommandID.REQUEST_MY_GUARD_STAR_LIST;
        buttonId = "A046b001";
        empStr = "没有守护的主播";
        issueKey = IssueKey.ISSUE_GET_MY_GUARD_STAR_NUM;
    }

    @Override
    public void loadData() {
        requestStarList();
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected void onLoadCommandMap(Map<CommandID, Method> map)
            throws NoSuchMethodException {
        // Commands are bound to methods by name and resolved reflectively, which is why this
        // method may throw NoSuchMethodException. Renaming onRequestGuardStarsFinish breaks the
        // binding. onLoginFinish and onLogout are not declared here, so they must come from the
        // superclass.
        CommandMapBuilder
                .create(this, map)
                .add(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, "onRequestGuardStarsFinish")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public void onRefresh() {
        requestStarList();
    }

    @Override
    public void refreshData() {
        // A null cache or an empty data list skips the loop, leaving mStarsList as a fresh empty
        // list rather than null.
        MyGuardStarListResult result = Cache.getMyGuardStars();
        List<FavStarInfo> liveStarList = new ArrayList<FavStarInfo>();
        List<FavStarInfo> unliveStarList = new ArrayList<FavStarInfo>();
        if (result != null && result.getDataList().size() > 0) {
            GuardStar starInfo = null;
            FavStarInfo userInfo = null;
            for (int i = 0; i < result.getDataList().size(); i++) {
                starInfo = result.getDataList().get(i);
                userInfo = new FavStarInfo();
                userInfo.setIsLive(starInfo.isLive());
                userInfo.setNickName(starInfo.getNickName());
                // A guard entry carries a single id and a single picture, so room and star ids,
                // and room and user pictures, receive the same value.
                userInfo.setRoomId(starInfo.getId());
                userInfo.setStarId(starInfo.getId());
                userInfo.setRoomPicUrl(starInfo.getPic());
                userInfo.setUserPicUrl(starInfo.getPic());
                userInfo.setVisitorCount(starInfo.getHeat());
                userInfo.setLiveType(starInfo.getLiveType());
                userInfo.setTimestamp(starInfo.getTimeStamp());
                userInfo.setExpireTime(starInfo.getExpireTime());
                userInfo.setFinance(starInfo.getFinance());
                userInfo.setType(1);
                userInfo.setVtype(starInfo.getVtype());
                userInfo.setMulti_room_extension_type(starInfo.getMulti_room_extension_type());
                userInfo.setExtension_room_id(starInfo.getExtension_room_id());
                // Entries are split by live state so the live ones can be ranked while the offline
                // ones keep their cache order.
                if (userInfo.isLive()) {
                    liveStarList.add(userInfo);
                } else {
                    unliveStarList.add(userInfo);
                }
            }

            if (liveStarList.size() > 0) {
                // Sorts live entries by visitor count, highest first: counts 5, 20 and 12 end up
                // as 20, 12, 5. Collections.sort is stable, so equal counts keep their cache
                // order.
                Collections.sort(liveStarList, new Comparator<FavStarInfo>() {

                    public int compare(FavStarInfo s1, FavStarInfo s2) {
                        int value1 = s1.getVisitorCount();
                        int value2 = s2.getVisitorCount();
                        return value2 - value1;
                    }
                });
            }

            if (unliveStarList.size() > 0) {
                // Offline entries are appended after the sorted live ones. The final order is live
                // entries by heat, then offline entries as cached.
                liveStarList.addAll(unliveStarList);
            }
        }
        mStarsList = liveStarList;
    }

    public void onRequestGuardStarsFinish(CommonResult result) {
        LogUtils.debug(BaseFavFragment.TAG, "onRequestGuardStarsFinish");
        // Only a finish event that follows a manual refresh is acted on, and the redraw runs only
        // for SUCCESS. The flag is cleared for any result code, so later finish events are ignored
        // until the flag is set again.
        if (mManualRefresh) {
            if (result.getResultCode() == ResultCode.SUCCESS) {
                starRefreshDataAsyncTask(false);
            }
            mManualRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-requests the list only while the fragment's user-visible hint is set, so
        // hidden pages do not request on every resume.
        if (getUserVisibleHint()) {
            requestStarList();
        }
    }
}
