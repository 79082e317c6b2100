/*
 * Fills a RecyclerView with a live room's current guard list. setResult stores the guards from a
 * GuardListResult, and getAdapterItemCount reports their number. onExtendBindView maps each
 * adapter position to an index into that list, and bindGuardItem then draws the avatar, nickname,
 * level badge and guard value. Tapping a row records an analytics event and opens the user info
 * dialog for that guard. When the header sits in a staggered grid, its height is measured once,
 * the first time a header holder is created.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

/**
 * 守护贡献榜Adapter
 */
public class MobileLiveGuardListAdapter extends BaseRecyclerViewAdapter {

    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View rootView;
        private ImageView headImage;
        private TextView levelText;
        private TextView nameText;
        public TextView guardValueText;
        private TextView idText;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            guardValueText = v.findViewById(R.id.id_item_guard_value);
            // The row layout is the shared audience list item inflated in onExtendCreateView, so
            // the guard value is forced visible here and the id text is hidden.
            guardValueText.setVisibility(View.VISIBLE);
            headImage = v.findViewById(R.id.star_rank_head);
            levelText = v.findViewById(R.id.user_rank_level);
            nameText = v.findViewById(R.id.star_rank_name);
            idText = v.findViewById(R.id.star_rank_id);
            idText.setVisibility(View.GONE);
        }
    }
    private Context context;
    /**
     * Zero, the default, turns off header measurement in newHeaderHolder; a positive layout id
     * turns it on.
     */
    protected int headerLayoutId ;
    /**
     * Cached measured header height; zero means it has not been measured yet.
     */
    private int headerHeight;
    /**
     * Level icon size in pixels, converted from 14dp once per adapter instance.
     */
    private final int iconSize = DisplayUtils.dpToPx(14);
    /**
     * Assigned only through setResult and null until then, in which case the item count is zero.
     */
    List<Guard> guards;


    public MobileLiveGuardListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * position is a data index already adjusted by getDataPosition, so it indexes guards directly.
     */
    private void bindGuardItem(final ViewHolder holder, final int position) {
        final Guard guard = guards.get(position);

        ImageUtils.loadUrlWithMaxSize(holder.headImage, guard.getPic(), R.drawable.default_user_bg);
        holder.nameText.setText(guard.getNickName());
        // The level is derived from the guard's finance value and narrowed to int for the span
        // helper.
        long lev = LevelUtils.getLevelInfo(guard.getFinance()).getLevel();
        LevelSpanUtils.setLevelSpan(context, holder.levelText, (int) lev, iconSize, 10);
        holder.guardValueText.setText("守护值：" + StringUtils.formatCount(guard.getCurrentCost()));

        // A new listener is set on every bind and replaces the one from whatever row this recycled
        // holder showed before, so a click always refers to the guard bound last.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The event id is the fixed prefix plus the position formatted with the "000"
                // pattern, so each row index gets its own event id, and the guard's user id goes
                // along with it.
                String no=StringUtils.formatNumber("000", position);
                SensorsAutoTrackUtils.getInstance().trackEvent(v, "A062t01l"+no, guard.getUserId());
                new UserInfoDialogNew(context).showOperatePanel(guard);

                // Reports the click to the Sensors auto-track helper after the custom event has
                // been sent and the dialog opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Replaces the list only when both the result and its data are non-null; otherwise the
     * previous list stays. It does not notify the adapter, so the caller has to refresh the view
     * afterwards.
     */
    public void setResult(final GuardListResult result){
        if(result != null && result.getData() != null){
            guards = result.getData().getCurrentGuardList();
        }
    }

    @Override
    public int getAdapterItemCount() {
        if(guards != null){
            return guards.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        // This list builds no footer holder.
        return null;
    }

    /**
     * Measurement runs only when headerLayoutId is set, no height is cached yet, and the holder
     * view sits in a staggered grid. In that case a separate copy of the header layout is inflated
     * and measured to get its natural height. The plain holder is returned in every case.
     */
    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View v) {
        // 瀑布流布局下测量一次头部高度
        if (headerLayoutId > 0 && headerHeight == 0) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                View headerView = View.inflate(v.getContext(), headerLayoutId, null);
                // UNSPECIFIED with size 0 lets the view take as much height as its content needs.
                final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                headerView.measure(spec, spec);
                headerHeight = headerView.getMeasuredHeight();
            }
        }
        return new UltimateRecyclerviewViewHolder(v);
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets the same -1, so no position has its own header id.
        return -1;
    }

    @Override
    public void onExtendBindView(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // Adapter positions count any header rows, so they are first mapped to an index into
        // guards.
        int newPosition = getDataPosition(position);
        // 绘制榜单具体信息
        bindGuardItem((ViewHolder) holder, newPosition);
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup arg0, int arg1) {
        // The view is inflated against the parent to get layout params but is not attached,
        // because RecyclerView attaches it itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(arg0.getContext()).inflate(R.layout.mobile_live_audience_list_item, arg0, false));
        return holder;
    }

}
