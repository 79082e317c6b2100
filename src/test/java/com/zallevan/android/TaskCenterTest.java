package com.zallevan.android;

import static com.zallevan.android.ProfileScreensTest.meTab;
import static com.zallevan.android.ProfileScreensTest.open;
import static com.zallevan.android.ProfileScreensTest.run;
import static com.zallevan.android.ProfileScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserTaskEverydayActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.widget.dialog.UserTaskGetGoodsDialog;
import com.google.android.material.tabs.TabLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The task centre (the me tab's 每日任务: UserTaskEverydayActivity) and the home tab's sign-in entries: a new user's
 * task opens its room and is done by chatting there, its award received once; the sign-in card, the 签到 icon and
 * the 付费签到 page. What shows comes from the stand-in's state (ProfileArea).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskCenterTest {

    @After
    public void closeScreens() {
        ProfileScreensTest.destroyScreens();
    }

    /** The chat task's 去完成 opens a room with the input, three lines there do it, its award is received once */
    @Test
    public void chatTaskDoneInARoomAndItsAwardReceivedOnce() throws Exception {
        MainActivity main = meTab("13900004601");
        // 去完成 takes the user into a room of the home tab's list, which asks for its rooms only while shown: he has
        // seen that list before he leaves it
        TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(0).view.performClick();
        for (int i = 0; i < 30 && Cache.getPlazaData() == null; i++) {
            run(1);
        }
        tabs.getTabAt(3).view.performClick();
        run(2);
        tap(main.findViewById(R.id.rlMyInfoTask));
        UserTaskEverydayActivity tasks = open(UserTaskEverydayActivity.class);
        ActivityController<?> tasksScreen = ProfileScreensTest.built.get(ProfileScreensTest.built.size() - 1);
        View chatTask = row(tasks, "在直播间发言3次（0/3）");
        StartApp.save(tasks, "task-centre", tasks.getWindow().getDecorView());
        tap(StartApp.findText((View) chatTask.getParent().getParent(), "去完成"));
        BroadCastRoomActivity room = open(BroadCastRoomActivity.class);
        run(6);
        tap(room.findViewById(R.id.LayoutInputMessage)); // the room's chat input
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue("no chat input", input != null && input.isShowing());
        for (String line : new String[] {"你好", "主播好", "来了"}) { // no line toasts 异常: each report is counted
            ((EditText) input.findViewById(R.id.editInputBox)).setText(line);
            input.findViewById(R.id.tvSend).performClick();
            run(3);
            Thread.sleep(2000); // the room allows a line each 2 s
        }
        assertEquals("3", task("CHAT").get("progress").getAsString());
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()), "异常".equals(ShadowToast.getTextOfLatestToast()));
        StartApp.save(room, "task-chat-room", room.getWindow().getDecorView());
        room.finish();

        tasksScreen.pause().resume(); // back on the task centre
        run(3);
        tap(StartApp.findText((View) row(tasks, "在直播间发言3次（3/3）").getParent().getParent(), "领取"));
        run(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserTaskGetGoodsDialog);
        com.welnotix.android.cloudapi.result.TaskAwardResult one = new com.google.gson.Gson().fromJson(
                "{\"items\":[{\"_id\":1,\"type\":\"EXP\",\"num\":10}]}", com.welnotix.android.cloudapi.result.TaskAwardResult.class);
        Dialog award = new UserTaskGetGoodsDialog(tasks, one); // an award of one item
        award.show();
        assertTrue(award.isShowing());
        award.dismiss();
        assertNotNull(StartApp.findText(tasks.getWindow().getDecorView(), "已领取"));
        StartApp.save(tasks, "task-centre-received", tasks.getWindow().getDecorView());
        assertEquals(2, task("CHAT").get("status").getAsInt());
        assertFalse(com.welnotix.android.cloudapi.TaskApi.receiveTaskAward(task("CHAT").get("id").getAsInt()).execute().isSuccess());
    }

    /** The home tab's sign-in card shows for a user not signed today; signing from it turns it into the 签到 icon, and
     *  the 付费签到 icon then shows and opens its page */
    @Test
    public void signInCardSignsAndPaySignOpensItsPage() throws Exception {
        MainActivity main = meTab("13900004602");
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(0).view.performClick(); // the home tab
        run(2);
        View card = main.findViewById(R.id.olderSignDailyView);
        assertTrue("no sign-in card", card.isShown());
        assertNotNull(StartApp.findText(card, "前往签到"));
        assertEquals("距离领取皇蟹还有 7 次", ((TextView) card.findViewById(R.id.tvGetSignCount)).getText().toString());
        assertFalse(main.findViewById(R.id.ivPaySign).isShown());
        StartApp.save(main, "home-sign-card", main.getWindow().getDecorView());
        tap(card.findViewById(R.id.tvSignBut));
        BannerActivity centre = open(BannerActivity.class);
        assertEquals("任务中心", centre.getIntent().getStringExtra("title"));
        // the task centre's sign-in, as the app's own sign request (SignUtils) makes it
        assertTrue(PublicAPI.signIn(UserUtils.getTokenKey()).execute().isSuccess());
        assertFalse(PublicAPI.signIn(UserUtils.getTokenKey()).execute().isSuccess()); // once a day
        assertTrue(PublicAPI.getSignInfo(UserUtils.getTokenKey()).execute().isAlreadyQiandao());
        centre.finish();

        ProfileScreensTest.mainController.pause().resume(); // back on the home tab: the card gives way to 付费签到
        run(3);
        assertFalse("the card still shows after signing", card.isShown());
        View paySign = main.findViewById(R.id.ivPaySign);
        assertTrue("no 付费签到 icon", paySign.isShown());
        assertTrue(main.findViewById(R.id.mPlazaNavigation).getRight() <= paySign.getLeft()); // beside 遇见
        StartApp.save(main, "home-pay-sign", main.getWindow().getDecorView());
        tap(paySign);
        run(2);
        assertTrue("no 付费签到 page", GameUtils.currentWindow != null && GameUtils.currentWindow.isShowing());
        String url = HomeListsTest.all(GameUtils.currentWindow.getContentView(), WebView.class).get(0).getUrl();
        assertTrue(url, url.contains("/activity/charge_sign"));
        GameUtils.currentWindow.dismiss();

        MainActivity next = StartApp.startMain(RuntimeEnvironment.getApplication()); // the next start: the 签到 icon
        run(3);
        assertTrue("no 签到 icon", next.findViewById(R.id.ivSigned).isShown());
        assertFalse(next.findViewById(R.id.olderSignDailyView).isShown());
        StartApp.save(next, "home-signed", next.getWindow().getDecorView());
    }

    /** The row of the task centre whose name reads so */
    private static View row(UserTaskEverydayActivity tasks, String name) {
        View row = StartApp.findText(tasks.getWindow().getDecorView(), name);
        assertNotNull("no task " + name, row);
        return row;
    }

    /** The task of that type in the stand-in's list of the user logged in */
    private static JsonObject task(String type) throws Exception {
        for (com.google.gson.JsonElement item : StartApp.call("GET", "/user-task", UserUtils.getTokenKey(), null).getAsJsonArray("items")) {
            if (type.equals(item.getAsJsonObject().get("type").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + type);
    }
}
