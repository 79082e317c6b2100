/*
 * Fills ListView rows for one family's stars using views built in code and a ViewHolder kept as
 * the row's tag. setResult passes the result to setDataListResult in the base adapter, and getView
 * reads each FamilyStar back through getItem. Each bind reloads the avatar, toggles the live
 * strip, works out the star level from the finance value with LevelUtils, renders it through
 * LevelSpanUtils, and takes the last-live text from FollowedStarUtils. A click sets the analytics
 * video channel to the family channel, opens the star's room, then records the click.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zallevan.android.R;

/**
 * Stars of one family on the family page: avatar with a live mark, nickname, star level and
 * when they were last live. Tapping a star opens their room.
 */
public class MyFamilyStarListAdapter extends BaseListAdapter {

    /**
     * Used to build rows, load level spans and open rooms, so it has to be able to start
     * activities.
     */
    private final Context mContext;

    public MyFamilyStarListAdapter(Context context) {
        mContext = context;
    }

    public void setResult(FamilyStarListResult result) {
        setDataListResult(result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows get a holder from build. Recycled rows get theirs back from the tag that build
        // sets, so only rows built here can be reused.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FamilyStar star = (FamilyStar) getItem(position);
        // 56 dp in pixels, the same as the avatar box, so the image is requested at its displayed
        // size.
        int avatar = DisplayUtils.dpToPx(56);
        ImageUtils.loadUrlAnimated(holder.avatarView, star.getPicUrl(), avatar, avatar, R.drawable.default_star_img);
        // Set on every bind, so a recycled row that showed a live star drops the strip for an
        // offline one.
        holder.liveView.setVisibility(star.isLive() ? View.VISIBLE : View.GONE);
        holder.nameView.setText(star.getNickName());
        // The finance value maps to star level info, and the level is truncated to int.
        int level = (int) LevelUtils.getStarLevelInfo(star.getFinance()).getLevel();
        LevelSpanUtils.INSTANCE.setLevelTextView(mContext, holder.levelView, level, DisplayUtils.dpToPx(15), 10, false, star.getNickName());
        // The live flag and timestamp together give the last-live text.
        holder.timeView.setText(FollowedStarUtils.getLastLiveText(star.isLive(), star.getTimestamp()));
        // A fresh listener on each bind captures this position's star, so recycled rows never open
        // the previous star's room.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before openFamilyStarRoom, so the channel is already in place while the room
                // opens.
                SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.FAMILY.getValue();
                ShowUtils.openFamilyStarRoom(mContext, star);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView liveView;
        TextView nameView;
        TextView levelView;
        TextView timeView;

        /**
         * Builds the row as a FrameLayout avatar box next to a weighted info column, fills the
         * view fields, and tags the row with this holder.
         */
        View build(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
            // ZrcAbsListView.LayoutParams, because the row is placed in that list view.
            row.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout avatarBox = new FrameLayout(context);
            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarBox.addView(avatarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            liveView = new TextView(context);
            liveView.setText("直播中");
            liveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            liveView.setTextColor(Color.WHITE);
            liveView.setGravity(Gravity.CENTER);
            liveView.setBackgroundColor(Color.parseColor("#FFFF5A7D"));
            // The FrameLayout stacks the strip over the image, and BOTTOM gravity lays it across
            // the avatar's lower edge.
            avatarBox.addView(liveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The avatar box is a fixed 56 dp square, and the image fills it with a centre crop.
            row.addView(avatarBox, new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56)));

            LinearLayout info = new LinearLayout(context);
            info.setOrientation(LinearLayout.VERTICAL);
            LinearLayout nameLine = new LinearLayout(context);
            nameLine.setGravity(Gravity.CENTER_VERTICAL);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nameView.setTextColor(Color.parseColor("#FF333333"));
            nameView.setSingleLine(true);
            nameLine.addView(nameView);
            levelView = new TextView(context);
            // The level sits right after the name with a 4 dp gap.
            LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            levelParams.leftMargin = dp(context, 4);
            nameLine.addView(levelView, levelParams);
            info.addView(nameLine);
            timeView = new TextView(context);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setTextColor(Color.parseColor("#FF999999"));
            info.addView(timeView);
            // Zero width with weight 1 lets the info column fill the rest of the row after the 12
            // dp margin.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            infoParams.leftMargin = dp(context, 12);
            row.addView(info, infoParams);
            // getView reads this tag to reuse the holder.
            row.setTag(this);
            return row;
        }

        /**
         * Converts dp to pixels and truncates, so 12 dp at density 2.75 gives 33 px.
         */
        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
