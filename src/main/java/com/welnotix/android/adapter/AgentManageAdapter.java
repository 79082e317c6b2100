/*
 * Binds a RecyclerView list of stars from a BrokerStarsListResult that the base adapter holds in
 * mResult, one row per data entry, with every row reported as a full item. onExtendCreateView
 * inflates the row layout into a ViewHolder that caches its views. onExtendBindView turns the
 * adapter position into a data index and hands that entry to bindStarItem. bindStarItem fills the
 * avatar, the name with grey-list marking, the level, id, signing time and live totals.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.user.my.AgentManageActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.zallevan.android.R;

import java.util.List;

public class AgentManageAdapter  extends BaseRecyclerViewAdapter  {

    /**
     * Computed once when the class loads, so every row requests its avatar at 48dp converted to
     * pixels.
     */
    private static final int avatarSize = DisplayUtils.dpToPx(48);
    private Context context;

    public AgentManageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is converted with getDataPosition before indexing the list. mResult
        // must be a BrokerStarsListResult, or the cast throws ClassCastException.
        position = getDataPosition(position);
        List<BrokerStarsListResult.Data> dataList =  ((BrokerStarsListResult)mResult).getDataList();
        BrokerStarsListResult.Data data = dataList.get(position);
        bindStarItem((ViewHolder) holder, data, position);
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_agent_manage_list_item, viewGroup, false));
    }

    private void bindStarItem(ViewHolder holder, BrokerStarsListResult.Data data, int position) {
        ImageUtils.loadUrlAnimated(holder.avatarView, data.getPic(), avatarSize, avatarSize, R.drawable.default_user_bg);

        // Both branches set the name text and the mark visibility, because a recycled holder keeps
        // whatever the previous row left there.
        if (data.getGreyMark()) {
            holder.nameView.setText(data.getNickName() + "(灰名单)");
            holder.greyMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(data.getNickName());
            holder.greyMarkView.setVisibility(View.GONE);
        }

        Finance finance = data.getFinance();
        // Without finance data the level view is cleared on this bind.
        if (finance != null) {
            // The level comes from the whole Finance object and is narrowed to int before the
            // level text is styled.
            int level = (int) LevelUtils.getLevelInfo(finance).getLevel();
            LevelSpanUtils.INSTANCE.setLevelTextView(
                    context,
                    holder.levelView,
                    level,
                    DisplayUtils.dpToPx(14),
                    10,
                    false,
                    data.getNickName());
        } else {
            holder.levelView.setText("");
        }

        holder.idView.setText("ID : " + data.getId());

        BrokerStarsListResult.Star star = data.getStar();
        // A missing star clears the contract line, for the same recycling reason.
        if (star != null) {
            String signTime = DateUtils.formatTimeWithSeparator(star.getTimestamp(), 7, ".");
            holder.contractView.setText("签约时间 : " + signTime);
        } else {
            holder.contractView.setText("");
        }

        holder.liveDaysView.setText(AgentManageActivity.formatNumber(data.getDayTotal()));
        // Seconds become hours as a fraction before formatting, e.g. 5400 seconds gives 1.5.
        holder.liveTimeView.setText(AgentManageActivity.formatNumber(data.getSecondTotal() / 3600.0));
        holder.liveCoinsView.setText(AgentManageActivity.formatNumber(data.getBeanTotal()));

    }

    /**
     * Looks up each row view once at creation, so binding only sets content.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView levelView;
        private TextView idView;
        private TextView contractView;
        private TextView liveDaysView;
        private TextView liveTimeView;
        private TextView liveCoinsView;
        private View greyMarkView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_star_img);
            nameView = (TextView) itemView.findViewById(R.id.id_star_name);
            levelView = (TextView) itemView.findViewById(R.id.id_star_level);
            idView = (TextView) itemView.findViewById(R.id.id_star_id);
            contractView = (TextView) itemView.findViewById(R.id.id_star_contract);
            liveDaysView = (TextView) itemView.findViewById(R.id.id_live_days);
            liveTimeView = (TextView) itemView.findViewById(R.id.id_live_time);
            liveCoinsView = (TextView) itemView.findViewById(R.id.id_live_coins);
            greyMarkView = itemView.findViewById(R.id.id_grey_mark);
        }
    }
}
