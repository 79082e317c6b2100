/*
 * Displays a fan group intimacy ranking. setRankResult stores a RankGroupResult whose data list
 * supplies the item count. Each bind first styles the rank badge and then fills in the avatar,
 * nickname, intimacy value and group level. The top three data positions get a medal image and a
 * colored avatar border, and later rows show a numeric rank with no border. Tapping a row records
 * an analytics event and, when the entry's id is positive, opens the user info dialog built from
 * that entry.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.result.RankGroupResult;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 粉丝团亲密值榜Adapter
 */
public class MobileLiveLoveGroupListAdapter extends BaseRecyclerViewAdapter {

    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View rootView;
        private TextView rankText;
        private ImageView rankImage;
        private RoundImageView avatar;
        private TextView levelText;
        private TextView nameText;
        private TextView coinText;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            rankText = v.findViewById(R.id.rank_text);
            rankImage = v.findViewById(R.id.rank_image);
            avatar = v.findViewById(R.id.star_rank_head);
            levelText = v.findViewById(R.id.user_rank_level);
            nameText = v.findViewById(R.id.star_rank_name);
            coinText = v.findViewById(R.id.star_coin);
        }
    }
    private Context context;
    /**
     * Handed to setGroupLevel on every bind; the constructor always overwrites this empty default,
     * even with null.
     */
    private String rankType="";
    /**
     * Null until setRankResult is called. Once set, its data list has to be non-null, because
     * getAdapterItemCount and bindRankItem read it without a check.
     */
    RankGroupResult rankResult;


    public MobileLiveLoveGroupListAdapter(Context context, String rankType) {
        super();
        this.context = context;
        this.rankType = rankType;
    }

    /**
     * position is the data index produced by getDataPosition and indexes the result's data list
     * directly.
     */
    private void bindRankItem( final int position, final ViewHolder holder) {
        RankGroupResult.Data contribute = rankResult.getDataList().get(position);
        ImageUtils.loadUrlWithMaxSize(holder.avatar, contribute.getPicUrl(), R.drawable.default_user_bg);

        holder.nameText.setText(contribute.getNickName());
        // The intimacy value is shown as the raw number followed by the label text, with no count
        // formatting.
        holder.coinText.setText(contribute.getLoveGroupIntimate()+"亲密值");

        // The 14dp icon size is converted to pixels on each bind, and rankType is passed through
        // to choose the group level style.
        LevelSpanUtils.setGroupLevel(context, holder.levelText, contribute.getLoveGrouplevel(), DisplayUtils.dpToPx(14), 8, rankType);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Event id is the fixed prefix plus the position formatted with "000", sent
                // together with the entry's id.
                String no=StringUtils.formatNumber("000", position);
                SensorsAutoTrackUtils.getInstance().trackEvent(v, "A060t01l"+no, contribute.getId());
                // The click is always tracked, but only entries with a positive id open the
                // dialog. The dialog takes an Audience.User, so the entry's fields are copied into
                // a new one.
                if(contribute.getId() > 0) {
                    final Audience.User user = new Audience.User();
                    user.setId(contribute.getId());
                    user.setNickName(contribute.getNickName());
                    user.setVip(contribute.getVip());
                    user.setType(contribute.getType());
                    user.setFinance(contribute.getFinance());
                    user.setPicUrl(contribute.getPicUrl());

                    new UserInfoDialogNew(context).showOperatePanel(user);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Stores the result as given, null included, and a null result makes the count zero. No
     * refresh is triggered here.
     */
    public void setRankResult(final RankGroupResult result){
        rankResult = result;
    }

    @Override
    public int getAdapterItemCount() {
        if(rankResult != null){
            return rankResult.getDataList().size();
        }
        return 0;
    }

    @Override
    public void onExtendBindView(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // Adapter positions count any header rows, so they are mapped to a data index before
        // styling and binding.
        final int realPosition = getDataPosition(position);
        ViewHolder hold = (ViewHolder) holder;
        // Badge styling runs on every bind because holders are recycled. Both branches of
        // styleRankBadge reset the image, the text visibility and the border, so a row that once
        // showed a medal does not keep it.
        styleRankBadge(realPosition, hold);
        // 绘制榜单具体信息
        bindRankItem(realPosition, hold);
    }

    private void styleRankBadge(int position, ViewHolder holder) {
        if(position < 3){  //前三名显示奖牌图标和头像描边
            int imageId = R.drawable.rank_group1;
                // These defaults match first place. For example, position 0 gets rank_group1 with
                // the first color and position 2 gets rank_group3 with the third.
                int color = 0xffffe128;
                if (position == 0) {
                    imageId = R.drawable.rank_group1;
                    color = 0xffffe128;
                } else if (position == 1) {
                    imageId = R.drawable.rank_group2;
                    color = 0xff2e63c5;
                } else if (position == 2) {
                    imageId = R.drawable.rank_group3;
                    color = 0xff93c244;
                }
                holder.rankImage.setImageResource(imageId);
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                holder.avatar.setBorderWidth(DisplayUtils.dpToPx(2));
                holder.avatar.setBorderColor(ColorStateList.valueOf(color));
        }else{
            // Ranks are shown 1-based, so data index 3 displays "4".
            final String textValue = String.valueOf(position + 1);
            holder.rankText.setText(textValue);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankImage.setVisibility(View.GONE);
            // A zero border clears the colored border a recycled top-three holder may still carry.
            holder.avatar.setBorderWidth(0);
        }
    }

    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup arg0, int arg1) {
        // The view is inflated against the parent to get layout params but is not attached,
        // because RecyclerView attaches it itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(arg0.getContext()).inflate(R.layout.mobile_live_fans_rank_list_item, arg0, false));
        return holder;
    }

}
