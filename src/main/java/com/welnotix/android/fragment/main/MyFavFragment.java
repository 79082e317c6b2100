/*
 * Fills the shared favourites screen of BaseFavFragment with the user's followed stars. init gives
 * the base its command id, tracking button id, empty text, issue key and follow page type.
 * refreshData posts reloadFavStars to the main thread; when logged in it requests the star list,
 * and otherwise it clears the list and loads recommendations. Command results arrive through
 * methods bound by name in onLoadCommandMap, and a pull-to-refresh sets mManualRefresh so that the
 * next success rebuilds the list through getFavDataSuccess. Once the view exists, changes posted
 * under ISSUE_REFRESH_FOLLOW also trigger refreshData.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.LiveUtils;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFavFragment extends BaseFavFragment implements OnDataChangeObserver, Updatable, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener {


    public MyFavFragment() {
        super();
    }

    public static MyFavFragment newInstance() {
        return new MyFavFragment();
    }


    private void reloadFavStars() {
        // When logged out, the room and star lists are emptied and the same finish, empty-state
        // and recommendation steps as a successful load run, so stars from an earlier session are
        // not left on screen.
        if (UserUtils.isLoggedIn()) {
            requestStarList();
        } else {
            mAdapter.setRoomList(new ArrayList<RoomListResult.Data>(1));

            mStarsList.clear();
            setLiveCount();
            mAdapter.replaceData(mStarsList);
            mAdapter.notifyDataSetChanged();
            autoPullHelper.finishLoading();
            updateEmptyStatus();
            setEmptyViewFollow();
            getRecommendData();
        }
    }


    public void getFavDataSuccess() {
        // The star info comes from LiveUtils rather than from the command result, so this reads
        // whatever that helper holds at the time of the call.
        List<FavStarInfo> myFavStarInfoList = LiveUtils.getFavStarInfoList(true, 4);
        List<RoomListResult.Data> allDatas = new ArrayList<RoomListResult.Data>();
        LogUtils.debug("MyFavFragment","getFavDataSuccess --- start "+allDatas.size() + "----" + myFavStarInfoList.size());
        // Room entries are built only when logged in and the list is non-empty; otherwise the
        // adapter gets an empty room list while mStarsList still takes the fetched list.
        if (myFavStarInfoList.size() > 0 && UserUtils.isLoggedIn())
        {
            // Each favourite becomes one room entry in the same order, copying its live state,
            // ids, images, name and room-type fields.
            for (FavStarInfo favStarInfo : myFavStarInfoList) {
                RoomListResult.Data data = new RoomListResult.Data();
                data.setIsLive(favStarInfo.isLive());
                data.setShowing(favStarInfo.isShowing());
                data.setStarId(favStarInfo.getStarId());
                data.setRoomId(favStarInfo.getRoomId());
                data.setPicUrl(favStarInfo.getUserPicUrl());
                data.setNickName(favStarInfo.getNickName());
                data.setCoverUrl(favStarInfo.getRoomPicUrl());
                data.setmVtype(favStarInfo.getVtype());
                data.setLiveType(favStarInfo.getLiveType());
                data.setShowing(favStarInfo.isShowing());
                data.setMulti_room_extension_type(favStarInfo.getMulti_room_extension_type());
                data.setExtension_room_id(favStarInfo.getExtension_room_id());
                data.setExtension_type(favStarInfo.getExtension_type());
                allDatas.add(data);
            }
        }
        LogUtils.debug("MyFavFragment","getFavDataSuccess --- end" + allDatas.size());
        mAdapter.setRoomList(allDatas);
        mStarsList = myFavStarInfoList;
        setLiveCount();
        mAdapter.replaceData(mStarsList);
        mAdapter.notifyDataSetChanged();
        autoPullHelper.finishLoading();
        updateEmptyStatus();
        setEmptyViewFollow();
        // Recommendations load only when the base requests them, the root view exists and the page
        // is a follow or collect page; init sets the follow type for this class.
        if (needGetRecommendData && mRootView != null) {
            if (pageType == BaseFavFragment.TYPE_FOLLOW || pageType == BaseFavFragment.TYPE_COLLECT) {
                getRecommendData();
            }
        }
    }
    @Override
    public void init() {
        commandID = CommandID.REQUEST_FAV_STAR_LIST;
        buttonId = "A045b006";
        empStr = getString(R.string.no_fav_star);
        issueKey = IssueKey.ISSUE_GET_MY_FAV_STAR_NUM;
        pageType = TYPE_FOLLOW;
    }

    @Override
    public void loadData() {
        // Loading data goes through the same posted reload as every other refresh.
        refreshData();
    }

    public void onAddFavStarSuccess(Long favTag) {
        LogUtils.debug("MyFavFragment", "onAddFavStarSuccess");
        // Adding or removing a favourite both rerun the base refresh task with false instead of
        // reloading directly.
        starRefreshDataAsyncTask(false);
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // The base implementation runs first for every key; this class adds a full reload for the
        // follow-refresh key.
        super.onDataChanged(key, data);
        if (key == IssueKey.ISSUE_REFRESH_FOLLOW) {
            refreshData();
        }
    }

    public void onDelFavStarSuccess(Long favTag) {
        LogUtils.debug("MyFavFragment", "onDelFavStarSuccess");
        starRefreshDataAsyncTask(false);
    }


    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandsMap)
            throws NoSuchMethodException {
        // Each command id is bound to a public method by name and resolved into a Method object;
        // the failure command goes to requestFavStarListFail, and a renamed method needs its
        // string changed here.
        CommandMapBuilder.create(this, commandsMap)
                .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS,
                        "onRequestFavStarListSuccess")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.REQUEST_FAV_STAR_LIST_FAIL,
                        "requestFavStarListFail")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout");
    }


    @Override
    public void onRefresh() {
        // The flag is set before the command is sent so that onRequestFavStarListSuccess can tell
        // this success comes from a manual refresh.
        mManualRefresh = true;
        CommandCenter.getInstance().execute(
                new Command(CommandID.REQUEST_FAV_STAR_LIST));
    }

    public void onRequestFavStarListFailed() {
        if (mManualRefresh) {
            mManualRefresh = false;
        }
    }

    public void onRequestFavStarListSuccess() {
        // A success while the flag is clear is ignored here; one manual refresh rebuilds the list
        // once and then clears the flag.
        if (mManualRefresh) {
            getFavDataSuccess();
            mManualRefresh = false;
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is registered when the view is created, so onDataChanged can reach
        // refreshData only after the view exists.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_FOLLOW, this);
    }

    @Override
    public void refreshData() {
        // Posting to the main thread lets callers on any thread start the reload, which updates
        // the adapter and views.
        Manager.getInstance().postToMainThread(() -> reloadFavStars());
    }


    public void requestFavStarListFail() {
        // A failed request clears the manual flag, still loads recommendations and ends loading on
        // autoPullHelper, so the list does not stay in a loading state.
        mManualRefresh = false;
        getRecommendData();
        autoPullHelper.finishLoading();
    }


}
