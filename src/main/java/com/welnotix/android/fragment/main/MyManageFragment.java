/*
 * Shows the rooms the signed-in user manages as a refreshable list on top of BaseFavFragment.
 * Separate success and failure commands cover the list request and the removal of a managed room.
 * List requests go out on first load, on pull-to-refresh, on each user-visible resume and after
 * every successful removal. A successful manual refresh starts starRefreshDataAsyncTask.
 * refreshData rebuilds mStarsList from Cache.getManageStarList, with live rooms ranked by heat
 * ahead of offline ones.
 */
package com.welnotix.android.fragment.main;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 应用类描述：我的管理列表
 */

public class MyManageFragment extends BaseFavFragment implements
        OnDataChangeObserver, Updatable, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static MyManageFragment newInstance() {
        return new MyManageFragment();
    }

    @Override
    public void init() {
        // These assignments only fill inherited fields; the base class decides how the command,
        // tracking id, empty text and issue key are used.
        commandID = CommandID.GET_MY_MANAGE_STAR_LIST;
        buttonId = "A047b001";
        empStr = "没有管理的直播间";
        issueKey = IssueKey.ISSUE_GET_MY_MANAGE_STAR_NUM;
    }

    @Override
    public void loadData() {
        requestStarList();
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected void onLoadCommandMap(Map<CommandID, Method> map)
            throws NoSuchMethodException {
        // Each command maps to a method name resolved reflectively, so the four handlers below
        // must keep these exact names. onLoginFinish and onLogout must come from the superclass.
        CommandMapBuilder
                .create(this, map)
                .add(CommandID.REQUEST_MY_MANAGE_STAR_LIST_SUCCESS, "onRequestManageStarsSuccess")
                .add(CommandID.REQUEST_MY_MANAGE_STAR_LIST_FAIL, "onRequestManageStarsFailed")
                .add(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_SUCCESS, "onRequestRemoveManageStarSuccess")
                .add(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_FAIL, "onRequestRemoveManageStarFail")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout");
    }

    @Override
    public void onRefresh() {
        requestStarList();
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(BaseFavFragment.TAG, "refreshDelayWithoutData");
        // Nothing happens while the fragment is not visible. Otherwise starRefreshDataAsyncTask is
        // started without sending a new list request.
        if (!isVisible()) {
            return;
        } else {
            starRefreshDataAsyncTask(false);
        }
    }

    @Override
    public void refreshData() {
        ManageStarResult result = Cache.getManageStarList();
        List<FavStarInfo> liveStarList = new ArrayList<FavStarInfo>();
        List<FavStarInfo> unliveStarList = new ArrayList<FavStarInfo>();
        // getData() is read without a null test, so a non-null result is expected to carry data.
        // An empty room list leaves mStarsList as an empty list, not null.
        if (result != null && result.getData().getStarRooms().size() > 0) {
            RoomStarResult.Room starInfo = null;
            FavStarInfo userInfo = null;
            for (int i = 0; i < result.getData().getStarRooms().size(); i++) {
                starInfo = result.getData().getStarRooms().get(i);
                // Null rooms in the cached list are skipped rather than turned into blank entries.
                if (starInfo == null){
                    continue;
                }
                userInfo = new FavStarInfo();
                userInfo.setIsLive(starInfo.isLive());
                userInfo.setNickName(starInfo.getNickName());
                userInfo.setType(2);
                // Unlike the guard list, room and star ids, and room and user pictures, come from
                // separate fields.
                userInfo.setRoomId(starInfo.getRoomId());
                userInfo.setStarId(starInfo.getStarId());
                userInfo.setRoomPicUrl(starInfo.getPicUrl());
                userInfo.setUserPicUrl(starInfo.getPic());
                // getRealHeat is narrowed to int to become the visitor count that the sort below
                // compares.
                userInfo.setVisitorCount((int) starInfo.getRealHeat());
                userInfo.setLiveType(starInfo.getLiveType());
                userInfo.setTimestamp(starInfo.getTimeStamp());
                userInfo.setFinance(starInfo.getFinance());
                userInfo.setVtype(starInfo.getStarVtype());
                userInfo.setShowing(starInfo.isShowing());
                userInfo.setMulti_room_extension_type(starInfo.getMulti_room_extension_type());
                userInfo.setExtension_room_id(starInfo.getExtension_room_id());

                if (userInfo.isLive()) {
                    liveStarList.add(userInfo);
                } else {
                    unliveStarList.add(userInfo);
                }
            }

            if (liveStarList.size() > 0) {
                // Live rooms sort by visitor count, highest first: heats 300, 900 and 50 become
                // 900, 300, 50. The stable sort keeps ties in cache order, and offline rooms are
                // appended afterwards in cache order.
                Collections.sort(liveStarList, new Comparator<FavStarInfo>() {

                    public int compare(FavStarInfo s1, FavStarInfo s2) {
                        int value1 = s1.getVisitorCount();
                        int value2 = s2.getVisitorCount();
                        return value2 - value1;
                    }
                });
            }

            if (unliveStarList.size() > 0) {
                liveStarList.addAll(unliveStarList);
            }
        }
        mStarsList = liveStarList;
    }

    public void onRequestManageStarsSuccess() {
        // A success redraws only when the request came from a manual refresh. The flag is then
        // cleared, so unrelated success events do nothing.
        if (mManualRefresh) {
            starRefreshDataAsyncTask(false);
            mManualRefresh = false;
        }
    }

    public void onRequestManageStarsFailed() {
        // A failed list request just ends the manual refresh state without starting any redraw.
        if (mManualRefresh) {
            mManualRefresh = false;
        }
    }

    public void onRequestRemoveManageStarSuccess() {
        PromptUtils.showToast(R.string.remove_manage_success);
        // A removal triggers a fresh list request. Whether the list is then redrawn depends on
        // onRequestManageStarsSuccess and mManualRefresh.
        requestStarList();
    }

    public void onRequestRemoveManageStarFail() {
        // Failure only shows a toast; the list is not requested again.
        PromptUtils.showToast(R.string.remove_manage_fail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume re-requests the list only while the user-visible hint is set.
        if (getUserVisibleHint()) {
            requestStarList();
        }
    }
}
