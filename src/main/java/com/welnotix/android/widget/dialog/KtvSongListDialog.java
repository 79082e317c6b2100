/*
 * Shows a dialog anchored to the bottom of the screen with two tabs, which page between a song
 * list fragment and a picked-song list fragment. The tab group and the ViewPager are kept in step
 * both ways: a tab change moves the pager, and a page selection selects the matching tab. While
 * its view exists, the dialog listens for picked-song count notifications and writes the count
 * into the second tab's label. onCreateView computes the window height and onStart applies it, so
 * that order is required. The remaining lifecycle overrides wrap their super calls in tracing
 * hooks.
 */
package com.welnotix.android.widget.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bonree.sdk.agent.engine.external.ActivityInfo;
import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.fragment.live.ktv.KtvPickedSongListFragment;
import com.welnotix.android.fragment.live.ktv.KtvSongListFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the tab listener and a data observer, so this one instance is handed to the tab
 * group and to the notification center.
 */
@Instrumented
public class KtvSongListDialog extends DialogFragment implements ScrollableTabGroup.OnTabChangeListener , OnDataChangeObserver {

    /**
     * Window height in pixels, zero until onCreateView runs.
     */
    private int height;
    private ScrollableTabGroup mNavigate;
    private ViewPager viewPager;

    /**
     * Called from onCreateView and undone in onDestroyView, so the registration lasts only while
     * mNavigate belongs to a live view.
     */
    private void registerObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_PICKED_SONG_COUNT_NOTIFY, this);
    }


    /**
     * Builds a new instance on each call and shows it under the fixed tag.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        KtvSongListDialog songListDialog = new KtvSongListDialog();
        songListDialog.show(fragmentManager, "tag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ActivityInfo.startTraceFragment(this.getClass().getName());
        // Stored here for onStart, which runs after onCreateView. This is 80% of DisplayUtils.getScreenHeight(),
        // truncated by the int cast; for example 2000 gives 1600.
        height = (int) (0.80*DisplayUtils.getScreenHeight());

        // Must run before DialogFragment attaches the returned view as the dialog content, which
        // happens after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because DialogFragment places the view in the dialog itself.
        View view = XMLParseInstrumentation.inflate(inflater, R.layout.dialog_ktv_song_list, container, false);
        mNavigate = (ScrollableTabGroup) view.findViewById(R.id.ktv_song_list_navigation);
        viewPager = (ViewPager) view.findViewById(R.id.aps_viewpager);
        registerObserver();
        // Title order must match the adapter's page order, index 0 for the song list and 1 for
        // picked songs, because tab and page positions are passed across unchanged.
        mNavigate.resetTitlesAndSubtitles(new String[]{"歌曲列表", "已点"}, null);
        mNavigate.setOnTabChangeListener(this);
        // Initialize the ViewPager and set an adapter
        SongListPageAdapter pagerAdapter = new SongListPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MethodInfo.onPageSelectedEnter(position, KtvSongListDialog.class);
                // Page-to-tab half of the sync; onTabChanged handles tab-to-page.
                mNavigate.selectTab(position);
                MethodInfo.onPageSelectedEnd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ActivityInfo.endTraceFragment(this.getClass().getName());
        return view;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only the picked-count key is handled. A non-Integer value would throw
        // ClassCastException, and a null count leaves the label unchanged. For example, a count of
        // 3 puts " (3)" after the second tab's title.
        if(key.equals(IssueKey.ISSUE_KTV_ROOM_PICKED_SONG_COUNT_NOTIFY)) {
            Integer count = (Integer) value;
            if(count != null) {
                mNavigate.setTabTexts("歌曲列表", "已点 ("+count+")");
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes this observer once the view is gone, so onDataChanged no longer reaches the
        // destroyed tab group.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onStart() {
        ActivityInfo.startOnStartFragment(getActivity(), this);
        super.onStart();
        Window window = getDialog().getWindow();
        // Without a window or an activity, the dialog keeps its default size and position.
        if (window != null) {
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.semi_circle_bg_1));
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                WindowManager windowManager = getActivity().getWindowManager();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Places the dialog at the bottom, full width, with the height from
                    // onCreateView; for example, a height of 1600 gives a 1600-pixel panel rising
                    // from the bottom edge.
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = height;
                    window.setAttributes(lp);
                }
            }
        }
        ActivityInfo.endOnStartFragment(getActivity(), this);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View view, int position) {
        // A tab index is used directly as the page index.
        viewPager.setCurrentItem(position);
    }

    /**
     * Holds exactly two pages, created eagerly in the constructor. getItem returns those same
     * instances, and titles is a parallel list, so any position outside 0..1 throws
     * IndexOutOfBoundsException.
     */
    static class SongListPageAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        public SongListPageAdapter(FragmentManager fm) {
            super(fm);
            KtvSongListFragment fragment1 = new KtvSongListFragment();
            fragments.add(fragment1);
            titles.add("歌曲列表");

            KtvPickedSongListFragment fragment2 = new KtvPickedSongListFragment();
            fragments.add(fragment2);
            titles.add("已点");
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Always 2, since nothing adds pages after construction.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks bracket the super call here and in the other lifecycle overrides below.
        ActivityInfo.startCreateFragment(getActivity(), this);
        super.onCreate(savedInstanceState);
        ActivityInfo.endCreateFragment(getActivity(), this);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        ActivityInfo.startOnHiddenChanged(getActivity(), this, hidden);
        super.onHiddenChanged(hidden);
        ActivityInfo.endOnHiddenChanged(getActivity(), this, hidden);
        // Visibility tracking runs after both the super call and the trace end.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        ActivityInfo.startOnPauseFragment(getActivity(), this);
        super.onPause();
        ActivityInfo.endOnPauseFragment(getActivity(), this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        ActivityInfo.startOnResumeFragment(getActivity(), this);
        super.onResume();
        ActivityInfo.endOnResumeFragment(getActivity(), this);
        // Resume tracking runs only after the super call has returned.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the created view to the tracking helper after the default handling.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        ActivityInfo.startUserVisibleHint(getActivity(), this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        ActivityInfo.endUserVisibleHint(getActivity(), this, isVisibleToUser);
        // The visibility hint is reported after the trace bracket closes.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
