/*
 * Builds a horizontally scrolling row of tabs from styled XML attributes and keeps one of them
 * selected. The constructor reads the attributes into fields, then refreshTabs and setTabItems
 * inflate one LinearLayout container and call createTab once per title. createTab builds a
 * RelativeLayout per tab holding the title TextView, a hidden red dot, an optional divider and
 * indicator views, and a click handler. selectTab restyles every tab through updateTabStyle and
 * scrolls so that neighbouring tabs stay in view; clicks, setTextColors and a bound ViewPager's
 * page changes all go through it. Icon and background fields are read only when tabs are built or
 * restyled, so changes to them show on the next rebuild or selection.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;

/**
 * Description：可滚动指示器Widget
 *
 */
public class ScrollableTabGroup extends ComputableHorizontalScrollView {
    /**
     * Used as the default for both the normal and selected text sizes when those attributes are
     * absent.
     */
    private static final int DEFAULT_SPACING = DisplayUtils.dpToPx(16);
    private static final int DEFAULT_ICON_SIZE = DisplayUtils.dpToPx(18);
    /**
     * 行列模式None
     */
    private final int tabModeNone = 0;
    /**
     * 行列模式Spaced
     */
    private final int tabModeSpaced = 1;
    /**
     * 行列模式Centered
     */
    private final int tabModeCentered = 2;
    /**
     * 间距
     */
    private int tabSpacing;
    /**
     * 所有标题
     */
    private CharSequence[] titles;
    /**
     * 所有副标题
     */
    private CharSequence[] subtitles;
    /**
     * 默认选择Tag
     */
    private int defaultSelectedIndex;
    /**
     * 指示View是否在Top
     */
    private boolean indicatorOnTop;
    /**
     * 通栏指示符Drawable
     */
    private int topIndicatorRes;
    /**
     * 通栏指示符高度
     */
    private int topIndicatorHeight;
    /**
     * 底线指示符Drawable
     */
    private int bottomIndicatorRes;
    /**
     * 底线指示符宽度
     */
    private int bottomIndicatorWidth;
    /**
     * 底线指示符高度
     */
    private int bottomIndicatorHeight;
    /**
     * 底部指示符Margin
     */
    private int indicatorMarginBottom;
    /**
     * 正常(未选择的)颜色
     */
    private int normalTextColor;
    /**
     * 选中的颜色
     */
    private int selectedTextColor;
    /**
     * 未选择的字体大小
     */
    private int normalTextSize;
    /**
     * 选中的字体大小
     */
    private int selectedTextSize;
    /**
     * 选中的字体加粗
     */
    private boolean boldSelected;
    /**
     * 所有的字体加粗
     */
    private boolean boldAll;
    /**
     * 选中加粗时是否设置底部Padding
     */
    private boolean selectedPaddingEnabled;
    /**
     * 等分模式
     */
    private int tabLayoutMode;
    /**
     * 选中文本背景
     */
    private int selectedTabBg;
    /**
     * text背景
     */
    private int tabTextBg;
    /**
     * Tab文本的高度
     */
    private int tabHeight;
    /**
     * 左Padding
     */
    private int paddingLeft;
    /**
     * 右Padding
     */
    private int paddingRight;
    /**
     * 未选中icon
     */
    private int[] normalIcons;
    /**
     * 选中icon
     */
    private int[] selectedIcons;
    /**
     * icon 宽度
     */
    private int iconWidth;
    /**
     * icon 高度
     */
    private int iconHeight;
    /**
     * Tab标识
     */
    private String[] ids;
    /**
     * Tab切换事件
     */
    private OnTabChangeListener tabChangeListener;
    /**
     * 已经选择的Tag
     */
    private int selectedTabIndex;
    /**
     * Holds one RelativeLayout per tab in title order, so a child index equals a tab index. It is
     * null until the first build that has at least one title, and a new container is inflated on
     * each rebuild.
     */
    private LinearLayout tabContainer;
    /**
     * Set by setupWithViewPager; tab clicks move this pager to the clicked index.
     */
    private ViewPager viewPager;
    /**
     * Called on a click that changes the selection, before selectTab runs.
     */
    private onTabChangeBefore tabChangeBeforeListener;
    /**
     * View之间的分割线
     */
    private boolean showDivider = false;
    /**
     * 红点尺寸
     */
    private int dotWidth = DisplayUtils.dpToPx(5);
    private int dotHeight = DisplayUtils.dpToPx(5);

    /**
     * When nonzero, this width replaces the mode-specific margins in createTab.
     */
    private int fixedTabWidth = 0;

    //当前Tab布局
    RelativeLayout currentTabLayout = null;

    public ScrollableTabGroup(Context context) {
        this(context, null);
    }

    public ScrollableTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to the viewport width, so the weight-based layout modes can
        // share out spare space when the tabs are narrower than the view.
        setFillViewport(true);

        // 下标为 ScrollableTabGroup 属性集中的位置
        TypedArray ta = context.obtainStyledAttributes(attrs, com.zallevan.android.R.styleable.ScrollableTabGroup);
        tabSpacing = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_tabSpacing, 0);
        titles = ta.getTextArray(R.styleable.ScrollableTabGroup_stg_titles);
        subtitles = ta.getTextArray(R.styleable.ScrollableTabGroup_stg_subtitles);
        defaultSelectedIndex = ta.getInt(R.styleable.ScrollableTabGroup_stg_defaultSelectedIndex, 0);
        // The selection starts at the default index, before any tabs exist.
        selectedTabIndex = defaultSelectedIndex;

        indicatorOnTop = ta.getBoolean(R.styleable.ScrollableTabGroup_stg_indicatorOnTop, false);
        topIndicatorRes = ta.getResourceId(R.styleable.ScrollableTabGroup_stg_topIndicator, 0);
        topIndicatorHeight = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_topIndicatorHeight, 0);

        bottomIndicatorRes = ta.getResourceId(R.styleable.ScrollableTabGroup_stg_bottomIndicator, 0);
        bottomIndicatorWidth = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_bottomIndicatorWidth, 0);
        bottomIndicatorHeight = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_bottomIndicatorHeight, 0);

        indicatorMarginBottom = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_indicatorMarginBottom, 0);

        normalTextColor = ta.getColor(R.styleable.ScrollableTabGroup_stg_normalTextColor, getResources().getColor(R.color.standard_txt));
        normalTextSize = ta.getDimensionPixelSize(R.styleable.ScrollableTabGroup_stg_normalTextSize, DEFAULT_SPACING);
        selectedTextColor = ta.getColor(R.styleable.ScrollableTabGroup_stg_selectedTextColor, getResources().getColor(R.color.standard_color_yellow));
        selectedTextSize = ta.getDimensionPixelSize(R.styleable.ScrollableTabGroup_stg_selectedTextSize, DEFAULT_SPACING);
        fixedTabWidth = ta.getDimensionPixelSize(R.styleable.ScrollableTabGroup_stg_fixedTabWidth, 0);
        boldSelected = ta.getBoolean(R.styleable.ScrollableTabGroup_stg_boldSelected, false);
        boldAll = ta.getBoolean(R.styleable.ScrollableTabGroup_stg_boldAll, false);
        selectedPaddingEnabled = ta.getBoolean(R.styleable.ScrollableTabGroup_stg_selectedPaddingEnabled, true);
        tabLayoutMode = ta.getInt(R.styleable.ScrollableTabGroup_stg_tabLayoutMode, 0);
        tabHeight = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_tabHeight, DisplayUtils.dpToPx(34));
        paddingLeft = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_paddingLeft, 0);
        paddingRight = ta.getDimensionPixelOffset(R.styleable.ScrollableTabGroup_stg_paddingRight, 0);
        iconWidth = ta.getDimensionPixelSize(R.styleable.ScrollableTabGroup_stg_iconWidth, DEFAULT_ICON_SIZE);
        iconHeight = ta.getDimensionPixelSize(R.styleable.ScrollableTabGroup_stg_iconHeight, DEFAULT_ICON_SIZE);
        showDivider = ta.getBoolean(R.styleable.ScrollableTabGroup_stg_showDivider, false);
        // The dot size is read as a plain integer, not a dimension, and createTab converts it from
        // dp when sizing the dot.
        dotWidth = ta.getInt(R.styleable.ScrollableTabGroup_stg_dotWidth, 5);
        dotHeight = ta.getInt(R.styleable.ScrollableTabGroup_stg_dotHeight, 5);
        ta.recycle();

        // Tabs appear at construction only when the XML supplies titles; otherwise nothing shows
        // until setTitles or one of the reset methods is called.
        refreshTabs();
    }

    /**
     * Builds one tab and appends it to the container, which is why each rebuild must start from an
     * empty view. The tab is also kept in currentTabLayout, so that field ends up holding the last
     * tab built.
     */
    private void createTab(final LinearLayout tabContainer, final int index, boolean hasShadowBackground) {
        currentTabLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        currentTabLayout.setLayoutParams(params);

        TextView textView = new TextView(getContext());
        textView.setId(R.id.tab_group_text_view);
        textView.setGravity(Gravity.CENTER);
        if (index < titles.length) {
            textView.setText(titles[index]);
        }
        if (hasShadowBackground) {
            textView.setShadowLayer(1, 0, 1, getResources().getColor(com.zallevan.android.R.color.color_000000_50));
        }

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The initial highlight follows defaultSelectedIndex, not selectedTabIndex.
        boolean selected = (index == defaultSelectedIndex);
        // This runs before the indicators are built, because the bottom indicator reads the left
        // compound drawable that this call sets.
        updateTabStyle(textView, selected, index);

        // A nonzero resource id means a background was set, so the text view gets the fixed
        // tabHeight instead of wrapping its content.
        if (tabTextBg > 0) {
            textViewParams.height = tabHeight;
        }

        currentTabLayout.addView(textView, textViewParams);

        // The red dot starts GONE, is placed right of the title and top-aligned with it, and is
        // shown by showDot.
        TextView dotTextView = new TextView(getContext());
        dotTextView.setId(R.id.tab_group_dot_view);
        dotTextView.setBackgroundResource(R.drawable.shape_round_red_dot_bg);
        dotTextView.setVisibility(GONE);
        RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(dotWidth), DisplayUtils.dpToPx(dotHeight));
        dotLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tab_group_text_view);
        dotLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_group_text_view);
        currentTabLayout.addView(dotTextView, dotLayoutParams);

        if (showDivider){
            // Only the first tab gets the divider, which sits to the right of its title.
            if (index == 0) {
                TextView dividerView = new TextView(getContext());
                dividerView.setBackgroundColor(Color.parseColor("#29ffffff"));
                RelativeLayout.LayoutParams dividerViewParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(14));
                dividerViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.tab_group_text_view);
                dividerViewParams.setMargins(DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(2), 0);
                dividerViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                currentTabLayout.addView(dividerView, dividerViewParams);
            }
        }
        if (topIndicatorRes != 0) {
            View topIndicatorView = new View(getContext());
            topIndicatorView.setPadding(0, 0, 0, 0);
            topIndicatorView.setBackgroundResource(topIndicatorRes);
            RelativeLayout.LayoutParams topIndicatorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topIndicatorHeight);
            // The strip spans the tab's width and is pinned to the top or the bottom according to
            // indicatorOnTop.
            topIndicatorLayoutParams.addRule(indicatorOnTop ? RelativeLayout.ALIGN_PARENT_TOP
                    : RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The second argument is the child index; MATCH_PARENT equals -1, which addView treats
            // as append.
            currentTabLayout.addView(topIndicatorView, LayoutParams.MATCH_PARENT, topIndicatorLayoutParams);
        }
        if (bottomIndicatorRes != 0) {
            final View bottomIndicatorView = new View(getContext());
            bottomIndicatorView.setPadding(0, 0, 0, 0);
            bottomIndicatorView.setBackgroundResource(bottomIndicatorRes);
            RelativeLayout.LayoutParams bottomIndicatorLayoutParams = new RelativeLayout.LayoutParams(bottomIndicatorWidth, bottomIndicatorHeight);
            // Index 0 is the left compound drawable, which is present only when the tab has an
            // icon for its state.
            Drawable drawable = textView.getCompoundDrawables()[0];
            if (indicatorOnTop) {
                if (drawable != null) {
                    bottomIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
                    // With an icon, the indicator is right-aligned with the text view and pushed
                    // inward by half the gap between text width and indicator width, which centres
                    // it under the text and not under the icon. Example: text measured at 60px
                    // with a 20px indicator gives a margin of (60 - 20) / 2 = 20px.
                    int margin = (int) ((textView.getPaint().measureText(textView.getText().toString()) - bottomIndicatorWidth) / 2);
                    bottomIndicatorLayoutParams.setMargins(0, 0, margin, indicatorMarginBottom);
                } else {
                    bottomIndicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bottomIndicatorLayoutParams.setMargins(0, 0, 0, indicatorMarginBottom);
                }
                // When indicatorOnTop is set, the margin goes on the bottom side; otherwise it
                // goes on the top side.
                bottomIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                if (drawable != null) {
                    bottomIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
//                  测量drawable文字的宽度，去除drawable之后，计算宽度的差除以2作为margin让defaultIndicatorView和下划线对齐
                    int drawableWidth = (int) ((textView.getPaint().measureText(textView.getText().toString()) - bottomIndicatorWidth) / 2);
                    bottomIndicatorLayoutParams.setMargins(0, indicatorMarginBottom, drawableWidth, 0);
                } else {
                    bottomIndicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bottomIndicatorLayoutParams.setMargins(0, indicatorMarginBottom, 0, 0);
                }
                bottomIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            currentTabLayout.addView(bottomIndicatorView, LayoutParams.MATCH_PARENT, bottomIndicatorLayoutParams);
        }

        // The selected state on the tab container is what the click handler checks, so this must
        // match the style applied above.
        currentTabLayout.setSelected(selected);
        currentTabLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected changes nothing; only the tracking
                // call below runs.
                if (!v.isSelected()) {
                    if (tabChangeBeforeListener != null) {
                        tabChangeBeforeListener.beforeTabChange();
                    }

                    // Order: the before-listener runs first, then the restyle and scroll, and then
                    // the change listener, which sees the new selectedTabIndex.
                    selectTab(index);

                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(ScrollableTabGroup.this, v, index);
                    }
                }
                // This runs on every click, whether or not the selection changed.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Spaced mode uses only a right margin and no weight, so tabs keep their natural width.
        // Centered mode splits spare width equally and centres each tab. Any other value puts
        // tabSpacing on both sides and adds weight; for example, a spacing of 16px leaves 32px
        // between adjacent titles.
        if (tabLayoutMode == tabModeSpaced) {
            layout_params.setMargins(0, 0, tabSpacing, 0);
        } else if (tabLayoutMode == tabModeCentered) {
            layout_params.weight = 1;
            layout_params.gravity = Gravity.CENTER;
        } else {
            layout_params.setMargins(tabSpacing, 0, tabSpacing, 0);
            layout_params.weight = 1;
        }
        // A fixed width clears all margins. Weight 1 is still set, so these tabs can also grow
        // into spare viewport width.
        if (fixedTabWidth != 0) {
            layout_params.setMargins(0, 0, 0, 0);
            layout_params.weight = 1;
            layout_params.width = fixedTabWidth;
        }
        tabContainer.addView(currentTabLayout, layout_params);
    }

    private void refreshTabs() {
        // Rebuilds without the text shadow; only resetTabs can request one.
        setTabItems(false);
    }

    /**
     * Applies the selected or normal colour, icon, size, padding, bold and background to one
     * title. Every restyle goes through here, so each branch resets the properties that the other
     * branch may have changed.
     */
    private void updateTabStyle(TextView textView, boolean selected, int index) {
        if (selected) {
            textView.setTextColor(selectedTextColor);
            // Icon arrays may be shorter than the tab list; a tab past the end gets no icon.
            // Example: three selected icons and index 3 gives 3 > 2, so no drawable.
            if (selectedIcons == null || index > selectedIcons.length - 1) {
                textView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable normalDrawable = getResources().getDrawable(selectedIcons[index]);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the icon would have no size.
                normalDrawable.setBounds(0, 0, iconWidth, iconHeight);
                textView.setCompoundDrawables(normalDrawable, null, null, null);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            textView.setPadding(paddingLeft, 0, paddingRight, 0);
            if (boldSelected) {
                textView.getPaint().setFakeBoldText(true);
                if (selectedPaddingEnabled) {
                    // This adds 4px of bottom padding under a bold selected title.
                    textView.setPadding(paddingLeft, 0, paddingRight, 4);
                }
            }
            // A resource id of 0 clears the background when none was set.
            textView.setBackgroundResource(selectedTabBg);
        } else {
            textView.setTextColor(normalTextColor);
            if (normalIcons == null || index > normalIcons.length - 1) {
                textView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable normalDrawable = getResources().getDrawable(normalIcons[index]);
                normalDrawable.setBounds(0, 0, iconWidth, iconHeight);
                textView.setCompoundDrawables(normalDrawable, null, null, null);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            // Bold is cleared explicitly because the same TextView is restyled when selection
            // moves away from it.
            textView.getPaint().setFakeBoldText(false);
            textView.setPadding(paddingLeft, 0, paddingRight, 0);
            textView.setBackgroundResource(tabTextBg);
        }
        // This comes after both branches so that it overrides the bold reset above.
        if (boldAll) {
            textView.getPaint().setFakeBoldText(true);
        }
    }

    private void setTabItems(boolean hasShadowBackground) {
        // With null or empty titles, no container is added and tabContainer keeps its previous
        // value.
        int tabCount = titles == null ? 0 : titles.length;
        if (tabCount == 0) {
            return;
        }
        // The container is inflated without a parent and then attached with MATCH_PARENT in both
        // directions.
        tabContainer = (LinearLayout) View.inflate(getContext(), R.layout.scrollable_tab, null);
        addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        for (int i = 0; i < tabCount; i++) {
            createTab(tabContainer, i, hasShadowBackground);
        }
    }

    public void setTitles(String[] titles) {
        // Unlike resetTitles, this rejects null or empty input before removing the current tabs.
        if (titles == null || titles.length == 0) {
            throw new IllegalArgumentException("Illegal Argument, Absolutely Not NULL!");
        }
        // Existing views are removed first, because setTabItems adds a new container rather than
        // reusing the old one.
        removeAllViews();
        this.titles = titles;
        refreshTabs();
    }

    //隐藏红点
    public void hideDot(int index){
        if (tabContainer == null){
            return;
        }
        // getChildAt returns null for an out-of-range index, so such calls are ignored.
        View view = tabContainer.getChildAt(index);
        if (view != null){
            View dotView = view.findViewById(R.id.tab_group_dot_view);
            // INVISIBLE hides the dot but keeps its space in the layout, unlike the GONE state the
            // dot starts in.
            dotView.setVisibility(INVISIBLE);
        }
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public int getSelectedTabTextColor() {
        return selectedTextColor;
    }

    public int getSelectedTabTextSize() {
        return selectedTextSize;
    }

    public int getTabTextColor() {
        return normalTextColor;
    }

    public int getTabTextSize() {
        return normalTextSize;
    }

    public boolean isFakeBold() {
        return boldSelected;
    }

    public void selectTab(int index) {
        // The index is stored even when no tabs exist yet, so it applies once the tabs are
        // restyled later.
        selectedTabIndex = index;
        if (tabContainer == null) {
            return;
        }
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            tabContainer.getChildAt(i).setSelected(i == index);
            updateTabStyle((TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_group_text_view), i == index, i);
        }

        int scrollX;
        // The view scrolls back if the previous tab's left edge is left of the visible area.
        // Example: a left edge of 300 with scrollX 350 gives -50, which scrolls 50px left. For
        // index 0, getChildAt(-1) returns null, so the tab itself is used.
        View preTabView = tabContainer.getChildAt(index - 1);
        if (preTabView != null) {
            scrollX = preTabView.getLeft() - getScrollX();
            if (scrollX < 0) {
                smoothScrollBy(scrollX, 0);
            }
        } else if (index == 0) {
            View currTabView = tabContainer.getChildAt(index);
            if (currTabView != null) {
                scrollX = currTabView.getLeft() - getScrollX();
                if (scrollX < 0) {
                    smoothScrollBy(scrollX, 0);
                }
            }
        }

        // The view scrolls forward if the next tab, or the tab itself when it is the last one,
        // reaches past the right edge. Example: right edge 900, scrollX 200 and width 600 give
        // 100, which scrolls 100px right.
        View nextTabView = tabContainer.getChildAt(index + 1);
        if (index == count - 1) {
            nextTabView = tabContainer.getChildAt(index);
        }

        if (nextTabView != null) {
            scrollX = nextTabView.getRight() - getScrollX() - getWidth();
            if (scrollX > 0) {
                smoothScrollBy(scrollX, 0);
            }
        }
    }

    /**
     * 设置文字颜色
     *
     * @param normalTextColor  正常状态的文字颜色
     * @param selectedTextColor 选中状态的文字颜色
     */
    public void setTextColors(int normalTextColor, int selectedTextColor) {
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        // Reapplies the styles through selectTab, which may also scroll the row.
        selectTab(selectedTabIndex);
    }

    /**
     * 显示红点
     */
    public void showDot(int index) {
        if (tabContainer == null) {
            return;
        }
        View view = tabContainer.getChildAt(index);
        if (view != null) {
            View dotView = view.findViewById(R.id.tab_group_dot_view);
            dotView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置 Tab 是否 visible
     */
    public void setTabVisible(Boolean isVisible) {
        // currentTabLayout holds the last tab built by createTab, so this changes only that tab.
        if (currentTabLayout != null) {
            currentTabLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // The styles are cleared, but selectedTabIndex keeps its value.
        if (tabContainer == null) {
            return;
        }
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            tabContainer.getChildAt(i).setSelected(false);
            updateTabStyle((TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_group_text_view), false, i);
        }
    }

    /**
     * 设置各个 Tab 的显示文字
     *
     * @param texts 与子项的 tab 个数吻合
     */
    public void setTabTexts(String... texts) {
        if (texts == null) {
            return;
        }
        // If there are fewer texts than tabs, the remaining tabs keep their titles; null entries
        // and extra texts are skipped.
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i < texts.length && texts[i] != null) {
                ((TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_group_text_view)).setText(texts[i]);
            }
        }
    }

    public interface OnTabChangeListener {
        public void onTabChanged(ScrollableTabGroup widget, View v, int index);
    }

    /**
     * Tab切换之前
     *
     */
    public interface onTabChangeBefore {

        public void beforeTabChange();

    }


    /**
     * Description：Reset所有的Titles
     *
     * @param titles
     */
    public void resetTitles(String[] titles) {
        // Unlike setTitles, this accepts null or empty titles, which leaves no tabs shown.
        removeAllViews();
        this.titles = titles;
        refreshTabs();
    }

    public void resetTitlesAndSubtitles(String[] titles, String[] subtitles) {
        removeAllViews();
        this.titles = titles;
        this.subtitles = subtitles;
        refreshTabs();
    }

    /**
     * The ids are stored only; none of the code shown here reads them.
     */
    public void setIds(String[] ids) {
        this.ids = ids;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener goes to the tab container rather than to this view. It is dropped if no
        // tabs exist yet, and a rebuild creates a container without it.
        if (tabContainer != null) {
            tabContainer.setOnClickListener(l);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * 设置选中后text背景
     */
    public void setSelectedTabTextBg(@DrawableRes int res) {
        // This takes effect on the next restyle, through selectTab, clearSelection or a rebuild.
        this.selectedTabBg = res;
    }

    /**
     * 设置未选中
     */
    public void setTabTextBg(@DrawableRes int res) {
        this.tabTextBg = res;
    }

    /**
     * 文字颜色
     *
     * @param colors ColorStateList
     */
    public void setTabTextColor(ColorStateList colors) {
        // A ColorStateList set here stays only until the next updateTabStyle call, which sets the
        // stored int colours again.
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_group_text_view);
            textView.setTextColor(colors);
        }
    }

    /**
     * 文字大小
     */
    public void setTabTextSize(int size) {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i).findViewById(R.id.tab_group_text_view);
            // TextView.setTextSize(float) uses sp units, while updateTabStyle sets sizes in
            // pixels.
            textView.setTextSize(size);
        }
    }

    /**
     * 设置切换之前的监听
     *
     */
    public void setmOnTabChangeBefore(onTabChangeBefore l) {
        this.tabChangeBeforeListener = l;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        this.viewPager = viewPager;
        // This replaces any change listener set earlier. A tab click sets the pager page, whose
        // onPageSelected then calls selectTab again for the same index.
        this.setOnTabChangeListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(ScrollableTabGroup widget, View v, int index) {
                if (ScrollableTabGroup.this.viewPager != null) {
                    ScrollableTabGroup.this.viewPager.setCurrentItem(index);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                /**
                 * 统计添加
                 */
                if (subtitles != null && position < subtitles.length && titles != null && position < titles.length) {
                    SensorsAutoTrackUtils.getInstance().trackEvent(subtitles[position]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This is the only rebuild that can turn on the title shadow.
     */
    public void resetTabs(String[] titles, String[] subtitles, boolean needShadowBg) {
        removeAllViews();
        this.titles = titles;
        this.subtitles = subtitles;
        setTabItems(needShadowBg);
    }

    public void resetTabsWithIcons(String[] titles, String[] subtitles, int[] normalIcons, int[] selectedIcons) {
        removeAllViews();
        this.titles = titles;
        this.subtitles = subtitles;
        // The icon arrays stay in their fields and apply to later rebuilds and restyles too.
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
        refreshTabs();
    }

}
