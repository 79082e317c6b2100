/*
 * Shows cute-number lists of three types (four, five and six digit) as three pages of a ViewPager,
 * with a ScrollableTabGroup kept in step with it: changing the tab moves the pager, and selecting
 * a page selects its tab and refreshes that page's list. In onCreate only the four-digit list gets
 * loadData(); the other two lists get work only through refresh() when their page is selected, or
 * through loadData() from the refresh control. The screen also shows the user's own cute number.
 * updateMyCuteNum sets it once in onCreate and again each time the command map sends
 * REQUEST_USER_INFO_SUCCESS to onRequestUserInfoSuccess.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.widget.SwitchCuteNumPopWindow;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.shop.CuteNumListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 萌号购买 <p>
 */
@EnableDragToClose
public class CuteNumBuyActivity extends ActionBarActivity implements ScrollableTabGroup.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private CuteNumListView mFiveCuteNumListView;
    private ScrollableTabGroup mScrollableTabGroup;
    private ViewPager mViewPager;
    private CuteNumListView mFourCuteNumListView;
    private CuteNumListView mSixCuteNumListView;
    private TextView mMyCuteNumTextView;
    /**
     * These indices must match the order in which the views are added to viewList in onCreate. If
     * that order changes and these do not, the refresh control and onPageSelected act on the wrong
     * list.
     */
    private static final int PAGE_FOUR_LEN = 0;
    private static final int PAGE_FIVE_LEN = 1;
    private static final int PAGE_SIX_LEN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cute_num_buy);
        mViewPager = (ViewPager) findViewById(R.id.cute_num_view_pager);
        mFourCuteNumListView = new CuteNumListView(this, CuteNumType.FOUR);// 四位萌号
        mFiveCuteNumListView = new CuteNumListView(this, CuteNumType.FIVE);// 五位萌号
        mSixCuteNumListView = new CuteNumListView(this, CuteNumType.SIX);// 六位萌号
        final List<View> viewList = new ArrayList<View>();
        viewList.add(ShowUiUtils.wrapView(mFourCuteNumListView));
        viewList.add(ShowUiUtils.wrapView(mFiveCuteNumListView));
        viewList.add(ShowUiUtils.wrapView(mSixCuteNumListView));
        mViewPager.setAdapter(new ViewPagerAdapter<View>(viewList));
        mViewPager.setOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps all wrapped lists attached, so the pager never
        // destroys a page or the data it has loaded while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mScrollableTabGroup = (ScrollableTabGroup) findViewById(R.id.cute_num_navigation);
        mScrollableTabGroup.setOnTabChangeListener(this);
        getActionBarController().addImageAction(R.drawable.icon_search_normal).setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(action.getView(), "A059b001");
                startActivity(new Intent(CuteNumBuyActivity.this, CuteNumSearchActivity.class));
            }
        });

        findViewById(R.id.A059b002).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //根据当前显示的列表刷新对应的界面数据信息
                int currentItem = mViewPager.getCurrentItem();
                // Maps the pager index to its list. An index outside 0 to 2 reloads nothing, and
                // the click is still tracked below.
                if (currentItem == PAGE_FOUR_LEN) {
                    mFourCuteNumListView.loadData();
                } else if (currentItem == PAGE_FIVE_LEN) {
                    mFiveCuteNumListView.loadData();
                } else if (currentItem == PAGE_SIX_LEN) {
                    mSixCuteNumListView.loadData();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The pager starts on page 0, so only the four-digit list is filled here. The other pages
        // get data on selection or from the refresh control.
        mFourCuteNumListView.loadData();

        // cuteNumList stays null when logged out or when no user info is cached. This leaves the
        // switch control hidden.
        List<Long> cuteNumList = null;
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            cuteNumList = UserUtils.getUserInfoResult().getData().getCuteNumList();
        }
        // The control is visible only for two or more cute numbers. With one number, or none, it
        // is INVISIBLE, which keeps its layout space. This is decided once per creation.
        findViewById(R.id.switch_cute_num).setVisibility((cuteNumList != null && cuteNumList.size() > 1) ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.switch_cute_num).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Login is checked again at click time. When logged out, the tap only records the
                // click event.
                if (UserUtils.isLoggedIn()) {
                    SwitchCuteNumPopWindow switchCuteNumPopWindow = new SwitchCuteNumPopWindow(CuteNumBuyActivity.this);
                    switchCuteNumPopWindow.show(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mMyCuteNumTextView = (TextView) findViewById(R.id.txt_my_cute_num);
        updateMyCuteNum();
        initCuteNumPrivViews();
        // Writes the cute-number value into the static SensorsConfig.payChannelType. It stays set
        // after this screen closes until other code overwrites it.
        SensorsConfig.payChannelType = SensorsConfig.PayChannelType.CUTE_NUMBER.getValue();
    }

    /**
     * Adds one row per string in cute_num_privilege_desc to the description layout. Only the last
     * row hides its divider: with 3 strings, rows 0 and 1 show it and row 2 does not. An empty
     * array adds nothing. Calling this a second time would append duplicate rows.
     */
    private void initCuteNumPrivViews() {
        String[] priviledgeDescs = getResources().getStringArray(R.array.cute_num_privilege_desc);
        LinearLayout descLayout = (LinearLayout) findViewById(R.id.id_cute_num_privilege_desc_layout);
        for (int i = 0; i < priviledgeDescs.length; i++) {
            View priviledgeView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView itemTextView = (TextView) priviledgeView.findViewById(R.id.id_mall_vip_note_item_text);
            itemTextView.setText(priviledgeDescs[i]);
            priviledgeView.findViewById(R.id.id_interval_line).setVisibility((i + 1 == priviledgeDescs.length) ?
                    View.INVISIBLE : View.VISIBLE);
            descLayout.addView(priviledgeView);
        }
    }

    /**
     * Shows the placeholder text when the cute number is zero or negative, or equals the user id.
     * For example, 0 or a value equal to getUserId() gives the placeholder, while any other
     * positive value is shown as its decimal digits.
     */
    private void updateMyCuteNum() {
        long cuteNum = UserUtils.getCuteNum2();
        long id = UserUtils.getUserId();
        mMyCuteNumTextView.setText((cuteNum <= 0 || cuteNum == id) ? "暂无" : ("" + cuteNum));
    }

    /**
     * The handler is found by name through reflection, so onRequestUserInfoSuccess must stay
     * public, take no parameters and keep this exact name. Otherwise NoSuchMethodException is
     * thrown.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess");
    }

    public void onRequestUserInfoSuccess() {
        updateMyCuteNum();
    }

    @Override
    public void onTabChanged(ScrollableTabGroup g, View v, int position) {
        // The tab and page listeners drive each other. The inequality checks here and in
        // onPageSelected stop one change from bouncing back and forth.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Required by OnPageChangeListener and not used, like onPageScrollStateChanged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mScrollableTabGroup.getSelectedTabIndex() != position) {
            mScrollableTabGroup.selectTab(position);
        }
        // The list is refreshed on every selection, so swiping back to a page refreshes it again.
        if (position == PAGE_FOUR_LEN) {
            mFourCuteNumListView.refresh();
        } else if (position == PAGE_FIVE_LEN) {
            mFiveCuteNumListView.refresh();
        } else if (position == PAGE_SIX_LEN) {
            mSixCuteNumListView.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
