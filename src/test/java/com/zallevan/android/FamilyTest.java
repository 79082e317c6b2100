package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import android.app.Dialog;
import android.widget.EditText;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyAddCommentActivity;
import com.welnotix.android.activity.family.FamilyAddTopicActivity;
import com.welnotix.android.activity.family.FamilyAwardActivity;
import com.welnotix.android.activity.family.FamilyApplyListActivity;
import com.welnotix.android.activity.family.FamilyCommentsActivity;
import com.welnotix.android.activity.family.FamilyNoticeSettingActivity;
import com.welnotix.android.activity.family.FamilyReplyCommentActivity;
import com.welnotix.android.activity.family.FamilySettingsActivity;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.FamilyTopic;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.activity.family.FamilyCreateActivity;
import com.welnotix.android.activity.family.FamilyCreateDetailsActivity;
import com.welnotix.android.cloudapi.data.FamilyData;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The family screens against the backend stand-in: the family home's lists, a family's details, creating a
 * family (and withdrawing the application), joining one and the leader's answer, award bags, the notice, topics and
 * comments. The stand-in seeds 星光家族 (led by 13800000021, with member 13800000022, three award bags) and 月影家族
 * (led by 13800000023), and 13800000024 with the level and coins a new family needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest {

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void familyListsOpenTheDetailsOfAFamily() throws Exception {
        Application app = start("13987652201");
        Activity home = show(FamilyActivity.class, null);
        run(5);
        StartApp.saveShown(home, "family-home");
        // the hot-families tab lists the stand-in's families by week support: 星光家族 first
        View hot = findText(home.getWindow().getDecorView(), "热门家族"); // the header tab, on screen
        assertTrue(hot.getGlobalVisibleRect(new android.graphics.Rect()));
        // the title and the last tab whole, apart from each other and from the create button
        android.graphics.Rect title = new android.graphics.Rect(), last = new android.graphics.Rect(), create = new android.graphics.Rect();
        View most = findText(home.getWindow().getDecorView(), "成员最多");
        assertTrue(home.findViewById(R.id.txt_custom_abc_title).getGlobalVisibleRect(title) && most.getGlobalVisibleRect(last)
                && last.width() == most.getWidth() && ((ViewGroup) home.findViewById(R.id.linear_custom_abc_action)).getChildAt(0).getGlobalVisibleRect(create)
                && !android.graphics.Rect.intersects(last, create) && !android.graphics.Rect.intersects(last, title));
        View row = null;
        for (String tab : new String[] {"成员最多", "最新家族", "热门家族"}) { // each list's rows on screen
            StartApp.tap(findText(home.getWindow().getDecorView(), tab));
            run(5);
            StartApp.saveShown(home, "family-" + tab);
            row = findText(home.getWindow().getDecorView(), "星光家族", true);
            assertNotNull("no 星光家族 row on " + tab, row);
        }
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.content_viewpager)).getCurrentItem());
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity page = show(FamilyDetailsActivity.class, details);
        run(5);
        StartApp.saveShown(page, "family-details");
        assertNotNull(findText(page.getWindow().getDecorView(), "欢迎加入星光家族"));
        View topic = findText(page.getWindow().getDecorView(), "家族周末活动");
        int[] top = new int[2], tabs = new int[2]; // the first row shows below the tab strip
        topic.getLocationOnScreen(top);
        page.findViewById(R.id.family_details_tabs).getLocationOnScreen(tabs);
        assertTrue(top[1] >= tabs[1] + page.findViewById(R.id.family_details_tabs).getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void creatingAFamilyListsItAndAnApplicationCanBeWithdrawn() throws Exception {
        Application app = start("13800000024"); // the stand-in's user with the level and coins a family needs
        Activity home = show(FamilyActivity.class, null);
        run(2);
        // the title bar's action reads 创建家族 at its size
        android.widget.ImageView action = (android.widget.ImageView) ((ViewGroup) home.findViewById(R.id.linear_custom_abc_action)).getChildAt(0);
        StartApp.save(home, "family-create-action", home.getWindow().getDecorView());
        assertTrue(action.isShown() && action.getDrawable().getIntrinsicWidth() <= action.getWidth() - action.getPaddingLeft() - action.getPaddingRight());
        action.performClick(); // create
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyCreateActivity.class.getName(), next.getComponent().getClassName());
        Activity create = show(FamilyCreateActivity.class, next);
        create.findViewById(R.id.id_create_family_btn).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyCreateDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity form = show(FamilyCreateDetailsActivity.class, next);
        run(1); // the form reads top to bottom: the name, the badge, then 创建
        StartApp.save(form, "family-create-form", form.getWindow().getDecorView());
        assertTrue(form.findViewById(R.id.id_family_name_edit).getTop() < form.findViewById(R.id.id_family_badage_name).getTop()
                && form.findViewById(R.id.badage_edit_length_hint).getTop() < form.findViewById(R.id.id_create_family_btn).getTop());

        form.findViewById(R.id.id_create_family_btn).performClick(); // no name yet
        assertEquals(form.getString(R.string.input_family_name_wrong), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.id_family_name_edit)).setText("测试家族");
        ((EditText) form.findViewById(R.id.id_family_badage_name)).setText("测试");
        form.findViewById(R.id.id_create_family_btn).performClick();
        run(3);
        assertEquals(form.getString(R.string.verify_created_family_waiting), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("测试家族", newestFamily());
        

        // a second application while the first is in review: the user withdraws the first and sends this one
        Activity again = show(FamilyCreateDetailsActivity.class, null);
        ((EditText) again.findViewById(R.id.id_family_name_edit)).setText("新星家族");
        ((EditText) again.findViewById(R.id.id_family_badage_name)).setText("新星");
        again.findViewById(R.id.id_create_family_btn).performClick();
        run(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View confirm = dialog.findViewById(R.id.btn_standard_dialog_confirm_sec);
        (confirm.isShown() ? confirm : dialog.findViewById(R.id.btn_standard_dialog_confirm)).performClick();
        run(4);
        assertEquals(again.getString(R.string.verify_created_family_waiting), ShadowToast.getTextOfLatestToast());
        assertEquals("新星家族", newestFamily());
        for (FamilyData f : FamilyAPI.listFamilies(1, 20, 3, 0).execute().getDataList()) {
            assertTrue(!"测试家族".equals(f.getFamilyName()));
        }
    }

    @Test
    public void aJoinRequestIsLetInOrTurnedAwayByTheLeader() throws Exception {
        Application app = start("13987652204"); // turned away below: asks through the app's API
        String otherToken = UserUtils.getTokenKey();
        assertTrue(FamilyAPI.applyForMembership(otherToken, MOON).execute().isSuccess());
        start("13987652203");
        long applicant = UserUtils.getUserId();
        FamilyDetailsActivity page = openDetails(MOON, "月影家族");
        View apply = action(page, "mAddMemberAction");
        assertTrue(apply.isShown());
        apply.performClick();
        run(2);
        assertEquals(page.getString(R.string.apply_family_success), ShadowToast.getTextOfLatestToast());
        assertTrue(action(page, "mCancelApplyAction").isShown());
        // he withdraws it (the record the page looks up) and asks again
        FamilyDetailsActivity again = openDetails(MOON, "月影家族");
        action(again, "mCancelApplyAction").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View yes = confirm.findViewById(R.id.btn_standard_dialog_confirm_sec);
        (yes.isShown() ? yes : confirm.findViewById(R.id.btn_standard_dialog_confirm)).performClick();
        run(2);
        assertEquals(page.getString(R.string.success_to_disaplly_family), ShadowToast.getTextOfLatestToast());
        assertTrue(action(again, "mAddMemberAction").isShown());
        action(again, "mAddMemberAction").performClick();
        run(2);
        assertEquals(page.getString(R.string.apply_family_success), ShadowToast.getTextOfLatestToast());
        close(again);

        // the leader opens his family's page twice (the first visit caches it as his), its menu, the requests
        logIn("13800000023");
        openDetails(MOON, "月影家族");
        FamilyDetailsActivity leaderPage = openDetails(MOON, "月影家族");
        action(leaderPage, "mMoreMenuAction").performClick();
        pickMenu(app, page.getResources().getStringArray(R.array.family_big_leader_menu_array)[0]);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyApplyListActivity.class.getName(), next.getComponent().getClassName());
        Activity requests = show(FamilyApplyListActivity.class, next);
        run(3);
        StartApp.save(requests, "family-apply-list", requests.getWindow().getDecorView());
        StartApp.tap(StartApp.findText(rowOf(requests, "用户2203"), "通过"));
        run(2);
        rowOf(requests, "用户2204").findViewById(R.id.id_handle_refuse_btn).performClick();
        run(2);
        List<Long> members = new ArrayList<>();
        for (FamilyMemberData m : FamilyAPI.listFamilyMembers(MOON, 1, 20).execute().getDataList()) {
            members.add(m.getId());
        }
        assertTrue(members.toString(), members.contains(applicant) && members.size() == 2);

        // the applicant's page, still open, takes his new user info (REQUEST_USER_INFO_SUCCESS): a member's menu
        logIn("13987652203");
        run(2);
        assertTrue(action(page, "mWriteTopicAction").isShown());
        assertTrue(!action(page, "mCancelApplyAction").isShown());
    }

    @Test
    public void theLeaderHandsOutAwardBagsFromTheMenu() throws Exception {
        Application app = start("13800000021"); // leader of 星光家族, which has three bags
        openDetails(STAR, "星光家族");
        FamilyDetailsActivity page = openDetails(STAR, "星光家族");
        action(page, "mMoreMenuAction").performClick();
        pickMenu(app, page.getResources().getStringArray(R.array.family_big_leader_menu_array)[3]);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyAwardActivity.class.getName(), next.getComponent().getClassName());
        Activity award = show(FamilyAwardActivity.class, next);
        run(2);
        assertEquals("3", ((TextView) award.findViewById(R.id.txt_family_award_bag_count)).getText().toString());
        long member = FamilyAPI.listFamilyMembers(STAR, 1, 20).execute().getDataList().get(1).getId();
        ((EditText) award.findViewById(R.id.txt_award_user_id)).setText(String.valueOf(member));
        ((EditText) award.findViewById(R.id.txt_award_num)).setText("2");
        award.findViewById(R.id.btn_award_family_member).performClick();
        run(3);
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) award.findViewById(R.id.txt_family_award_bag_count)).getText().toString());
        assertEquals(1, FamilyAPI.getAwardBagCount(UserUtils.getTokenKey()).execute().getData().getCount());
        StartApp.save(award, "family-award", award.getWindow().getDecorView());
        assertNotNull(findText(award.getWindow().getDecorView(), "用户0022"));
    }

    @Test
    public void theLeaderSetsTheNoticeAndMembersPostTopicsAndComments() throws Exception {
        Application app = start("13800000021"); // leader of 星光家族
        close(openDetails(STAR, "星光家族"));
        FamilyDetailsActivity page = openDetails(STAR, "星光家族");
        action(page, "mMoreMenuAction").performClick();
        pickMenu(app, page.getResources().getStringArray(R.array.family_big_leader_menu_array)[1]);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilySettingsActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = show(FamilySettingsActivity.class, next);
        settings.findViewById(R.id.layout_setting_family_notice).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyNoticeSettingActivity.class.getName(), next.getComponent().getClassName());
        Activity notice = show(FamilyNoticeSettingActivity.class, next);
        ((EditText) notice.findViewById(R.id.edt_family_notice)).setText(" "); // the user clears the notice shown
        notice.findViewById(R.id.btn_modify_family_notice).performClick();
        assertEquals(notice.getString(R.string.pls_input_family_notice), ShadowToast.getTextOfLatestToast());
        ((EditText) notice.findViewById(R.id.edt_family_notice)).setText("本周六家族赛");
        notice.findViewById(R.id.btn_modify_family_notice).performClick();
        run(2);
        assertEquals(notice.getString(R.string.edit_family_notice_success), ShadowToast.getTextOfLatestToast());
        close(page);
        FamilyDetailsActivity again = openDetails(STAR, "星光家族");
        assertNotNull(findText(again.getWindow().getDecorView(), "本周六家族赛"));

        // a topic: an empty one is refused; one with a title and text goes out with the typed code
        action(again, "mWriteTopicAction").performClick();
        leave(again);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyAddTopicActivity.class.getName(), next.getComponent().getClassName());
        Activity topic = show(FamilyAddTopicActivity.class, next);
        topic.findViewById(R.id.id_send_btn).performClick();
        assertEquals(topic.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
        ((EditText) topic.findViewById(R.id.title)).setText("新赛季");
        ((EditText) topic.findViewById(R.id.content)).setText("大家一起冲榜");
        topic.findViewById(R.id.id_send_btn).performClick();
        authCode("8421");
        run(2);
        assertEquals(topic.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        FamilyTopic newest = FamilyAPI.listFamilyTopics(STAR, 1, 20).execute().getDataList().get(0);
        assertEquals("新赛季", newest.getTitle());

        // back on the family's page, its topic list: the topic's page, then a comment and a reply to it
        back(again);
        StartApp.save(again, "family-topics", again.getWindow().getDecorView());
        tapRow(findText(again.getWindow().getDecorView(), "新赛季"));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyCommentsActivity.class.getName(), next.getComponent().getClassName());
        Activity comments = show(FamilyCommentsActivity.class, next);
        run(3);
        // the topic's title heads it (its text comes in only while the page has the window focus: on the JVM the
        // answer is there before the focus)
        assertNotNull(findText(comments.getWindow().getDecorView(), "新赛季"));
        ((ViewGroup) comments.findViewById(R.id.linear_abc_action)).getChildAt(0).performClick();
        leave(comments);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyAddCommentActivity.class.getName(), next.getComponent().getClassName());
        Activity comment = show(FamilyAddCommentActivity.class, next);
        ((EditText) comment.findViewById(R.id.family_add_common_content)).setText("我报名");
        comment.findViewById(R.id.btn_commit).performClick();
        authCode("8421");
        run(2);
        TopicCommentResult.Data first = FamilyAPI.listTopicComments(newest.getId(), 10, 1).execute().getDataList().get(0);
        assertEquals("我报名", first.getContent());

        back(comments);
        tapRow(findText(comments.getWindow().getDecorView(), "我报名"));
        leave(comments);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyReplyCommentActivity.class.getName(), next.getComponent().getClassName());
        Activity replying = show(FamilyReplyCommentActivity.class, next);
        ((EditText) replying.findViewById(R.id.family_add_common_content)).setText("欢迎");
        replying.findViewById(R.id.btn_commit).performClick();
        authCode("8421");
        run(2);
        TopicCommentResult.Data second = FamilyAPI.listTopicComments(newest.getId(), 10, 1).execute().getDataList().get(1);
        assertEquals("欢迎", second.getContent());
        assertEquals("我报名", second.getmQuoteContent());
        back(comments); // the topic's page again, with the reply
        StartApp.save(comments, "family-comments", comments.getWindow().getDecorView());
        assertNotNull(findText(comments.getWindow().getDecorView(), "欢迎"));
    }

    /** A family's 成员 tab lists its leader (用户0021 of 星光家族) once */
    @Test
    public void theMembersTabListsTheLeaderOnce() throws Exception {
        start("13987652205");
        FamilyDetailsActivity page = openDetails(STAR, "星光家族");
        StartApp.tap(findText(page.getWindow().getDecorView(), "成员("));
        run(4);
        View member = findText(page.getWindow().getDecorView(), "用户0022");
        assertNotNull(member);
        while (!(member.getParent() instanceof RecyclerView || member.getParent() instanceof android.widget.AbsListView)) {
            member = (View) member.getParent();
        }
        StartApp.saveShown(page, "family-members");
        assertEquals(1, HomeListsTest.texts((View) member.getParent(), "用户0021").size());
    }

    private static final long STAR = 101; // the stand-in's first family, 星光家族
    private static final long MOON = 102; // 月影家族

    /** The screens a test has open, by activity (to leave one for another and come back) */
    static final java.util.Map<Activity, ActivityController<? extends Activity>> open = new java.util.HashMap<>();

    /** A family's page as FamilyListAdapter opens it */
    private static FamilyDetailsActivity openDetails(long id, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyDetailsActivity.class)
                .putExtra("family_id", id).putExtra("family_name", name);
        FamilyDetailsActivity page = show(FamilyDetailsActivity.class, intent);
        run(4);
        return page;
    }

    /** A screen started with the intent, as the system does (it has the window focus) */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        open.put(controller.get(), controller);
        return controller.get();
    }

    /** The user goes back from this screen */
    private static void close(Activity screen) {
        open.remove(screen).pause().stop().destroy();
    }

    /** Another screen comes over this one */
    private static void leave(Activity screen) {
        open.get(screen).pause().stop();
    }

    /** Back on this screen */
    private static void back(Activity screen) throws Exception {
        open.get(screen).restart().start().resume().windowFocusChanged(true);
        run(3);
    }

    /** The view of one of the details page's action-bar actions */
    private static View action(Activity page, String field) throws Exception {
        java.lang.reflect.Field f = FamilyDetailsActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (View) ((com.welnotix.android.activity.base.Action<?>) f.get(page)).getView();
    }

    /** Taps the row of the shown pop-up menu that reads text */
    static void pickMenu(Application app, String text) throws Exception {
        run(1);
        android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        View item = findText(menu.getContentView(), text);
        assertNotNull("no menu row " + text, item);
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        run(1);
    }

    /** Taps the list row that holds the view: its own click listener, else the list's item click */
    private static void tapRow(View view) {
        assertNotNull(view);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
        }
        throw new AssertionError("no row to tap");
    }

    /** The row of a list screen that shows the given name */
    private static View rowOf(Activity screen, String name) {
        View row = findText(screen.getWindow().getDecorView(), name);
        assertNotNull("no row of " + name, row);
        while (row.findViewById(R.id.id_handle_pass_btn) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The user types the code of the auth-code dialog and confirms it */
    private static void authCode(String code) throws Exception {
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_auth_code_edittext)).setText(code);
        dialog.findViewById(com.xiaoneng.xnchatui.R.id.id_positive_button).performClick();
    }

    /** The first family of the newest-first list, as the app asks for it */
    private static String newestFamily() {
        return FamilyAPI.listFamilies(1, 20, 3, 0).execute().getDataList().get(0).getFamilyName();
    }

    /** The screens still open go (their observers of the app's notifications with them) */
    @org.junit.After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<? extends Activity> screen : open.values()) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        open.clear();
    }

    /** The app as after its start (the object cache and prompts its deferred init sets up) with the user logged in */
    static Application start(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        com.welnotix.android.framework.storage.cache.Cache.initCache(app);
        com.welnotix.android.framework.utils.PromptUtils.init(app);
        logIn(phone);
        return app;
    }

    /** Logs in as MainActivityTest.logIn does, then waits for this login's token and user (another may be logged in) */
    static void logIn(String phone) throws Exception {
        String before = UserUtils.getTokenKey();
        MainActivityTest.logIn(phone);
        String nick = "用户" + phone.substring(phone.length() - 4);
        for (int i = 0; i < 50 && (before.equals(UserUtils.getTokenKey())
                || !nick.equals(UserUtils.getUserInfoResult().getData().getNickName())); i++) {
            run(1);
        }
        run(2); // what the login does after (the caches it resets)
        assertEquals(nick, UserUtils.getUserInfoResult().getData().getNickName());
    }

    /** Real time for the app's background threads (requests), then the main thread's; finished screens go */
    static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // the system destroys the screens that finished
        for (java.util.Iterator<Activity> it = open.keySet().iterator(); it.hasNext(); ) {
            Activity screen = it.next();
            if (screen.isFinishing()) {
                ActivityController<? extends Activity> controller = open.get(screen);
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }

    /** The shown view whose text holds the given text */
    static View findText(View root, String text) {
        return findText(root, text, false);
    }

    /** The shown view whose text holds the given text, with onScreen one within the window's shown part */
    static View findText(View root, String text, boolean onScreen) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)
                && (!onScreen || root.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
