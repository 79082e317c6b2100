/*
 * Shows a list of family stars as full-width rows, each with avatar, last-live text, live icon,
 * nickname and star level. Rows are read from the result held by the base adapter, cast to
 * FamilyStarListResult. Each adapter position is mapped to a data index before the star is
 * fetched. bindStar fills the holder's views and attaches listeners that capture that star and
 * index. A tap records an analytics event and opens the star's family room, and a long press
 * follows the star or offers to unfollow it, depending on login and follow state.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * The context given here is the one passed to the level span helper; view inflation uses the
 * parent's context instead.
 */
public class FamilyStarsListNewAdapter extends BaseRecyclerViewAdapter {
    private Context context;

    public FamilyStarsListNewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns true for every position, so the base adapter treats every row as a full item.
     */
    @Override
    protected boolean isFullItem(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new FamilyStarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_star_list_item, parent, false));
    }

    @Override
    public void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is mapped through getDataPosition before indexing the data list;
        // the click handler also reuses the mapped index p for its tracking id.
        final int p = this.getDataPosition(position);
        // mResult must hold a FamilyStarListResult by the time rows are bound, or this cast throws
        // ClassCastException.
        final FamilyStar item = ((FamilyStarListResult) mResult).getDataList().get(p);
        bindStar((FamilyStarViewHolder) holder, item, p);
    }

    private void bindStar(final FamilyStarViewHolder holder, final FamilyStar star, final int position) {
        // A null entry sets nothing, so a recycled holder keeps the content and listeners of the
        // row it last showed.
        if (star != null) {
            // The avatar is requested at 72dp square, with default_star_img as the fallback image.
            ImageUtils.loadUrlAnimated(holder.avatar, star.getPicUrl(), DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72), R.drawable.default_star_img);
            holder.timeView.setText(FollowedStarUtils.getLastLiveText(star.isLive(), star.getTimestamp()));

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between live and offline stars.
            if (star.isLive()) {
                holder.liveIcon.setVisibility(View.VISIBLE);
            } else {
                holder.liveIcon.setVisibility(View.INVISIBLE);
            }

            holder.nickNameView.setText(star.getNickName());
            // The level is derived from the star's finance data and cast to int for the span
            // helper.
            int level = (int) LevelUtils.getStarLevelInfo(star.getFinance()).getLevel();
            LevelSpanUtils.INSTANCE.setLevelTextView(context, holder.levelView, level, DisplayUtils.dpToPx(15), 10, false, star.getNickName());

            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String str = "000";
                    // The event id is "A048t01l" followed by the data position as formatted by
                    // StringUtils.formatNumber with the "000" pattern.
                    String suffix = StringUtils.formatNumber(str, position);
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, "A048t01l" + suffix, star.getId());
                    // The channel is set before the room is opened, so it is already in place when
                    // the room starts.
                    SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.FAMILY.getValue();
                    ShowUtils.openFamilyStarRoom(holder.getContext(), star);
                    // The auto-track helper runs last, after the custom event and navigation.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Long press: offer to unfollow a followed star, otherwise follow it
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a login nothing is followed; a PLEASE_LOGIN notification is posted
                    // instead.
                    if (UserUtils.isLoggedIn()) {
                        // The follow check uses getXyStarId, while the follow command below is
                        // given getId.
                        if (FollowedStarUtils.isFollowedStar(star.getXyStarId())) {
                            RemoveFavoriteRoomDialog.show(holder.getContext(),
                                    star.getNickName(), star.getXyStarId());
                        } else {
                            // The toast is shown before the command runs, so it appears whatever
                            // the command's outcome.
                            PromptUtils.showToast(R.string.follow_fav);
                            CommandCenter
                                    .getInstance()
                                    .execute(new Command(CommandID.ADD_FAV_STAR,
                                            holder.getContext(),
                                            star.getId(),
                                            star.getNickName(),
                                            star.getPicUrl(),
                                            star.getCoverUrl(),
                                            star.getRealVisitorCount(),
                                            star.getFollowers(), star.isLive(),
                                            star.getFinance()));
                        }
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(
                                IssueKey.PLEASE_LOGIN);
                    }
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            });
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so that binding does not search
     * the layout again.
     */
    private class FamilyStarViewHolder extends UltimateRecyclerviewViewHolder {
        public View rootView;
        public ImageView avatar;
        public TextView levelView;
        public TextView nickNameView;
        public TextView timeView;
        public View liveIcon;

        FamilyStarViewHolder(View view) {
            super(view);
            rootView = view;
            avatar = (ImageView) view.findViewById(R.id.img_my_star_avatar);
            levelView = (TextView) view.findViewById(R.id.imageView_level);
            nickNameView = (TextView) view.findViewById(R.id.textView_my_star_nickname);
            timeView = (TextView) view.findViewById(R.id.txt_star_time);
            liveIcon = view.findViewById(R.id.imageView_onlive);
        }
    }
}
