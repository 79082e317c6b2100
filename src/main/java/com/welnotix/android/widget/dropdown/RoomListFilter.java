/*
 * Builds a horizontal filter bar for a room list: a bordered box at the left shows the current
 * filter type, and a row of sort tabs sits at the right. Callers set the type and sort arrays, and
 * usually the listener, before calling initViews(), which creates all child views. Methods that
 * touch tabLayout or filterContainer depend on initViews() having run. Tapping a tab updates the
 * selection and reports the filter index, tab index and city to the listener. Tapping the box
 * opens a RoomFilterDialog over the type list, and setFilterText changes the box's label.
 */
package com.welnotix.android.widget.dropdown;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.dialog.RoomFilterDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class RoomListFilter extends RelativeLayout {

    /**
     * Text size in sp for both the filter label and the tab labels.
     */
    private static final int TEXT_SIZE_SP = 12;

    /**
     * Fixed view id given to the filter label so setFilterText can find it again with
     * findViewById.
     */
    private static final int FILTER_TEXT_ID = 119;

    /**
     * Fixed id set on each tab's label view.
     */
    private static final int ITEM_TEXT_ID = 120;

    private RoundRelativeLayout         filterContainer;
    /**
     * Index of the selected tab. It is seeded from the rlf_tabIndex attribute and changed by
     * selectTab.
     */
    private int                         currentTabIndex;

    /**
     * Index into typeItems shown in the filter box. It is seeded from rlf_filterIndex and updated
     * by setFilterText. initViews reads typeItems at this index, so the value must be in range by
     * then.
     */
    private int                         currentFilterIndex;

    private CharSequence []             sortItems;

    private CharSequence []             typeItems;

    private LinearLayout                tabLayout;

    /**
     * Number of sort tabs, fixed when initViews runs; it is zero when sortItems is null.
     */
    private int                         itemCount;

    /**
     * Created on the first box tap, and only once a listener has been set. The same dialog is then
     * reused for later taps.
     */
    private RoomFilterDialog            filterDialog;

    /**
     * Passed unchanged to the RoomFilterDialog constructor, so it takes effect only if set before
     * the first dialog is created.
     */
    private int                         canRepeatItem = -1;

    /**
     * 已选城市
     */
    private String selectedCity;

    private OnSelectChangeListener      selectChangeListener;

    public RoomListFilter(Context context) {
        this(context, null);
    }

    /**
     * Reads the initial filter and tab indices from XML attributes, with 0 as the default when an
     * attribute is absent. The TypedArray is recycled right away because it comes from a shared
     * pool.
     */
    public RoomListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoomListFilter);
        currentFilterIndex = typedArray.getInt(R.styleable.RoomListFilter_rlf_filterIndex, 0);
        currentTabIndex = typedArray.getInt(R.styleable.RoomListFilter_rlf_tabIndex, 0);
        typedArray.recycle();
    }

    /**
     * Builds one tab as a RelativeLayout that holds a centered label coloured by selection state.
     * Every tab except the last also gets a 1dp vertical divider on its right edge. Each tab is a
     * fixed square sized by the second_top_bar_height dimension.
     */
    private void addTabItem(LinearLayout tabLayout, final int index) {
        RelativeLayout itemLayout = new RelativeLayout(getContext());
        TextView textView = new TextView(getContext());
        textView.setId(ITEM_TEXT_ID);
        textView.setTextSize(TEXT_SIZE_SP);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Guards the label lookup. initViews passes only indices from 0 to itemCount-1, so the
        // check always holds there.
        if (sortItems.length - 1 >= index) {
            textView.setText(sortItems[index]);
        }

        textView.setGravity(Gravity.CENTER);
        int normalColor = getResources().getColor(R.color.scroll_tab_title_normal);
        int pressColor = getResources().getColor(R.color.scroll_tab_title_pressed);
        // Entries are matched in order: the normal colour applies while state_selected is absent,
        // and the pressed colour applies once it is set. setSelected on the item layout is passed
        // down to its children, so the label switches colour with its tab.
        ColorStateList colorStateList = new ColorStateList(new int[][] { {
                -android.R.attr.state_selected
        }, {
                android.R.attr.state_selected
        } }, new int[] { normalColor, pressColor });
        textView.setTextColor(colorStateList);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        itemLayout.addView(textView, textLayoutParams);
        // Dividers appear only between tabs. With three sort items, tabs 0 and 1 get a divider and
        // tab 2 does not.
        if (index < sortItems.length -1) {
            View seq = new View(getContext());
            LayoutParams lineParams = new LayoutParams(DisplayUtils.dpToPx(1), getResources()
                    .getDimensionPixelOffset(com.xiaoneng.xnchatui.R.dimen.space_size_normal_low));
            seq.setBackgroundColor(getResources().getColor(R.color.scroll_tab_title_normal));
            seq.setPadding(0, 0, 0, 0);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // This call is addView(view, index, params). LayoutParams.MATCH_PARENT is -1, and as
            // an index -1 appends the divider after the label.
            itemLayout.addView(seq, LayoutParams.MATCH_PARENT, lineParams);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources()
                .getDimensionPixelOffset(com.xiaoneng.xnchatui.R.dimen.second_top_bar_height),
                getResources().getDimensionPixelOffset(com.xiaoneng.xnchatui.R.dimen.second_top_bar_height));

        tabLayout.addView(itemLayout, layoutParams);
        itemLayout.setSelected(index == currentTabIndex);
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the tab that is already selected only triggers the analytics call.
                // Otherwise the tab is selected first, and then the listener receives the current
                // filter index, the new tab index and the selected city.
                if (!v.isSelected()) {
                        selectTab(index);
                    if (selectChangeListener != null) {
                        selectChangeListener.onTabSelected(currentFilterIndex, index, selectedCity);
                    }
                }
                // Reports the click to the Sensors Data analytics SDK on every tap, whether or not
                // the selection changed.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows the type picker with selectPosition pre-selected. If no listener has been set, no
     * dialog is ever built and the tap does nothing. The list, position and city are pushed to the
     * dialog on every show, so later changes to them are reflected.
     */
    private void showFilterDialog(int selectPosition) {
        if (filterDialog == null && selectChangeListener != null) {
            filterDialog = new RoomFilterDialog(getContext(), selectChangeListener, canRepeatItem);
        }

        if (filterDialog != null) {
            filterDialog.setSelectItemList(typeItems);
            filterDialog.setSelectItem(selectPosition);
            filterDialog.setSelectCity(selectedCity);
            filterDialog.show();
        }
    }

    /**
     * Builds the whole bar. typeItems must be non-null and currentFilterIndex in range. sortItems
     * may be null, in which case no tabs are created and tabLayout stays null. A second call adds
     * a second set of views.
     */
    public void initViews() {
        filterContainer = new RoundRelativeLayout(getContext());
        filterContainer.getDelegate().setStrokeWidth(1);
        filterContainer.getDelegate().setStrokeColor(getResources().getColor(R.color.room_list_filter_color_87));
        filterContainer.getDelegate().setCornerRadius(2);
        filterContainer.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showFilterDialog(currentFilterIndex);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RelativeLayout.LayoutParams layoutParams = null;
        TextView filterText = new TextView(getContext());
        filterText.setId(FILTER_TEXT_ID);
        filterText.setTextSize(TEXT_SIZE_SP);
        filterText.setGravity(Gravity.CENTER);
        filterText.setTextColor(getResources().getColor(R.color.room_list_filter_color_87));
        filterText.setText(typeItems[currentFilterIndex]);

        // Draws the arrow to the right of the label. Bounds must be set explicitly because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's
        // existing bounds.
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.img_tag_filter_arrow_bg);
        int width = arrowDrawable.getMinimumWidth();
        int height = arrowDrawable.getMinimumHeight();
        arrowDrawable.setBounds(0, 0, width, height);
        filterText.setCompoundDrawables(null, null, arrowDrawable, null);
        filterText.setCompoundDrawablePadding(DisplayUtils.dpToPx(6));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        filterContainer.addView(filterText, layoutParams);
        filterContainer.setPadding(0, DisplayUtils.dpToPx(2), 0, DisplayUtils.dpToPx(2));
        layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(96), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The box is 96dp wide and vertically centred. With no horizontal rule it sits at the
        // left, and index -1 appends it.
        addView(filterContainer, LayoutParams.MATCH_PARENT, layoutParams);

        itemCount = sortItems == null ? 0 : sortItems.length;

        if (itemCount != 0) {
            tabLayout = (LinearLayout)View.inflate(getContext(), com.xiaoneng.xnchatui.R.layout.scrollable_tab, null);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(tabLayout, LayoutParams.MATCH_PARENT, layoutParams);

            for (int i = 0; i < itemCount; i++) {
                addTabItem(tabLayout, i);
            }
        }

    }

    /**
     * Marks only the tab at index as selected, so an out-of-range index leaves every tab
     * unselected. It does not notify the listener, and it throws NullPointerException if initViews
     * built no tabs.
     */
    public void selectTab(int index) {
        currentTabIndex = index;
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Values of filterType that are not below typeItems.length are ignored, and filterType must be
     * non-negative. With empty text the plain type name is shown, and type 4 shows the text as it
     * is. Any other type uses its name as a format pattern, so "City: %s" with "Paris" shows
     * "City: Paris". The text is also stored as selectedCity for later callbacks and the dialog.
     */
    public void setFilterText(int filterType, String text) {
        if (filterType < typeItems.length) {
            currentFilterIndex = filterType;
            this.selectedCity = text;
            for(int i = 0, count = filterContainer.getChildCount(); i < count; i++) {
                // The only view holding FILTER_TEXT_ID is the label, so in practice this loop
                // updates just that one view.
                if (filterContainer.getChildAt(i).findViewById(FILTER_TEXT_ID) instanceof TextView) {
                    ((TextView)filterContainer.getChildAt(i).findViewById(FILTER_TEXT_ID))
                            .setText(StringUtils.isEmpty(text) ? typeItems[filterType]
                                    : filterType == 4 ? text : String.format(typeItems[filterType].toString(), text));
                }
            }
        }
    }

    public void setCanRepeatItem(int canRepeatItem) {
        this.canRepeatItem = canRepeatItem;

    }

    /**
     * Shows all tabs, then hides each tab whose index appears in index; values outside the tab
     * range have no effect. Finally it hides child 1, the divider, of the fifth tab. That needs a
     * fifth tab that has a divider, which means six or more sort items.
     */
    public void setHideViewItem(int...index) {
        final int tabCount = tabLayout.getChildCount();
        final int lengthInt = index.length;
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getChildAt(i).setVisibility(View.VISIBLE);
            for(int in = 0; in < lengthInt; in ++) {
                if(i == index[in]) {
                    tabLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
        ((RelativeLayout)tabLayout.getChildAt(4)).getChildAt(1).setVisibility(View.GONE);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    /**
     * Applies the same visual selection as selectTab but leaves currentTabIndex unchanged.
     */
    public void setSelectedItem(int position) {
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }


    /**
     * Must be set before initViews. Replacing it later does not rebuild the tabs.
     */
    public void setSortArray(CharSequence [] sort) {
        this.sortItems = sort;
    }

    /**
     * Must be set before initViews. setFilterText and each dialog show read it again, so later
     * replacements show up there.
     */
    public void setTypeArray(CharSequence [] type) {
        this.typeItems = type;
    }

    /**
     * onTabSelected is called by this view on tab taps. onFilterSelected is not called here; the
     * whole listener is handed to RoomFilterDialog.
     */
    public interface OnSelectChangeListener {

        void onTabSelected(int filterType, int sortType, String cityName);

        void onFilterSelected(int filterType, String typeName, String cityName);
    }
}
