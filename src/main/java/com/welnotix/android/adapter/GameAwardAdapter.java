/*
 * Shows game award entries as rows with nickname and a level span computed from each entry's total
 * coin spend. setData replaces the whole list and refreshes. Holder fields are filled by
 * ButterKnife when each holder is created.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.cloudapi.result.GmTvAwardResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class GameAwardAdapter extends BaseRecyclerViewAdapter {
    /**
     * Starts as an empty list; setData replaces the reference, without copying.
     */
    List<GmTvAwardResult.ItemsBean> items;
    private Context context;

    public GameAwardAdapter (Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    @Override
    public int getAdapterItemCount() {
        // A null list, for example after setData(null), gives 0 rows.
        return items == null ? 0 : items.size();
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder viewHolder, int position) {
        GameTvHolder gameTvHolder = (GameTvHolder) viewHolder;

        // The position passed in is used directly as the list index.
        final GmTvAwardResult.ItemsBean item = items.get(position);
        gameTvHolder.tvName.setText(item.getNick_name());

        LevelUtils.LevelInfo info = LevelUtils.getLevelInfo(item.getFinance()
                .getCoin_spend_total());
        long level = info.getLevel();
        // The level type is passed along with the level, so the span can differ by type.
        LevelSpanUtils.setLevelSpan(context, gameTvHolder.tvLevel, (int) level, DisplayUtils.dpToPx(14), (int) info.getLevelType());
    }

    @Override
    protected boolean isFullItem(int position) {
        // Returns false for every position, unlike adapters here that make every row full width.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_tv_award_adapter, parent, false);
        return new GameTvHolder(view);
    }

    public void setData(List<GmTvAwardResult.ItemsBean> items) {
        // Keeps the caller's list itself, so later changes to that list show up on the next
        // refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    class GameTvHolder extends RecyclerView.ViewHolder{
        /**
         * This id comes from the library R class, while tvName's id comes from the app's R.
         */
        @BindView(com.xiaoneng.xnchatui.R.id.tvLevel)
        TextView tvLevel;
        @BindView(R.id.tvName)
        TextView tvName;

        public GameTvHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through GameAwardAdapter$GameTvHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

    }
}
