package com.zallevan.android;

import static com.zallevan.android.LiveRoomTest.findAll;
import static com.zallevan.android.LiveRoomTest.run;
import static com.zallevan.android.LiveRoomTest.tapText;
import static com.zallevan.android.LiveRoomTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.welnotix.android.activity.mobile.room.view.RoomMultipleGiftItemView;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.game.BaseBallTipsDialog;
import com.welnotix.android.game.PlayBaseballDialog;
import com.welnotix.android.game.util.GameResManager;
import com.welnotix.android.service.ToolsPreloadingervice;
import com.welnotix.android.widget.dialog.RewardLimitDialog;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gift panel's 背包 in a live room (RoomMultipleGiftDialog): the gifts the app's flows hand the user land there
 * and are sent from there, as the stand-in holds them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftBagTest {

    /** The room's task page opens the free box; its gift shows in the bag and, sent from there, goes to the star */
    @Test
    public void theBagHoldsTheFreeBoxGiftAndSendsIt() throws Exception {
        Activity room = LiveRoomTest.openRoom("13987654601").get();
        View decor = room.getWindow().getDecorView();
        for (WebView page : findAll(decor, WebView.class)) {
            if (String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/pages/meme/taskcenter_v2")) {
                JsBridgeTest.action(page, "custom.liveEntry.openFreeBox", null);
            }
        }
        run(2);
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.freeGiftBoxTv1).performClick();
        run(2);
        box.dismiss();
        View panel = openBag(decor);
        assertEquals("棒棒糖 1", bagItem(panel));
        StartApp.save(room, "gift-bag-free-box", panel);
        tapText(panel, "棒棒糖");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        if (ShadowDialog.getLatestDialog() instanceof RewardLimitDialog) { // a first gift asks whether the sender is of age
            ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick();
        }
        run(5);
        // the bag is empty again, in the panel (opened again: it closes on a send) and in the stand-in; the room's star
        // (the home tab's first card: which star depends on the rooms live) received the lollipop from the bag
        panel = openBag(decor);
        assertTrue(texts(panel), texts(panel).contains("您的背包空空如也～"));
        StartApp.save(room, "gift-bag-sent", panel);
        assertEquals("{}", bag().toString());
        String sent = LiveRoomTest.get("https://api.backend.example/user/cost_log/" + UserUtils.getTokenKey());
        assertTrue(sent, sent.contains("\"gift_name\":\"棒棒糖\"") && sent.contains("\"star_name\":\"" + LiveCommonData.getStarNickName() + "\""));
    }

    /** A new user watching a room: the room shows his new-user look, and a minute's watching puts the watch gift in his bag */
    @Test
    public void aNewUserWatchingARoomGetsTheWatchGift() throws Exception {
        Activity room = LiveRoomTest.openRoom("13987654602").get();
        View decor = room.getWindow().getDecorView();
        String hint = ((TextView) decor.findViewById(R.id.tv_hint)).getText().toString();
        assertTrue(hint, hint.endsWith("(我)"));
        for (int i = 0; i < 21; i++) { // the heartbeat ticks every 3 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(150);
        }
        run(2);
        assertEquals(1, bag().get("921").getAsInt());
        View panel = openBag(decor);
        assertEquals("爱心 1", bagItem(panel));
        assertTrue(texts(panel), texts(panel).matches("(?s).*\\d+小时\\d+分(钟)?失效.*")); // it lapses with his new-user period (on the hour: "1分钟失效")
        StartApp.save(room, "gift-bag-new-user-watch-gift", panel);
    }

    /**
     * The baseball gift (3016) from the gift panel: its tips first; their 开始 sends it (a first gift asks the age
     * first) and the game's dialog opens with the stand-in's coefficient, then closes as the engine fails to start
     */
    @Test
    public void theBaseballGiftOpensTheGame() throws Exception {
        Activity room = LiveRoomTest.openRoom("13800000003", "用户0001").get();
        Robolectric.buildService(ToolsPreloadingervice.class).create(); // the host's part: the tools process preloads
        for (int i = 0; i < 20 && !new File(GameResManager.INSTANCE.getGameResDir(), "app").exists(); i++) {
            run(1);
        }
        Dialog[] game = new Dialog[1];
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, (key, data) -> {
            if (ShadowDialog.getLatestDialog() instanceof PlayBaseballDialog && ShadowDialog.getLatestDialog().isShowing()) {
                game[0] = ShadowDialog.getLatestDialog(); // the game on screen
            }
        });
        room.getWindow().getDecorView().findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapText(panel, "棒球");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof BaseBallTipsDialog);
        StartApp.saveShown(room, "gift-baseball-tips", tips);
        tips.findViewById(R.id.imgStart).performClick();
        run(1);
        Dialog age = ShadowDialog.getLatestDialog();
        StartApp.saveShown(room, "gift-baseball-age", age);
        age.findViewById(R.id.tvContinue).performClick();
        run(3);
        assertEquals(0.6f, ((PlayBaseballDialog) game[0]).getMCoefficient(), 0);
        assertFalse(game[0].isShowing());
        String sent = LiveRoomTest.get("https://api.backend.example/user/cost_log/" + UserUtils.getTokenKey());
        assertTrue(sent, sent.contains("\"gift_name\":\"棒球\""));
    }

    /** The gift panel, opened from the room's gift button, on its 背包 tab */
    static View openBag(View decor) throws Exception {
        decor.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        panel.findViewById(R.id.tvTabBag).performClick();
        run(2);
        return panel;
    }

    /** The bag page's gift: its name and the count on it */
    static String bagItem(View panel) {
        for (RoomMultipleGiftItemView item : findAll(panel, RoomMultipleGiftItemView.class)) {
            TextView num = item.findViewById(R.id.tvBagNum);
            if (num.isShown()) {
                return ((TextView) item.findViewById(R.id.tvGiftName)).getText() + " " + num.getText();
            }
        }
        return texts(panel);
    }

    /** The user's bag as the stand-in holds it */
    static com.google.gson.JsonObject bag() throws Exception {
        return StartApp.call("GET", "/user/bag_info_v2/" + UserUtils.getTokenKey(), UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").getAsJsonObject("bag");
    }
}
