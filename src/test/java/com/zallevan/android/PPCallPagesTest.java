package com.zallevan.android;

import static com.zallevan.android.StartApp.call;
import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.elvedor.android.activity.CommonWebActivity;
import com.elvedor.android.activity.PPLiveActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.PickInviteData;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.framework.utils.UserUtils;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PP one-to-one video call against the backend stand-in: the app's PP socket (PPSocketManager, connected by
 * MainActivity) carries the call's messages; the other side of the call is another user calling the stand-in's
 * endpoints with that user's token. An incoming call opening the call screen; a seeded companion (pick_star 1)
 * (verified: not held on 实名认证) answering a call without a charge, his earnings moving as its minutes pass, his own
 * hang-up paying him as his dialog says, the caller paying, the companion's today's data showing the call; the companion
 * refusing a ringing call through his dialog (1小时内自动拒接此人通话 refusing the caller's next call) and his card's
 * answer time-out ending an unanswered one; a user idling on 遇见 getting a companion the system appoints (answered: a
 * SYSTEM_LAUNCH pick, left unanswered with its own words; the next refused, none more within the hour); the 遇见 page's match button pairing the
 * user with a waiting user; the PP coin page (PPPayActivity, from
 * the manifest: its opener PPMineFragment is hosted by nothing) with its packages and balance, a package's order left
 * unpaid by the pay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPCallPagesTest {

    /** The test's main screens keep observing and polling their home pages: left open, they slow the next test's requests */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    @Test
    public void incomingCallOpensTheCallScreen() throws Exception {
        PPScreensTest.logInAs("13800000027");
        String callerToken = UserUtils.getTokenKey();
        long caller = UserUtils.getUserId();
        PPScreensTest.logInAs("13987652402");
        run(3); // the login finishes (its user info comes) before the main screen opens, as the login pages wait for it
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startMain(app);
        PPScreensTest.drain(app);
        JsonObject invite = call("POST", "/pick/launch-invite", callerToken,
                "invitees=" + UserUtils.getUserId() + "&call_status=OPEN_ALL");
        String pickId = invite.getAsJsonObject("data").get("pick_id").getAsString();
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("an incoming call opened no call screen", open);
        PickInviteData data = (PickInviteData) open.getSerializableExtra("EXTRA_INVITE_DATA");
        assertEquals(pickId, data.getPick_id());
        assertEquals(Long.valueOf(caller), data.getUser().getUser_id());
        assertEquals(false, open.getBooleanExtra("EXTRA_USER_ACTIVE", true));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void aCompanionAnswersWithoutChargeSeesHisEarningsHangsUpAndTodaysDataShowsTheCall() throws Exception {
        PPScreensTest.logInAs("13800000027");
        String callerToken = UserUtils.getTokenKey();
        long callerCoins = coins(callerToken);
        PPScreensTest.logInAs("13800000028"); // a seeded companion: his user info's pick_star is 1
        run(3);
        assertEquals(Integer.valueOf(1), UserUtils.getPickStar());
        String token = UserUtils.getTokenKey();
        long coins = coins(token);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startMain(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // verified (实名认证), he is not held on its page: the main page is his
        assertNull("held on 实名认证", PPScreensTest.next(app, com.welnotix.android.activity.verified.VerifiedActivity.class));
        StartApp.homeListShown();
        String pickId = launch(callerToken);
        ActivityController<PPLiveActivity> call = ringing(app);
        Activity live = call.get();
        // 接听: no price tip, no recharge prompt; the call connects
        live.findViewById(R.id.img_accept).performClick();
        for (int i = 0; i < 15 && !"CONNECTED".equals(pick(callerToken, pickId).get("status").getAsString()); i++) {
            run(1);
        }
        assertEquals("CONNECTED", pick(callerToken, pickId).get("status").getAsString());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("a charge prompt", !d.isShowing() || PPScreensTest.findText(d.getWindow().getDecorView(), "您的余额不足") == null);
        }
        StartApp.save(live, "pp-companion-answered", live.getWindow().getDecorView());
        // 62 s pass (the stand-in's call moved back): the second minute is charged, his 柠檬币收益 shows the first's
        call("GET", "/__dev/pp/shift?pick_id=" + pickId + "&seconds=62", callerToken, null);
        TextView income = live.findViewById(R.id.mTVUserFreeOfChargeDuration);
        for (int i = 0; i < 10 && !"柠檬币收益 200".contentEquals(income.getText()); i++) {
            run(1);
        }
        assertEquals("柠檬币收益 200", income.getText().toString());
        StartApp.save(live, "pp-companion-income", live.getWindow().getDecorView());
        // he hangs up, confirming his dialog: two minutes' coins off the caller's balance, none off his; the last
        // minute's beans are not his
        live.findViewById(R.id.mIVAnchorHangUp).performClick();
        run(1);
        View sure = PPScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定挂断");
        assertNotNull(PPScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "平台将记录本次行为，主动结束通话则无法获取最后1分钟时长收益"));
        StartApp.saveShown(live, "pp-companion-hang-up", ShadowDialog.getLatestDialog());
        StartApp.tap(sure);
        for (int i = 0; i < 15 && !live.isFinishing(); i++) {
            run(1);
        }
        assertEquals(callerCoins - 400, coins(callerToken));
        assertEquals(coins, coins(token));
        JsonObject me = call("GET", "/pick_star/info", token, null).getAsJsonObject("data");
        assertEquals(200, me.get("today_earnings").getAsLong());
        assertEquals(200, me.getAsJsonObject("finance").get("bean_count").getAsLong());
        // 今日数据 (PPConstant.dailyDataUrl), as the page asks for the user the app's bridge names
        String page = WebPagesTest.page(com.elvedor.android.PPConstant.dailyDataUrl + "?access_token=" + token);
        assertTrue(page, page.contains("用户0027 通话 2 分钟 +200 维C"));
        call.pause().stop().destroy();
    }

    @Test
    public void aCompanionRefusesARingingCallThroughHisDialogAndAnUnansweredOneTimesOut() throws Exception {
        PPScreensTest.logInAs("13800000027");
        String otherToken = UserUtils.getTokenKey();
        PPScreensTest.logInAs("13800000026");
        String callerToken = UserUtils.getTokenKey();
        long callerCoins = coins(callerToken);
        PPScreensTest.logInAs("13800000028");
        run(3);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startMain(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // 挂断 on his ringing card asks 确认拒接本次通话吗; he ticks 1小时内自动拒接此人通话 and taps 确定拒绝: the card
        // closes, the pick is refused with the tick kept, the caller is charged nothing
        String pickId = launch(callerToken);
        ActivityController<PPLiveActivity> call = ringing(app);
        Activity live = call.get();
        live.findViewById(R.id.img_hang_up).performClick();
        run(1);
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertNotNull(PPScreensTest.findText(refuse.getWindow().getDecorView(), "确认拒接本次通话吗"));
        StartApp.saveShown(live, "pp-companion-refuse", refuse);
        refuse.findViewById(R.id.check_box).performClick();
        refuse.findViewById(R.id.tev_confirm).performClick();
        for (int i = 0; i < 10 && !"REJECT".equals(pick(callerToken, pickId).get("status").getAsString()); i++) {
            run(1);
        }
        assertTrue(live.isFinishing());
        call.pause().stop().destroy();
        assertEquals("REJECT", pick(callerToken, pickId).get("status").getAsString());
        assertTrue(pick(callerToken, pickId).get("not_disturb").getAsBoolean());
        assertEquals(callerCoins, coins(callerToken));
        // the same caller's next call within the hour is refused at once: no card rings
        assertEquals("REJECT", pick(callerToken, launch(callerToken)).get("status").getAsString());
        assertNull(PPScreensTest.next(app, PPLiveActivity.class));
        // free again, he gets another's call; left unanswered 30 s, his card's time-out closes it, the stand-in's
        // (the call moved back 30 s) ends it
        pickId = launch(otherToken);
        call = ringing(app);
        call("GET", "/__dev/pp/shift?pick_id=" + pickId + "&seconds=30", otherToken, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("本次接听已超时，平台已记录，下次请及时接听", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10 && !"PENDING_TIME_OUT".equals(pick(otherToken, pickId).get("status").getAsString()); i++) {
            run(1);
        }
        assertTrue(call.get().isFinishing());
        assertEquals("PENDING_TIME_OUT", pick(otherToken, pickId).get("status").getAsString());
        call.pause().stop().destroy();
    }

    @Test
    public void anIdleCallerGetsAnAppointedCompanionsCallAndRefusesTheNext() throws Exception {
        PPScreensTest.logInAs("13800000026");
        run(3);
        String token = UserUtils.getTokenKey();
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.startMain(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PPScreensTest.drain(app);
        // idle on 遇见 past its 10 s: a free companion is appointed, his ringing card (system proxy) opens
        ActivityController<PPLiveActivity> call = appointed(app, token);
        Activity live = call.get();
        StartApp.saveShown(live, "pp-appointed");
        // 接听, the price tip confirmed: the pick is launched as SYSTEM_LAUNCH, the companion's side rings
        live.findViewById(R.id.img_accept).performClick();
        run(2);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(PPScreensTest.findText(tip.getWindow().getDecorView(), "与Ta视频将消耗200柠檬币/分钟"));
        tip.findViewById(R.id.tev_confirm).performClick();
        for (int i = 0; i < 10 && !"ACCEPTED".equals(appointment(token).get("status").getAsString()); i++) {
            run(1);
        }
        JsonArray picks = call("GET", "/__dev/pp/picks", token, null).getAsJsonArray("data");
        JsonObject pick = picks.get(picks.size() - 1).getAsJsonObject();
        JsonObject appointment = appointment(token);
        assertEquals("SYSTEM_LAUNCH", pick.get("pick_type").getAsString());
        assertEquals("PENDING", pick.get("status").getAsString());
        assertEquals(appointment.get("companion").getAsLong(), pick.get("to").getAsLong());
        assertEquals("ACCEPTED", appointment.get("status").getAsString());
        // he leaves it unanswered (the call moved back 30 s): the caller reads words of its own, not a network failure
        call("GET", "/__dev/pp/shift?pick_id=" + pick.get("id").getAsString() + "&seconds=30", token, null);
        Dialog missed = null;
        for (int i = 0; i < 10 && missed == null; i++) {
            run(1);
            Dialog d = ShadowDialog.getLatestDialog();
            missed = d.isShowing() && PPScreensTest.findText(d.getWindow().getDecorView(), "对方暂时没有接听你的视频邀请") != null ? d : null;
        }
        assertNotNull("no words for the unanswered call", missed);
        missed.findViewById(R.id.tev_cancel).performClick();
        run(1);
        call.pause().stop().destroy();
        // another tab and back to 遇见: a second appointment rings; 挂断 refuses it, and no new one comes within the hour
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(1).view.performClick();
        run(1);
        tabs.getTabAt(0).view.performClick();
        call = appointed(app, token);
        call.get().findViewById(R.id.img_hang_up).performClick();
        for (int i = 0; i < 10 && !"REFUSED".equals(appointment(token).get("status").getAsString()); i++) {
            run(1);
        }
        JsonObject refused = appointment(token);
        assertEquals("REFUSED", refused.get("status").getAsString());
        assertTrue(!refused.get("id").equals(appointment.get("id")) && call.get().isFinishing());
        call.pause().stop().destroy();
        assertFalse(call("GET", "/pick/system?action=RECOMMEND_LIST", token, null).getAsJsonObject("data").has("id"));
        assertEquals(refused, appointment(token));
    }

    /** The main page idles its 10 s: the appointed companion's ringing card */
    private static ActivityController<PPLiveActivity> appointed(Application app, String token) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("no appointed call", open);
        assertTrue(open.getBooleanExtra("EXTRA_SYSTEM_PROXY", false));
        assertEquals(appointment(token).get("companion").getAsLong(), open.getLongExtra("EXTRA_INVITE_ID", 0));
        ActivityController<PPLiveActivity> call = Robolectric.buildActivity(PPLiveActivity.class, open).setup();
        run(2);
        return call;
    }

    /** The stand-in's latest appointment */
    private static JsonObject appointment(String token) throws Exception {
        JsonArray all = call("GET", "/__dev/pp/appointments", token, null).getAsJsonArray("data");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** The caller's call to the logged-in user: its pick */
    private static String launch(String callerToken) throws Exception {
        return call("POST", "/pick/launch-invite", callerToken, "invitees=" + UserUtils.getUserId()
                + "&call_status=OPEN_ALL").getAsJsonObject("data").get("pick_id").getAsString();
    }

    /** The call screen the incoming call opens: its ringing card */
    private static ActivityController<PPLiveActivity> ringing(Application app) throws Exception {
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("an incoming call opened no call screen", open);
        ActivityController<PPLiveActivity> call = Robolectric.buildActivity(PPLiveActivity.class, open).setup();
        run(2);
        return call;
    }

    private static JsonObject pick(String token, String id) throws Exception {
        for (com.google.gson.JsonElement p : call("GET", "/__dev/pp/picks", token, null).getAsJsonArray("data")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static long coins(String token) throws Exception {
        return call("GET", "/pick_star/info", token, null).getAsJsonObject("data").getAsJsonObject("finance")
                .get("coin_count").getAsLong();
    }

    @Test
    public void matchButtonPairsTheUserWithAWaitingUser() throws Exception {
        PPScreensTest.logInAs("13987652405");
        long waiting = UserUtils.getUserId();
        assertFalse(call("GET", "/fate/match", UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").get("matched").getAsBoolean());
        PPScreensTest.logInAs("13987652406");
        run(3);
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.startMain(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View button = null;
        for (int i = 0; i < 10 && button == null; i++) {
            run(1);
            button = main.findViewById(R.id.rl_video_speed);
        }
        PPScreensTest.drain(app);
        button.performClick();
        Intent page = PPScreensTest.next(app, CommonWebActivity.class);
        assertNotNull("the match button opened no match page", page);
        Activity fate = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        run(1);
        // the page's match request, as its script sends it (the web view runs none here): paired with the waiting user
        JsonObject matched = call("GET", "/fate/match", UserUtils.getTokenKey(), null).getAsJsonObject("data");
        assertTrue(matched.get("matched").getAsBoolean());
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("the match opened no call screen", open);
        assertEquals(matched.get("pick_id").getAsString(), open.getStringExtra("EXTRA_INVITE_ID"));
        PickInviteData data = (PickInviteData) open.getSerializableExtra("EXTRA_INVITE_DATA");
        assertEquals(Long.valueOf(waiting), data.getUser().getUser_id());
        assertTrue(fate.isFinishing());
    }

    @Test
    public void payPageListsThePackagesAndTheBalance() throws Exception {
        PPScreensTest.logInAs("13800000026");
        run(3);
        Activity pay = Robolectric.buildActivity(com.elvedor.android.activity.PPPayActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = pay.findViewById(R.id.mRVRecharge);
        for (int i = 0; i < 10 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            run(1);
        }
        PPScreensTest.layout(pay);
        StartApp.save(pay, "pp-pay", pay.getWindow().getDecorView());
        JsonArray packages = call("GET", "/common/client-params", UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").getAsJsonArray("pay_list");
        assertEquals(packages.size(), list.getAdapter().getItemCount());
        assertNotNull(PPScreensTest.findText(list, "￥" + packages.get(0).getAsJsonObject().get("money").getAsInt()));
        assertEquals(String.valueOf(call("GET", "/pick_star/info", UserUtils.getTokenKey(), null)
                        .getAsJsonObject("data").getAsJsonObject("finance").get("coin_count").getAsLong()),
                ((android.widget.TextView) pay.findViewById(R.id.mTVBalanceData)).getText().toString());
    }

    @Test
    public void choosingAPackageMakesAnOrderThePayStandInLeavesUnpaid() throws Exception {
        PPScreensTest.logInAs("13800000026");
        run(3);
        long balance = coins();
        Activity pay = Robolectric.buildActivity(com.elvedor.android.activity.PPPayActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = pay.findViewById(R.id.mRVRecharge);
        for (int i = 0; i < 10 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            run(1);
        }
        PPScreensTest.layout(pay);
        JsonObject first = call("GET", "/common/client-params", UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").getAsJsonArray("pay_list").get(0).getAsJsonObject();
        // the first package opens its pay dialog; Alipay creates the order, the Alipay stand-in answers unpaid
        list.getChildAt(0).performClick();
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(first.get("money").getAsInt()),
                ((TextView) dialog.findViewById(R.id.mTVMoney)).getText().toString());
        dialog.findViewById(R.id.mIVALi).performClick();
        run(4);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        RechargeRecordListResult records = UserSystemAPI.getRechargeRecords(UserUtils.getTokenKey(), 1, 50).execute();
        assertEquals(1, records.getDataList().size());
        assertEquals("支付宝（未支付）", records.getDataList().get(0).getVia());
        assertEquals(first.get("coin").getAsLong(), records.getDataList().get(0).getCoin());
        assertEquals(balance, coins());
        assertEquals(String.valueOf(balance), ((TextView) pay.findViewById(R.id.mTVBalanceData)).getText().toString());
    }

    private static long coins() throws Exception {
        return call("GET", "/pick_star/info", UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").getAsJsonObject("finance").get("coin_count").getAsLong();
    }
}
