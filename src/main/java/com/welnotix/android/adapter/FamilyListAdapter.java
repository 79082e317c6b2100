/*
 * Shows a list of families in a RecyclerView through BaseRecyclerViewAdapter's extension hooks,
 * reading from one DataListResult that setResult replaces and getResult returns.
 * onExtendCreateView inflates a row and wraps it in the inner ViewHolder, which looks up the child
 * views once. onExtendBindView converts the adapter position with the base class's
 * getDataPosition, then bindItem casts the entry to FamilyData and fills the views. A row click
 * opens FamilyDetailsActivity and passes the family's fields as extras.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.data.FamilyData;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class FamilyListAdapter extends BaseRecyclerViewAdapter {

    private Context context;
    private DataListResult dataResult;

    public FamilyListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null entry leaves the holder's views and click listener unchanged.
     */
    private void bindItem(int position, ViewHolder holder) {
        int headerSize = DisplayUtils.dpToPx(40);
        final FamilyData data = (FamilyData) this.dataResult.getDataList().get(position);
        if (data != null) {
            ImageUtils.loadUrlAnimated(holder.posterView, data.getFamilyPic(),
                    headerSize,
                    headerSize,
                    R.drawable.default_user_bg);
            holder.nameView.setText(data.getFamilyName());
            holder.badgeView.setText(data.getBadgeName());
            // A weekSupport value of 1 selects both the highlight text colour and the week-support
            // badge background; any other value gets the default pair.
            holder.badgeView.setTextColor(Color.parseColor(data.getWeekSupport() == 1 ? "#FFC107" : "#46505E"));
            holder.badgeView.setBackgroundResource(data.getWeekSupport() == 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);
            holder.managerView.setText(this.context.getString(R.string.family_manager_name, data.getLeaderName()));

            // One StringBuffer serves both counts: setLength(0) clears the member count so that a
            // star count of 12 becomes "12" plus the suffix, not an append onto the first text.
            StringBuffer sb = new StringBuffer();
            sb.append(data.getMemberCount());
            sb.append("人");
            holder.memberCountView.setText(sb);

            sb.setLength(0);
            sb.append(data.getStarCount()).append("人");
            holder.starCountView.setText(sb);
            // The listener captures this row's FamilyData, so each bind replaces the listener from
            // the earlier item on a recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The details screen gets the family only through these string-keyed extras,
                    // so each key here must match the one read on the other side.
                    Intent intent = new Intent(context, FamilyDetailsActivity.class);
                    intent.putExtra("family_id", data.getId());
                    intent.putExtra("family_name", data.getFamilyName());
                    intent.putExtra("family_leader_name", data.getLeaderName());
                    intent.putExtra("family_badge_name", data.getBadgeName());
                    intent.putExtra("family_badge_pic", data.getFamilyPic());
                    intent.putExtra("family_notice", data.getFamilyNotice());
                    intent.putExtra("family_create_time", data.getTimeStamp());
                    context.startActivity(intent);
                    // The click is reported to the analytics helper after the activity is started.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

    }

    @Override
    public int getAdapterItemCount() {
        // With no result the list is empty; once a result is set, getDataList() must not be null.
        return this.dataResult == null ? 0 : this.dataResult.getDataList().size();
    }

    @Override
    public DataListResult getResult() {
        return this.dataResult;
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // Binding uses the data index from getDataPosition, not the raw adapter position.
        this.bindItem(getDataPosition(position), (ViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it to the parent; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.family_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public void setResult(DataListResult result) {
        this.dataResult = result;
    }

    /**
     * Each child view is looked up once when the row is created, so binds only set values.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView posterView;
        private TextView nameView;
        private TextView managerView;
        private TextView memberCountView;
        private TextView starCountView;
        private TextView badgeView;

        protected ViewHolder(View view) {
            super(view);

            this.posterView = (ImageView) view.findViewById(R.id.id_family_poster);
            this.nameView = (TextView) view.findViewById(R.id.id_family_name);
            this.badgeView = (TextView) view.findViewById(R.id.family_list_badge_text);
            this.managerView = (TextView) view.findViewById(R.id.id_family_manager_info);
            this.memberCountView = (TextView) view.findViewById(R.id.id_family_member_count);
            this.starCountView = (TextView) view.findViewById(R.id.id_family_star_count);
        }
    }
}
