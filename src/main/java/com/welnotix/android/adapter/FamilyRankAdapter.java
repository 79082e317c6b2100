/*
 * Binds a ranking of FamilyRoom entries into shared RankRowHolder rows on a recycler list. The
 * item count and each bound row come from the FamilyRoomListResult held in mResult, reached
 * through dataList. Each row falls back between pairs of fields the result may fill: family
 * picture or picture, family name or name, family id or id. A tap first records a tracking event
 * built from the screen URL and the row's data index, and then opens the family details page.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * Family ranking of one period: rank, family picture, family name with its badge, the leader and
 * star count, and the family's support value. Tapping a family opens its details page.
 */
public class FamilyRankAdapter extends BaseRecyclerViewAdapter {

    private final Context mContext;
    private final Enums.StarRankType mRankType;
    private final String mRankId;
    /**
     * Prefix for tracking event names. setScreenUrl turns null into an empty string, so the
     * concatenation never produces "null".
     */
    private String mScreenUrl = "";

    public FamilyRankAdapter(Context context, Enums.StarRankType rankType, String rankId) {
        mContext = context;
        mRankType = rankType;
        mRankId = rankId;
    }

    public void setScreenUrl(String screenUrl) {
        mScreenUrl = screenUrl == null ? "" : screenUrl;
    }

    private List<FamilyRoom> dataList() {
        // Returns null until a result is set, which getAdapterItemCount reads as zero rows.
        return mResult == null ? null : ((FamilyRoomListResult) mResult).getDataList();
    }

    @Override
    public int getAdapterItemCount() {
        List<FamilyRoom> list = dataList();
        return list == null ? 0 : list.size();
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new RankRowHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        final int p = getDataPosition(position);
        final FamilyRoom family = dataList().get(p);
        RankRowHolder h = (RankRowHolder) holder;
        // A rank of zero or below falls back to the one-based data position, so an unranked entry
        // at data index 4 shows 5.
        h.bindRank(family.getRank() > 0 ? family.getRank() : p + 1);
        int avatar = DisplayUtils.dpToPx(44);
        String pic = !TextUtils.isEmpty(family.getFamily_pic()) ? family.getFamily_pic() : family.getPic();
        ImageUtils.loadUrlAnimated(h.avatarView, pic, avatar, avatar, R.drawable.default_user_bg);
        // The shared row's live marker is hidden on every bind, recycled rows included.
        h.liveView.setVisibility(View.GONE);
        h.titleView.setText(!TextUtils.isEmpty(family.getFamilyName()) ? family.getFamilyName() : family.getName());
        h.levelView.setText(family.getBadgeName());
        h.levelView.setVisibility(TextUtils.isEmpty(family.getBadgeName()) ? View.GONE : View.VISIBLE);
        // The leader part appears only when there is a leader name, and the star count is always
        // added. For example, leader A with 12 stars gives "族长：A  主播：12".
        StringBuilder sub = new StringBuilder();
        if (!TextUtils.isEmpty(family.getLeader_name())) {
            sub.append("族长：").append(family.getLeader_name()).append("  ");
        }
        sub.append("主播：").append(family.getStarCount());
        h.subtitleView.setText(sub);
        h.valueView.setText(StringUtils.formatCount(family.getWeekSupport()));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A family id of zero or below falls back to the entry's id. That id is used both
                // as the tracking value and as the family_id extra.
                long familyId = family.getFamilyId() > 0 ? family.getFamilyId() : family.getId();
                SensorsAutoTrackUtils.getInstance().trackEvent(v, mScreenUrl + "l" + StringUtils.formatNumber("000", p), familyId);
                Intent intent = new Intent(mContext, FamilyDetailsActivity.class);
                intent.putExtra("family_id", familyId);
                intent.putExtra("family_name", family.getFamilyName());
                intent.putExtra("family_badge_name", family.getBadgeName());
                intent.putExtra("family_leader_name", family.getLeader_name());
                mContext.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
