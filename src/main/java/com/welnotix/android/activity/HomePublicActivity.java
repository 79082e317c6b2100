/*
 * Hosts one of several list screens in a single container, picked by the integer INTENT_ID extra
 * read in onCreate. onCreate builds the matching fragment, sets up the action bar for it and
 * commits it into the content frame. The intentID and mCurFragment fields are then reused by
 * getScreenUrl and onResume. onResume marks the fragment visible, refreshes it when it supports
 * updating and records an analytics channel type for some page kinds. A permission result callback
 * re-checks location permissions and, once they are granted, dispatches a location command.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.fragment.main.LBSCategoryRoomListFragment;
import com.welnotix.android.fragment.main.RankPageFragment;
import com.welnotix.android.fragment.main.RoomListFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.banner.BannerListFragment;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.Arrays;

@EnableDragToClose
public class HomePublicActivity extends ActionBarActivity{

    /**
     * Boolean extra key for the LBS page; when true the page is built in category mode with an
     * empty city instead of the intent's city.
     */
    public final static String CATEGORY_TYPE = "category_type";


    /**
     * Set only on the trend page, from the INTENT_TREND_TITLE and INTENT_TREND_ID extras; mId also
     * feeds getScreenUrl.
     */
    private String mTitle = "";//话题 标题
    private long mId = 0;//话题 ID
    public static final String INTENT_TREND_TITLE = "trend_title";
    public static final String INTENT_TREND_ID = "trend_id";

    /**
     * Stays null when INTENT_ID matches none of the known codes, in which case no fragment is
     * committed.
     */
    private Fragment mCurFragment ;

    /**
     * Page-kind codes compared against the INTENT_ID extra; the values are not contiguous.
     */
    public static final int INTENT_LBS_ID = 4;//位置
    public static final int INTENT_TREND = 8;//话题
    public static final int SINTENT_BANNER_MSG = 5;//活动福利
    public static final int HOT_ACTIVITYS = 9;//热门活动

    /**
     * INTENT_CITY carries the city string for the LBS page, and INTENT_ID is the key under which
     * the page-kind code is passed.
     */
    public static final String INTENT_CITY = "intent_city";
    public static final String INTENT_ID = "intent_id";

    public static final int INTENT_MOBILE_ID = 1;
    public static final int INTENT_RANK_ID = 2;
    public static final int INTENT_JUST_STARTED = 6;
    public static final int INTENT_NEW_STAR = 7;



    /**
     * Returns a fixed screen code per page kind; the literals 6 and 7 equal INTENT_JUST_STARTED
     * and INTENT_NEW_STAR. The trend page appends mId, so mId 42 gives "A50142". Rank, banner and
     * hot-activity pages fall back to the simple class name.
     */
    public String getScreenUrl() {
        if(intentID==6){
            return "A015";
        }else if(intentID==7){
            return "A016";
        }else if(intentID==INTENT_MOBILE_ID){
            return "A017";
        }else if(intentID==INTENT_LBS_ID){
            return "A018";
        }else if(intentID==INTENT_TREND){
            return "A501"+mId;
        }
        return this.getClass().getSimpleName();
    }

     /**
      * Defaults to 0 when the extra is missing, and 0 matches none of the branches below.
      */
     private int intentID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        intentID = getIntent().getIntExtra(INTENT_ID, 0);
        if(intentID==INTENT_MOBILE_ID){//手机直播
            hideActionBar();
          RoomListFragment roomListFragment    = RoomListFragment.Companion.newInstance();
            roomListFragment.setRoomType(RoomListType.MOBILE_STAR);
            roomListFragment.setPageId("A017t01");
            mCurFragment = roomListFragment;
        }else if(intentID==INTENT_RANK_ID){//排行

            hideActionBar();
            // Rank page: fixed title, back view hidden, white background.
            getActionBarController().setTitleTextValue("示例应用");
            getActionBarController().getBackView().setVisibility(View.GONE);
            getActionBarController().setBackgroundColorRes(com.xiaoneng.xnchatui.R.color.white);
            mCurFragment = RankPageFragment.newInstance();
        }else if(intentID==INTENT_LBS_ID){//定位

             String currentCity = getIntent().getStringExtra(INTENT_CITY);
             // Missing extra defaults to false, which selects the city-based list.
             boolean currentCategory =getIntent().getBooleanExtra(CATEGORY_TYPE,false);
             hideActionBar();
            if(currentCategory){
                mCurFragment=LBSCategoryRoomListFragment.Companion.newInstance(true,"");
            }else {
                // The city comes straight from the intent and is null if the extra was not
                // supplied.
                mCurFragment=LBSCategoryRoomListFragment.Companion.newInstance(false,currentCity);
            }

        }else if(intentID==SINTENT_BANNER_MSG){
            // Banner and hot-activity pages keep the action bar visible and only set a fixed
            // title.
            getActionBarController().setTitleTextValue("活动福利");
            mCurFragment = BannerListFragment.newInstance(BannerType.MESSAGE);
        }else if(intentID==INTENT_JUST_STARTED){//刚刚开播
            hideActionBar();
            RoomListFragment roomListFragment    = RoomListFragment.Companion.newInstance();
            roomListFragment.setRoomType(RoomListType.LATEST);
            roomListFragment.setPageId("A015t01");
            mCurFragment = roomListFragment;
        }else if(intentID==INTENT_NEW_STAR){//新星推荐
            hideActionBar();
            RoomListFragment roomListFragment    = RoomListFragment.Companion.newInstance();
            roomListFragment.setRoomType(RoomListType.NEW_STAR_RECOMMEND);
            roomListFragment.setPageId("A016t01");
            mCurFragment = roomListFragment;
        }else if(intentID==INTENT_TREND){//话题
            // The title is null if the extra is absent, and the id defaults to 0.
            mTitle =getIntent().getStringExtra(INTENT_TREND_TITLE);
            mId = getIntent().getLongExtra(INTENT_TREND_ID,0);
            getActionBarController().setTitleTextValue(mTitle);
            // The right-hand text is an icon-font glyph from a string resource, drawn at size 14.
            getActionBarController().setRightText(getResources().getString(R.string.icon_font_close_new));
            getActionBarController().setRightTextSize(14);
            RoomListFragment roomListFragment    = RoomListFragment.Companion.newInstance();
            roomListFragment.setRoomType(RoomListType.TREND_LABLE);
            roomListFragment.setLableId(mId );
            // Must run after mId is assigned, because getScreenUrl appends mId; called earlier it
            // would yield "A5010".
            roomListFragment.setPageId(getScreenUrl());
            mCurFragment = roomListFragment;
        }else if(intentID==HOT_ACTIVITYS){//热门活动
            getActionBarController().setTitleTextValue("热门活动");
            mCurFragment = BannerListFragment.newInstance(BannerType.HOT_ACTIVITYS);
        }
        // Replaces anything already in the container, so only one of these fragments is shown at a
        // time.
        if(mCurFragment!=null)
            getSupportFragmentManager().beginTransaction().replace(R.id.id_currency_content, mCurFragment).commit();




    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // Only request code 3 is handled; results for any other code are ignored.
            case 3:
                PermissionUtils.checkPermissions(this, PermissionUtils.LOCATION_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        // The LOCATION command gets a single argument, an empty Class array
                        // wrapped in an Object array.
                        CommandCenter.getInstance().execute(new Command(CommandID.LOCATION, new Object[]{new Class[0]}));
                    }

                    @Override
                    public void onDenied(String... permission) {
                        // Both denial paths show the same toast listing the denied permission
                        // names, and a permanent denial also opens the app settings screen.
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(java.util.Arrays.toString(permission))+"权限");
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                        PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(java.util.Arrays.toString(permission))+"权限");
                        PermissionUtils.openAppSettings(HomePublicActivity.this);
                    }
                });
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility hint is set first; update is then called only when the fragment
        // implements Updatable and is currently visible.
        mCurFragment.setUserVisibleHint(true);
        if(mCurFragment instanceof Updatable && mCurFragment.isVisible()){
            ((Updatable)mCurFragment).update();
        }
        if(intentID==INTENT_MOBILE_ID){//手机直播

            // cachedVideoChannelType is a static field; rank, banner, trend and hot-activity pages
            // leave its previous value unchanged.
            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.MORE_MOBILE_STAR_HOT.getValue();
        }else if(intentID==HomePublicActivity.INTENT_RANK_ID){


        }else if(intentID==HomePublicActivity.INTENT_LBS_ID){//定位

            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.NEARBY.getValue();
        }
        else if(intentID==HomePublicActivity.INTENT_JUST_STARTED){//刚刚开播

            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.JUST_LIVE.getValue();
        }
        else if(intentID==HomePublicActivity.INTENT_NEW_STAR){//新星推荐
            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.NEW_STAR.getValue();
        }
    }
}
