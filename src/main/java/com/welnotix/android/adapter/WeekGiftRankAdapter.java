/*
 * Binds a weekly gift ranking as full-width rows built by RankRowHolder. setData stores the
 * result, whose gift list gives one row per gift, and setScreenUrl sets the prefix used for click
 * tracking. Each bind fills the ranking row's views with gift data and puts the gift picture where
 * the rank number would be. A click sends a tracking event and, when the gift's id is positive,
 * enters the room with that id.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

import java.util.List;

/**
 * The weekly gift stars ("week" or "last_week"): one row per gift with the gift's picture, the
 * star who received most of it (avatar, nickname, count received) and the user who gave most.
 * Tapping a row enters that star's room; clicks are tracked with the screen code and row number.
 */
public class WeekGiftRankAdapter extends BaseRecyclerViewAdapter {

    private final Context mContext;
    private WeekGiftRankResult mWeekGiftRankResult;
    private String mRankId;
    /**
     * Empty rather than null, so the tracking code never starts with "null".
     */
    private String mScreenUrl = "";

    public WeekGiftRankAdapter(Context context) {
        mContext = context;
    }

    public void setScreenUrl(String screenUrl) {
        mScreenUrl = screenUrl == null ? "" : screenUrl;
    }

    /** The ranking of the given period ("week" / "last_week"). */
    public void setData(WeekGiftRankResult result, String rankId) {
        // No refresh is triggered here; the rows change only when the list is next notified or
        // rebound.
        mWeekGiftRankResult = result;
        mRankId = rankId;
    }

    private List<WeekGiftRankResult.WeekGift> gifts() {
        return mWeekGiftRankResult == null ? null : mWeekGiftRankResult.getGiftWeekList();
    }

    @Override
    public int getAdapterItemCount() {
        List<WeekGiftRankResult.WeekGift> gifts = gifts();
        return gifts == null ? 0 : gifts.size();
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
        // Final so the click listener can use the row's data position in its tracking code.
        final int p = getDataPosition(position);
        final WeekGiftRankResult.WeekGift gift = gifts().get(p);
        RankRowHolder h = (RankRowHolder) holder;
        // The gift's picture takes the place of the rank.
        h.rankView.setVisibility(View.INVISIBLE);
        h.medalView.setVisibility(View.VISIBLE);
        // Gift icons load at 32dp square and avatars at 44dp, each with its own placeholder
        // drawable.
        int iconSize = DisplayUtils.dpToPx(32);
        ImageUtils.loadUrlAnimated(h.medalView, gift.getGiftPicUrl(), iconSize, iconSize, R.drawable.default_img);
        int avatar = DisplayUtils.dpToPx(44);
        ImageUtils.loadUrlAnimated(h.avatarView, gift.getmStarPic(), avatar, avatar, R.drawable.default_star_img);
        h.liveView.setVisibility(View.GONE);
        h.titleView.setText(gift.getNickName());
        // The level slot shows the gift name and is hidden when the name is empty.
        h.levelView.setText(gift.getGiftName());
        h.levelView.setVisibility(TextUtils.isEmpty(gift.getGiftName()) ? View.GONE : View.VISIBLE);
        WeekGiftRankResult.MostUser mostUser = gift.getmMostUser();
        String topUser = mostUser == null ? null : mostUser.getmNickName();
        // With no top giver, or a giver with no name, the subtitle is hidden, so the text set
        // below does not show.
        h.subtitleView.setVisibility(TextUtils.isEmpty(topUser) ? View.GONE : View.VISIBLE);
        h.subtitleView.setText("最佳助攻：" + topUser);
        h.valueView.setText("×" + StringUtils.formatCount(gift.getCount()));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking code is the screen prefix, the letter l, and the row number
                // formatted with the pattern "000", sent with the gift id. This runs even for rows
                // that open nothing.
                SensorsAutoTrackUtils.getInstance().trackEvent(v, mScreenUrl + "l" + StringUtils.formatNumber("000", p), gift.getId());
                // Ids of zero or below open no room.
                if (gift.getId() > 0) {
                    ShowUtils.enterRoomById(gift.getId(), mContext);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
