/*
 * Shows one page of gifts in a four-column grid and tracks which gift on it is selected.
 * GiftViewPager inflates it from a layout, so onFinishInflate creates the adapter that setData,
 * setGifts and clearSelection rely on. Selecting a gift, by a click or through setSelectGift,
 * stores the index that the adapter draws highlighted. It also saves the gift and category ids to
 * preferences and broadcasts the choice through DataChangeNotification. Bag gifts also show their
 * count and a different price text.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.SendRedPacketDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class NestedGiftPage extends FrameLayout {
    private GiftAdapter adapter;
    /**
     * May hold BagGift items; the adapter checks for them to show counts.
     */
    private List<? extends GiftListResult.Gift> gifts;
    private GiftListResult.Gift selectedGift;
    private long categoryId;
    /**
     * Position in gifts that the adapter draws as selected, where -1 means none.
     */
    private int selectedIndex = -1;

    /**
     * This page's index among its own category's pages, set by GiftViewPager.
     */
    private int offsetOfPage;

    /**
     * Image view of the selected cell, captured when the adapter binds it, so it stays null until
     * that cell is drawn.
     */
    private View selectedView;

    private View emptyLayout;
    private TextView emptyText;

    /**
     * Views are looked up in onFinishInflate rather than here.
     */
    public NestedGiftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearSelection() {
        // Redraws only when something was selected.
        if (selectedGift != null || selectedIndex != -1) {
            selectedGift = null;
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public boolean containsGift(long id) {
        if (gifts == null) {
            return false;
        }

        if (gifts == null || gifts.size() == 0) {
            return false;
        }

        for (int i = 0; i < gifts.size(); i++) {
            if (id == gifts.get(i).getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike setData, a null list is ignored and the selection index is kept, so a refreshed list
     * goes on highlighting the same position.
     */
    public void setGifts(List<? extends GiftListResult.Gift> gifts) {
        if (gifts == null) {
            return;
        }

        this.gifts = gifts;
        adapter.notifyDataSetChanged();
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getOffsetOfPage() {
        return offsetOfPage;
    }

    public GiftListResult.Gift getSelectedGift() {
        return selectedGift;
    }

    public View getSelectedView() {
        return selectedView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain these ids. The grid shows emptyLayout whenever the adapter count
        // is 0.
        GridView gridView = (GridView) findViewById(R.id.gift_grid_view);

        emptyLayout = findViewById(R.id.gift_empty_layout);
        emptyText = (TextView) findViewById(R.id.gift_empty_text);

        gridView.setNumColumns(GiftViewPager.GRID_COLUMNS);
        adapter = new GiftAdapter();
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyLayout);
    }

    public void setCategoryId(long id) {
        categoryId = id;
    }

    public void setData(List<? extends GiftListResult.Gift> gifts) {
        // Resets the selection, so a rebuilt page starts with nothing highlighted.
        this.gifts = gifts;
        selectedGift = null;
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
    }

    public void setEmptyViewText(String text) {
        // Requires onFinishInflate to have run, since emptyText is looked up there.
        emptyText.setText(text);

    }

    public void setOffsetOfPage(int offset) {
        offsetOfPage = offset;
    }

    /**
     * The first gift with a matching id is selected. An id not on this page leaves the current
     * selection unchanged and sends nothing.
     */
    public void setSelectGift(long giftId) {
        if (gifts == null) {
            return;
        }

        for (int i = 0; i < gifts.size(); i++) {
            if (giftId == gifts.get(i).getId()) {
                selectedGift = gifts.get(i);
                selectedIndex = i;
                adapter.notifyDataSetChanged();

                // 记录选中的礼物与分类
                Preferences.getEditor().putLong("send_gift_id", giftId).apply();
                Preferences.getEditor().putLong("send_category_id", categoryId).apply();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_SELECT, new Long(giftId));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, selectedGift);
                break;
            }
        }
    }

    /**
     * Binds gifts to grid cells, drawing the cell at selectedIndex with a visible, selected
     * border.
     */
    private class GiftAdapter extends SimpleBaseAdapter {
        @Override
        public int getCount() {
            return gifts != null ? gifts.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.gift_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GiftListResult.Gift gift = gifts.get(position);

            String uri = gift.getPicUrl();
            // If the selected gift has a preview image, it replaces the normal picture. Otherwise
            // the normal picture runs the unlimited_scale animation.
            if (position == selectedIndex) { // 选中
                holder.border.setVisibility(VISIBLE);
                holder.border.setSelected(true);
                selectedView = holder.image;
                String tmp_uri = gift.getPicPreUrl();
                if (!StringUtils.isEmpty(tmp_uri)) {
                    uri = tmp_uri;
                } else {
                    holder.image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_scale));
                }
            } else {
                holder.border.setVisibility(INVISIBLE);
                holder.border.setSelected(false);
                // A recycled cell may still carry the selection animation, so it is cleared here.
                holder.image.clearAnimation();
            }

            ImageUtils.loadUrlAnimated(holder.image, uri, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_default_gift_bg);
            holder.name.setText(gift.getName());
            if (!TextUtils.isEmpty(gift.getMarkApp())) {
                ImageUtils.loadUrlAnimated(holder.label, gift.getMarkApp(), Integer.MAX_VALUE, Integer.MAX_VALUE, com.xiaoneng.xnchatui.R.drawable.transparent);
                holder.label.setVisibility(View.VISIBLE);
            } else {
                holder.label.setVisibility(View.INVISIBLE);
            }

            if (LiveCommonData.isHostLinked() || LiveCommonData.isShowLiveBadge()) {
                holder.price.setTextColor(getResources().getColor(R.color.white_color_50));
            }
            if (gift instanceof BagGift) {
                BagGift bagGift = (BagGift) gift;
                // A positive count shows as "x N". Cat-ear gifts then show a description instead
                // of a price.
                if (bagGift.getNum() > 0) {
                    holder.num.setVisibility(VISIBLE);
                    holder.num.setText("x " + bagGift.getNum());
                    if (LiveModule.isCatEarGift(gift.getId())) {
                        holder.price.setText(getContext().getString(R.string.gift_exp_description));
                    } else {
                        holder.price.setText(getContext().getString(R.string.bag_gift_price,
                                gift.getCoinPrice()));
                    }

                } else {
                    holder.num.setVisibility(INVISIBLE);
                    holder.price.setText(gift.getCoinPrice() + getContext().getString(R.string.star_money));
                }
            } else {
                holder.num.setVisibility(INVISIBLE);
                holder.price.setText(gift.getCoinPrice() + getContext().getString(R.string.star_money));
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SendRedPacketDialog.IS_CLICK_SHOW = true;
                    setSelectGift(gift.getId());
                    // Casts the parent, so this page must be a direct child of GiftViewPager.
                    if (((GiftViewPager) getParent()).isRedPacketGift(gift.getId())) {
                        SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc052");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }

        private final class ViewHolder {
            private LinearLayout background;
            private TextView price;
            private TextView name;
            private ImageView label;
            private ImageView image;
            private TextView num;
            private View border;

            private ViewHolder(View itemView) {
                this.background = (LinearLayout) itemView.findViewById(R.id.gift_bg);
                this.price = (TextView) itemView.findViewById(R.id.gift_price);
                this.name = (TextView) itemView.findViewById(R.id.gift_name);
                this.label = (ImageView) itemView.findViewById(R.id.gift_label);
                this.image = (ImageView) itemView.findViewById(R.id.gift_image);
                this.num = (TextView) itemView.findViewById(R.id.gift_num);
                this.border = itemView.findViewById(R.id.gift_item_border);
            }
        }
    }
}
