/*
 * Binds one family's member list into rows built in code, reusing each row's holder through its
 * view tag. getView loads the avatar, sets the nickname and derives a level badge from the
 * member's total coin spend. It then shows a leader mark from the leader tag and attaches a click
 * listener for that row's member. The family id given at construction plays no part in binding and
 * is read back only through getFamilyId.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.zallevan.android.R;

/**
 * Members of one family: avatar, nickname, wealth level and, for the leaders, a 族长 / 副族长 mark
 * (leader tag 1 / 2, set by the page before the list is shown). Tapping a member opens their
 * zone page.
 */
public class FamilyMemberListAdapter extends BaseListAdapter {

    private final Context mContext;
    /**
     * Fixed for the life of the adapter and exposed only by getFamilyId.
     */
    private final long mFamilyId;

    public FamilyMemberListAdapter(Context context, long familyId) {
        mContext = context;
        mFamilyId = familyId;
    }

    public long getFamilyId() {
        return mFamilyId;
    }

    public void setResult(FamilyMemberListResult result) {
        setDataListResult(result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.build(mContext);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FamilyMemberData data = (FamilyMemberData) getItem(position);
        // The avatar is requested at 40dp in pixels, the same size as the view the holder builds,
        // with the default user picture as placeholder.
        int avatar = DisplayUtils.dpToPx(40);
        ImageUtils.loadUrlAnimated(holder.avatarView, data.getPic(), avatar, avatar, R.drawable.default_user_bg);
        holder.nameView.setText(data.getNickName());
        // The level comes from LevelUtils applied to the coin spend total and is drawn as a span
        // by LevelSpanUtils at 14dp. With no finance data the level view is hidden. Because rows
        // are reused, this branch has to set visibility both ways.
        if (data.getFinance() != null) {
            LevelUtils.UserLevelInfo level = LevelUtils.getLevelInfo(data.getFinance().getCoinSpendTotal());
            LevelSpanUtils.setLevelSpan(mContext, holder.levelView, (int) level.getLevel(),
                    DisplayUtils.dpToPx(14), (int) level.getLevelType());
            holder.levelView.setVisibility(View.VISIBLE);
        } else {
            holder.levelView.setVisibility(View.GONE);
        }
        // Tag 1 reads 族长 and tag 2 reads 副族长. Any other value hides the mark, so a recycled row
        // never keeps the previous member's mark.
        if (data.getLeaderTag() == 1) {
            holder.tagView.setText("族长");
            holder.tagView.setVisibility(View.VISIBLE);
        } else if (data.getLeaderTag() == 2) {
            holder.tagView.setText("副族长");
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so the captured data is the member now in the row
        // and not the one the recycled view first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zone page receives the member's nickname, id and picture URL under the
                // from_user_* extras.
                Intent intent = new Intent(mContext, UserZoneActivity.class);
                intent.putExtra("from_user_name", data.getNickName());
                intent.putExtra("from_user_id", data.getId());
                intent.putExtra("from_user_pic_url", data.getPic());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView levelView;
        TextView tagView;

        View build(Context context) {
            int padding = dp(context, 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, dp(context, 8), padding, dp(context, 8));
            row.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatarView, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nameView.setTextColor(Color.parseColor("#FF333333"));
            nameView.setSingleLine(true);
            // The name takes the width left over through weight 1 and stays on one line, so the
            // level and tag views keep their natural sizes at the end of the row.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            nameParams.leftMargin = padding;
            row.addView(nameView, nameParams);
            // Left unstyled here; its content and look are set by LevelSpanUtils at bind time.
            levelView = new TextView(context);
            row.addView(levelView);
            tagView = new TextView(context);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tagView.setTextColor(Color.WHITE);
            tagView.setBackgroundColor(Color.parseColor("#FFFF8A00"));
            tagView.setPadding(dp(context, 4), 0, dp(context, 4), 0);
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagParams.leftMargin = dp(context, 6);
            row.addView(tagView, tagParams);
            row.setTag(this);
            return row;
        }

        /**
         * Converts dp to pixels with the screen density and truncates: 12dp at density 2.625 is
         * 31.5 pixels, returned as 31.
         */
        private static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
