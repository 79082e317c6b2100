/*
 * Lists rank names from a search result as rows drawn as one rounded card. The first row gets
 * rounded top corners and a top divider, the last gets rounded bottom corners and a bottom divider
 * with its separator line hidden, and middle rows are square. Tapping a row sends an analytics
 * event tagged with the row index and, when the rank has an id, opens RankListActivity for it. The
 * list may be null (second constructor), in which case the count is zero.
 */
package com.welnotix.android.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.RankListActivity;
import com.welnotix.android.adapter.BaseRecyclerViewAdapter;
import com.welnotix.android.cloudapi.result.SearchRankResult;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

class SearchRankListAdapter extends BaseRecyclerViewAdapter {
    private List<SearchRankResult.RankInfo> rankList;
    private Context context;

    /**
     * Caches the row views that binding and updateItemDecorations change on each recycle.
     */
    public class SearchRankHolder extends UltimateRecyclerviewViewHolder {

        public final View rootView;
        public TextView rankNameText;
        public View rankLine;
        public RoundRelativeLayout rankLayout;
        public View topDivider;
        public View bottomDivider;

        public SearchRankHolder(View view) {
            super(view);
            this.rootView = view;
            this.rankNameText = (TextView) view.findViewById(R.id.id_item_name_text);
            this.rankLine = view.findViewById(R.id.id_rank_line);
            this.rankLayout = (RoundRelativeLayout) view.findViewById(R.id.id_rank_layout);
            this.topDivider = view.findViewById(R.id.id_rank_top);
            this.bottomDivider = view.findViewById(R.id.id_rank_bottom);
        }
    }


    public SearchRankListAdapter(List<SearchRankResult.RankInfo> rankList,Context context) {
        this.rankList = rankList;
        this.context = context;
    }

    /**
     * Leaves rankList null until setRankList is called; getAdapterItemCount reports zero
     * meanwhile.
     */
    public SearchRankListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every branch sets both states because holders are recycled: without the else parts, a holder
     * first used for row 0 would keep its rounded top when reused for a middle row. With three
     * rows, row 0 is rounded on top, row 1 is square with its line shown, row 2 is rounded below
     * with its line hidden; with one row both branches round it into a full card.
     */
    private void updateItemDecorations(SearchRankHolder holder, int position) {
        // Corner radius of 4dp, converted to pixels for the current screen density.
        int extend = DisplayUtils.dpToPx(4);
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.rankLayout.getDelegate().setTopLeftRadius(extend);
            holder.rankLayout.getDelegate().setTopRightRadius(extend);
        } else {
            holder.topDivider.setVisibility(View.GONE);
            holder.rankLayout.getDelegate().setTopLeftRadius(0);
            holder.rankLayout.getDelegate().setTopRightRadius(0);
        }
        // The last row is found from getAdapterItemCount, so this depends on the current rankList
        // size.
        if (position == getAdapterItemCount() - 1) {
            holder.rankLine.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.rankLayout.getDelegate().setBottomLeftRadius(extend);
            holder.rankLayout.getDelegate().setBottomRightRadius(extend);
        } else {
            holder.rankLine.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
            holder.rankLayout.getDelegate().setBottomLeftRadius(0);
            holder.rankLayout.getDelegate().setBottomRightRadius(0);
        }
    }

    /**
     * Only swaps the reference; no redraw is requested here.
     */
    public void setRankList(List<SearchRankResult.RankInfo> rankList) {
        this.rankList = rankList;
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public int getAdapterItemCount() {
        // A null or empty list both give a count of zero.
        if (rankList != null && rankList.size() > 0) {
            return rankList.size();
        }
        return 0;
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, final int position) {
        // Adapter positions go through getDataPosition before indexing rankList, and the mapped
        // index is what the decorations and the click use.
        final int dataPosition = getDataPosition(position);
        if (dataPosition <= rankList.size()) {
            SearchRankHolder rankHolder = (SearchRankHolder) holder;
            rankHolder.rankNameText.setText(rankList.get(dataPosition).getRank_name());// 排行榜名称
            updateItemDecorations(rankHolder, dataPosition);

            // A new listener replaces the old one on each bind, so the captured dataPosition
            // always matches the current row; the rank is read from rankList at click time.
            rankHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The event id is the fixed prefix plus the row index formatted with the "000"
                    // pattern, and the rank name goes with it.
                    String item = StringUtils.formatNumber("000", dataPosition);
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, "A014t03l" + item, rankList.get(dataPosition).getRank_name());

                    String rankId = rankList.get(dataPosition).getRank_id();
                    // A rank without an id is still tracked but opens nothing.
                    if (!TextUtils.isEmpty(rankId)) {
                        Intent intent = new Intent(context, RankListActivity.class);
                        intent.putExtra("INTENT_KEY_RANK_ID", rankId);
                        context.startActivity(intent);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_search_item, parent, false);
        return new SearchRankHolder(view);
    }

}
