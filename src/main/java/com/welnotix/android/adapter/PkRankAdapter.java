package com.welnotix.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.result.LianMaiRankResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contribution ranking of one PK side in the PK rank dialog: place, avatar, nickname
 * (with "MVP" for the side's MVP) and the score given.
 */
public class PkRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LianMaiRankResult.User> mData = new ArrayList<>();

    /** Shows this side's list (null shows none). */
    public void setData(List<LianMaiRankResult.User> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankRowHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LianMaiRankResult.User user = mData.get(position);
        RankRowHolder h = (RankRowHolder) holder;
        h.bindRank(position + 1);
        int avatar = DisplayUtils.dpToPx(44);
        ImageUtils.loadUrlAnimated(h.avatarView, user.getAvatar(), avatar, avatar, R.drawable.default_user_bg);
        h.liveView.setVisibility(View.GONE);
        h.titleView.setText(user.getNickname());
        h.levelView.setText("MVP");
        h.levelView.setVisibility(user.isMvp() ? View.VISIBLE : View.GONE);
        h.subtitleView.setVisibility(View.GONE);
        h.valueView.setText(StringUtils.formatCount(user.getScore()));
    }
}
