/*
 * Renders the header of a family details screen: a two-page ViewPager holding an info page and a
 * notice page, a family cost block, and two page indicator images. onFinishInflate builds the
 * pages and finds the indicators, so it must run before updateHeader or either setData, which
 * write into those pages. Data arrives directly through updateHeader, from a FamilyInfoResult
 * through setData, or from the object cache through setData(long). The last picks its cache key by
 * whether the logged-in user belongs to that family. familyId, roomCover and roomName are kept in
 * fields so the room click handler can pass them to the room activity when it fires.
 */
package com.welnotix.android.widget.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.data.FamilyCostInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Description  : 家族详情页面的头部布局
 */
public class FamilyDetailsHeaderView extends LinearLayout {

    /**
     * Assigned in onFinishInflate; the two pages are built in code rather than found in this
     * view's layout.
     */
    private ViewPager viewPager;
    private View infoPage;
    private View noticePage;

    private ImageView indicator1;

    private ImageView indicator2;

    /**
     * Sent only as the "room_id" extra when the room entry is clicked; setData(long) does not
     * assign it, so it must be set through setFamilyId.
     */
    private long familyId;

    /**
     * Set only by updateHeader, so the room click carries whatever updateHeader last stored, or
     * null if it never ran.
     */
    private String roomCover;
    private String roomName;

    public FamilyDetailsHeaderView(Context context) {
        super(context);
    }

    public FamilyDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFamilyId(long mFamilyId) {
        familyId = mFamilyId;
    }

    /**
     * Hides the whole cost block; GONE also gives up its space in the layout.
     */
    public void hideCostInfo(){
        findViewById(R.id.layout_family_cost_info).setVisibility(View.GONE);
    }

    /**
     * The block is made visible even when costInfo is null, and in that case the three counts keep
     * whatever text they showed before.
     */
    public void showCostInfo(FamilyCostInfo costInfo){
        findViewById(R.id.layout_family_cost_info).setVisibility(View.VISIBLE);
        if (costInfo != null){
            ((TextView) findViewById(R.id.txt_week_cost_info)).setText(StringUtils.formatCount(costInfo.getCurWeekCost()));
            ((TextView) findViewById(R.id.txt_total_cost_info)).setText(StringUtils.formatCount(costInfo.getTotalCost()));
            ((TextView) findViewById(R.id.txt_last_week_exp)).setText(StringUtils.formatCount(costInfo.getLastWeekExperience()));
        }
    }

    /**
     * Fills the info and notice pages from plain values and records the cover and name for the
     * room click; unlike setData it leaves the badge styling and the live indicator untouched.
     */
    public void updateHeader(String coverUrl, String roomName, long timeStamp, String nickName, String badgeName, String notice) {
        this.roomCover = coverUrl;
        this.roomName = roomName;

        ImageUtils.loadUrlAnimated((ImageView) infoPage.findViewById(R.id.id_family_poster), coverUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

        ((TextView) infoPage.findViewById(R.id.family_details_badge_text)).setText(badgeName == null ? "" : badgeName);

        // Date(long) reads timeStamp as milliseconds since the epoch, and SimpleDateFormat uses
        // the device's default time zone, so 0 shows as 1970-01-01 in UTC and can be a day earlier
        // west of it.
        Date currentTime = new Date(timeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        ((TextView) infoPage.findViewById(R.id.id_family_found_time)).setText(getResources().getString(R.string.family_found_time, formatter.format(currentTime).toString()));

        ((TextView) infoPage.findViewById(R.id.id_family_leader_name)).setText(getResources().getString(R.string.family_leader_nick_name, nickName == null ? "" : nickName));
        ((TextView) noticePage.findViewById(R.id.family_details_notice_txt)).setText(notice != null ? ("家族公告：" + notice) : "暂无公告");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Found in this view's own inflated children, so it exists only once inflation has
        // finished, which is why setup happens here and not in the constructors.
        viewPager = (ViewPager) findViewById(R.id.viewpager_family_details_header);

        // Inflated with a null parent, so each page is a detached view that the adapter attaches
        // to the pager.
        infoPage = View.inflate(getContext(), R.layout.layout_family_details_info_page, null);
        noticePage = View.inflate(getContext(), R.layout.family_details_notice_page, null);

        // List order sets the page index: 0 is the info page and 1 the notice page, which
        // onPageSelected relies on to choose the lit indicator.
        List<View> views = new ArrayList<>(2);
        views.add(infoPage);
        views.add(noticePage);

        ViewPagerAdapter<View> adapter = new ViewPagerAdapter<>(views);

        viewPager.setAdapter(adapter);
        // pageChangeListener is a field initializer, so it is already built when this runs after
        // construction.
        viewPager.setOnPageChangeListener(pageChangeListener);

        infoPage.findViewById(R.id.layout_family_room).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reads the fields at click time, so the intent carries the latest values set by
                // setFamilyId and updateHeader.
                Intent intent = new Intent(getContext(), BroadCastRoomActivity.class);
                intent.putExtra("room_id", familyId);
                intent.putExtra("room_cover", roomCover);
                intent.putExtra("room_name", roomName);
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        indicator1 = (ImageView) findViewById(R.id.img_family_details_indicator_1);
        indicator2 = (ImageView) findViewById(R.id.img_family_details_indicator_2);
    }

    /**
     * With a null result only the room tag and room entry change, hidden as INVISIBLE so they keep
     * their space; every other view keeps its prior content.
     */
    public void setData(FamilyInfoResult weekInfo) {

        // Short-circuit makes a null result count as no room; for a non-null result, data and
        // family room are dereferenced without checks and a room counts only when its id is above
        // 0.
        final boolean hasRoom = weekInfo != null && weekInfo.getData().getFamilyRoom().getId() > 0;
        infoPage.findViewById(R.id.img_family_room_tag).setVisibility(hasRoom ? View.VISIBLE : View.INVISIBLE);
        infoPage.findViewById(R.id.layout_family_room).setVisibility(hasRoom ? View.VISIBLE : View.INVISIBLE);
        if (weekInfo != null) {
            FamilyInfoResult.Data data = weekInfo.getData();
            final String familyLogo = data.getFamilyPic();
            final long foundTime = data.getTimeStamp();
            final String leaderNickName = data.getBigLeader().getNickName();
            final String badgeName = data.getBadgeName();
            final String notice = data.getFamilyNotice();

            ImageUtils.loadUrlAnimated((ImageView) infoPage.findViewById(R.id.id_family_poster), familyLogo, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

            TextView badgeTextView = (TextView)infoPage.findViewById(R.id.family_details_badge_text);
            // A week support value of exactly 1 selects the support badge background and amber
            // text; any other value selects the default badge and grey text.
            badgeTextView.setBackgroundResource(weekInfo.getData().getWeekSupport()== 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);
            badgeTextView.setTextColor(Color.parseColor( weekInfo.getData().getWeekSupport()== 1 ? "#FFC107" : "#46505E"));
            badgeTextView.setText(badgeName == null ? "" : badgeName);

            Date currentTime = new Date(foundTime);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            ((TextView) infoPage.findViewById(R.id.id_family_found_time)).setText(getResources().getString(R.string.family_found_time, formatter.format(currentTime).toString()));

            ((TextView) infoPage.findViewById(R.id.id_family_leader_name)).setText(getResources().getString(R.string.family_leader_nick_name, leaderNickName == null ? "" : leaderNickName));

            ((TextView) noticePage.findViewById(R.id.family_details_notice_txt)).setText(notice != null ? ("家族公告：" +notice) : "暂无公告");

            // The playing animation shows only while the family room is live; otherwise it is GONE
            // and takes no space.
            GifImageView gifImage = ((GifImageView) infoPage.findViewById(R.id.gif_family_room_playing));
            if(data.getFamilyRoom().isLive()){
                gifImage.setVisibility(View.VISIBLE);
                gifImage.setImageResource(R.raw.gif_audio_playing);
            }else{
                gifImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only page selection is handled; position 0 lights the first indicator and any other
     * position, which with two pages means 1, lights the second.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if (position== 0){
                indicator1.setImageResource(R.drawable.img_expression_point_selected);
                indicator2.setImageResource(R.drawable.img_expression_point_normal);
            }  else {
                indicator1.setImageResource(R.drawable.img_expression_point_normal);
                indicator2.setImageResource(R.drawable.img_expression_point_selected);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Looks up the cached family info and renders it through setData; a logged-in user whose own
     * family id matches reads MY_FAMILY, anyone else reads FAMILY_INFO_BY_ID plus the id, e.g. id
     * 42 gives "FAMILY_INFO_BY_ID42".
     */
    public void setData(long familyId) {
        setData(
                (FamilyInfoResult) Cache.getCachedObject((UserUtils.isLoggedIn() &&
                        UserUtils.getUserInfoResult().getData().getFamily() != null &&
                        UserUtils.getUserInfoResult().getData().getFamily().getFamilyId() == familyId)
                        ? ObjectCacheID.MY_FAMILY.name()
                        : (ObjectCacheID.FAMILY_INFO_BY_ID.name() + familyId))
        );
    }
}
