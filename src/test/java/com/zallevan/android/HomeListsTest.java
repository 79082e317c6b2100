package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.HistoryActivity;
import com.welnotix.android.activity.StarListActivity;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.activity.HomeSearchActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.MmFollowActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.adapter.BaseRoomAdapter;
import com.welnotix.android.fragment.main.BaseFavFragment;
import com.welnotix.android.fragment.main.FavFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.widget.SearchDialogFragment;
import com.welnotix.android.widget.banner.SimpleImageBanner;
import com.welnotix.android.fragment.main.LoveGroupRankFragment;
import com.welnotix.android.fragment.main.PlazaFragment;
import com.welnotix.android.fragment.main.RankPageFragment;
import com.welnotix.android.fragment.main.WeekGiftRankFragment;
import com.zallevan.android.fragment.XglHomeFragment;
import android.widget.NumberPicker;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.welnotix.android.activity.HomeCategorActivity;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.LBSCategoryRoomActivity;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.cloudapi.result.CategorieResult;
import com.welnotix.android.activity.SupportVideoListActivity;
import com.welnotix.android.activity.TopRankingActivity;
import com.welnotix.android.activity.YouMayAlsoLikeActivity;
import com.welnotix.android.widget.live.HomeSupportVideoView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.result.LableListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The main tabs' lists against the backend stand-in, each opened from MainActivity as a user does: the 看看 page,
 * the follow tab, the me tab, and the list screens they open (star lists, search, history, ranks).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListsTest {

    /** The test's main screens keep observing and polling their home pages: left open, they slow the next test's requests */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    /**
     * One user, one MainActivity (the app's pages keep listening to its commands while it lives): the 看看 page and its
     * category banner's page, the follow tab, search from the home tab, the history on the me tab; then StarListActivity
     * on a category link.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void mainTabsListFromTheBackendAndOpenTheirScreens() throws Exception {
        MainActivity main = openMain("13987652001");
        follow(10001);

        XglHomeFragment home = page(main.getSupportFragmentManager(), XglHomeFragment.class);
        ViewPager homePages = home.requireView().findViewById(R.id.mViewPager);
        homePages.setCurrentItem(1);
        run(4);
        PlazaFragment plaza = page(home.getChildFragmentManager(), PlazaFragment.class);
        // the followed star is live: the strip says so, and opens the follow list
        assertEquals("1 人正在直播", ((TextView) plaza.requireView().findViewById(R.id.tvFollowStarLiving)).getText().toString());
        plaza.requireView().findViewById(R.id.rlFollowLive).performClick();
        assertEquals(MmFollowActivity.class.getName(), next().getComponent().getClassName());
        // the stand-in's categories 音乐 and 舞蹈 are tabs
        ViewPager categories = plaza.requireView().findViewById(R.id.plaza_view_pager);
        int music = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("音乐".contentEquals(categories.getAdapter().getPageTitle(i))) {
                music = i;
            }
        }
        assertTrue("no 音乐 tab", music > 0);
        categories.setCurrentItem(music);
        View musicPage = null;
        for (int i = 0; i < 15 && (musicPage == null || texts(musicPage, "用户0001").isEmpty()); i++) {
            StartApp.save(main, "plaza-music", main.getWindow().getDecorView()); // laid out as on a screen
            run(1);
            musicPage = ((FragmentPagerAdapter) categories.getAdapter()).getItem(music).getView();
        }
        StartApp.save(main, "plaza-music", main.getWindow().getDecorView());
        // the 音乐 page lists the category's room (the first seeded star's), not the 舞蹈 one
        assertTrue("音乐 room not listed", !texts(musicPage, "用户0001").isEmpty());
        assertTrue(texts(musicPage, "用户0002").isEmpty());
        // the banner row spans the list; the room card is its cover filling its square
        View banner = musicPage.findViewById(R.id.banner);
        RecyclerView rows = (RecyclerView) banner.getParent().getParent();
        assertEquals(rows.getWidth() - 2 * ((View) banner.getParent()).getLeft(), banner.getWidth());
        View card = LiveRoomTest.firstRoomCard(rows).itemView;
        View square = card.findViewById(R.id.rootLayout);
        View cover = card.findViewById(R.id.ivBg);
        assertTrue(square.getHeight() > 0 && cover.getWidth() == square.getWidth() && cover.getHeight() == square.getHeight());
        // the category's banner (音乐专场), tapped: its page opens, served by the stand-in
        tapBannerOpens(musicPage, "https://www.portal.example/act/music", "音乐专场");

        // the follow tab lists the star followed
        TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(1).view.performClick();
        run(4);
        FavFragment fav = page(main.getSupportFragmentManager(), FavFragment.class);
        StartApp.save(main, "follow-tab", main.getWindow().getDecorView());
        assertTrue("followed star not listed", !texts(fav.requireView(), "用户0001").isEmpty());

        // search: the home tab's search button, a star's id typed, the room found and opened
        tabs.getTabAt(0).view.performClick();
        run(1);
        page(main.getSupportFragmentManager(), XglHomeFragment.class).requireView().findViewById(R.id.llSearch).performClick();
        Intent searchIntent = next();
        assertEquals(HomeSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(HomeSearchActivity.class, searchIntent).setup().get();
        run(1);
        search.findViewById(R.id.tvSearch).performClick();
        run(1);
        SearchDialogFragment dialog = (SearchDialogFragment) ((FragmentActivity) search).getSupportFragmentManager()
                .findFragmentById(R.id.content_view).getChildFragmentManager().findFragmentByTag("SearchDialogFragment");
        View popup = dialog.getDialog().getWindow().getDecorView();
        ((EditText) popup.findViewById(R.id.searchview)).setText("10001");
        LiveRoomTest.tapText(popup, "搜索");
        run(3);
        StartApp.save(search, "search", popup);
        List<TextView> found = texts(popup, "用户0001");
        assertEquals(1, found.size());
        for (RecyclerView list : all(popup, RecyclerView.class)) { // the room card under the name is tapped
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof BaseRoomAdapter.RoomViewHolderStyle1) {
                    ((BaseRoomAdapter.RoomViewHolderStyle1) holder).getRoomViewAction().getRootLayout().performClick();
                }
            }
        }
        Intent enter = next();
        assertEquals(BroadCastRoomActivity.class.getName(), enter.getComponent().getClassName());
        Robolectric.buildActivity(BroadCastRoomActivity.class, enter).setup();
        run(4);

        // the room watched is in the history the me tab opens
        tabs.getTabAt(3).view.performClick();
        run(3);
        View watch = main.findViewById(R.id.myInfoWatchView);
        assertTrue(watch.isShown());
        StartApp.tap(watch);
        Intent historyIntent = next();
        assertEquals(HistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(HistoryActivity.class, historyIntent).setup().get();
        run(4);
        StartApp.save(history, "history", history.getWindow().getDecorView());
        assertTrue("watched room not in the history", !texts(history.getWindow().getDecorView(), "用户0001").isEmpty());
        // 清空 asks, and its 确定 empties the history
        assertTrue(history.findViewById(R.id.imgClear).isShown());
        history.findViewById(R.id.imgClear).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(!texts(ask.getWindow().getDecorView(), "确定要清空观看历史吗？").isEmpty());
        ask.findViewById(R.id.tvPositiveBut).performClick();
        run(1);
        assertTrue("history not emptied", texts(history.getWindow().getDecorView(), "用户0001").isEmpty());

        // the list screens the tabs and links open, each started with the extras its starter gives
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity's category link: StarListActivity on the tag's rooms (音乐: the first seeded star's)
        Activity stars = open(new Intent(app, StarListActivity.class).putExtra(StarListActivity.INTENT_ROOM_TYPE, RoomListType.HOME_LABLE)
                .putExtra(StarListActivity.INTENT_STAR_TAG, "音乐").putExtra(StarListActivity.INTENT_DATA, 1L));
        assertTrue(!texts(stars.getWindow().getDecorView(), "用户0001").isEmpty());
    }

    /**
     * The search page's rank list: the public config's ranks are its rows; a tap on 明星榜 opens its page with
     * a tab per range, the first tab's page served by the stand-in for the user
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theSearchPagesRankListOpensARankWithItsTabs() throws Exception {
        MainActivity main = openMain("13987652009");
        page(main.getSupportFragmentManager(), XglHomeFragment.class).requireView().findViewById(R.id.llSearch).performClick();
        Activity search = open(next());
        StartApp.tap(StartApp.findText(search.getWindow().getDecorView(), "明星榜"));
        Activity rank = open(next());
        assertEquals("日榜\n周榜\n月榜\n", LiveRoomTest.texts(rank.findViewById(R.id.rank_list_tabs)));
        String url = shadowOf(WebPagesTest.webView(rank)).getLastLoadedUrl();
        assertTrue(url, url.contains(UserUtils.getTokenKey()) && WebPagesTest.page(url).contains("<title>明星榜</title>"));
    }

    /** The 看看 page's 推荐 list shows the star area's banner (红人专区), and a tap on it opens its page */
    @Test
    public void theRecommendListShowsItsBannerThatOpensItsPage() throws Exception {
        MainActivity main = openMain("13987652004");
        XglHomeFragment home = page(main.getSupportFragmentManager(), XglHomeFragment.class);
        ((ViewPager) home.requireView().findViewById(R.id.mViewPager)).setCurrentItem(1);
        ViewPager categories = page(home.getChildFragmentManager(), PlazaFragment.class).requireView().findViewById(R.id.plaza_view_pager);
        Fragment list = ((FragmentPagerAdapter) categories.getAdapter()).getItem(0);
        run(3);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh(); // the user pulls (the first banner may come after the list)
        run(3);
        View recommend = list.requireView();
        View banner = null;
        Rect seen = new Rect();
        for (int i = 0; i < 15 && (banner == null || !banner.getGlobalVisibleRect(seen) || seen.height() < banner.getHeight()); i++) {
            all(recommend, RecyclerView.class).get(0).scrollBy(0, 300); // the user scrolls down to it
            run(1);
            banner = recommend.findViewById(R.id.simple_image_banner);
        }
        StartApp.save(main, "plaza-recommend", main.getWindow().getDecorView());
        assertTrue("no banner", banner != null && banner.isShown());
        tapBannerOpens(recommend, "https://www.portal.example/act/star", "红人专区");
    }

    /**
     * A new user who follows nobody: the follow tab lists the stand-in's stars under 换一批, which brings the next ones.
     * The page asks for its recommendations again on each load of its list as it opens, and the stand-in gives each
     * ask the next six: the batch before the tap is the one the page holds once its loads end, the batch after it the
     * first answer the page takes after the tap
     */
    @Test
    public void theFollowTabRecommendsStarsToANewUser() throws Exception {
        MainActivity main = openMain("13987652005");
        View fav = followTab(main);
        List<RoomListResult.Data> shown = loadedRecommendations(main);
        List<String> first = recommendedStars(fav);
        StartApp.save(main, "follow-recommend", main.getWindow().getDecorView());
        assertEquals(first.toString(), 6, first.size());
        StartApp.tap(StartApp.findText(fav, "换一批"));
        for (int i = 0; i < 20 && recommendations(main) == shown; i++) {
            run(1);
        }
        List<Long> before = new ArrayList<>();
        List<Long> after = new ArrayList<>();
        for (RoomListResult.Data star : shown) {
            before.add(star.getStarId());
        }
        for (RoomListResult.Data star : recommendations(main)) {
            after.add(star.getStarId());
        }
        assertEquals(6, recommendedStars(fav).size());
        StartApp.save(main, "follow-recommend-next", main.getWindow().getDecorView());
        assertEquals(6, after.size());
        assertTrue(after.toString(), !before.containsAll(after));
    }

    /** The follow tab's page polls for its recommendations while it is there; the main screen closed, it stops */
    @Test
    public void theFollowPageStopsPollingWhenItsScreenCloses() throws Exception {
        MainActivity main = openMain("13987652007");
        followTab(main);
        java.lang.reflect.Field poll = BaseFavFragment.class.getDeclaredField("taskManager");
        poll.setAccessible(true);
        android.os.Handler polling = (android.os.Handler) poll.get(page(main.getSupportFragmentManager(), FavFragment.class).getMMyFavFragment());
        assertTrue(polling.hasMessages(0));
        StartApp.closePages();
        run(1);
        assertTrue("the closed follow page still polls", !polling.hasMessages(0));
    }

    /** A new user's empty 守护 page offers 去看看: it enters the room the stand-in lists newest (public/new_room_list) */
    @Test
    public void anEmptyGuardPageEntersTheNewestRoom() throws Exception {
        MainActivity main = openMain("13987652006");
        View fav = followTab(main);
        StartApp.tap(StartApp.findText(fav, "守护"));
        run(3);
        View guard = page(page(main.getSupportFragmentManager(), FavFragment.class).getChildFragmentManager(),
                com.welnotix.android.fragment.main.MyGuardFragment.class).requireView().findViewById(R.id.nodata_click_tv);
        assertTrue(guard.isShown());
        guard.performClick();
        run(1);
        Intent enter = next();
        assertEquals(BroadCastRoomActivity.class.getName(), enter.getComponent().getClassName());
        JsonObject newest = JsonParser.parseString(LiveRoomTest.get("https://api.backend.example/public/new_room_list?page=1&size=1"))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(newest.get("_id").getAsLong(), enter.getLongExtra("room_id", 0));
    }

    /**
     * The recommendations the follow tab's page holds once its own loads end (each load of its list asks again, and the
     * loads wait their turn behind the requests the class's earlier pages send on the login)
     */
    static List<RoomListResult.Data> loadedRecommendations(MainActivity main) throws Exception {
        List<RoomListResult.Data> held = null;
        for (int i = 0, same = 0; (same < 6 || !requestsDone()) && i < 60; i++) {
            run(1);
            same = held != null && recommendations(main) == held ? same + 1 : 0;
            held = recommendations(main);
        }
        return held;
    }

    /** Whether the app's requests (Request.execute: AsyncTasks, run one at a time) have all come back */
    static boolean requestsDone() throws Exception {
        Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
        java.lang.reflect.Field tasks = serial.getClass().getDeclaredField("mTasks");
        java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
        tasks.setAccessible(true);
        active.setAccessible(true);
        return ((java.util.Collection<?>) tasks.get(serial)).isEmpty() && active.get(serial) == null;
    }

    /** The recommendations the follow tab's page holds: a new list each answer */
    @SuppressWarnings("unchecked")
    static List<RoomListResult.Data> recommendations(MainActivity main) throws Exception {
        java.lang.reflect.Field held = BaseFavFragment.class.getDeclaredField("recommendList");
        held.setAccessible(true);
        return (List<RoomListResult.Data>) held.get(page(main.getSupportFragmentManager(), FavFragment.class).getMMyFavFragment());
    }

    /** The follow tab, as its tab opens it */
    static View followTab(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(1).view.performClick();
        run(4);
        return page(main.getSupportFragmentManager(), FavFragment.class).requireView();
    }

    /** The titles (each with its star's name) on the follow tab's recommended cards, once two looks agree */
    static List<String> recommendedStars(View fav) throws Exception {
        List<String> before = null;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 10 && (names.isEmpty() || !names.equals(before)); i++) {
            run(1);
            before = names;
            names = new ArrayList<>();
            for (TextView star : texts(fav, "的直播间")) {
                names.add(star.getText().toString());
            }
        }
        return names;
    }

    /** Taps the page's banner: BannerActivity opens on its link, the stand-in's page of that title */
    private static void tapBannerOpens(View page, String link, String title) throws Exception {
        View tapped = null; // the banner the list filled (its row holds both adapters' banners)
        for (SimpleImageBanner banner : all(page, SimpleImageBanner.class)) {
            for (View item : all(banner, RelativeLayout.class)) {
                tapped = tapped == null && item.isShown() && item.hasOnClickListeners() ? item : tapped;
            }
        }
        tapped.performClick();
        Intent bannerPage = next();
        assertEquals(BannerActivity.class.getName(), bannerPage.getComponent().getClassName());
        Activity banner = Robolectric.buildActivity(BannerActivity.class, bannerPage).setup().get();
        run(2);
        String url = shadowOf(WebPagesTest.webView(banner)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(link));
        assertTrue(WebPagesTest.page(url).contains("<title>" + title + "</title>"));
    }

    /**
     * The room list screens the plaza, the search page and the tasks open, each on the stand-in's rooms: the category
     * pager, the search page's topic, HomePublicActivity's pages chosen by extra, the same-city rooms by province.
     */
    @Test
    public void roomListScreensShowTheBackendsRooms() throws Exception {
        MainActivity main = openMain("13987652002");
        Application app = RuntimeEnvironment.getApplication();
        // HomeCategorActivity as the plaza's category grid starts it: the stand-in's categories, 舞蹈 tapped
        CategorieResult categoryList = PublicAPI.getCategories().execute();
        Activity categor = open(new Intent(app, HomeCategorActivity.class).putExtra(HomeCategorActivity.index, 1)
                .putExtra(HomeCategorActivity.data, (Serializable) categoryList.getData()));
        assertTrue("舞蹈 room not listed", !shown(categor.getWindow().getDecorView(), "用户0002").isEmpty());

        // the search page's topic 好声音: HomePublicActivity lists the topic's room
        page(main.getSupportFragmentManager(), XglHomeFragment.class).requireView().findViewById(R.id.llSearch).performClick();
        Activity search = open(next());
        StartApp.tap(shown(search.getWindow().getDecorView(), "好声音").get(0));
        Intent trend = next();
        assertEquals(HomePublicActivity.INTENT_TREND, trend.getIntExtra(HomePublicActivity.INTENT_ID, 0));
        assertTrue("topic room not listed", !shown(open(trend).getWindow().getDecorView(), "用户0001").isEmpty());

        // HomePublicActivity's other pages, by their extras: 刚刚开播 rooms, a province's rooms, the activities banners
        Activity latest = open(new Intent(app, HomePublicActivity.class).putExtra(HomePublicActivity.INTENT_ID, HomePublicActivity.INTENT_JUST_STARTED));
        assertTrue(!shown(latest.getWindow().getDecorView(), "用户0001").isEmpty());
        Activity province = open(new Intent(app, HomePublicActivity.class).putExtra(HomePublicActivity.INTENT_ID, HomePublicActivity.INTENT_LBS_ID)
                .putExtra(HomePublicActivity.INTENT_CITY, "北京"));
        assertTrue(!shown(province.getWindow().getDecorView(), "用户0002").isEmpty());
        assertTrue(texts(province.getWindow().getDecorView(), "用户0001").isEmpty());
        Activity banners = open(new Intent(app, HomePublicActivity.class).putExtra(HomePublicActivity.INTENT_ID, HomePublicActivity.HOT_ACTIVITYS));
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) banners).getSupportFragmentManager()
                .findFragmentById(R.id.id_currency_content)).onRefresh(); // the list loads on the user's pull
        run(2);
        StartApp.save(banners, "banners", banners.getWindow().getDecorView());
        assertTrue(!shown(banners.getWindow().getDecorView(), "新人礼包").isEmpty());

        // the same-city page the tasks open: a province picked on its city switch lists that province's rooms
        Activity lbs = open(new Intent(app, LBSCategoryRoomActivity.class));
        lbs.findViewById(R.id.A018b002).performClick();
        run(2);
        NumberPicker wheel = all(lbs.getWindow().getDecorView(), NumberPicker.class).get(0);
        for (int i = 0; i < wheel.getDisplayedValues().length; i++) {
            if (wheel.getDisplayedValues()[i].startsWith("广东")) {
                wheel.setValue(i);
            }
        }
        StartApp.tap(StartApp.findText(lbs.getWindow().getDecorView(), "确认"));
        run(3);
        StartApp.save(lbs, "lbs-province", lbs.getWindow().getDecorView());
        assertTrue(!shown(lbs.getWindow().getDecorView(), "用户0001").isEmpty());
    }

    /**
     * The rank and suggestion screens: the rank pages, the heat rankings (a row opens its link), the rooms the user may
     * also like (not the star followed), and the 看看 page's support-video strip opening the support videos.
     */
    @Test
    public void rankGuessAndSupportVideoScreens() throws Exception {
        MainActivity main = openMain("13987652003");
        follow(10001);
        Application app = RuntimeEnvironment.getApplication();
        Activity top = open(new Intent(app, TopRankingActivity.class));
        for (int i = 0; i < 20 && texts(top.getWindow().getDecorView(), "舞蹈热度榜").isEmpty(); i++) {
            run(1); // the rankings come back
        }
        assertTrue(!texts(top.getWindow().getDecorView(), "舞蹈热度榜").isEmpty());
        StartApp.tap(texts(top.getWindow().getDecorView(), "音乐热度榜").get(0));
        assertEquals("https://www.portal.example/rank/1", next().getStringExtra("click_url"));

        // you may also like: the guesses after the first five (the search page's), none a star the user follows
        List<String> liveNow = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            liveNow.add(goLive("1380000006" + i));
        }
        LableListResult guesses = PublicAPI.getGuessLikeLabels(5, 20).execute();
        Activity like = open(new Intent(app, YouMayAlsoLikeActivity.class));
        assertTrue(!shown(like.getWindow().getDecorView(), guesses.getDataList().get(0).getNickName()).isEmpty());
        assertTrue(texts(like.getWindow().getDecorView(), "用户0001").isEmpty());
        for (String starId : liveNow) { // the stars end their lives
            assertEquals(200, ((HttpURLConnection) new URL("https://api.backend.example/live/off/" + starId + "/" + starId).openConnection()).getResponseCode());
        }

        // the strip asks the stand-in for the stars' support videos as its host resumes it; a tap opens the list
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the host plays any video
        XglHomeFragment home = page(main.getSupportFragmentManager(), XglHomeFragment.class);
        ((ViewPager) home.requireView().findViewById(R.id.mViewPager)).setCurrentItem(1);
        run(2);
        HomeSupportVideoView strip = page(home.getChildFragmentManager(), PlazaFragment.class).requireView().findViewById(R.id.homeSupportView);
        strip.onResume(null);
        run(2);
        assertEquals(View.VISIBLE, strip.getVisibility());
        strip.performClick();
        Intent videos = next();
        assertEquals(SupportVideoListActivity.class.getName(), videos.getComponent().getClassName());
        Activity list = open(videos);
        assertTrue(!shown(list.getWindow().getDecorView(), "@用户000").isEmpty());
    }

    /**
     * HomePublicActivity's rank pages (its rank extra): a gift sent in a room puts the room's star on the 主播榜's day
     * list and its sender on the 富豪榜's, next to the gifts the stand-in holds, and the star with the gift and its
     * sender on the 周星榜; the 真爱团榜 lists the love groups' fans
     */
    @Test
    public void rankPagesListTheGiftsSent() throws Exception {
        MainActivityTest.logIn("13800000003"); // a seeded viewer with coins
        assertEquals(1, GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10002, 2, UserUtils.getUserId(), 3, false, false)
                .execute().getCode()); // three 玫瑰 to the second seeded star, as the room's gift panel sends them
        Activity rank = open(new Intent(RuntimeEnvironment.getApplication(), HomePublicActivity.class)
                .putExtra(HomePublicActivity.INTENT_ID, HomePublicActivity.INTENT_RANK_ID));
        View screen = rank.getWindow().getDecorView();
        assertTrue("star not ranked", !shown(dayRankList(rank, RankPageFragment.STAR_RANK_TAB_SORT), "用户0002").isEmpty());
        StartApp.tap(StartApp.findText(screen, "富豪榜"));
        run(2);
        View users = dayRankList(rank, RankPageFragment.RICH_USER_RANK_TAB_SORT);
        assertTrue("sender not ranked", !shown(users, "用户0003").isEmpty());
        StartApp.save(rank, "rank-users", screen);
        assertTrue(texts(users, "用户0006").isEmpty()); // a receiver only
        // 真爱团榜: the fans by their intimacy in the love groups (the seeded fan of the first star's group)
        StartApp.tap(StartApp.findText(screen, "真爱团榜"));
        run(2);
        assertTrue("fan not ranked", !shown(dayRankList(rank, RankPageFragment.LOVE_GROUP_RANK_TAB_SORT), "用户0024").isEmpty());
        // 周星榜: the gift sent, with the star who got it and its sender
        StartApp.tap(StartApp.findText(screen, "周星榜"));
        run(2);
        View weekStar = page(((FragmentActivity) rank).getSupportFragmentManager().findFragmentById(R.id.id_currency_content)
                .getChildFragmentManager(), WeekGiftRankFragment.class).requireView();
        assertTrue("week star not listed", !shown(weekStar, "最佳助攻：用户0003").isEmpty());
        StartApp.save(rank, "rank-week-star", screen);
        assertTrue(!texts(weekStar, "玫瑰").isEmpty());
        assertTrue(!texts(weekStar, "用户0002").isEmpty());
    }

    /** The day list of a rank sort's page on HomePublicActivity's rank pages */
    private static View dayRankList(Activity rank, int sort) {
        Fragment pages = ((FragmentActivity) rank).getSupportFragmentManager().findFragmentById(R.id.id_currency_content);
        for (Fragment page : pages.getChildFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt(LoveGroupRankFragment.RANK_SORT, -1) == sort) {
                return page.getChildFragmentManager().getFragments().get(0).requireView();
            }
        }
        throw new AssertionError("no rank page " + sort);
    }

    /** Opens a screen as its starter does, lets its requests answer and lays it out as on a screen */
    static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        run(2);
        StartApp.save(activity, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        run(2);
        StartApp.save(activity, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** A user of the phone becomes a star (the application passes at once) and goes live, as the anchor pages do */
    static String goLive(String phone) throws Exception {
        JsonObject login = call("POST", "https://user.backend.example/oauth2/token", "grant_type=password&username=" + phone + "&password=Pass1234");
        String token = login.get("access_token").getAsString();
        String id = login.getAsJsonObject("data").get("_id").getAsString();
        call("POST", "https://cryolite.backend.example/api/v1/star/apply?access_token=" + token + "&mobile=" + phone
                + "&category=" + URLEncoder.encode("唱歌", "UTF-8") + "&agent_id=1", "");
        call("GET", "https://api.backend.example/live/on/" + token + "/" + id, null);
        return id;
    }

    private static JsonObject call(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(url, 1, o.get("code").getAsInt());
            return o;
        }
    }

    /** Follows a star as the room's follow button does */
    static void follow(long starId) throws Exception {
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, RuntimeEnvironment.getApplication(), starId));
        run(2);
    }

    static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /**
     * The home as the phone's user opens it, the 热门 tab (zallevan_hotTab_show) off whatever the hour; the config's other
     * keys (the recharge dialogs' zallevan_lemon_rate) kept
     */
    static MainActivity openMain(String phone) throws Exception {
        com.google.gson.JsonObject zallevan = com.google.gson.JsonParser.parseString(
                LiveRoomTest.get("https://flint.backend.example/meme/zallevan")).getAsJsonObject();
        zallevan.add("zallevan_hotTab_show", com.google.gson.JsonParser.parseString(
                "{\"isOpen\":false,\"time_duration\":[\"00:00\",\"23:59\"],\"isCrossDay\":false,\"checkUser\":false}"));
        StartApp.putConfig("meme/zallevan", zallevan.toString());
        MainActivityTest.logIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = StartApp.startMain(app);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the user acts
        }
        return activity;
    }

    static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added: " + manager.getFragments());
    }

    static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The view's texts holding the text once its screen's answers came: the app's requests go one at a time, after those
     * the class's earlier pages (alive in this JVM) send on each login, which on a slow machine take seconds
     */
    static List<TextView> shown(View root, String text) throws Exception {
        for (int i = 0; i < 50 && texts(root, text).isEmpty(); i++) {
            run(1);
        }
        return texts(root, text);
    }

    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }
}
