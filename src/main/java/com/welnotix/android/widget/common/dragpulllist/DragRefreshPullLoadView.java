/*
 * Wraps one scrollable content view, an AdapterView, ScrollView or WebView, between a pull-down
 * header and a pull-up footer in a vertical layout, and drives both from one value: the header's
 * top margin. The margin rests at minus the header height, hiding the header above; higher values
 * reveal the header, lower ones push the content up to reveal the footer. Touches on the content
 * go through isPullAllowed, then move the margin and update the header or footer state; release
 * starts a refresh or load, or posts handler messages that animate the margin in 35 px steps every
 * 50 ms. A 10 s timeout message ends a refresh that callers never stop.
 */
package com.welnotix.android.widget.common.dragpulllist;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;
import com.zallevan.android.R;

/**
 * 下拉刷新上拉加载
 */
public class DragRefreshPullLoadView extends LinearLayout implements DragHeaderView.OnStartRefreshListener{
    // ****************** 初始化变量 ******************
    private DragHeaderView headerView;
    private PullFooterView footerView;
    /**
     * 当前视图的上下文
     */
    private Context context;
    /**
     * 上一次的Y值
     */
    private int lastTouchY = -1;
    /**
     * 布局文件中的内容
     */
    private View contentView;
    /**
     * 拉动的方向: 0代表上拉  1代表下拉
     */
    private int pullDirection = -1;

    /**
     * 注册下拉刷新功能监听器
     */
    private OnDragRefreshListener dragRefreshListener;
    /**
     * 注册上拉加载功能监听器
     */
    private OnPullLoadListener pullLoadListener;// 注册加载更多的监听器

    // ****************** 状态变量 ******************
    /**
     * 下拉刷新是否可用
     */
    private boolean dragRefreshEnabled = true;
    /**
     * 上拉加载是否可用
     */
    private boolean pullLoadEnabled = true;
    /**
     * 请求网络数据是否失败
     */
    private boolean requestDataFailed = true;
    /**
     * 是否需要显示"数据为空"和"请求网络失败"的界面
     */
    private boolean hasEmptyView = true;

    /**
     * 数据提供者，决定上拉到底后是否只回弹而不触发加载
     */
    private DataProvider dataProvider;

    private final static int INVALID_POINTER = -1;

    // 拖动阻尼系数
    private final static float DRAG_RESISTANCE = 0.5f;

    /**
     * Pixels moved per animation step; with a 60 px header, hiding from margin 0 takes two steps,
     * 0 to -35 to -60, 50 ms apart.
     */
    private final static int SCROLL_STEP_PX = 35;

    /**
     * Delay of the message posted when the header enters REFRESHING; unless completeRefresh or
     * resetFooter removes it first, the handler ends whichever side is still refreshing.
     */
    private final static long REFRESH_TIMEOUT_MS = 10000;

    private final static int MESSAGE_DELAY_MS = 50;

    /**
     * 头的高度
     */
    private int headerHeight;
    /**
     * 尾的高度
     */
    private int footerHeight;
    /**
     * 消息集合
     */
    private final static int MSG_HEADER_SCROLL_TOP = 1;
    /**
     * The HIDE and HIDE_DONE messages animate alike; only the DONE variants reset the header or
     * footer to NORMAL once the margin arrives.
     */
    private final static int MSG_HEADER_HIDE = 2;
    private final static int MSG_HEADER_HIDE_DONE = 3;
    private final static int MSG_HEADER_HOLD = 4;
    private final static int MSG_FOOTER_HIDE = 5;
    private final static int MSG_FOOTER_HIDE_DONE = 6;
    private final static int MSG_REFRESH_DELAYED = 7;

    /**
     * 带延迟时间的下拉刷新动画
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The margin is read once and each case works on this copy, writing it back through
            // setHeaderTopMargin; an unfinished case removes its own queued message before
            // reposting, leaving at most one pending copy of that kind.
            int currentHeaderTopMargin = getHeaderTopMargin();
            switch (msg.what) {
                // Slides a pulled-out header back until the margin is exactly 0, the fully shown
                // refreshing position; a margin already at or below 0 ends the loop.
                case MSG_HEADER_SCROLL_TOP:
                    if (currentHeaderTopMargin > 0) {
                        currentHeaderTopMargin -= SCROLL_STEP_PX;
                        if (currentHeaderTopMargin < 0) {
                            currentHeaderTopMargin = 0;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_HEADER_SCROLL_TOP);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_HEADER_SCROLL_TOP), MESSAGE_DELAY_MS);
                    }
                    break;
                // Lowers the margin to -headerHeight, clamped there, hiding the header without
                // changing its state.
                case MSG_HEADER_HIDE:
                    if (currentHeaderTopMargin > -headerHeight) {
                        currentHeaderTopMargin -= SCROLL_STEP_PX;
                        if (currentHeaderTopMargin < -headerHeight) {
                            currentHeaderTopMargin = -headerHeight;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_HEADER_HIDE);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_HEADER_HIDE), MESSAGE_DELAY_MS);
                    }
                    break;
                // Same hiding loop, but once hidden it sets NORMAL; with no break it then runs the
                // HOLD step, which only moves a margin below -(headerHeight + footerHeight).
                case MSG_HEADER_HIDE_DONE:
                    if (currentHeaderTopMargin > -headerHeight) {
                        currentHeaderTopMargin -= SCROLL_STEP_PX;
                        if (currentHeaderTopMargin < -headerHeight) {
                            currentHeaderTopMargin = -headerHeight;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_HEADER_HIDE_DONE);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_HEADER_HIDE_DONE), MESSAGE_DELAY_MS);
                    } else {
                        setHeaderState(State.NORMAL);
                    }
                    // 继续执行 MSG_HEADER_HOLD 的回弹逻辑
                case MSG_HEADER_HOLD:
                    // The hold position shows the whole footer: with a 60 px header and a 50 px
                    // footer, pullMax is -110, so a margin of -140 steps up to -110 and stops,
                    // keeping the footer in view while loading.
                    int pullMax = -(headerHeight + footerHeight);
                    if (currentHeaderTopMargin < pullMax) {
                        currentHeaderTopMargin += SCROLL_STEP_PX;
                        if (currentHeaderTopMargin > pullMax) {
                            currentHeaderTopMargin = pullMax;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_HEADER_HOLD);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_HEADER_HOLD), MESSAGE_DELAY_MS);
                    }
                    break;
                // Raises the margin to -headerHeight, sliding the footer out of view while leaving
                // its state as it is.
                case MSG_FOOTER_HIDE:
                    if (currentHeaderTopMargin < -headerHeight) {
                        currentHeaderTopMargin += SCROLL_STEP_PX;
                        if (currentHeaderTopMargin > -headerHeight) {
                            currentHeaderTopMargin = -headerHeight;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_FOOTER_HIDE);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_FOOTER_HIDE), MESSAGE_DELAY_MS);
                    }
                    break;
                case MSG_FOOTER_HIDE_DONE:
                    if (currentHeaderTopMargin < -headerHeight) {
                        currentHeaderTopMargin += SCROLL_STEP_PX;
                        if (currentHeaderTopMargin > -headerHeight) {
                            currentHeaderTopMargin = -headerHeight;
                        }
                        setHeaderTopMargin(currentHeaderTopMargin);
                        scrollHandler.removeMessages(MSG_FOOTER_HIDE_DONE);
                        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_FOOTER_HIDE_DONE), MESSAGE_DELAY_MS);
                    } else {
                        setFooterState(State.NORMAL);
                    }
                    break;
                // The header is checked first, so when both sides are refreshing only the header
                // is completed by the timeout.
                case MSG_REFRESH_DELAYED:
                    scrollHandler.removeMessages(MSG_REFRESH_DELAYED);
                    if (getHeaderState() == State.REFRESHING) {
                        completeRefresh();
                    } else if (footerView.getState() == State.REFRESHING) {
                        resetFooter();
                    }
                    break;
            }
        }
    };

    /**
     * The styled attribute decides whether list content gets an empty view, defaulting to true.
     * The header is built here, before the layout's children are inflated, so it becomes child 0.
     */
    public DragRefreshPullLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DragRefreshPullLoadView);
            hasEmptyView = ta.getBoolean(R.styleable.DragRefreshPullLoadView_drpl_hasEmptyView, true);
            ta.recycle();
        }
        this.context = context;
        init();
    }

    /**
     * 整体初始化
     */
    private void init() {
        /**
         * 纵向排列的线性布局
         */
        setOrientation(LinearLayout.VERTICAL);
        initHeaderView();
    }

    private void setupContentView() {
        // Index 1 is the first child from the layout, since the header already sits at index 0;
        // anything other than an AdapterView, ScrollView or WebView is rejected.
        contentView = getChildAt(1);
        if (contentView == null
                || !(contentView instanceof AdapterView) && !(contentView instanceof ScrollView)&& !(contentView instanceof WebView)) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView or WebView in this layout!");
        }
        //内容为AdapterView时,把requestFailButton和noDataButton加入界面
        if (hasEmptyView && contentView instanceof AdapterView) {
            View emptyView = View.inflate(getContext(), R.layout.drag_pull_empty_view, null);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ((AdapterView) contentView).setEmptyView(emptyView);
            // The retry button starts a refresh through triggerRefresh, which shows the header at
            // once without a pull gesture.
            findViewById(R.id.request_fail_button).setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    triggerRefresh();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
        }
        // Dragging is handled in this listener on the content; lastTouchY is seeded on ACTION_DOWN
        // by onInterceptTouchEvent, and returning false leaves a move to the content's own
        // scrolling.
        contentView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY(); // 获取当前y轴偏移(该值带有方向)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handleTouchRelease();
                        break;
                    case MotionEvent.ACTION_MOVE: // 触摸移动,调整headerview容器为顶部间隔,负值为隐藏(不完全)
                        // Raw screen Y does not shift as the header and content move under the
                        // finger. Example: lastTouchY 400 and y 430 give deltaY +30, a downward
                        // drag.
                        int deltaY = y - lastTouchY; // 负值为向上移动
                        int displayMargin = getHeaderTopMargin() + deltaY; // moveDrag之后重设页眉顶部间隔的新高度
                        // 刷新中向上拖动时,页头最多收回到隐藏位置
                        if (deltaY < 0 && getHeaderState() == State.REFRESHING) {
                            // While the header refreshes, an upward drag moves the margin with the
                            // finger but never below -headerHeight, so the header can be pushed
                            // away without revealing the footer.
                            if (displayMargin < -headerHeight) {
                                displayMargin = -headerHeight;
                            }
                            setHeaderTopMargin(displayMargin);
                        }
                        // Mirror case: while the footer loads, a downward drag raises the margin
                        // at most to -headerHeight, hiding the footer without revealing the
                        // header.
                        if (deltaY > 0 && footerView.getState() == State.REFRESHING) {
                            if (displayMargin > -headerHeight) {
                                displayMargin = -headerHeight;
                            }
                            setHeaderTopMargin(displayMargin);
                        }
                        // Updated before the allow check, so a move the content scrolls itself
                        // still becomes the base for the next delta.
                        lastTouchY = y;
                        if (!isPullAllowed(deltaY)) {
                            return false;
                        }
                        // pullDirection was just set by isPullAllowed; the enabled flags are
                        // checked again so a disabled side never moves.
                        if (pullDirection == 1 && dragRefreshEnabled) {
                            updateHeaderState(deltaY);
                        } else if (pullDirection == 0 && pullLoadEnabled) {
                            updateFooterState(deltaY);
                        }
                        return true;

                }
                return false;
            }

        });
    }

    /**
     * 返回true时,上拉到底只回弹,不触发加载
     */
    private boolean canPullLoad() {
        // A missing provider counts as false, so a pull past the footer threshold can load; true
        // puts the footer in RELEASE_TO_END, and release then only bounces back via resetFooter.
        return dataProvider != null ? dataProvider.canLoadMore(this) : false;
    }

    /**
     * 判断当前拖动是否由本控件处理,并记录拉动方向
     *
     * @param deltaY 本次拖动的增量
     */
    private boolean isPullAllowed(int deltaY) {
        // Returns true and records pullDirection, 1 for down and 0 for up, when this layout should
        // take the drag. An idle header or footer already in view keeps the drag whatever the
        // delta; otherwise the content must sit at its top for a downward delta or its bottom for
        // an upward one, so a zero delta with both hidden is refused.
        if (contentView != null) { // 若正在执行下拉刷新动画，可上拉加载，但无法二次进行下拉刷新
            int headerTopMargin = getHeaderTopMargin();
            // 如果当前显示页头,且页头不是正在刷新状态
            if (headerTopMargin > -headerHeight && getHeaderState() != State.REFRESHING) {
                // The header stays in charge even on an upward move, so a partly shown header can
                // be pushed back by hand.
                pullDirection = 1;
                return true;
            } // 如果当前显示页脚,且页脚不是正在刷新状态
            if (headerTopMargin < -headerHeight && getFooterState() != State.REFRESHING) {
                pullDirection = 0;
                return true;
            }
            if (contentView instanceof AdapterView) {
                AdapterView adapterView = (AdapterView) contentView;
                if (deltaY > 0) { // 下滑
                    View itemView = adapterView.getChildAt(0); //adapterView中的第一个子view
                    // 检查是否第一个条目显示在最上面
                    if (itemView == null) {
                        pullDirection = 1;
                        return true;
                    } else if (adapterView.getFirstVisiblePosition() == 0 && itemView.getTop() >= 0 && dragRefreshEnabled && footerView.getState() != State.REFRESHING) {
                        pullDirection = 1;
                        return true;
                    }
                } else if (deltaY < 0) { // 上拉
                    View lastItemView = adapterView.getChildAt(adapterView.getChildCount() - 1); //adapterView中的最后一个子view
                    // 检查是否最后一个条目显示在最下面
                    if (lastItemView == null) {
                        pullDirection = 0;
                        return true;
                    } else if (lastItemView.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == (adapterView.getCount() - 1) && pullLoadEnabled && getHeaderState() != State.REFRESHING) {
                        pullDirection = 0;
                        return true;
                    }
                }
            } else if (contentView instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) contentView;
                //scrollView中的第一个子view
                View childView = scrollView.getChildAt(0);
                if (childView == null) {
                    return false;
                }
                if (deltaY > 0 && scrollView.getScrollY() == 0 && dragRefreshEnabled && footerView.getState() != State.REFRESHING) {
                    pullDirection = 1;
                    return true;
                } else if (deltaY < 0 && ((childView.getMeasuredHeight() <= getHeight() + scrollView.getScrollY())) && pullLoadEnabled && getHeaderState() != State.REFRESHING) {
                    pullDirection = 0;
                    return true;
                }
            }else if (contentView instanceof WebView) {
                WebView webView = (WebView) contentView;
                if (deltaY > 0 && webView.getScrollY() == 0 && dragRefreshEnabled && footerView.getState() != DragRefreshPullLoadView.State.REFRESHING) {
                    pullDirection = 1;
                    return true;
                } else if (deltaY < 0 && ((webView.getContentHeight() * webView.getScale() <= getHeight() + webView.getScrollY())) && pullLoadEnabled && getHeaderState() != DragRefreshPullLoadView.State.REFRESHING) {
                    pullDirection = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 测量view
     *
     * @param view
     */
    private void measureView(View view) {
        // 获取View中的布局属性
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {// MATCH_PARENT ，占满其父容器
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; MATCH_PARENT or WRAP_CONTENT are measured
        // unconstrained, giving the view's natural height, which becomes headerHeight or
        // footerHeight before any layout pass.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 触摸结束时对参数进行处理(已进入刷新状态,改为固定间隔,或自动回弹关闭)
     */
    private void handleTouchRelease() {
        // On a downward pull, a margin of 0 or more starts a refresh and anything lower hides the
        // header. On an upward pull, a footer in RELEASE_TO_END just returns, a margin at or below
        // -(headerHeight + footerHeight) starts loading, and anything else hides the footer; with
        // 60 and 50 px, releasing at -115 loads and at -90 hides.
        int currentTopMargin = getHeaderTopMargin();
        // 判断如果是在刷新状态,改变状态为刷新中,并摆正位置为显示headerHeight
        if (pullDirection == 1 && dragRefreshEnabled) {
            if (currentTopMargin >= 0) {
                startRefresh();
            } else { //如果不是刷新状态,则隐藏头部
                scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_HEADER_HIDE));
            }
        } else if (pullDirection == 0 && pullLoadEnabled) {
            if (footerView.getState() == State.RELEASE_TO_END) {
                resetFooter();
            } else if (Math.abs(currentTopMargin) >= (headerHeight + footerHeight)) {
                startLoadMore();
            } else {
                scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_FOOTER_HIDE));
            }
        }
    }

    /**
     * The fail text shows when requestDataFailed is set, otherwise the no-data text; either lookup
     * is null when no empty view was added.
     */
    private void updateRequestFailView() {
        if (contentView instanceof AdapterView) {
            View noDataText = findViewById(R.id.no_data_text);
            View requestFailText = findViewById(R.id.request_fail_text);
            if (requestFailText != null) {
                requestFailText.setVisibility(requestDataFailed ? VISIBLE : GONE);
            }
            if (noDataText != null) {
                noDataText.setVisibility(requestDataFailed ? GONE : VISIBLE);
            }
        }
    }

    /**
     * This margin is the widget's single position value: -headerHeight is rest, 0 shows the full
     * header, -(headerHeight + footerHeight) shows the full footer.
     */
    private int getHeaderTopMargin() {
        return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    /**
     * 底部加载
     */
    private void initFooterView() {
        // Built after the content view so it lands below it; its measured height fixes both its
        // layout height and footerHeight.
        footerView = new PullFooterView(context, this);
        //测量view
        measureView(footerView);
        //设置footer高度
        footerHeight = footerView.getMeasuredHeight();
        //重新设定宽高
        LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerView.getMeasuredHeight());
        addView(footerView, footerParams);
        // 必须保证footerView被添加至第三个位置,此处逻辑依赖的是头部布局文件的3块区域排列
        if (getChildCount() < 3) {
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
    }

    /**
     * 下拉与底部加载都用到
     */
    private void setFooterState(State state) {
        footerView.setState(state);
    }

    /**
     * 下拉与底部加载都用到
     * @param state
     */
    private void setHeaderState(State state) {
        headerView.setState(state);
        // Entering REFRESHING hides both empty-view texts during the new request; completeRefresh
        // shows the matching one again.
        if(state==State.REFRESHING){//布局中显示刷新的UI
            hideEmptyViews();
        }

    }

    /**
     * 设置头部间隔
     *
     * @param tm
     */
    private void setHeaderTopMargin(int tm) {
        // Writing the params back requests a new layout, which moves the header and, with it, the
        // content and footer.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.topMargin = tm;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * 布局中初始化头部布局
     */
    private void initHeaderView() {
        headerView = new DragHeaderView(context, this);
        measureView(headerView);//测量View
        headerHeight = headerView.getMeasuredHeight();
        //重新设定宽高
        LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.topMargin = -headerHeight; // 初始隐藏头部
        addView(headerView, headerParams);
    }

    /**
     * 移动headerView
     *
     * @param deltaY
     * @return 当前头部高度
     */
    private int moveHeaderBy(int deltaY) {
        // Applies deltaY to the margin and returns the result, but rejects a whole step that would
        // cross -headerHeight against the pull direction, so a downward pull cannot turn into
        // showing the footer or the reverse. Example: header 60, margin -50, deltaY -15 while
        // pulling down gives -65, below -60, so the margin stays -50.
        LinearLayout.LayoutParams currentParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        int currentTopMargin = currentParams.topMargin;
        // 对已在移动至最后位置的headerView进行进一步移动容错处理
        float sum = currentTopMargin + deltaY;
        if (deltaY < 0 && pullDirection == 1 && sum < -headerHeight) {
            return currentTopMargin;
        }
        if (deltaY > 0 && pullDirection == 0 && sum > -headerHeight) {
            return currentTopMargin;
        }
        currentParams.topMargin = (int) sum;
        headerView.setLayoutParams(currentParams);
        invalidate();
        return currentParams.topMargin;
    }

    /**
     * headerView的显示问题
     * 释放完成加载更多      Math.abs(currentTopMargin) >= (headerHeight + footerHeight)
     * 拉至加载更多    Math.abs(currentTopMargin) < (headerHeight + footerHeight)
     *
     * @param deltaY
     */
    private void updateFooterState(int deltaY) {
        // Only upward motion is halved: a 30 px drag up moves the margin 15 px, while moving back
        // down follows the finger one to one.
        if (deltaY < 0) { // 上拉时减小拖动幅度
            deltaY = (int) (deltaY * DRAG_RESISTANCE);
        }
        int currentTopMargin = moveHeaderBy(deltaY); //显示在屏幕头部View的高

        //如果页脚View的高度比headerHeight+footerHeight还高，获之前的状态为"拉至加载更多" 和 "释加载更多"
        if (Math.abs(currentTopMargin) >= (headerHeight + footerHeight) && (getFooterState() == State.PULL_TO_REFRESH||getFooterState() == State.RELEASE_TO_END)) {
            // Past the footer threshold, the provider's answer chooses RELEASE_TO_END, where
            // release only bounces back, or RELEASE_TO_REFRESH, where release loads.
            if(canPullLoad()){
                setFooterState(State.RELEASE_TO_END);
            }else{
                setFooterState(State.RELEASE_TO_REFRESH);
            }
        } else if (Math.abs(currentTopMargin) < (headerHeight + footerHeight) && (getFooterState() == State.NORMAL ||getFooterState() == State.RELEASE_TO_REFRESH)) {
            // Falling back under the threshold returns NORMAL or RELEASE_TO_REFRESH to
            // PULL_TO_REFRESH; RELEASE_TO_END is kept.
            setFooterState(State.PULL_TO_REFRESH);
        }
    }

    private void startLoadMore() {
        // The hold animation is posted even when a load is running, so an over-pulled footer
        // always settles at full height, while the guard keeps the listener from being called
        // twice.
        scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_HEADER_HOLD));
        if (getFooterState() != State.REFRESHING) {
            setFooterState(State.REFRESHING);
            if (pullLoadListener != null) {
                pullLoadListener.onLoadMore(this);
            }
        }
    }

    /**
     * headerView的显示问题
     * 释放刷新                currentTopMargin >= 0
     * 拉动刷新                 currentTopMargin < 0 && currentTopMargin > -headerHeight
     *
     * @param deltaY 用于显示view
     */
    private void updateHeaderState(int deltaY) {
        // Only downward motion is halved: a 40 px drag down moves the header 20 px, and pushing it
        // back up follows the finger fully.
        if (deltaY > 0) {
            deltaY = (int) (deltaY * DRAG_RESISTANCE);
        }
        int currentTopMargin = moveHeaderBy(deltaY); //HeaderView的margin按照deltaY移动

        // 显示的margin大于0
        // 如果headerView显示文字标签,且之前的状态是"拉动刷新"
        if (currentTopMargin >= 0 && getHeaderState() == State.PULL_TO_REFRESH) {
            // RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH once the full header shows
            // at margin 0 or more; a partly shown header in NORMAL or RELEASE_TO_REFRESH becomes
            // PULL_TO_REFRESH.
            setHeaderState(State.RELEASE_TO_REFRESH);
        } else if (currentTopMargin < 0 && (currentTopMargin > -headerHeight)
                && (getHeaderState() == State.NORMAL || getHeaderState() == State.RELEASE_TO_REFRESH)) {
            // 显示负高度
            setHeaderState(State.PULL_TO_REFRESH);
        }
    }

    private void startRefresh() {
        // The header always slides back to margin 0 from where it was released; the guard then
        // calls the refresh listener at most once per refresh.
        scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_HEADER_SCROLL_TOP));
        if (getHeaderState() != State.REFRESHING) {
            setHeaderState(State.REFRESHING);
            if (dragRefreshListener != null) {
                dragRefreshListener.onRefresh(this);
            }
        }
    }

    /**
     * 开始刷新时隐藏"暂无数据"和"请求失败"
     */
    private void hideEmptyViews() {
        if (contentView instanceof AdapterView) {
            View noDataText = findViewById(R.id.no_data_text);
            View requestFailText = findViewById(R.id.request_fail_text);
            if (noDataText != null) {
                noDataText.setVisibility(GONE);
            }
            if (requestFailText != null) {
                requestFailText.setVisibility(GONE);
            }
        }
    }

    // -----------------public function------------------------------

    public boolean isFooterRefreshing() {
        return footerView.getState() == State.REFRESHING;
    }

    public boolean isHeaderRefreshing() {
        return headerView.getState() == State.REFRESHING;
    }

    /**
     * 中止刷新
     */
    public void stopRefreshing() {
        // Each side is checked on its own, so a header refresh and a footer load running together
        // are both ended.
        if (getHeaderState() == State.REFRESHING) {
            completeRefresh();
        }
        if (getFooterState() == State.REFRESHING) {
            resetFooter();
        }
    }

    public void triggerPullLoad() {
        if (pullLoadEnabled) {
            // Jumps to the full-footer margin with no animation, then enters REFRESHING and calls
            // the load listener.
            setHeaderTopMargin(-headerHeight - footerHeight);
            setFooterState(State.REFRESHING);
            if (pullLoadListener != null) {
                pullLoadListener.onLoadMore(this);
            }
        }
    }

    //主动触发下拉刷新（通过按钮点击等）
    public void triggerRefresh() {
        if (dragRefreshEnabled) {
            // Shows the whole header at once; setting REFRESHING also makes the header call
            // onStartRefresh, which schedules the 10 s timeout.
            setHeaderTopMargin(0);
            setHeaderState(State.REFRESHING);
            if (dragRefreshListener != null) {
                dragRefreshListener.onRefresh(this);
            }
        }
    }
    //中止底部加载
    public void resetFooter() {
        // Removing the pending timeout keeps it from firing after this reset; the footer then
        // slides out and returns to NORMAL through MSG_FOOTER_HIDE_DONE.
        scrollHandler.removeMessages(MSG_REFRESH_DELAYED);
        scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_FOOTER_HIDE_DONE));
    }

    // 中止刷新
    public void completeRefresh() {
        scrollHandler.removeMessages(MSG_REFRESH_DELAYED);
        scrollHandler.sendMessage(Message.obtain(scrollHandler, MSG_HEADER_HIDE_DONE));
        // %tR formats the current time as 24-hour hours and minutes, such as 14:05. The state
        // becomes NORMAL here, before the hide animation ends.
        headerView.setLastRefreshText(getContext().getString(R.string.last_refresh_time) + String.format("%tR", System.currentTimeMillis()));
        setHeaderState(State.NORMAL);
        updateRequestFailView();
    }

    /**
     * 获取页脚当前状态
     */
    public State getFooterState() {
        return footerView.getState();
    }
    /**
     * 获取页头当前状态
     */
    public State getHeaderState() {
        return headerView.getState();
    }
    // -----------------override method-----------------------------------

    /**
     * 解析完布局内容之后调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's children exist only from this point, so the content lookup and the footer,
        // appended last below them, happen here rather than in the constructor.
        setupContentView();
        /**
         * 布局解析完成后需要加上下页面的布局
         */
        initFooterView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int y = (int) ev.getRawY();
        // Nothing is intercepted, so events always reach the content; ACTION_DOWN only stores the
        // starting raw Y for the move handling.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public void onStartRefresh() {
        // The header calls this each time it enters REFRESHING; the delayed message ends a refresh
        // still running after 10 s.
        scrollHandler.sendMessageDelayed(Message.obtain(scrollHandler, MSG_REFRESH_DELAYED), REFRESH_TIMEOUT_MS);
    }

    public void setAllDataLoadedLabel(int labelId) {
        footerView.setAllDataLoadedLabel(labelId);
    }

    /**
     * 设置数据提供者
     *
     * @param dataProvider
     */
    public void setDataProvider(DataProvider dataProvider) {
        // The provider is asked on each move past the footer threshold, so its answer can change
        // between pulls.
        this.dataProvider = dataProvider;
    }

    /**
     * 启用或禁用下拉刷新功能
     *
     * @param enable
     */
    public void setDragRefreshEnabled(boolean enable) {
        dragRefreshEnabled = enable;
    }

    public void setNoDataHint(int resId) {
        setNoDataHint(getContext().getString(resId));
    }

    /**
     * The lookup relies on the no-data text being in this layout, which holds only when an empty
     * view was added for an AdapterView.
     */
    public void setNoDataHint(String hint) {
        ((TextView) findViewById(R.id.no_data_text)).setText(hint);
    }

    public void setOnDragRefreshListener(OnDragRefreshListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnDragRefreshListener can not be null");
        }
        dragRefreshListener = listener;
    }

    public void setOnPullLoadListener(OnPullLoadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnPullLoadListener can not be null");
        }
        pullLoadListener = listener;
    }

    /**
     * 启用或禁用上拉加载功能
     *
     * @param enable
     */
    public void setPullLoadEnabled(boolean enable) {
        pullLoadEnabled = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullToRefreshLabel(int labelId) {
        footerView.setPullToRefreshLabel(labelId);
    }

    public void setRefreshingLabel(int labelId) {
        footerView.setRefreshingLabel(labelId);
    }

    public void setReleaseToRefreshLabel(int labelId) {
        footerView.setReleaseToRefreshLabel(labelId);
    }

    public void setRequestDataFailed(boolean failed) {
        // Only stored; the empty-view texts show it on the next completeRefresh.
        requestDataFailed = failed;
    }

    public void setRequestDataFailedHint(int resId) {
        setRequestDataFailedHint(getContext().getString(resId));
    }

    public void setRequestDataFailedHint(String hint) {
        Button requestFailText = findViewById(R.id.request_fail_text);
        if (requestFailText != null) {
            requestFailText.setText(hint);
        }
    }

    /**
     * 刷新和加载UI状态
     */
    public enum State {NORMAL, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, RELEASE_TO_END;}

    /*
     * 下拉刷新
	 */
    public interface OnDragRefreshListener {
        void onRefresh(View view);
    }

    /*
     * 上拉加载
	 */
    public interface OnPullLoadListener {
        void onLoadMore(View view);
    }

    /**
     * Asked through canPullLoad during upward pulls; returning true makes release bounce back
     * without calling onLoadMore.
     */
    public interface DataProvider {
        boolean canLoadMore(View pullLoadView);
    }



}
