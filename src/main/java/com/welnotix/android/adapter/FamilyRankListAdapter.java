/*
 * Binds FamilyRank entries from a FamilyRankListResult into RankRowHolder rows. Count and data
 * come through dataList, which returns null, and so zero rows, until a result is set. Each bind
 * fills rank, picture, name, badge, leader and counts. It also sets a click listener that opens
 * FamilyDetailsActivity with the family's fields as extras and then reports the click to the
 * Sensors auto-track helper.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.data.FamilyRank;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * The family ranking in the family square: rank, family picture, name with its badge (amber for
 * a family with week support), leader, star and member counts. Tapping a family opens its
 * details page with the same extras as the family list.
 */
public class FamilyRankListAdapter extends BaseRecyclerViewAdapter {

    private final Context mContext;

    public FamilyRankListAdapter(Context context) {
        mContext = context;
    }

    private List<FamilyRank> dataList() {
        return mResult == null ? null : ((FamilyRankListResult) mResult).getDataList();
    }

    @Override
    public int getAdapterItemCount() {
        List<FamilyRank> list = dataList();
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
        final FamilyRank family = dataList().get(p);
        RankRowHolder h = (RankRowHolder) holder;
        // Entries without a positive rank show their one-based data position instead, so data
        // index 0 shows 1.
        h.bindRank(family.getRank() > 0 ? family.getRank() : p + 1);
        int avatar = DisplayUtils.dpToPx(44);
        ImageUtils.loadUrlAnimated(h.avatarView, family.getFamilyPic(), avatar, avatar, R.drawable.default_user_bg);
        h.liveView.setVisibility(View.GONE);
        h.titleView.setText(family.getFamilyName());
        h.levelView.setText(family.getBadgeName());
        // Week support equal to 1 gives #FFC107 and any other value gives #46505E. The colour is
        // set on every bind, so a recycled row follows the family it now shows.
        h.levelView.setTextColor(Color.parseColor(family.getWeekSupport() == 1 ? "#FFC107" : "#46505E"));
        h.levelView.setVisibility(TextUtils.isEmpty(family.getBadgeName()) ? View.GONE : View.VISIBLE);
        h.subtitleView.setText("族长：" + family.getLeaderName());
        // Both counts are joined into one text: 8 stars and 30 members give "主播8人  成员30人".
        h.valueView.setText("主播" + family.getStarCount() + "人  成员" + family.getMemberCount() + "人");
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FamilyDetailsActivity.class);
                intent.putExtra("family_id", family.getId());
                intent.putExtra("family_name", family.getFamilyName());
                intent.putExtra("family_leader_name", family.getLeaderName());
                intent.putExtra("family_badge_name", family.getBadgeName());
                // The family picture is passed as the badge picture, alongside the notice and the
                // creation timestamp that this ranking entry carries.
                intent.putExtra("family_badge_pic", family.getFamilyPic());
                intent.putExtra("family_notice", family.getFamilyNotice());
                intent.putExtra("family_create_time", family.getTimeStamp());
                mContext.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
