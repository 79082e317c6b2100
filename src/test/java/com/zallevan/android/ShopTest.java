package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static com.zallevan.android.WalletPayTest.coins;
import static com.zallevan.android.WalletPayTest.findAll;
import static com.zallevan.android.WalletPayTest.open;
import static com.zallevan.android.WalletPayTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.JinLiActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.shop.CuteNumBuyActivity;
import com.welnotix.android.activity.shop.CuteNumSearchActivity;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.activity.shop.MountDetailsActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.activity.shop.SendBroadcastActivity;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.CardPayActivity;
import com.welnotix.android.widget.RoomBannerRunwayView;
import com.welnotix.android.widget.dialog.DigitalLevelUpDialog;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop against the backend stand-in: cute numbers (list, buy, search), the paid broadcast (into a room's chat), the
 * koi draw. Coins come from a prepaid card the stand-in holds (CardPayActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    /** 5000 coins from the stand-in's second (or third) prepaid card */
    private static void topUp(String cardNo, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardPayActivity card = Robolectric.buildActivity(CardPayActivity.class, new Intent(app, CardPayActivity.class)).setup().get();
        run(2);
        WalletPayTest.payByCard(card, cardNo, password);
        assertEquals(5000, coins());
        // the card page asks for the user's info again a minute later; the user's next page does so sooner
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        run(2);
    }

    @Test
    public void aCuteNumberIsBoughtWithCoinsAndSearched() throws Exception {
        WalletPayTest.logIn("13987653001");
        topUp("10000000002", "20000000002");
        Application app = RuntimeEnvironment.getApplication();
        Activity buy = Robolectric.buildActivity(CuteNumBuyActivity.class, new Intent(app, CuteNumBuyActivity.class)).setup().get();
        run(3);
        StartApp.save(buy, "cute-num-buy", buy.getWindow().getDecorView());
        List<String> shown = texts(buy.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("6688") && shown.contains("8866"));
        // the first four-digit number: buy, confirm
        buy.findViewById(R.id.btn_cute_num_item_buy).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        run(3);
        assertEquals("恭喜！购买靓号成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, coins());
        assertEquals(6688, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getCuteNum());
        // the search page: the bought one is sold, another is on sale, one the shop never had is not born yet
        Activity search = Robolectric.buildActivity(CuteNumSearchActivity.class, new Intent(app, CuteNumSearchActivity.class)).setup().get();
        EditText box = findAll(search.getWindow().getDecorView(), EditText.class).get(0);
        box.setText("6688");
        run(2);
        assertTrue(texts(search.getWindow().getDecorView()).contains("亲，您来晚了一步，此靓号已被别人买走了！"));
        box.setText("8866");
        run(2);
        shown = texts(search.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("8866") && shown.contains("5000柠檬"));
        box.setText("1234");
        run(2);
        assertTrue(texts(search.getWindow().getDecorView()).contains("此靓号还未出生，请耐心等待(^o^)/~"));
    }

    /** The user watches a room and broadcasts from it: the room's socket brings the broadcast into the room's chat */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height: the new user's room lifts its chat 88dp off the bottom
    public void aBroadcastTakesItsPriceUntilTheCoinsRunOut() throws Exception {
        Activity room = LiveRoomTest.openRoom("13987653002").get();
        topUp("10000000003", "20000000003");
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 3; i++) {
            // as the room's entries (tools panel, task menu) start it
            Intent intent = new Intent(app, SendBroadcastActivity.class)
                    .putExtra(SendBroadcastActivity.ROOM_ID, LiveCommonData.getStarId())
                    .putExtra(SendBroadcastActivity.ROOM_TYPE, LiveCommonData.getRoomType().getValue());
            Activity page = Robolectric.buildActivity(SendBroadcastActivity.class, intent).setup().get();
            run(2);
            ((EditText) page.findViewById(R.id.input_box)).setText("大家好" + i);
            page.findViewById(R.id.btn_commit).performClick();
            run(3);
            if (i < 3) {
                assertTrue(page.isFinishing());
                assertEquals(5000 - 2000 * i, coins());
                String chat = feed(room);
                for (int wait = 0; wait < 10 && !chat.contains("大家好" + i); wait++) { // the socket's message comes
                    run(1);
                    chat = feed(room);
                }
                assertTrue(chat, chat.contains("用户3002 大家好" + i + " (发自用户0001的主播间)"));
            } else {
                // 1000 coins left: the app's own message, and the recharge page opens
                assertEquals(page.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
                assertEquals(1000, coins());
            }
        }
        StartApp.save(room, "room-broadcast", room.getWindow().getDecorView());
    }

    /**
     * Coins spent on a gift lift the user's level: the room's socket tells his phone, which shows the level up: the
     * new level's art, the privileges it gives and the next ones (privileges/tips), 我知道了 closes it
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aGiftThatLiftsTheUsersLevelShowsTheLevelUp() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = LiveRoomTest.openRoom("13987653004");
        Activity room = roomController.get();
        topUp("10000000001", "20000000001");
        room.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(panel, "跑车");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick(); // a first gift: of age
        android.app.Dialog levelUp = null;
        for (int i = 0; i < 10 && !(levelUp instanceof DigitalLevelUpDialog); i++) {
            run(1);
            levelUp = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(levelUp), levelUp instanceof DigitalLevelUpDialog && levelUp.isShowing());
        assertEquals(1000, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getCoinSpendTotal());
        run(2);
        // level 4 (1000 coins spent): its art in the level text, "LV.4" drawn on it
        assertEquals(4, ((DigitalLevelUpDialog) levelUp).getNewUserLevelInfo().getLevel());
        TextView level = levelUp.findViewById(R.id.tvLevel);
        ImageSpan[] art = ((Spanned) level.getText()).getSpans(0, level.length(), ImageSpan.class);
        assertTrue(art.length == 1 && art[0].getDrawable().getBounds().width() > 0 && level.getWidth() > 0);
        List<String> shown = texts(levelUp.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("用户3004", "Lv.3解锁 直播间私聊",
                "Lv.10解锁 公聊发言50字", "Lv.10解锁 进场单独提示", "我知道了")));
        StartApp.saveShown(room, "room-level-up", levelUp);
        LiveRoomTest.tapText(levelUp.getWindow().getDecorView(), "我知道了");
        assertTrue(!levelUp.isShowing());
        RoomTypesTest.close(roomController);
    }

    /** Ten sports cars (10000 coins, past the runway's price) from the room's gift panel: every room's runway shows them */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aGiftPastTheRunwaysPriceRunsOnTheRunway() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = LiveRoomTest.openRoom("13800000024"); // 100000 coins
        Activity room = roomController.get();
        room.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(panel, "跑车");
        panel.findViewById(R.id.layoutGiftNum).performClick();
        LiveRoomTest.tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "十全十美");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        if (ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue) != null) { // a first gift: of age
            ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick();
        }
        View runway = LiveRoomTest.find(room.getWindow().getDecorView(), RoomBannerRunwayView.class);
        for (int i = 0; i < 10 && !LiveRoomTest.texts(runway).contains("跑车"); i++) {
            run(1);
        }
        assertTrue(LiveRoomTest.texts(runway), LiveRoomTest.texts(runway).contains("恭喜  用户0001  收到 用户0024  跑车 x10, 快来围观吧>"));
        assertEquals(90000, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getCoinCount());
        StartApp.saveShown(room, "room-gift-runway");
        room.finish(); // a room left open takes the next test's room events
        roomController.pause().stop().destroy();
    }

    /** The lines of the room's chat, each scrolled into its short view in turn */
    private static String feed(Activity room) {
        StringBuilder lines = new StringBuilder();
        RecyclerView list = LiveRoomTest.find(LiveRoomTest.find(room.getWindow().getDecorView(), RoomFeedMessageView.class),
                RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            lines.append(LiveRoomTest.texts(list));
        }
        return lines.toString();
    }

    @Test
    public void aMountIsBoughtFromItsDetailsPageAndVipFromTheMemberCentre() throws Exception {
        WalletPayTest.logIn("13987653003");
        topUp("10000000004", "20000000004");
        Application app = RuntimeEnvironment.getApplication();
        com.welnotix.android.Application.application.startDeferredInit(); // the app's start: its object cache
        // the mount centre lists the shop's mounts; the user taps the white horse (1000 coins)
        Robolectric.buildActivity(MountCenterActivity.class, new Intent(app, MountCenterActivity.class)).setup();
        run(3);
        // the page shows the mall it has cached: the user opens it again once it has loaded
        Activity centre = Robolectric.buildActivity(MountCenterActivity.class, new Intent(app, MountCenterActivity.class)).setup().get();
        run(1);
        GridView grid = centre.findViewById(R.id.mount_center_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (WalletPayTest.rowTexts(cell).contains("白马")) {
                grid.performItemClick(cell, i, i);
            }
        }
        Activity details = open(app, MountDetailsActivity.class);
        run(1);
        StartApp.save(details, "mount-details", details.getWindow().getDecorView());
        details.findViewById(R.id.id_mount_details_bottom_bt).performClick();
        run(3);
        assertEquals(4000, coins());
        // the bought dialog reads 白马 on its panel; reopened, 白马 is the mount in use (the user's archive)
        StartApp.saveShown(details, "mount-bought", ShadowDialog.getLatestDialog());
        View bought = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView title = bought.findViewById(R.id.mount_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue(at[1] + " of " + bought.getHeight(), "白马".contentEquals(title.getText()) && title.getHeight() > 0
                && at[1] + title.getHeight() <= bought.getHeight() && bought.getHeight() < details.getWindow().getDecorView().getHeight() / 2);
        centre = Robolectric.buildActivity(MountCenterActivity.class, new Intent(app, MountCenterActivity.class)).setup().get();
        run(1);
        grid = centre.findViewById(R.id.mount_center_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String button = ((TextView) open(app, MountDetailsActivity.class).findViewById(R.id.id_mount_details_bottom_bt)).getText().toString();
        assertTrue(button, button.contains("禁用") && button.contains("30天后到期"));
        MyMountResult mine = new GetMethodRequest<>(MyMountResult.class, APIConfig.getApiUrl(), "user/cars")
                .addParam("access_token", UserUtils.getTokenKey()).execute();
        assertTrue(mine.getData().getCars().toString(), mine.getData().getCars().containsValue(1L));
        // VIP: the member centre's buy sheet, then its confirmation
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES_ANDROID)); // the VIP price, as at start
        run(2);
        Activity member = Robolectric.buildActivity(MemberCenterActivity.class, new Intent(app, MemberCenterActivity.class)).setup().get();
        run(2);
        member.findViewById(R.id.A058b002).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_member_center_buy_bt).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure).performClick();
        run(3);
        assertEquals(1000, coins()); // VIP: 3000 coins
        assertEquals(2, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getVipType().getValue());
        StartApp.save(member, "member-centre", member.getWindow().getDecorView());
    }

    @Test
    public void theKoiDrawShowsTheStandInsPhaseAndPool() throws Exception {
        WalletPayTest.logIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Activity koi = Robolectric.buildActivity(JinLiActivity.class, new Intent(app, JinLiActivity.class)).setup().get();
        run(3);
        StartApp.save(koi, "koi", koi.getWindow().getDecorView());
        List<String> shown = texts(koi.getWindow().getDecorView());
        String phase = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        assertTrue(shown.toString(), shown.contains("第 " + phase + " 期"));
        assertTrue(shown.toString(), shown.contains("本期我的彩券：1 张"));
        // the past draws, tapped by their word: the page of the last phases
        StartApp.tap(StartApp.findText(koi.getWindow().getDecorView(), "往期开奖"));
        Intent past = shadowOf(koi).getNextStartedActivity();
        assertTrue(String.valueOf(past), past != null && past.getStringExtra("click_url").endsWith("/redpacket/jinliquan-last"));
    }
}
