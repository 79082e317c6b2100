package com.zallevan.android;

import static com.zallevan.android.FamilyTest.findText;
import static com.zallevan.android.FamilyTest.run;
import static com.zallevan.android.FamilyTest.show;
import static com.zallevan.android.FamilyTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.MyCenterTagsFragActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.LiveRankActivity;
import com.welnotix.android.activity.user.my.MyLoveGroupsActivity;
import com.welnotix.android.activity.user.my.MyPrerogativeActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import com.welnotix.android.widget.live.LoveGroupInfoPopMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Love groups (真爱团) and the "my centre" lists against the backend stand-in: viewers joining a star's group from
 * the room (one short of coins), a fan's groups and their rooms, a star editing his group, and the pages of
 * MyCenterTagsFragActivity (love groups, guards, managed rooms, family stars, stars off air). The stand-in seeds 星光真爱团 of star 13800000001 with fan 13800000024, who also guards
 * 13800000002, manages 13800000001's room and follows 13800000022, the off-air star of 星光家族 (led by 13800000021).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveGroupTest {

    @Test
    public void aFansLoveGroupOpensItsRoom() throws Exception {
        Application app = start("13800000024");
        Activity prerogative = show(MyPrerogativeActivity.class, null);
        prerogative.findViewById(R.id.A057b003).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyLoveGroupsActivity.class.getName(), next.getComponent().getClassName());
        Activity groups = show(MyLoveGroupsActivity.class, next);
        run(3);
        StartApp.save(groups, "love-groups", groups.getWindow().getDecorView());
        View row = findText(groups.getWindow().getDecorView(), "星光真爱团");
        assertNotNull("no 星光真爱团 row", row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertNotNull("no room opened", room);
        assertTrue(room.getComponent().getClassName(), room.getComponent().getClassName().contains("Room"));
    }

    /**
     * Viewers in the first star's room open the room's rank screen (LiveRankActivity, as the audio rooms' title opens
     * it) on its 爱心团 page and tap 加入: a new user without coins gets the recharge dialog; a viewer with coins joins,
     * the price comes off his coins, the page ranks him and his love groups list the star's group
     */
    @Test
    public void aViewerJoinsTheStarsLoveGroupFromTheRoom() throws Exception {
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13987653501", "用户0001"); // a new user: no coins
        Application app = RuntimeEnvironment.getApplication();
        Activity rank = loveGroupPage(room.get());
        StartApp.tap(findText(rank.getWindow().getDecorView(), "加入"));
        run(2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayLiveDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        FamilyTest.logIn("13800000003"); // a viewer with coins, in the same room
        long before = WalletPayTest.coins();
        rank = loveGroupPage(room.get());
        StartApp.tap(findText(rank.getWindow().getDecorView(), "加入"));
        run(3);
        assertEquals("成功加入TA的真爱团！", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 200, WalletPayTest.coins());
        StartApp.save(rank, "love-group-joined", rank.getWindow().getDecorView());
        assertNotNull("the new fan not ranked", findText(rank.getWindow().getDecorView(), "用户0003"));
        // his love groups (MyPrerogativeActivity's entry) list the star's group (its name as the star last set it)
        show(MyPrerogativeActivity.class, null).findViewById(R.id.A057b003).performClick();
        Activity groups = show(MyLoveGroupsActivity.class, StartApp.nextStarted(app, MyLoveGroupsActivity.class));
        run(3);
        StartApp.save(groups, "love-groups-joined", groups.getWindow().getDecorView());
        assertNotNull("no group of 用户0001", findText(groups.getWindow().getDecorView(), "用户0001"));
        room.get().finish();
        room.pause().stop().destroy();
    }

    /** The room's rank screen on its 爱心团 page, its join bar showing */
    private static Activity loveGroupPage(Activity room) throws Exception {
        Activity rank = show(LiveRankActivity.class, new Intent(room, LiveRankActivity.class));
        StartApp.tap(findText(rank.getWindow().getDecorView(), "爱心团"));
        run(3);
        StartApp.save(rank, "love-group-join", rank.getWindow().getDecorView());
        assertNotNull("no join bar", findText(rank.getWindow().getDecorView(), "加入"));
        return rank;
    }

    @Test
    public void aStarsLoveGroupEditIsReadBack() throws Exception {
        Application app = start("13800000001"); // the star of 星光真爱团
        Intent edit = new Intent(app, EditLoveGroupActivity.class)
                .putExtra(EditLoveGroupActivity.LOVE_GROUP_NAME, LoveGroupApi.getGroupName());
        Activity form = show(EditLoveGroupActivity.class, edit);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.love_group_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_love_group_name)).setText("星辰真爱团");
        ((EditText) form.findViewById(R.id.et_love_group_desc)).setText("守护每一颗星");
        form.findViewById(R.id.btn_submit).performClick();
        run(2);
        assertEquals(form.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        Activity again = show(EditLoveGroupActivity.class, new Intent(app, EditLoveGroupActivity.class)
                .putExtra(EditLoveGroupActivity.LOVE_GROUP_NAME, LoveGroupApi.getGroupName()));
        assertEquals("星辰真爱团", ((EditText) again.findViewById(R.id.et_love_group_name)).getText().toString());
        assertEquals("守护每一颗星", ((EditText) again.findViewById(R.id.et_love_group_desc)).getText().toString());
        // the fan sees the new name
        FamilyTest.logIn("13800000024");
        LoveGroupListResult mine = LoveGroupApi.getFansGroupList(UserUtils.getTokenKey()).execute();
        assertEquals("星辰真爱团", mine.getDataList().get(0).getGroupName());
    }

    @Test
    public void myCentreListsShowTheStandInsState() throws Exception {
        Application app = start("13800000024");
        assertShows(app, MyCenterTagsFragActivity.Companion.getTAG_LOVE(), "星光真爱团");
        assertShows(app, MyCenterTagsFragActivity.Companion.getTAG_GUARD(), "用户0002");
        assertShows(app, MyCenterTagsFragActivity.Companion.getTAG_MANAGER(), "用户0001");
        // the stars off air come from the follow list the follow tab (MyFavFragment, which opens this page) loaded
        com.welnotix.android.framework.control.command.CommandCenter.getInstance().execute(
                new com.welnotix.android.framework.control.command.Command(
                        com.welnotix.android.framework.modules.CommandID.REQUEST_FAV_STAR_LIST));
        run(2);
        assertShows(app, MyCenterTagsFragActivity.Companion.getTAG_UNLIVE(), "用户0022");
        FamilyTest.logIn("13800000021"); // the leader of 星光家族: its star
        assertShows(app, MyCenterTagsFragActivity.Companion.getTAG_FAMILY(), "用户0022");
    }

    @org.junit.After
    public void closeScreens() {
        FamilyTest.closeAll();
    }

    /** Opens the "my centre" list of the mode as its callers do and looks for the text on it */
    private static void assertShows(Application app, int mode, String text) throws Exception {
        Activity caller = show(Activity.class, null);
        MyCenterTagsFragActivity.Companion.start(caller, mode);
        Intent next = shadowOf(caller).getNextStartedActivity();
        Activity page = show(MyCenterTagsFragActivity.class, next);
        run(4);
        StartApp.save(page, "my-centre-" + mode, page.getWindow().getDecorView());
        assertNotNull("mode " + mode + ": no " + text, findText(page.getWindow().getDecorView(), text));
    }

    /**
     * The love group page (MyCenterTagsFragActivity's 真爱团) heads its list with 真爱团说明: a tap opens the help page
     * whose address the app's "android" config gives (love_group_help)
     */
    @Test
    public void theLoveGroupPagesHelpTipOpensTheHelpPage() throws Exception {
        start("13800000024");
        com.welnotix.android.framework.control.command.CommandCenter.getInstance().execute( // as the app's start loads it
                new com.welnotix.android.framework.control.command.Command(
                        com.welnotix.android.framework.modules.CommandID.REQUEST_PROPERTIES_ANDROID));
        run(2);
        Activity caller = show(Activity.class, null);
        MyCenterTagsFragActivity.Companion.start(caller, MyCenterTagsFragActivity.Companion.getTAG_LOVE());
        Activity page = show(MyCenterTagsFragActivity.class, shadowOf(caller).getNextStartedActivity());
        run(4);
        StartApp.save(page, "my-centre-love-help", page.getWindow().getDecorView());
        View tip = findText(page.getWindow().getDecorView(), "真爱团说明");
        assertNotNull("no help tip", tip);
        StartApp.tap(tip);
        Intent help = shadowOf(page).getNextStartedActivity();
        assertNotNull("no help page opened", help);
        assertEquals(com.welnotix.android.activity.BannerActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(WebPagesTest.page(help.getStringExtra("click_url")).contains("<title>真爱团说明</title>"));
    }

    /**
     * The love group menu of the room (LoveGroupInfoPopMenu) for the star's fan at a capped level: his task data, as the
     * room title stores it, has no intimacy top (0); the menu shows his intimacy over a full bar
     */
    @Test
    public void aCappedFansLoveGroupMenuShowsHisIntimacy() throws Exception {
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13800000024", "用户0001");
        assertTrue("not a member", LiveCommonData.isLoveMember());
        LiveCommonData.setLoveGroupTask(JSONUtils.fromJson(
                "{\"code\":1,\"data\":{\"intimate\":30,\"intimate_top\":0,\"level\":10}}", LoveGroupTaskInfoResult.class));
        LoveGroupInfoPopMenu menu = new LoveGroupInfoPopMenu(room.get());
        menu.showAndRequest();
        run(2);
        assertTrue(menu.isShowing());
        assertEquals("30.0/0.0", ((android.widget.TextView) menu.findViewById(R.id.intimate_text)).getText().toString());
        assertEquals(DisplayUtils.dpToPx(100), menu.findViewById(R.id.intimate_progress).getLayoutParams().width);
        menu.dismiss();
        room.get().finish();
        room.pause().stop().destroy();
    }
}
