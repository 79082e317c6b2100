package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.StarRank;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * One star/user ranking (popularity, wealth, love group, ...) for one period. Star rankings show
 * the star level and open the star's room; the others show the wealth level and open the user's
 * zone. Clicks are tracked with the screen code plus the row number.
 */
public class RankListAdapter extends BaseRecyclerViewAdapter {

    private final Context mContext;
    private final Enums.StarRankType mRankType;
    private final String mRankId;
    private String mScreenUrl = "";

    public RankListAdapter(Context context, Enums.StarRankType rankType, String rankId) {
        mContext = context;
        mRankType = rankType;
        mRankId = rankId;
    }

    public void setScreenUrl(String screenUrl) {
        mScreenUrl = screenUrl == null ? "" : screenUrl;
    }

    public String getRankId() {
        return mRankId;
    }

    private boolean isStarRank() {
        return mRankType == Enums.StarRankType.RANK_STAR_TOP;
    }

    private List<StarRank> dataList() {
        return mResult == null ? null : ((StarRankListResult) mResult).getDataList();
    }

    @Override
    public int getAdapterItemCount() {
        List<StarRank> list = dataList();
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
        final StarRank rank = dataList().get(p);
        RankRowHolder h = (RankRowHolder) holder;
        h.bindRank(rank.getRank() > 0 ? rank.getRank() : p + 1);
        int avatar = DisplayUtils.dpToPx(44);
        ImageUtils.loadUrlAnimated(h.avatarView, rank.getPicUrl(), avatar, avatar,
                isStarRank() ? R.drawable.default_star_img : R.drawable.default_user_bg);
        h.liveView.setVisibility(isStarRank() && rank.isLive() ? View.VISIBLE : View.GONE);
        h.titleView.setText(rank.getNickName());
        if (rank.getFinance() != null) {
            if (isStarRank()) {
                int level = (int) LevelUtils.getStarLevelInfo(rank.getFinance()).getLevel();
                LevelSpanUtils.INSTANCE.setLevelTextView(mContext, h.levelView, level, DisplayUtils.dpToPx(15), 10, false, rank.getNickName());
            } else {
                LevelUtils.UserLevelInfo level = LevelUtils.getLevelInfo(rank.getFinance().getCoinSpendTotal());
                LevelSpanUtils.setLevelSpan(mContext, h.levelView, (int) level.getLevel(),
                        DisplayUtils.dpToPx(14), (int) level.getLevelType());
            }
            h.levelView.setVisibility(View.VISIBLE);
        } else {
            h.levelView.setVisibility(View.GONE);
        }
        h.subtitleView.setText("ID: " + rank.getId());
        h.valueView.setText(StringUtils.formatCount(rank.getNum()));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsAutoTrackUtils.getInstance().trackEvent(v, mScreenUrl + "l" + StringUtils.formatNumber("000", p), rank.getId());
                if (isStarRank()) {
                    long roomId = rank.getStar() != null && rank.getStar().getRoomId() > 0
                            ? rank.getStar().getRoomId() : rank.getId();
                    ShowUtils.enterRoomById(roomId, mContext);
                } else {
                    Intent intent = new Intent(mContext, UserZoneActivity.class);
                    intent.putExtra("from_user_name", rank.getNickName());
                    intent.putExtra("from_user_id", rank.getId());
                    intent.putExtra("from_user_pic_url", rank.getPicUrl());
                    mContext.startActivity(intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
