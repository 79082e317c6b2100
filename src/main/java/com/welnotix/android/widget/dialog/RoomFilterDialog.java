/*
 * Shows a full-width list of filter options pinned to the bottom of the screen, with a trailing
 * "取消" (cancel) row that only closes it. The caller fills the options, the selected index and a
 * city through the setters before the first show, because onCreate builds the adapter and the
 * adapter reads those fields each time it binds a row. Tapping an option sends its position to the
 * listener, along with a city read from stored location data and the caller's city, and then
 * closes the dialog. Options containing "同城" are filled with that stored location. If no location
 * is stored, the row shows a GPS hint and is disabled.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.dropdown.RoomListFilter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 房间列表筛选弹出框Dialog
 */
public class RoomFilterDialog extends BaseDialog {
    private LayoutInflater mInflater;
    private CharSequence[] mSelectItemList;                      // 弹出框选项
    private RoomListFilter.OnSelectChangeListener mSelectChangeListener;          // 选择观察者
    private Context mContext;                        // 上下文
    private int mSelectItem;                         // 默认选中的选项
    private String mSelectCity;
    /**
     * Positions start at 0, so the default of -1 matches no row. Tapping the row that is already
     * selected is then always ignored.
     */
    private int mCanRepeatItem = -1;
    private ListView listView;

    /**
     * canRepeatItem is the one position that still fires the listener when it is already selected;
     * pass -1 to disable this. The window setup below casts context to Activity, so any other
     * Context throws ClassCastException here.
     */
    public RoomFilterDialog(Context context, RoomListFilter.OnSelectChangeListener selectChangeListener, int canRepeatItem) {
        super(context, R.layout.layout_pay_select_view);
        mContext = context;
        mSelectChangeListener = selectChangeListener;
        mCanRepeatItem = canRepeatItem;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDialogAttributes();
    }

    private void setDialogAttributes() {
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // The dialog takes the display width in pixels, so it spans the screen; the gravity below
        // keeps it at the bottom edge.
        lp.width = wm.getDefaultDisplay().getWidth();
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.setAttributes(lp);
        w.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    /**
     * 设置最后一个取消View
     */
    private void setFooterView() {
        // The footer reuses the option row layout so it looks like the other rows. Its click only
        // dismisses, and the listener is never notified for cancel.
        View view = this.mInflater.inflate(R.layout.room_filter_select_item, null);
        ((TextView) view.findViewById(R.id.select_text)).setTextColor(getContext().getResources().getColor(R.color.sliding_tab_live));
        ((TextView) view.findViewById(R.id.select_text)).setText("取消");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // onCreate calls this before setAdapter, because older Android versions throw if a footer
        // is added after the adapter is set.
        listView.addFooterView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏弹出框顶部
        getWindow().findViewById(com.lihang.R.id.topPanel).setVisibility(View.GONE);
        // 设置选项
        listView = (ListView) (getWindow().findViewById(R.id.select_list_view));
        listView.setFadingEdgeLength(0);
        listView.setDivider(mContext.getResources().getDrawable(R.drawable.list_view_line_divider));
        listView.setDividerHeight(1);
        listView.setSelector(com.faceunity.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHeaderDividersEnabled(false);
        setFooterView();
        // The adapter keeps no copy of the fields: every row bind reads mSelectItemList,
        // mSelectItem and mCanRepeatItem afresh.
        listView.setAdapter(new SelectAdapter());
    }

    public void setSelectCity(String selectCity) {
        mSelectCity = selectCity;
    }

    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
    }

    /**
     * A null array gives zero rows, so only the cancel footer appears.
     */
    public void setSelectItemList(CharSequence[] selectItemList) {
        mSelectItemList = selectItemList;
    }

    private class ViewHolder {
        private View mView;
        private IFontTextView mIfontTag;
        private TextView mSelectText;

        /**
         * 初始化弹出框选项View
         */
        public void initItemView(View view) {
            mView = view.findViewById(R.id.filter_layer);
            mIfontTag = (IFontTextView) view.findViewById(R.id.select_tag);
            mSelectText = (TextView) view.findViewById(R.id.select_text);
        }
    }

    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // A null option list counts as empty rather than failing.
            return mSelectItemList == null ? 0 : mSelectItemList.length;
        }

        @Override
        public Object getItem(int postion) {

            return mSelectItemList[postion];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row holder is created once per inflated row and kept in its tag, so recycled
            // rows skip the findViewById lookups.
            ViewHolder viewHolder = null;
            View v = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.room_filter_select_item, null);
                viewHolder.initItemView(convertView);
                convertView.setTag(viewHolder);
                v = convertView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                v = convertView;
            }
            // Enabled must be reset on every bind, because a recycled row may have been disabled
            // earlier by the no-location case.
            viewHolder.mView.setEnabled(true);
            final String city;
            String itemText = String.valueOf(getItem(position));
            // Here the option text is a format pattern, filled with the stored "last_province"
            // after stripping "省" and "市". For example, a stored "广东省" becomes "广东". If the lookup
            // throws, cityName stays empty and the no-location branch runs.
            if (itemText.contains("同城")) {
                String cityName = "";
                try {
                    cityName = SecretFileUtil.getInstance().getString("last_province", "").replace("省", "").replace("市", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                city = cityName;
                if (!StringUtils.isEmpty(cityName)) {
                    viewHolder.mSelectText.setText(String.format(itemText, cityName));
                } else {

                    // With no location the row shows the GPS hint and is disabled. A disabled view
                    // takes touches but does not fire its click listener, so this option cannot be
                    // chosen.
                    viewHolder.mSelectText.setText("无法获取位置，请开启GPS");
                    viewHolder.mView.setEnabled(false);
                }
            } else {
                // Options without "同城" report an empty city.
                city = "";
                viewHolder.mSelectText.setText(itemText);
            }
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Example: with mSelectItem 2 and mCanRepeatItem -1, tapping row 2 does
                    // nothing and the dialog stays open, while row 0 reports (0, city,
                    // mSelectCity) and dismisses. With mCanRepeatItem 2, row 2 reports too.
                    if (mSelectItem != position || mCanRepeatItem == position) {
                        mSelectChangeListener.onFilterSelected(position, city, mSelectCity);
                        dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // 判断是否是默认选中Item
            viewHolder.mIfontTag.setVisibility(mSelectItem == position ? View.VISIBLE : View.INVISIBLE);
            // The selected state lets state-based text colors mark the current option along with
            // the tag icon.
            viewHolder.mSelectText.setSelected(mSelectItem == position);
            return v;
        }
    }
}
