/*
 * Lists family members by their family cost in up to two pinned sections, built from a
 * FamilyMemberCostListResult whose data holds a current list and a last list. getSectionCount
 * counts the lists that are not empty. getCountForSection, getItemView and getHeaderView share one
 * rule: section 0 is the current list when that list has entries, and every other case reads the
 * last list. For example, an empty current list and five last entries give one section of five
 * rows under the last-list title. Within a section, the position is both the list index and the
 * rank shown.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.FamilyMemberCostData;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.pinned.SectionedBaseAdapter;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class FamilyMemberCostListAdapter extends SectionedBaseAdapter {
    private Context context;
    private FamilyMemberCostListResult costResult;

    public FamilyMemberCostListAdapter(Context context) {
        this.context = context;
    }

    /**
     * When the row has no rank icon view, ranking is skipped entirely.
     */
    private void bindRank(int position, final ViewHolder holder) {
        if (holder.rankIconView == null) {
            return;
        }

        // Positions 0 to 2 get an icon, and the number is made INVISIBLE rather than GONE so it
        // keeps its space and the rows stay aligned.
        if (position == 0) {
            holder.rankIconView.setVisibility(View.VISIBLE);
            holder.rankIconView.setImageResource(R.drawable.icon_first);
            holder.rankNumberView.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            holder.rankIconView.setVisibility(View.VISIBLE);
            holder.rankIconView.setImageResource(R.drawable.icon_second);
            holder.rankNumberView.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            holder.rankIconView.setVisibility(View.VISIBLE);
            holder.rankIconView.setImageResource(R.drawable.icon_third);
            holder.rankNumberView.setVisibility(View.INVISIBLE);
        } else {
            // Below the top three, the icon is hidden and a 1-based number is shown: position 3
            // shows "4". Because position counts within a section, each section starts again at
            // the first icon.
            holder.rankIconView.setVisibility(View.INVISIBLE);
            holder.rankNumberView.setVisibility(View.VISIBLE);
            holder.rankNumberView.setText("" + (position + 1));
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call and bindViews looks the views up again, because
        // nothing is stored on the row view.
        final ViewHolder holder = new ViewHolder();
        final FamilyMemberCostData userData;

        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.family_member_cost_list_item, null);
        }

        holder.bindViews(convertView);

        // This follows the section rule: with both lists filled, section 1 reads the last list.
        // getData() must not be null once a result is set.
        if (this.costResult != null) {
            if (section == 0 && this.costResult.getData().getCurList().size() > 0) {
                userData = this.costResult.getData().getCurList().get(position);
            } else {
                userData = this.costResult.getData().getLastList().get(position);
            }
        } else {
            userData = null;
        }

        // With no result, the row is returned inflated but unfilled.
        if (userData == null) {
            return convertView;
        }
        ImageUtils.loadUrlAnimated(holder.picView,
                userData.getPic(),
                DisplayUtils.dpToPx(40),
                DisplayUtils.dpToPx(40),
                R.drawable.default_user_bg);

        // The level, name and coins views are each checked for null, so a layout may leave any of
        // them out.
        if (holder.levelView != null) {
            LevelUtils.LevelInfo spendLevel = LevelUtils.getLevelInfo(userData.getFinance().getCoinSpendTotal());
            LevelSpanUtils.setLevelSpan(context, holder.levelView, (int) spendLevel.getLevel(),
                    DisplayUtils.dpToPx(14),
                    (int) spendLevel.getLevelType());
        }

        // An empty name clears the view.
        if (holder.nameView != null) {
            holder.nameView.setText(StringUtils.isEmpty(userData.getNickName()) ? "" : userData.getNickName());
        }

        this.bindRank(position, holder);

        // The count is passed through StringUtils.formatCount, and a fixed suffix is added before
        // the text is shown.
        String coinsString = StringUtils.formatCount(userData.getFamilyCost()) + "柠檬";
        if (holder.coinsView != null && !StringUtils.isEmpty(coinsString)) {
            holder.coinsView.setText(coinsString);
        }

        if (holder.container != null) {
            // The listener captures this row's member and opens that user's zone with their name,
            // id and picture URL as extras.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserZoneActivity.class);
                    intent.putExtra("from_user_name", userData.getNickName());
                    intent.putExtra("from_user_id", userData.getId());
                    intent.putExtra("from_user_pic_url", userData.getPic());
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        // Headers are plain TextViews made in code. Layout params, background and padding are
        // applied only on creation, so a reused header keeps them.
        if (convertView == null) {
            convertView = new TextView(this.context);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ZrcAbsListView.LayoutParams(ZrcAbsListView.LayoutParams.MATCH_PARENT, ZrcAbsListView.LayoutParams.WRAP_CONTENT));
                convertView.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.img_light_gray_back);
            }

            // The same margin is used on the left, top and bottom, with no right padding.
            int p = this.context.getResources().getDimensionPixelSize(com.xiaoneng.xnchatui.R.dimen.item_margin);
            convertView.setPadding(p, p, 0, p);
        }

        // The title follows the section rule; with no result, the header keeps its earlier text.
        if (convertView instanceof TextView && this.costResult != null) {
            if (section == 0 && this.costResult.getData().getCurList().size() > 0) {
                ((TextView) convertView).setText("本周贡献精英");
            } else {
                ((TextView) convertView).setText("上周贡献精英");
            }
        }

        return convertView;
    }

    /**
     * The count is 0, 1 or 2, one for each list that has entries.
     */
    @Override
    public int getSectionCount() {
        int count = 0;
        if (this.costResult != null) {
            if (this.costResult.getData().getCurList().size() > 0) {
                count++;
            }
        }

        if (this.costResult != null) {
            if (this.costResult.getData().getLastList().size() > 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * When the current list is empty, section 0 falls through to the last list's size.
     */
    @Override
    public int getCountForSection(int section) {
        if (this.costResult != null) {
            if (section == 0 && this.costResult.getData().getCurList().size() > 0) {
                return this.costResult.getData().getCurList().size();
            } else {
                return this.costResult.getData().getLastList().size();
            }
        }

        return 0;
    }

    public FamilyMemberCostListResult getCostResult() {
        return costResult;
    }

    public void setCostResult(FamilyMemberCostListResult costResult) {
        this.costResult = costResult;
    }

    class ViewHolder {
        private View container;
        private ImageView picView;
        private TextView levelView;
        private TextView nameView;
        private TextView rankNumberView;
        private ImageView rankIconView;
        private TextView coinsView;

        /**
         * The lookup is skipped for a null view, which leaves every field null so the callers'
         * null checks skip those views.
         */
        private void bindViews(View convertView) {
            if (convertView != null) {
                container = convertView.findViewById(R.id.id_family_member_info);
                picView = (ImageView) convertView.findViewById(R.id.family_member_pic);
                levelView = (TextView) convertView.findViewById(R.id.family_member_level);
                nameView = (TextView) convertView.findViewById(R.id.family_member_name);
                rankNumberView = (TextView) convertView.findViewById(R.id.rank_num);
                rankIconView = (ImageView) convertView.findViewById(R.id.first);
                coinsView = (TextView) convertView.findViewById(R.id.txt_family_member_cost_coins);
            }
        }
    }
}
