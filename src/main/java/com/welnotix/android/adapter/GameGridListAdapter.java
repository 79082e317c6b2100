/*
 * Shows game items in a grid, using one of two row layouts chosen by mobileStyle. Each row's views
 * are found once and kept in a ViewHolder stored as the view's tag. Every bind gives the item the
 * holder of the row now showing it and hides the download layout. The name, player count, tag and
 * background image are filled next. A shared click listener is set on the click area, with the
 * item stored as that area's tag.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GameUtils;
import com.zallevan.android.R;

import java.util.List;

public class GameGridListAdapter extends BaseAdapter {
    private Context context;
    private List<GameUtils.GameItemInfo> items;

    /**
     * Set only in the constructor, so every row of one adapter uses the same layout.
     */
    private boolean mobileStyle = false;

    private View.OnClickListener itemClickListener;

    public GameGridListAdapter(Context context, List<GameUtils.GameItemInfo> items, View.OnClickListener itemClickListener, boolean mobileStyle) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.mobileStyle = mobileStyle;
    }

    @Override
    public GameUtils.GameItemInfo getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        GameUtils.GameItemInfo item = getItem(position);

        if (convertView == null) {
            if (mobileStyle) {
                // Inflated with a null root, so the root's layout params from the XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.game_mobile_grid_list_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.game_grid_list_item, null);
            }
            holder = new ViewHolder();
            holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.id_download_layout);
            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.id_download_progress);
            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.id_game_item_background);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_game_item_name);
            holder.downloadState = convertView.findViewById(R.id.id_download_state);
            // The download layout is hidden when created and again when recycled, so a reused row
            // does not show another item's download state.
            holder.downloadLayout.setVisibility(View.INVISIBLE);
            holder.clickArea = convertView.findViewById(R.id.id_click_game_item);
            holder.playerCountText = (TextView) convertView.findViewById(R.id.player_count);
            holder.tagText = (TextView) convertView.findViewById(R.id.id_game_item_tag);

            item.setViewHolder(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Each bind points the item at the holder now showing it, because a recycled holder
            // moves between items.
            item.setViewHolder(holder);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        }

        String picUrl = item.getSmallPicUrl();
        // The small picture is preferred; the full picture is used when the small URL is empty.
        if (StringUtils.isEmpty(picUrl)) {
            picUrl = item.getPicUrl();
        }

        holder.nameText.setText(item.getName());

        // Player count and tag are set only when the inflated layout contains both of these views.
        if (holder.playerCountText != null && holder.tagText != null) {
            // The player-online string is filled from the item's sort index.
            String playerCount = context.getResources().getString(R.string.game_center_player_online, item.getSortIndex());
            holder.playerCountText.setText(playerCount);

            if (!StringUtils.isEmpty(item.getExtraInfo())) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(item.getExtraInfo());
            } else {
                // GONE collapses the tag's space when there is no extra info.
                holder.tagText.setVisibility(View.GONE);
            }

        }
        if (TextUtils.isEmpty(picUrl)) {
            // When both URLs are empty, the default game image is used without a load request.
            holder.backgroundLayout.setBackgroundResource(R.drawable.img_game_default);
        } else {
            ImageUtils.loadUrlIntoView(holder.backgroundLayout, picUrl, R.drawable.img_game_default);
        }


        if (holder != null && itemClickListener != null) {
            // The item is stored as the tag so the shared listener can tell which game was tapped.
            holder.clickArea.setTag(getItem(position));
            holder.clickArea.setOnClickListener(itemClickListener);
        }

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout backgroundLayout;
        public TextView nameText;
        public View downloadState;
        public TextView playerCountText;
        public TextView tagText;
        public RelativeLayout downloadLayout;
        public View clickArea;
        public ProgressBar downloadProgress;
    }
}
