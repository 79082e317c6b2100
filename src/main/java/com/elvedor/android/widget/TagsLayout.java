/*
 * A flow layout for tag views: it takes its children from an Adapter and wraps to a new row when
 * the next child would overflow the padded width. setAdapter registers an observer, so the
 * adapter's notifyDataSetChanged rebuilds the children through populateChildren. onMeasure
 * measures each child and sums the row heights to set its own height, and onLayout then places the
 * children with the same wrapping rule. The two methods must stay in step, or children will land
 * outside the measured height.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.database.Observable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class TagsLayout extends ViewGroup {

    /**
     * Field initializers run after the ViewGroup constructor, so getResources is already available
     * to convert these dp values.
     */
    private final int defaultHorizontalSpacing = dpToPx(6);
    private final int defaultVerticalSpacing = dpToPx(10);
    private Adapter adapter;
    private int verticalSpacing = defaultVerticalSpacing;
    private int horizontalSpacing = defaultHorizontalSpacing;
    private final TagsLayoutDataObserver dataObserver = new TagsLayoutDataObserver();

    public TagsLayout(Context context) {
        super(context);
        init();
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
                .getDisplayMetrics());
    }

    /**
     * 将adapter中的childViews添加到本view中
     */
    private void populateChildren() {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // Each repopulate starts from an empty view, so the adapter is the only source of
        // children.
        removeAllViews();
        final int count = adapter.getCount();

        View child;
        for (int i = 0; i < count; i++) {
            child = adapter.getView(i);
            // Null or GONE views from the adapter are dropped, so child indices can differ from
            // adapter positions.
            if (child == null || GONE == child.getVisibility()) {
                continue;
            }
            // WRAP_CONTENT lets measureChild size each tag to its content, capped by this layout's
            // width minus its padding.
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT));
        }
    }

    /**
     * 设置Adapter，初始化本view的childViews
     */
    private void setAdapterInner(Adapter adapter) {
        // The observer is removed from the old adapter first. android.database.Observable throws
        // when an observer is registered twice, so setting the same adapter again would otherwise
        // fail.
        if (this.adapter != null) { //如果不为空，则删除监听
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            this.adapter.registerObserver(dataObserver); //为调用notifyDataSetChanged后显示新的数据
        }
        populateChildren();
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Wraps any incoming params as MarginLayoutParams; onMeasure and onLayout here never read
        // the margins.
        return new MarginLayoutParams(p);
    }

    /***** 以下为get、set *****/

    public Adapter getAdapter() {
        return adapter;
    }

    public int getSpacingOrientationH() {
        return horizontalSpacing;
    }

    public int getSpacingOrientationV() {
        return verticalSpacing;
    }

    /***** 以下为TagsLayout继承ViewGroup后重写的方法 *****/

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int spacingOrientationV = getSpacingOrientationV(); //获取垂直方向间距
        int spacingOrientationH = getSpacingOrientationH(); //获取水平方向间距

        // currentWidth starts at the left padding and is tested against this right edge, which
        // makes the fit test the same as onMeasure's test against the padded width.
        int totalWidth = getMeasuredWidth() - getPaddingRight(); //获取用于摆放子view的总宽度
        int currentHeight = getPaddingTop();
        int currentWidth = getPaddingLeft();
        int lineHeight = 0;
        int width = 0;
        int height = 0; //用于记下每个child的measureWidth和measureHeight
        View child; //用于储存每次遍历到的child
        int childCount = getChildCount(); //获取子view的数量

        for (int i = 0; i < childCount; i++) {  // 逐步确定动态的三个量：currentHeight;currentWidth;lineHeight;得到child的top,left

            child = getChildAt(i);
            if (child == null || View.GONE == child.getVisibility()) {
                continue;
            }

            height = child.getMeasuredHeight();
            width = child.getMeasuredWidth();

            //先换行test,再child.layout(换行处理,child.layout)
            if (currentWidth + width <= totalWidth) {  // 判断情况：不需要换行
                child.layout(currentWidth, currentHeight, currentWidth + width, currentHeight +
                        height); //摆放当前的child
                lineHeight = Math.max(lineHeight, height); //调整lineHeight
                // Spacing is added after every child but only matters when the next child is
                // tested. With a width of 300, spacing 18 and three tags 100 wide, the third test
                // is 236 + 100 > 300, so the third tag wraps.
                currentWidth += width + spacingOrientationH; //调整currentWidth
            } else {  // 判断情况：需要换行，上一行的height在遍历到这里时已经能确定了
                currentHeight += lineHeight; //调整currentHeight
                // No gap is added for index 0, so a first child wider than the row stays at the
                // top padding instead of being pushed down.
                currentHeight += (i == 0 ? 0 : spacingOrientationV);
                child.layout(getPaddingLeft(), currentHeight, getPaddingLeft() + width,
                        currentHeight + height); //摆放新一行的第一个child
                currentWidth = getPaddingLeft() + width + spacingOrientationH; //调整currentWidth
                lineHeight = height;  // 换行后重新赋值（最大值不断变化）
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width set here is read back below as the width available for rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  // 这一行必须要有，才能确定宽度MeasureSpec
        //新行开始测量时，currentWidth重新赋值，currentHeight加上lineHeight，lineHeight重新赋值

        int spacingOrientationV = getSpacingOrientationV(); //获取垂直方向间距
        int spacingOrientationH = getSpacingOrientationH(); //获取水平方向间距

        int totalWidth = getMeasuredWidth();  // 总宽度（包含padding）
        int totalWidthUnpadding = totalWidth - (getPaddingLeft() + getPaddingRight());

        int currentHeight = getPaddingTop(); //currentHeight 是用于反映当前measurehHeight的值
        int currentWidth = 0;
        int lineHeight = 0;
        int height = 0; //用于记下每个child的measureHeight
        int width = 0;
        View child; //用于储存每次遍历到的child
        int childCount = getChildCount(); //获取子view的数量

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child == null || View.GONE == child.getVisibility()) {
                continue;
            }

            // measureChild subtracts this layout's padding from the parent spec before measuring
            // the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);  // 计算每个child的测量宽度、高度尺寸

            height = child.getMeasuredHeight();

            width = child.getMeasuredWidth();

            if (currentWidth + width <= totalWidthUnpadding) {  // 不需要换行
                lineHeight = Math.max(lineHeight, height);  // 更新lineHeight
                currentWidth += width + spacingOrientationH;  // 更新currentWidth  // 添加横向间距

            } else {  // 需要换行
                // At this point lineHeight still holds the tallest child of the row that just
                // ended.
                currentHeight += lineHeight; //在调整lineHeight前调整currentHeight，lineHeight是上一行的行高
                currentHeight += (i == 0 ? 0 : spacingOrientationV);  // 添加纵向间距
                currentWidth = width + spacingOrientationH;  // 换行后重新赋值
                lineHeight = height;  // 换行后重新赋值（最大值不断变化）
            }
        }

        // Adds the last row, which the wrap branch never closes. Rows 40 and 50 high, with spacing
        // 30 and padding 10 top and bottom, give 10 + 40 + 30 + 50 + 10 = 140.
        currentHeight += (lineHeight + getPaddingBottom());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an EXACTLY height, the size chosen by super.onMeasure is kept whatever the content
        // needs.
        if (MeasureSpec.EXACTLY != heightMode) {  // 不是在 限定控件高度 的情况下
            // 用计算出的总高度确定当前view的高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec
                    .EXACTLY);
            setMeasuredDimension(getMeasuredWidth(), currentHeight);
        }
    }

    /***** 以下为对外公开的set方法 *****/

    /**
     * 设置Adapter
     *
     * @param adapter adapter
     */
    public void setAdapter(Adapter adapter) {

        // A null adapter detaches the current one, clears the children and returns.
        removeAllViews();
        if (adapter == null) {
            setAdapterInner(null);
            postInvalidate();
            return;
        }
        // Both removeAllViews above and populateChildren clear the children, so the new adapter's
        // views fully replace the old ones.
        setAdapterInner(adapter);

    }

    /**
     * 设置水平方向间距
     *
     * @param spacingOrientationH 水平方向间距
     */
    public void setSpacingOrientationH(int spacingOrientationH) {
        horizontalSpacing = spacingOrientationH;
        // requestLayout reruns onMeasure and onLayout, so the new spacing changes both where rows
        // break and the total height.
        requestLayout();
    }

    /**
     * 设置垂直方向间距
     *
     * @param spacingOrientationV 垂直方向间距
     */
    public void setSpacingOrientationV(int spacingOrientationV) {
        verticalSpacing = spacingOrientationV;
        requestLayout();
    }

    /***** 以下为内部类 *****/

    /**
     * TagsLayout的Adapter，继承后实现自己需要的Adapter
     */
    public static abstract class Adapter {

        /**
         * 用于监听该Adapter启用notifyDataSetChanged()
         */
        private final AdapterDataObservable observable = new AdapterDataObservable();

        /**
         * 通知数据变化，重新添加childViews
         */
        public final void notifyDataSetChanged() {
            // Every observer registered on this adapter rebuilds its own layout, so one adapter
            // can serve several TagsLayouts.
            observable.notifyChanged();
        }

        public void registerObserver(AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }

        /**
         * 根据position获取childview
         *
         * @param position 位置
         * @return childview
         */
        public abstract View getView(int position);

        /**
         * 获取Adapter的子views总数
         *
         * @return size
         */
        public abstract int getCount();
    }

    /**
     * 针对于Adapter的AdapterDataObservable的Observer
     */
    private abstract class AdapterDataObserver {

        public abstract void onChanged();
    }

    /**
     * 针对于Adapter的Observable
     */
    private static class AdapterDataObservable extends Observable<AdapterDataObserver> {

        public void notifyChanged() {
            // mObservers is the list that android.database.Observable keeps, filled through
            // registerObserver.
            for (AdapterDataObserver observer : mObservers) {
                if (null == observer) {
                    continue;
                }
                observer.onChanged();
            }
        }
    }

    private class TagsLayoutDataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            // populateChildren removes and re-adds the views, which schedules a new measure and
            // layout pass.
            populateChildren();
        }
    }

}
