package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import android.webkit.WebView;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import org.json.JSONObject;
import com.welnotix.android.activity.user.my.MyRecordActivity;
import com.welnotix.android.activity.user.my.fragment.PayFailFragment;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.wxapi.WXPayEntryActivity;
import com.welnotix.android.pay_platform.CardPayActivity;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.pay_platform.PayDialogActivity;
import com.welnotix.android.pay_platform.PayResultActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharge and pay against the backend stand-in (run with the stand-in as the build does): the wallet page
 * (MyRecordActivity) from the me tab, the recharge page (PayActivity) with the stand-in's packages, its pay dialog with
 * the stand-in's channels, the order made in the stand-in's state, the Alipay stand-in's unpaid answer and the app's
 * own unpaid result page; the prepaid card page (CardPayActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletPayTest {

    @Test
    public void rechargeFromTheMeTabMakesAnUnpaidOrderAndShowsTheUnpaidResult() throws Exception {
        logIn("13987651001");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = StartApp.startMain(app);
        TabLayout tabs = activity.findViewById(R.id.sliding_tab);
        tabs.getTabAt(3).view.performClick();
        run(2);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the tap
        }
        activity.findViewById(R.id.rlMyInfoWallet).performClick();
        Activity wallet = open(app, MyRecordActivity.class);
        run(6);
        StartApp.save(wallet, "wallet", wallet.getWindow().getDecorView());
        assertEquals("0", ((TextView) wallet.findViewById(R.id.tvlemonNum)).getText().toString());

        wallet.findViewById(R.id.tvLemonBut).performClick();
        PayActivity pay = (PayActivity) open(app, PayActivity.class);
        run(4);
        StartApp.save(pay, "pay", pay.getWindow().getDecorView());
        RecyclerView packages = pay.findViewById(R.id.moneyRecyclerView);
        List<String> shown = texts(packages);
        assertTrue(shown.toString(), shown.contains("30.0") && shown.contains("3000") && shown.contains("最多人选"));
        // the user picks the 30 yuan package and confirms
        View tile = null;
        for (int i = 0; i < packages.getChildCount(); i++) {
            if (texts(packages.getChildAt(i)).contains("30.0")) {
                tile = packages.getChildAt(i);
            }
        }
        tile.performClick();
        // its coupon chooser: the new user's coupon, from the day it was given for seven days
        pay.findViewById(R.id.layoutCoupon).performClick();
        run(2);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("有效期:" + WalletRecordsTest.day(0) + " 至 " + WalletRecordsTest.day(7)));
        ShadowDialog.getLatestDialog().dismiss();
        pay.findViewById(R.id.tvConfrim).performClick();
        PayDialogActivity dialog = (PayDialogActivity) open(app, PayDialogActivity.class);
        run(2);
        StartApp.save(dialog, "pay-dialog", dialog.getWindow().getDecorView());
        // the stand-in's channel config puts Alipay first, checked, with its own text
        assertEquals("支付宝", ((TextView) dialog.findViewById(R.id.tvPayItemName1)).getText().toString());
        assertEquals("微信", ((TextView) dialog.findViewById(R.id.tvPayItemName2)).getText().toString());
        assertEquals("支付宝快捷支付", ((TextView) dialog.findViewById(R.id.tvItemDesc1)).getText().toString());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tvRmb)).getText().toString());
        dialog.findViewById(R.id.tvConfrimPay).performClick();
        run(4);
        // the order is made in the stand-in's state; the Alipay stand-in answers unpaid: the app's own failure
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        PayResultActivity result = (PayResultActivity) open(app, PayResultActivity.class);
        run(1);
        StartApp.save(result, "pay-result", result.getWindow().getDecorView());
        assertTrue(result.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof PayFailFragment);
        assertTrue(result.findViewById(R.id.tvCloseBut).isShown());
        assertTrue(pay.isFinishing()); // the recharge page closes on the result
        // the stand-in holds the order, unpaid: the recharge records list it, the balance stays
        RechargeRecordListResult records = UserSystemAPI.getRechargeRecords(UserUtils.getTokenKey(), 1, 50).execute();
        assertEquals(1, records.getDataList().size());
        assertEquals("支付宝（未支付）", records.getDataList().get(0).getVia());
        assertEquals(3000, records.getDataList().get(0).getCoin());
        assertEquals(0, coins());
    }

    @Test
    public void aPrepaidCardTheStandInHoldsTopsUpOnceAndAWrongOneIsRefused() throws Exception {
        logIn("13987651002");
        Application app = RuntimeEnvironment.getApplication();
        CardPayActivity card = Robolectric.buildActivity(CardPayActivity.class, new Intent(app, CardPayActivity.class)).setup().get();
        run(2);
        // a wrong card first: refused with the app's message, the balance stays
        payByCard(card, "10000000009", "20000000009");
        assertEquals("支付失败！卡号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, coins());
        // the card the stand-in holds: 50 yuan of a China Mobile card gives 5000 coins
        payByCard(card, "10000000001", "20000000001");
        assertEquals("支付完成，由于运营商网络问题，部分用户可能需要等待几分钟才能到账！", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isFinishing());
        assertEquals(5000, coins());
        // the same card again: refused
        card = Robolectric.buildActivity(CardPayActivity.class, new Intent(app, CardPayActivity.class)).setup().get();
        run(2);
        payByCard(card, "10000000001", "20000000001");
        assertEquals("支付失败！该卡已使用", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, coins());
    }

    @Test
    public void aWeChatPayResultReachesThePayEntryAsWeChatSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat answers the pay request with the SDK's message to the app's pay entry (MMessageActV2, as WeChat
        // sends it): not paid (cancelled)
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "P1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        List<Object> issues = new ArrayList<>();
        OnDataChangeObserver observer = (issue, data) -> issues.add(issue);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_PAYCANCEL, observer);
        Intent delivered = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), delivered.getComponent().getClassName());
        delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat marks its messages so
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, delivered).setup().get();
        run(1);
        assertEquals(app.getString(R.string.wechat_pay_cancle), ShadowToast.getTextOfLatestToast());
        assertTrue(issues.contains(IssueKey.ISSUE_WECHAT_PAYCANCEL)); // the pay dialog's unpaid path listens to it
        assertTrue(entry.isFinishing());
    }

    /** WeChat answers that the user is barred from paying (ERR_BAN, a code the pay entry does not list): a failure */
    @Test
    public void aBarredWeChatPayIsShownAsAFailureAndLeavesTheRechargePageOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> issues = new ArrayList<>();
        OnDataChangeObserver observer = (issue, data) -> issues.add(issue);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_PAYFAIL, observer);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, observer);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_BAN;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class)).setup().get();
        entry.onResp(resp); // the SDK's callback with WeChat's answer
        assertEquals(app.getString(R.string.wechat_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(IssueKey.ISSUE_WECHAT_PAYFAIL), issues); // the recharge page is not closed as paid
        assertTrue(entry.isFinishing());
        DataChangeNotification.getInstance().removeObserver(observer);
    }

    @Test
    public void aRoomPageOpensThePayPopupWhichMakesAnUnpaidOrder() throws Exception {
        logIn("13987651004");
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        // the app's start after the agreement: its deferred init and the configs it asks for
        com.welnotix.android.Application.application.startDeferredInit();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES_PUBLIC));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES_ANDROID));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES_ZALLEVAN));
        run(1);
        Intent banner = new Intent(app, BannerActivity.class).putExtra("click_url", "https://h5.portal.example/act/banner.html");
        WebView page = WebPagesTest.webView(Robolectric.buildActivity(BannerActivity.class, banner).setup().get());
        JsBridgeTest.action(page, "system.navigation.toPage", new JSONObject().put("page", "liveRoom").put("roomId", "10001"));
        run(1);
        Activity room = Robolectric.buildActivity(BroadCastRoomActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        run(6);
        // the room's page asks for 2500 coins the user lacks (meme.pay.openPopup): the popup offers the stand-in's
        // packages from 25 yuan up
        JsBridgeTest.action(WebPagesTest.find(room.getWindow().getDecorView(), WebView.class), "meme.pay.openPopup",
                new JSONObject().put("coin", "2500"));
        run(2);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(popup), popup instanceof PayLiveDialog && popup.isShowing());
        List<String> shown = texts(popup.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("30元", "3000", "50元", "98元", "9800")));
        StartApp.save(room, "pay-live-dialog", popup.getWindow().getDecorView());
        // the user picks the 50 yuan package and taps 立即充值
        StartApp.tap(StartApp.findText(popup.getWindow().getDecorView(), "50元"));
        StartApp.tap(StartApp.findText(popup.getWindow().getDecorView(), "立即充值"));
        PayDialogActivity dialog = (PayDialogActivity) open(app, PayDialogActivity.class);
        run(2);
        assertEquals("50", ((TextView) dialog.findViewById(R.id.tvRmb)).getText().toString());
        dialog.findViewById(R.id.tvConfrimPay).performClick();
        run(4);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        RechargeRecordListResult records = UserSystemAPI.getRechargeRecords(UserUtils.getTokenKey(), 1, 50).execute();
        assertEquals(1, records.getDataList().size());
        assertEquals(5000, records.getDataList().get(0).getCoin());
        assertEquals(0, coins());
        // JsApi's payMoney opens it as well
        WebPagesTest.dsCall(page, "payMoney", new JSONObject().put("payMoney", 600));
        run(2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayLiveDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A new user (no coins) sends a rose from the gift panel: 柠檬币余额不足 and the room's recharge dialog, its
     * packages with their coins (the yuan times the stand-in's lemon rate, 100)
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void aGiftTheUserCantAffordOpensTheRechargeList() throws Exception {
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> roomController = LiveRoomTest.openRoom("13987656201");
        Activity room = roomController.get();
        room.getWindow().getDecorView().findViewById(R.id.LayoutSendGift).performClick();
        run(3);
        StartApp.saveShown(room, "live-room-gift-panel", ShadowDialog.getLatestDialog());
        LiveRoomTest.assertGiftPanelBelow(ShadowDialog.getLatestDialog());
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(panel, "玫瑰");
        panel.findViewById(R.id.tvSend).performClick();
        run(2);
        assertEquals("柠檬币余额不足", String.valueOf(ShadowToast.getTextOfLatestToast()));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayLiveDialog && pay.isShowing());
        StartApp.saveShown(room, "live-room-recharge-list", pay);
        String shown = LiveRoomTest.texts(pay.getWindow().getDecorView());
        assertTrue(shown, shown.contains("3000\n柠檬\n30元") && shown.contains("5000\n柠檬\n50元")
                && shown.contains("9800\n柠檬\n98元"));
        pay.dismiss();
        RoomTypesTest.close(roomController);
    }

    /** The user picks the card type and the amount in the page's pickers, types the card and taps pay */
    static void payByCard(Activity card, String number, String password) throws Exception {
        if (!"移动卡".contentEquals(((TextView) card.findViewById(R.id.item_txt)).getText())) {
            card.findViewById(R.id.pay_type_layout).performClick();
            pick("移动卡");
        }
        card.findViewById(R.id.pay_price_layout).performClick();
        pick("50元");
        ((EditText) card.findViewById(R.id.mCardNo)).setText(number);
        ((EditText) card.findViewById(R.id.mCardPwd)).setText(password);
        card.findViewById(R.id.pay_button).performClick();
        run(3);
    }

    /** Taps the row of the shown picker dialog whose text is the given one */
    private static void pick(String text) throws Exception {
        run(1);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.select_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rowTexts(row).contains(text)) {
                list.performItemClick(row, i, i);
                run(1);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Logs in as MainActivityTest does and waits until the app holds that user (a user of an earlier test may linger) */
    static void logIn(String phone) throws Exception {
        MainActivityTest.logIn(phone);
        for (int i = 0; i < 100; i++) {
            if (UserUtils.getUserInfoResult() != null && UserUtils.getUserInfoResult().getData() != null
                    && phone.equals(UserUtils.getUserInfoResult().getData().getUserName())) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("not logged in as " + phone);
    }

    /** A tap lands on the innermost clickable view under the finger */
    static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The texts of the dialogs showing */
    static List<String> dialogTexts() {
        List<String> found = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                found.addAll(texts(d.getWindow().getDecorView()));
            }
        }
        return found;
    }

    /** The user's coins as the stand-in answers user info */
    static long coins() throws Exception {
        return UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getCoinCount();
    }

    static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static Activity open(Application app, Class<? extends Activity> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The texts of a list row not attached yet: its views that are visible within it */
    static List<String> rowTexts(View root) {
        List<String> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(rowTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}
