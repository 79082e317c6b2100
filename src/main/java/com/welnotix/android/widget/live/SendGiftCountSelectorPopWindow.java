/*
 * A popup list for choosing how many gifts to send. A header row stands for a count of 0. Each
 * following row shows a value from the gift_count integer array next to the label at the same
 * index of gift_count_txt. Tapping any row first dismisses the popup and then reports the chosen
 * count. The listener is required, and it also hears about every dismissal through the overridden
 * dismiss(). showNearAnchor measures the content within the given bounds and places the popup
 * above the anchor, aligned to its right edge.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SendGiftCountSelectorPopWindow extends PopupWindow {

    private View contentView;
    /**
     * Every row draws its count in selectedTextColor and its label in normalTextColor, so no row
     * is highlighted differently from the others.
     */
    private int selectedTextColor;
    private int normalTextColor;
    private OnSendGiftCountSelectListener selectListener;
    private ListView listView;
    private Context context;
    /**
     * Gap in pixels between the anchor's top edge and the popup's bottom (14dp), set at the end of
     * the constructor.
     */
    private int verticalOffset;

    public SendGiftCountSelectorPopWindow(Context context, OnSendGiftCountSelectListener sendGiftCountSelectListener) {
        super(context);
        this.context = context;
        this.contentView = View.inflate(context, R.layout.layout_send_gift_popup, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a non-null background lets a tap outside or
        // the back key close the popup, and that path also goes through the dismiss() override
        // below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The check runs after the window is configured, but it still aborts construction, so
        // dismiss() can call the listener without testing for null.
        if (sendGiftCountSelectListener == null) {
            throw new IllegalArgumentException("sendGiftCountSelectListener must be not null !");
        }
        RoundRelativeLayout rl = (RoundRelativeLayout) contentView.findViewById(com.xiaoneng.xnchatui.R.id.bg_img);
        // Switches the rounded background to the darker color while the live badge is showing or
        // the host is linked; otherwise the layout's own background stays.
        if (LiveCommonData.isShowLiveBadge() || LiveCommonData.isHostLinked()) {
            rl.getDelegate().setBackgroundColor(this.context.getResources().getColor(R.color.color_333333));
        }

        this.selectListener = sendGiftCountSelectListener;
        this.listView = (ListView) contentView.findViewById(R.id.id_send_gift_pop_listview);
        listView.setDividerHeight(DisplayUtils.dpToPx(0.3f));
        this.selectedTextColor = context.getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
        this.normalTextColor = context.getResources().getColor(R.color.color_999999);
        //添加listview头部
        View header = View.inflate(context, R.layout.layout_send_gift_pop_list_header, null);
        // The header is the zero choice. Because it dismisses first, onPopWindowDismissed fires
        // before onGiftCountSelected(0).
        header.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    selectListener.onGiftCountSelected(0);
                }
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // As a ListView header it shifts list positions by one. The rows set their own click
        // listeners with the adapter position, so that shift never reaches the array lookup.
        listView.addHeaderView(header);
        listView.setAdapter(new GiftCountListAdapter());
        //改变头部的字体颜色
        ((TextView) header.findViewById(R.id.count_view)).setTextColor(selectedTextColor);
        verticalOffset = DisplayUtils.dpToPx(14);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        selectListener.onPopWindowDismissed();
    }

    /**
     * width and height are AT_MOST limits for measuring the content. A failure while measuring is
     * only printed, and whatever measured size the view then holds is used. The popup is fixed to
     * that size so showAsDropDown can place it exactly.
     */
    public void showNearAnchor(View anchor, int width, int height) {
        int w = 0;
        int h = 0;
        try {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        } catch (Exception e) {
            e.printStackTrace();
        }
        h = contentView.getMeasuredHeight();
        w = contentView.getMeasuredWidth();
        // The anchor must already have been measured, or its size reads as 0 and the offsets lose
        // their meaning.
        int anchorW = anchor.getMeasuredWidth();
        int anchorH = anchor.getMeasuredHeight();
        // Example: with an anchor of 100x40, a popup of 160x300 and an offset of 42px, xOff = -60
        // lines up the right edges. yOff = -(40+300+42) = -382 moves the popup from below the
        // anchor to 42px above its top.
        int xOff = anchorW - w;
        int yOff = -(anchorH + h + verticalOffset);
        this.setWidth(w);
        this.setHeight(h);
        showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * The row count follows the label array, and the count array is read at the same position, so
     * both arrays must stay in the same order and the count array must be at least as long.
     */
    private class GiftCountListAdapter extends SimpleBaseAdapter {
        @Override
        public int getCount() {
            return context.getResources().getStringArray(R.array.gift_count_txt).length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; both texts, both colors and the click listener
            // are set again below, so no state carries over from an earlier row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_send_gift_pop_list_item, null);
            }
            TextView countView = (TextView) convertView.findViewById(R.id.count_view);
            TextView textView = (TextView) convertView.findViewById(R.id.count_text_view);
            countView.setTextColor(selectedTextColor);
            textView.setTextColor(normalTextColor);
            countView.setText("" + context.getResources().getIntArray(R.array.gift_count)[position]);
            textView.setText(context.getResources().getStringArray(R.array.gift_count_txt)[position]);

            //添加点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (selectListener != null) {
                        // Reads the count array again at click time with the captured position,
                        // which gives the same value the row displays.
                        selectListener.onGiftCountSelected(context.getResources().getIntArray(R.array.gift_count)[position]);
                    }
                    //埋点
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }

    /**
     * onPopWindowDismissed fires on every dismissal, including just before onGiftCountSelected
     * after a row tap.
     */
    public interface OnSendGiftCountSelectListener {
        void onPopWindowDismissed();

        void onGiftCountSelected(int giftCount);
    }
}
