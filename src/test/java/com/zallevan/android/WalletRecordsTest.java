package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static com.zallevan.android.WalletPayTest.coins;
import static com.zallevan.android.WalletPayTest.open;
import static com.zallevan.android.WalletPayTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.welnotix.android.activity.ChooseBankCardActivity;
import com.welnotix.android.activity.AddBankCardActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.ApplyDrawnCash;
import com.welnotix.android.activity.mobile.show.PerfectBankCard;
import com.welnotix.android.activity.mobile.show.WithDrawActivity;
import com.welnotix.android.activity.user.my.AgentManageActivity;
import com.welnotix.android.activity.user.my.LiveRecordActivity;
import com.welnotix.android.activity.user.my.MyRecordActivity;
import com.welnotix.android.activity.user.my.fragment.StarPacketFragment;
import com.welnotix.android.activity.user.wealth.ExchangeActivity;
import com.welnotix.android.activity.user.wealth.GameDebrisRecoderActivity;
import com.welnotix.android.activity.user.wealth.StarCoinCenterActivity;
import com.welnotix.android.activity.user.wealth.RechargeListActivity;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.MyRecoderHelper;
import com.welnotix.android.pay_platform.BillingRecordActivity;
import com.welnotix.android.pay_platform.CouponManageActivity;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.GameDebrisRecordDialog;
import com.welnotix.android.widget.dialog.RewardLimitDialog;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet's balances and records against the backend stand-in: recharge records, the exchange of income to coins
 * (MyRecordActivity, ExchangeActivity) with its record (both CashRecordActivity copies), gift records (a gift sent in a
 * room: the sender's record and the star's two received copies), the anchor's live record, bank cards and withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletRecordsTest {

    /** The day that many days from now, as the coupon pages show it */
    static String day(int days) {
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(System.currentTimeMillis() + days * 24 * 3600_000L));
    }

    @Test
    public void rechargeRecordsListTheUsersOrders() throws Exception {
        WalletPayTest.logIn("13987652001");
        Application app = RuntimeEnvironment.getApplication();
        // an order the recharge page made (its pay SDK answered unpaid)
        assertTrue(PayAPI.createAlipayOrder(UserUtils.getTokenKey(), "30", null, "", null, null, "t1").execute().isSuccess());
        Activity list = Robolectric.buildActivity(RechargeListActivity.class, new Intent(app, RechargeListActivity.class)).setup().get();
        run(4);
        StartApp.save(list, "recharge-list", list.getWindow().getDecorView());
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("支付宝（未支付）"));
        // the billing records page, on its recharge tab
        Activity billing = Robolectric.buildActivity(BillingRecordActivity.class, new Intent(app, BillingRecordActivity.class)).setup().get();
        run(4);
        StartApp.save(billing, "billing-records", billing.getWindow().getDecorView());
        shown = texts(billing.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("支付宝（未支付）"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void incomeExchangesToCoinsAndThePastBalanceGetsTheAppsMessage() throws Exception {
        // the seeded third user received 20 roses from the first star: 10 yuan of income
        WalletPayTest.logIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        long before = coins();
        Activity wallet = Robolectric.buildActivity(MyRecordActivity.class, new Intent(app, MyRecordActivity.class)).setup().get();
        run(4);
        assertTrue(texts(wallet.getWindow().getDecorView()).toString(), texts(wallet.getWindow().getDecorView()).contains("¥10"));
        // the new user's coupon, in the wallet's count and on the coupon page
        assertEquals("1张", ((android.widget.TextView) wallet.findViewById(R.id.tvTicketNum)).getText().toString());
        // the help mark (帮助) opens the coins' help text
        StartApp.save(wallet, "wallet", wallet.getWindow().getDecorView());
        assertTrue(wallet.findViewById(R.id.ivQuestion).isShown());
        wallet.findViewById(R.id.ivQuestion).performClick();
        assertTrue(WalletPayTest.dialogTexts().toString(), WalletPayTest.dialogTexts().contains("充值金豆说明"));
        ShadowDialog.getLatestDialog().dismiss();
        StartApp.tap(StartApp.findText(wallet.getWindow().getDecorView(), "优惠券"));
        Activity coupons = open(app, CouponManageActivity.class);
        run(3);
        StartApp.save(coupons, "coupons", coupons.getWindow().getDecorView());
        assertTrue(texts(coupons.getWindow().getDecorView()).toString(),
                String.join(" ", texts(coupons.getWindow().getDecorView())).contains("新人充值券"));
        // its row on the page, with the stand-in's date: seven days on
        View row = StartApp.findText(coupons.getWindow().getDecorView(), "新人充值券");
        assertTrue(row.getHeight() > 0 && coupons.findViewById(R.id.recycler_view).getHeight() > row.getHeight());
        assertTrue(texts(coupons.getWindow().getDecorView()).contains("有效期至" + day(7)));
        wallet.findViewById(R.id.tvVcBut).performClick();
        Activity exchange = open(app, ExchangeActivity.class);
        run(2);
        ((EditText) exchange.findViewById(R.id.tvEdit)).setText("20");
        exchange.findViewById(R.id.tvCashBut).performClick();
        run(1);
        assertTrue(WalletPayTest.dialogTexts().toString(), WalletPayTest.dialogTexts().contains(exchange.getString(R.string.exchange_coin_lack)));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) exchange.findViewById(R.id.tvEdit)).setText("5");
        exchange.findViewById(R.id.tvCashBut).performClick();
        run(3);
        assertTrue(exchange.isFinishing());
        assertEquals(before + 500, coins());
        assertEquals(500, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getProfit());
        // the exchange record, in both copies of the cash record page
        for (Class<? extends Activity> page : new Class[] {com.welnotix.android.activity.CashRecordActivity.class,
                com.welnotix.android.activity.user.wealth.CashRecordActivity.class}) {
            Activity records = Robolectric.buildActivity(page, new Intent(app, page)).setup().get();
            run(3);
            StartApp.save(records, "cash-record-" + page.getPackage().getName(), records.getWindow().getDecorView());
            assertTrue(page.getName() + texts(records.getWindow().getDecorView()),
                    texts(records.getWindow().getDecorView()).contains("+500 柠檬币"));
        }
        // a cent amount goes out whole: 0.29 yuan is 29, not 28
        wallet.findViewById(R.id.tvVcBut).performClick();
        exchange = open(app, ExchangeActivity.class);
        run(2);
        ((EditText) exchange.findViewById(R.id.tvEdit)).setText("0.29");
        exchange.findViewById(R.id.tvCashBut).performClick();
        run(3);
        assertEquals(before + 529, coins());
        assertEquals(471, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getProfit());
    }

    @Test
    public void theCoinCenterExchangesTheBeansAndTheFragmentRecordsList() throws Exception {
        // the seeded fourth user received thirty roses: 1500 beans (vitamin C)
        WalletPayTest.logIn("13800000006");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        Application app = RuntimeEnvironment.getApplication();
        long before = coins();
        Activity center = Robolectric.buildActivity(StarCoinCenterActivity.class, new Intent(app, StarCoinCenterActivity.class)).setup().get();
        run(3);
        assertEquals("1500", ((android.widget.TextView) center.findViewById(R.id.vitamin_hint)).getText().toString());
        center.findViewById(R.id.exchange_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        run(3);
        assertEquals(app.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1500, coins());
        assertEquals(0, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getBeanCount());
        assertEquals("0", ((android.widget.TextView) center.findViewById(R.id.vitamin_hint)).getText().toString());

        // the seeded second user's fragments (GameDebrisRecoderActivity, from the manifest)
        WalletPayTest.logIn("13800000002");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        Activity debris = Robolectric.buildActivity(GameDebrisRecoderActivity.class, new Intent(app, GameDebrisRecoderActivity.class)).setup().get();
        run(4);
        List<String> shown = texts(debris.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("送出跑车 x1", "+5 碎片", "兑换装备", "-3 碎片")));
    }

    @Test
    public void aBrokerSeesItsStarsAndAStarItsWallet() throws Exception {
        // the seeded third user is the first star's broker (AgentManageActivity, from the manifest)
        WalletPayTest.logIn("13800000003");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        Application app = RuntimeEnvironment.getApplication();
        Activity agent = Robolectric.buildActivity(AgentManageActivity.class, new Intent(app, AgentManageActivity.class)).setup().get();
        run(4);
        List<String> shown = texts(agent.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("用户0001"));
        // the beans the star got this month: a sports car and ten roses
        assertEquals(AgentManageActivity.formatNumber(101000).toString(),
                ((android.widget.TextView) agent.findViewById(R.id.total_live_coins)).getText().toString());

        // a star's wallet (StarPacketFragment, in the wallet page's place): its income and coins from the stand-in
        WalletPayTest.logIn("13800000001");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        MyRecordActivity wallet = Robolectric.buildActivity(MyRecordActivity.class, new Intent(app, MyRecordActivity.class)).setup().get();
        run(2); // the wallet page as it opens: each label once, the coupon count beside its label
        View page = wallet.getWindow().getDecorView();
        StartApp.save(wallet, "star-wallet", page);
        // a star's wallet hides its 星币 and their 兑换 (layVc)
        assertTrue(texts(page).toString(), !texts(page).contains("星币") && !texts(page).contains("兑换") && java.util.Collections.frequency(texts(page), "柠檬") == 1);
        assertTrue(StartApp.findText(page, "优惠券").getRight() <= wallet.findViewById(R.id.tvTicketNum).getLeft());
        wallet.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new StarPacketFragment()).commitNow();
        run(1);
        com.welnotix.android.cloudapi.data.Finance finance = UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance();
        assertEquals("¥" + StringUtils.formatMoney(finance.getProfit() / 100.0), ((android.widget.TextView) wallet.findViewById(R.id.tvVcNum)).getText().toString());
        assertEquals(StringUtils.formatCount(finance.getCoinCount()), ((android.widget.TextView) wallet.findViewById(R.id.tvlemonNum)).getText().toString());
        wallet.findViewById(R.id.vcClickView).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("click_url").endsWith("data-detail?tab=withdrawal"));
    }

    @Test
    public void redPacketCashTurnsToCoinsAndItsWithdrawalNeedsWeChat() throws Exception {
        // the seeded third user holds 12.50 yuan of red-packet cash
        WalletPayTest.logIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        long before = coins();
        Activity page = Robolectric.buildActivity(WithDrawActivity.class, new Intent(app, WithDrawActivity.class)).setup().get();
        run(3);
        StartApp.save(page, "red-packet-withdraw", page.getWindow().getDecorView());
        assertTrue(texts(page.getWindow().getDecorView()).contains("12.50"));
        page.findViewById(R.id.ningmeng_layout_5yuan).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        run(3);
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 500, coins());
        assertTrue(texts(page.getWindow().getDecorView()).contains("7.50"));
        // withdrawing needs the WeChat binding, whose sign-in is not here
        page.findViewById(R.id.with_draw_btn).performClick();
        run(1);
        assertEquals("您当前未装微信，暂时不能够绑定!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftSentInARoomIsInBothUsersRecords() throws Exception {
        // the first star's income before; then a viewer with coins sends him a rose from his room's gift panel
        WalletPayTest.logIn("13800000001");
        long profit = UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getProfit();
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13800000003");
        room.get().findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(panel, "玫瑰");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        if (ShadowDialog.getLatestDialog() instanceof RewardLimitDialog) { // a first gift asks whether the sender is of age
            ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick();
        }
        run(5);
        room.get().finish();
        room.pause().stop().destroy();
        // the sender's record of gifts sent
        Application app = RuntimeEnvironment.getApplication();
        Activity helperHost = Robolectric.buildActivity(Activity.class).setup().get();
        new MyRecoderHelper().openSendGiftRecord(helperHost);
        Activity sent = open(app, com.welnotix.android.activity.SendGiftRecordActivity.class);
        run(4);
        StartApp.save(sent, "send-gift-record", sent.getWindow().getDecorView());
        String shown = String.join(" ", texts(sent.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("玫瑰") && shown.contains("用户0001"));
        // the star's: the rose from its sender, on both received pages, and half its coins (10) in his income
        WalletPayTest.logIn("13800000001");
        run(2); // the new token lands
        new MyRecoderHelper().openReceiveGiftRecord(helperHost);
        Activity received = open(app, com.welnotix.android.activity.ReceiveGiftRecordActivity.class);
        run(4);
        StartApp.save(received, "receive-gift-record", received.getWindow().getDecorView());
        shown = String.join(" ", texts(received.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("用户0003") && shown.contains("玫瑰 x 1") && shown.contains("+5 维C"));
        Activity old = Robolectric.buildActivity(com.welnotix.android.activity.user.wealth.ReceiveGiftRecordActivity.class,
                new Intent(app, com.welnotix.android.activity.user.wealth.ReceiveGiftRecordActivity.class)).setup().get();
        run(4);
        shown = String.join(" ", texts(old.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("用户0003"));
        assertEquals(profit + 5, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getProfit());
    }

    @Test
    public void anAnchorAddsABankCardAndChoosesItToWithdraw() throws Exception {
        WalletPayTest.logIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Activity helperHost = Robolectric.buildActivity(Activity.class).setup().get();
        new MyRecoderHelper().openLiveRecord(helperHost);
        Activity record = open(app, LiveRecordActivity.class);
        run(3);
        StartApp.save(record, "live-record", record.getWindow().getDecorView());
        // the month's income from the gifts received (a sports car and ten roses: 50500, shown as 5万)
        assertEquals("5万", ((android.widget.TextView) record.findViewById(R.id.total_vc)).getText().toString());
        record.findViewById(R.id.tvCashOut).performClick();
        Activity choose = open(app, ChooseBankCardActivity.class);
        run(3);
        ((ChooseBankCardActivity) choose).getActionBarController().getRightTextView().performClick();
        Activity add = open(app, AddBankCardActivity.class);
        ((EditText) add.findViewById(R.id.etUserName)).setText("张三");
        ((EditText) add.findViewById(R.id.etIdentity)).setText("11010519491231002X");
        ((EditText) add.findViewById(R.id.etCardBankName)).setText("工商银行");
        ((EditText) add.findViewById(R.id.etCardBankBranchName)).setText("北京分行");
        ((EditText) add.findViewById(R.id.etCardUserName)).setText("张三");
        ((EditText) add.findViewById(R.id.etCardNumber)).setText("6222020200112233445");
        ((EditText) add.findViewById(R.id.etCardMoblie)).setText("13800000001");
        add.findViewById(R.id.tvConfirm).performClick();
        run(3);
        assertTrue(add.isFinishing());
        // back on the list: the card the stand-in now holds; the anchor picks it to withdraw
        choose = Robolectric.buildActivity(ChooseBankCardActivity.class, new Intent(app, ChooseBankCardActivity.class)).setup().get();
        run(2);
        StartApp.save(choose, "bank-cards", choose.getWindow().getDecorView());
        assertTrue(texts(choose.getWindow().getDecorView()).toString(), texts(choose.getWindow().getDecorView()).contains("工商银行"));
        WalletPayTest.tap(WalletPayTest.findAll(choose.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(v -> v.getId() == R.id.tvBankName).findFirst().get());
        Activity exchange = open(app, ExchangeActivity.class);
        run(3);
        StartApp.save(exchange, "star-withdraw", exchange.getWindow().getDecorView());
        // withdrawals are taken on the 10th, the 20th and the month's last day: otherwise the page names the next one
        String hint = ((android.widget.TextView) exchange.findViewById(R.id.tvDataHint)).getText().toString();
        assertTrue(hint, hint.equals("今日可提现，单次提现金额最低300元") || hint.startsWith("距今最近的提现申请日期为"));

        // the older form: the withdrawal's bank info, then the amount, past the cash the page was given
        Activity perfect = Robolectric.buildActivity(PerfectBankCard.class, new Intent(app, PerfectBankCard.class)).setup().get();
        ((EditText) perfect.findViewById(R.id.id_perfect_real_name)).setText("张三");
        ((EditText) perfect.findViewById(R.id.id_perfect_bank_card)).setText("6222020200112233445");
        ((EditText) perfect.findViewById(R.id.id_perfect_bank_open)).setText("北京分行");
        perfect.findViewById(R.id.id_select_bank_type).performClick();
        run(1);
        android.widget.ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.select_list_view);
        banks.performItemClick(banks.getAdapter().getView(0, null, banks), 0, 0);
        run(1);
        perfect.findViewById(R.id.id_continue_button).performClick();
        run(3);
        assertEquals(1, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getBank_info_verify());
        Activity apply = open(app, ApplyDrawnCash.class);
        ((EditText) apply.findViewById(R.id.id_perfect_real_name)).setText("300");
        apply.findViewById(R.id.id_continue_button).performClick();
        run(1);
        assertEquals(apply.getString(R.string.exchange_coin_lack), ShadowToast.getTextOfLatestToast());
    }

    /** The coin centre's sent-gifts row opens the record of the gifts sent (the seeded second user's sports car) */
    @Test
    public void theCoinCentresSentGiftsRowOpensTheRecord() throws Exception {
        WalletPayTest.logIn("13800000002");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        Application app = RuntimeEnvironment.getApplication();
        Activity center = Robolectric.buildActivity(StarCoinCenterActivity.class, new Intent(app, StarCoinCenterActivity.class)).setup().get();
        run(2);
        center.findViewById(R.id.send_gift_click_layout).performClick();
        Activity sent = open(app, com.welnotix.android.activity.SendGiftRecordActivity.class);
        run(4);
        String shown = String.join(" ", texts(sent.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("跑车") && shown.contains("用户0001"));
    }

    /** The coin centre's recharge row opens the recharge records, and its received-gifts row the gifts received */
    @Test
    public void theCoinCentresRechargeAndReceivedGiftsRowsOpenTheirRecords() throws Exception {
        WalletPayTest.logIn("13800000001");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PayAPI.createAlipayOrder(UserUtils.getTokenKey(), "30", null, "", null, null, "t1").execute().isSuccess());
        Activity center = Robolectric.buildActivity(StarCoinCenterActivity.class, new Intent(app, StarCoinCenterActivity.class)).setup().get();
        run(2);
        center.findViewById(R.id.recharge_click_layout).performClick();
        Activity recharges = open(app, RechargeListActivity.class);
        run(4);
        assertTrue(texts(recharges.getWindow().getDecorView()).toString(), texts(recharges.getWindow().getDecorView()).contains("支付宝（未支付）"));
        // the seeded second user's sports car, received by the first star
        center.findViewById(R.id.receive_gift_click_layout).performClick();
        Activity received = open(app, com.welnotix.android.activity.user.wealth.ReceiveGiftRecordActivity.class);
        run(4);
        String shown = String.join(" ", texts(received.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("用户0002") && shown.contains("跑车 x 1"));
    }

    /** The game-debris record dialog (GameDebrisRecordDialog) loads the page of the logged-in user's fragments */
    @Test
    public void theFragmentRecordDialogLoadsTheUsersOwnPage() throws Exception {
        WalletPayTest.logIn("13800000002");
        run(2); // the new token lands (the user may be the one an earlier test logged in)
        GameDebrisRecordDialog dialog = new GameDebrisRecordDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        assertEquals(APIConfig.getH5Url() + "fragment-logs?uid=" + UserUtils.getUserId(),
                shadowOf(WebPagesTest.find(dialog.findViewById(R.id.webview), android.webkit.WebView.class)).getLastLoadedUrl());
        dialog.dismiss();
    }
}
