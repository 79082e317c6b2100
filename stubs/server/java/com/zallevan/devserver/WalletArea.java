// Part of the backend stand-in (DevServer, Area): wallet, pay and shop: balances, orders, records, cards, mounts, numbers.
// The coin balance is Backend.User.coins (finance.coin_count); the other balances, the orders, coupons, prepaid cards
// and records are held here, keyed by user id. Pay orders are made unpaid: the pay SDKs (stand-ins) never pay them.
//
//   GET    pay/count                               PayCountResult        (UserSystemModule.requestUserPayCount: paid orders)
//   GET    user/first_charge/{token}               FirstRecharge         (PayAPI.getFirstRecharge: "flag" = no paid order yet)
//   GET    public/poster_charge                    BannerResult          (PublicAPI.getChargePosters: the recharge page's posters)
//   GET    coupon/query_user_coupon?page_no        CouponListResult      (PayAPI.getUserCoupons)
//   GET    coupon/query_usable_coupon_count?amount QueryCouponCountResult (PayAPI.getUsableCouponCount)
//   GET    coupon/query_user_coupon_num            QueryCouponBaseInfoResult (PayAPI.getUserCouponNum)
//   POST   alipay/mobile   {amount, coupon_id..}   AlipayOrderNumber     (PayAPI.createAlipayOrder: an unpaid order)
//   POST   orders          {amount, pay_type..}    CouponOrderResult     (PayAPI.createCouponOrder: an unpaid WeChat order)
//   POST   weixin/app      {trade_id, appid}       WePayAppResult        (PayAPI.createWeixinAppOrder)
//   POST   unionpay/app    {amount ..}             UnionpayOrderNumberResult (PayAPI.createUnionpayOrder: an unpaid order)
//   GET    shenzhoufu/order_mobile?_id&type&cardInfo&amount  SZFPayResult (PayAPI.createSzfOrder: a prepaid card the
//                                                  stand-in holds, as the app sends it (its cardInfo), tops up once)
//   GET    user/recharge_records/{token}?page&size RechargeRecordListResult (the orders, "via" tells an unpaid one)
//   GET    user/cost_log/{token}?page&size         ReceiveSendGiftRecordResult (gifts sent: the seed's and those LiveArea's
//                                                  room/send_gift charged, in rooms and PP calls; recordGift)
//   GET    user/gift_log/{token}, user/gift_records/{token}  ReceiveSendGiftRecordResult (gifts received)
//   GET    user/cash_records/{token}, user/exchange_log/{token}  CashRecordResult (withdrawals; exchanges to coins)
//   GET    inner-app/fragment-logs?page&size       FragmentLogsResult    (GameDebrisRecoderFragment: the user's fragments
//                                                  got and spent, newest first, under "items")
//   GET    broker/star_total/{token}?stime&etime   BrokerStarsTotalResult (AgentManageActivity: the broker's stars' live
//                                                  days, seconds and beans got in the range)
//   GET    broker/star_list/{token}?page&size&stime&etime&search_id  BrokerStarsListResult (each of them)
//   GET    user/live_total?stime&etime             LiveRecordActivity.VcResult (income of the month, the room's live time)
//   POST   user/exchange_profit  (bean)            BaseResult            (income in hundredths of a yuan, or as many beans
//                                                  (StarCoinCenterActivity) -> as many coins)
//   POST   user/withdraw_profit  (amount, bank_card_id)  CashRecordResult (a withdrawal of whole yuan; past the income
//                                                  answers 30519)
//   POST   user/bank_info  (bank_user_name, bank_id, bank_name, bank_location)  BaseResult (the withdrawal's bank info)
//   GET    bank-cards/star                         BankCardResult        (ApiV1SerVice.requestStarBankCard)
//   POST   bank-cards  {real_name, bank_card_no ..} BaseResult           (PublicAPI.addBankCard)
//   DELETE bank-cards/{data_id}                    BaseResult            (ApiV1SerVice.delBankCards)
//   GET    shop/car_list                           MountListResult       (ShopModule.requestMountMall)
//   GET    user/cars                               MyMountResult         (ShopModule.requestMyMounts)
//   POST   shop/buy_car/{token}/{id}               BaseResult            (ShopAPI.buyMount: 30 days for its coins)
//   POST   user/unlock_car (car_id)                BaseResult            (ShopModule.unLockMount: the details page's
//                                                  button for a mount not held yet; as buy_car)
//   POST   user/set_curr_car (car_id), user/unset_curr_car   BaseResult (ShopModule)
//   GET    shop/mm_no_list?digit&size              CuteNumListResult     (ShopAPI.requestCuteNumList: numbers on sale)
//   GET    shop/mm_no_search?mm_no                 CuteNumListResult     (ShopAPI.searchCuteNum: sale 1 / 2 / 3)
//   POST   shop/buy_mm_no/{token}/{id}             BaseResult            (ShopAPI.buyCuteNum: shown as the user's mm_no)
//   POST   shop/buy_vip/{token}                    BaseResult            (ShopAPI.createBuyVipRequest: 30 days)
//   GET    shop/vip_exp_award_count/{token}        VipExpAwradCountResult; POST shop/vip_exp_award/{token} BaseResult
//   GET    user/horn_info/{token}                  HornResult            (horns paid in advance)
//   GET    room/broadcast/{token}/{room_id}?content&type  BaseResult     (PublicAPI.sendBroadcast: a horn or 2000 coins;
//                                                  held in "broadcasts" for the room; "broadcast.notify"
//                                                  (Message.BroadCastModel) goes to every room's socket)
//   GET    red-packet/user                         RedPacketUserInfoResult (red-packet cash "balance"; weixin_bind false)
//   GET    red-packet/withdrew/limits              WithDrawLimitResult; GET red-packet/transfers/items ChangeNingmengResult
//   POST   red-packet/transfers {amount}           BaseResult            (cash to coins, 100 a yuan)
//   POST   red-packet/withdrew {amount}            refused: the WeChat binding it needs answers not signed in
//   GET    red-packet/koi, red-packet/koi/lucky-ticket  CurJinliWinResult (the day's koi phase, pool, drawn ticket)
//   GET    red-packet/users/koi/{user_id}          MyJinliQuanResult     (the user's tickets of the phase)
//   GET    user/bag_info_v2/{token}                BagGiftResult         (GiftAPI.getBagGifts: the gift panel's 背包, "data"
//                                                  {"_id", "bag": gift id -> count}): the gifts the app's flows handed
//                                                  the user (addToBag: FreeGiftDialog's boxes, the new user's watch gift),
//                                                  less those sent from it (LiveArea's room/bag_gift, takeFromBag)
// User info (Backend.userInfoJson) gets the wallet's fields: finance.profit, bean_count, bank_info_verify, vip,
// vip_expires, mm_no, mm_nos (coins spent count in the user's coin_spend_total).
// Seed: the recharge packages and pay channels (keys of the "android" and "zallevan" configs), gifts between the seeded
// users (13800000002 -> 13800000001 -> a third user 13800000003, who also holds 12.50 yuan of red-packet cash, and a
// fourth 13800000006, not a star), four
// 50 yuan China Mobile prepaid cards (number 1000000000N, password 2000000000N), the shop's mounts and cute numbers,
// a koi ticket each, fragments 13800000002 got for gifts and spent,
// 13800000003 as the first star's broker; a user new to the wallet gets the new user's coupon.
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletArea extends Area {

    /** ResultCode: a withdrawal or exchange past the income (StarExchangeFragment's draw_cash_over_flow) */
    static final int PROFIT_NOT_ENOUGH = 30519;
    static final int NOT_ENOUGH_MONEY = 30412;     // 没有足够的柠檬
    static final int PERMISSION_DENIED = 30413;    // 权限不足
    static final long VIP_PRICE = 3000;            // coins for 30 days (BuyVipDialog shows it against 20000)
    static final long BROADCAST_PRICE = 2000;      // SendBroadcastActivity.COST_PRE_BROADCAST
    static final int RED_PACKET_WITHDRAW_LIMIT = 10; // least red-packet cash (yuan) to withdraw

    /** A recharge order: made unpaid by the order endpoints; paid ones count as recharges */
    static class Order {
        String id;
        long userId;
        String channel;      // ALIPAY, WEIXIN_APP, UNIONPAY, CARD
        BigDecimal amount;
        long coins;
        boolean paid;
        long time;
    }

    /** A prepaid card, held as the card data the app sends for it (its cardInfo), with its face value */
    static class PrepaidCard {
        String cardInfo;
        int type;
        int amount;
        boolean used;
    }

    static class Coupon {
        String id;
        long userId;
        String name;
        int cny;             // value off
        int payCny;          // least amount it applies to
        long expireTime;
        long validTime;      // from when it holds (ms, as expireTime): when it was given
        int state;           // 2 = used
    }

    /** The balances and cards of a user the wallet holds (the coins are Backend.User.coins) */
    static class Wallet {
        long profit;         // income, in hundredths of a yuan (finance.profit)
        long beans;          // bean_count
        long beansTotal;
        String bankUserName; // the withdrawal's bank info (user/bank_info)
        String bankId;
        String bankName;
        String bankLocation;
        final List<JsonObject> bankCards = new ArrayList<>();
        final Map<Long, Long> mounts = new LinkedHashMap<>();  // mount id -> expiry
        long currentMount;
        final List<Long> cuteNums = new ArrayList<>();
        long cuteNum;        // the one shown (mm_no); the user id when none was bought
        int vip;             // VipType: 0 none, 2 the one the shop sells
        long vipExpires;
        int horns;           // broadcasts paid in advance
        BigDecimal redPacketCash = BigDecimal.ZERO;  // red-packet cash (yuan), WithDrawActivity's balance
        long vipExpClaimedDay;
    }

    /** A mount of the shop (MountListResult.MountItem's names) */
    static class Mount {
        long id;
        String name;
        long price;          // coins for 30 days
    }

    /** A cute number on sale */
    static class CuteNum {
        long id;
        int price;
        long ownerId;
    }

    /** A paid broadcast sent to a room */
    static class Broadcast {
        long userId;
        long roomId;
        String content;
        long time;
    }

    /** A gift one user sent another: the sender's cost log and the receiver's gift log */
    static class GiftRecord {
        long fromId;
        long toId;
        long giftId;
        String giftName;
        int count;
        long coinPrice;
        long earned;         // the receiver's income, hundredths of a yuan
        long time;
    }

    /** A withdrawal (cash record) or an exchange of income to coins (exchange log) */
    static class CashRecord {
        String id;
        long userId;
        int type;            // 1 = withdrawal, 2 = exchange
        int status;          // withdrawal: 0 under review
        long exchange;       // yuan for a withdrawal, coins for an exchange
        long time;
    }

    private final Map<Long, Wallet> wallets = new LinkedHashMap<>();
    private final List<GiftRecord> gifts = new ArrayList<>();
    private final List<CashRecord> cashRecords = new ArrayList<>();
    /** A broker (经纪人) and the stars under it */
    private final Map<Long, List<Long>> brokers = new LinkedHashMap<>();
    /** Game fragments (碎片) got and spent: FragmentLogsResult.LogsEntity's fields, with "uid" the user's */
    final List<JsonObject> fragmentLogs = new ArrayList<>();
    private long nextRecord = 1;
    private final List<Order> orders = new ArrayList<>();
    private final Map<Long, Mount> shopMounts = new LinkedHashMap<>();
    private final Map<Long, CuteNum> cuteNums = new LinkedHashMap<>();
    final List<Broadcast> broadcasts = new ArrayList<>();
    /** Koi (锦鲤) draw: the day's phase (yyyyMMdd), its tickets (ticket -> user id) and the drawn one */
    private final Map<String, Map<String, Long>> koiTickets = new LinkedHashMap<>();
    private final Map<String, String> koiDrawn = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random();
    private final Map<String, PrepaidCard> cards = new LinkedHashMap<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private long nextOrder = 1;
    /** The gift bag: user id -> gift id -> count */
    private final Map<Long, Map<Long, Integer>> bags = new LinkedHashMap<>();

    WalletArea(Backend backend) {
        super(backend);
        backend.userInfoParts.add(this::userInfoPart);
    }

    /** The user's wallet; a user new to it gets the new user's coupon (5 yuan off a recharge of 30 or more, 7 days) */
    Wallet wallet(long userId) {
        Wallet w = wallets.get(userId);
        if (w == null) {
            w = new Wallet();
            wallets.put(userId, w);
            addCoupon(userId, "新人充值券", 5, 30, System.currentTimeMillis() + 7L * 24 * 3600_000L);
        }
        return w;
    }

    void addCoupon(long userId, String name, int cny, int payCny, long expireTime) {
        Coupon c = new Coupon();
        c.id = "Q" + nextRecord++;
        c.userId = userId;
        c.name = name;
        c.cny = cny;
        c.payCny = payCny;
        c.expireTime = expireTime;
        c.validTime = System.currentTimeMillis();
        coupons.add(c);
    }

    /** The balances user info shows from the wallet (finance.profit, bean_count ...), the bank info state and whether the user has sent a gift */
    private void userInfoPart(Backend.User u, JsonObject info) {
        Wallet w = wallet(u.id);
        JsonObject finance = info.getAsJsonObject("finance");
        finance.addProperty("profit", w.profit);
        finance.addProperty("bean_count", w.beans);
        finance.addProperty("bean_count_total", w.beansTotal);
        info.addProperty("bank_info_verify", w.bankId == null ? 0 : 1);
        info.addProperty("room_cost", gifts.stream().anyMatch(g -> g.fromId == u.id)); // has sent a gift (RewardManager)
        boolean vip = w.vip != 0 && w.vipExpires > System.currentTimeMillis();
        info.addProperty("vip", vip ? w.vip : 0);
        info.addProperty("vip_expires", vip ? w.vipExpires : 0);
        info.addProperty("mm_no", w.cuteNum == 0 ? u.id : w.cuteNum);
        JsonArray nums = new JsonArray();
        for (long n : w.cuteNums) {
            nums.add(n);
        }
        info.add("mm_nos", nums);
    }

    @Override
    void seed() {
        // the recharge page's packages and the pay dialog's channels: keys of the app's "android" config
        JsonObject android = backend.config("meme/android");
        JsonObject item = new JsonObject();
        JsonArray packages = new JsonArray();
        for (int money : new int[] {6, 30, 50, 98, 298, 598}) {
            JsonObject p = new JsonObject();
            p.addProperty("money", money);
            p.addProperty("support_text", money == 50 ? "最多人选" : "");
            packages.add(p);
        }
        item.add("pay_activity_list", packages);
        item.add("pay_dialog_list", packages);
        item.addProperty("minPayNum", 1);
        JsonObject map = new JsonObject();
        map.add("default_channel", item);
        JsonObject channels = new JsonObject();
        channels.add("config_map", map);
        android.add("pay_diff_channel_config", channels);
        JsonObject desc = new JsonObject();
        desc.addProperty("first_check_item", "aliPay");
        JsonObject ali = new JsonObject();
        ali.addProperty("icon_text", "推荐");
        ali.addProperty("item_desc", "支付宝快捷支付");
        ali.addProperty("whole_desc", "");
        desc.add("aliPay", ali);
        android.add("pay_item_desc_config", desc);
        android.addProperty("new_vip_price", String.valueOf(VIP_PRICE)); // MemberCenterActivity's VIP price
        backend.putConfig("meme/android", android);
        JsonObject zallevan = backend.config("meme/zallevan");
        zallevan.addProperty("zallevan_lemon_rate", 100); // lemons a yuan
        backend.putConfig("meme/zallevan", zallevan);
        // gifts between the seeded users: the first star and a third user (no room of its own) receive some
        Backend.User star = backend.findByAccount("13800000001");
        Backend.User fan = backend.findByAccount("13800000002");
        Backend.User third = backend.findByAccount("13800000003");
        if (third == null) {
            third = backend.createUser("13800000003", "13800000003");
        }
        recordGift(fan, star, 3, "跑车", 1, 100000);
        recordGift(fan, star, 1, "玫瑰", 10, 100);
        recordGift(star, third, 1, "玫瑰", 20, 100);
        Backend.User fourth = backend.findByAccount("13800000006");
        if (fourth == null) {
            fourth = backend.createUser("13800000006", "13800000006");
        }
        recordGift(star, fourth, 1, "玫瑰", 30, 100); // its 1500 beans, for StarCoinCenterActivity's exchange
        addMount(1, "白马", 1000);
        addMount(2, "跑车", 5000);
        addMount(3, "游艇", 20000);
        for (long n : new long[] {6688, 8866, 1314, 5200, 9999}) {
            addCuteNum(n, 5000);
        }
        for (long n : new long[] {16888, 52013, 66666, 88888, 10086}) {
            addCuteNum(n, 2000);
        }
        for (long n : new long[] {168168, 520520, 666888, 888666, 123456}) {
            addCuteNum(n, 800);
        }
        wallet(third.id).redPacketCash = new BigDecimal("12.50"); // red packets the third user opened
        brokers.computeIfAbsent(third.id, k -> new ArrayList<>()).add(star.id); // 13800000003 is the first star's broker
        addFragmentLog(fan, "send_gift", "送礼", "跑车", 1, 5);
        addFragmentLog(fan, "exchange", "兑换装备", null, 0, -3);
        giveKoiTicket(star);
        giveKoiTicket(fan);
        giveKoiTicket(third);
        // 50 yuan China Mobile cards (CardType YIDONG = 0), held as the app sends them: number 1000000000N, password
        // 2000000000N for N = 1 to 4
        addPrepaidCard("puqlegnhwNNWUfBT+SlYTk00lTS8TJ890FRpQrbCg+g=", 0, 50);
        addPrepaidCard("puqlegnhwNNomb6ullNYrE00lTS8TJ89sffli/z91po=", 0, 50);
        addPrepaidCard("puqlegnhwNOV18cIWHcXKk00lTS8TJ899Mw070pfBbI=", 0, 50);
        addPrepaidCard("puqlegnhwNP4bC5U1nDv6U00lTS8TJ89jS/eOo34sEY=", 0, 50);
    }

    /**
     * A gift sent (the live room charges it from the sender's coins): the sender's cost log, the receiver's gift log,
     * half its coin value (a coin is a hundredth of a yuan) as the receiver's income, held as much in beans (bean_count:
     * StarCoinCenterActivity's vitamin C, ApplyDrawnCash's hundredths), and its coins as beans received in all
     */
    void recordGift(Backend.User from, Backend.User to, long giftId, String giftName, int count, long coinPrice) {
        GiftRecord g = new GiftRecord();
        g.fromId = from.id;
        g.toId = to.id;
        g.giftId = giftId;
        g.giftName = giftName;
        g.count = count;
        g.coinPrice = coinPrice;
        g.earned = coinPrice * count / 2;
        g.time = System.currentTimeMillis();
        gifts.add(g);
        from.coinSpendTotal += coinPrice * count;
        Wallet w = wallet(to.id);
        w.profit += g.earned;
        w.beans += g.earned;
        w.beansTotal += coinPrice * count;
    }

    /** The gifts sent, oldest first (HomeArea's gift ranks) */
    List<GiftRecord> giftRecords() {
        return gifts;
    }

    /** Fragments the user got (a gift sent: its name and count) or spent (a negative count) */
    void addFragmentLog(Backend.User u, String type, String typeTitle, String giftName, int giftQty, int fragment) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", u.id);
        f.addProperty("type", type);
        f.addProperty("type_title", typeTitle);
        f.addProperty("gift_name", giftName);
        f.addProperty("gift_qty", giftQty);
        f.addProperty("fragment", fragment);
        f.addProperty("timestamp", System.currentTimeMillis());
        fragmentLogs.add(f);
    }

    /** Gifts handed to the user, held in the bag until sent */
    void addToBag(long userId, long giftId, int count) {
        bags.computeIfAbsent(userId, k -> new LinkedHashMap<>()).merge(giftId, count, Integer::sum);
    }

    /** Takes count of the gift out of the user's bag; false (nothing taken) when the bag holds fewer */
    boolean takeFromBag(long userId, long giftId, long count) {
        Map<Long, Integer> bag = bags.getOrDefault(userId, new LinkedHashMap<>());
        if (count < 1 || bag.getOrDefault(giftId, 0) < count) {
            return false;
        }
        bag.merge(giftId, (int) -count, Integer::sum);
        bag.remove(giftId, 0);
        return true;
    }

    int bagCount(long userId, long giftId) {
        return bags.getOrDefault(userId, new LinkedHashMap<>()).getOrDefault(giftId, 0);
    }

    /** BagGiftResult: the user's bag under "data" */
    JsonObject bag(Backend.User u) {
        JsonObject bag = new JsonObject();
        bags.getOrDefault(u.id, new LinkedHashMap<>()).forEach((gift, count) -> bag.addProperty(String.valueOf(gift), count));
        JsonObject data = new JsonObject();
        data.addProperty("_id", u.id);
        data.add("bag", bag);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    void addMount(long id, String name, long price) {
        Mount m = new Mount();
        m.id = id;
        m.name = name;
        m.price = price;
        shopMounts.put(id, m);
    }

    void addCuteNum(long number, int price) {
        CuteNum c = new CuteNum();
        c.id = number;
        c.price = price;
        cuteNums.put(number, c);
    }

    void addPrepaidCard(String cardInfo, int type, int amount) {
        PrepaidCard c = new PrepaidCard();
        c.cardInfo = cardInfo;
        c.type = type;
        c.amount = amount;
        cards.put(cardInfo, c);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.method.equals("GET") && req.startsWith("user/bag_info_v2") && req.path.size() == 3) {
            return bag(backend.requireUser(req.token(req.path.get(2))));
        }
        if (req.is("GET", "pay/count")) {
            return payCount(req.token(null));
        }
        if (req.method.equals("GET") && req.startsWith("user/first_charge") && req.path.size() == 3) {
            return firstCharge(req.token(req.path.get(2)));
        }
        if (req.is("GET", "public/poster_charge")) {
            return chargePosters();
        }
        if (req.is("GET", "coupon/query_user_coupon")) {
            return userCoupons(req.token(null), req.intParam("page_no", 1));
        }
        if (req.is("GET", "coupon/query_usable_coupon_count")) {
            return usableCouponCount(req.token(null), req.param("amount"));
        }
        if (req.is("GET", "coupon/query_user_coupon_num")) {
            return couponNum(req.token(null));
        }
        if (req.is("POST", "alipay/mobile")) {
            JsonObject o = Backend.ok();
            o.addProperty("order_info", createOrder(req.token(null), "ALIPAY", req.param("amount")).id);
            return o;
        }
        if (req.is("POST", "orders")) {
            JsonObject o = Backend.ok();
            o.addProperty("trade_id", createOrder(req.token(null), "WEIXIN_APP", req.param("amount")).id);
            return o;
        }
        if (req.is("POST", "weixin/app")) {
            return weixinApp(req.token(null), req.param("trade_id"), req.param("appid"));
        }
        if (req.is("POST", "unionpay/app")) {
            JsonObject o = Backend.ok();
            o.addProperty("order_id", createOrder(req.token(null), "UNIONPAY", req.param("amount")).id);
            return o;
        }
        String[] records = {"user/recharge_records", "user/cost_log", "user/gift_log", "user/gift_records",
                "user/cash_records", "user/exchange_log"};
        for (String path : records) {
            if (req.method.equals("GET") && req.startsWith(path) && req.path.size() <= 3) {
                String token = req.token(req.path.size() == 3 ? req.path.get(2) : null);
                return records(path.substring(5), backend.requireUser(token), req.intParam("page", 1),
                        req.intParam("size", 20));
            }
        }
        if (req.is("GET", "inner-app/fragment-logs")) {
            long uid = backend.requireUser(req.token(null)).id;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : fragmentLogs) {
                if (f.get("uid").getAsLong() == uid) {
                    list.add(0, f);
                }
            }
            JsonArray items = new JsonArray();
            for (JsonObject f : Backend.page(list, req.intParam("page", 1), req.intParam("size", 20))) {
                items.add(f);
            }
            JsonObject o = Backend.ok();
            o.add("items", items);
            return o;
        }
        if (req.method.equals("GET") && (req.startsWith("broker/star_total") || req.startsWith("broker/star_list"))
                && req.path.size() == 3) {
            return brokerStars(req.token(req.path.get(2)), req.path.get(1).equals("star_total"), req.param("stime"),
                    req.param("etime"), req.param("search_id"), req.intParam("page", 1), req.intParam("size", 50));
        }
        if (req.is("GET", "user/live_total")) {
            return liveTotal(req.token(null), req.param("stime"), req.param("etime"));
        }
        if (req.is("POST", "user/exchange_profit")) {
            return exchangeProfit(req.token(null), Long.parseLong(req.param("bean")));
        }
        if (req.is("POST", "user/withdraw_profit")) {
            return withdrawProfit(req.token(null), Long.parseLong(req.param("amount")), req.param("bank_card_id"));
        }
        if (req.is("POST", "user/bank_info")) {
            return bankInfo(req.token(null), req.param("bank_user_name"), req.param("bank_id"), req.param("bank_name"),
                    req.param("bank_location"));
        }
        if (req.is("GET", "bank-cards/star")) {
            return bankCards(req.token(null));
        }
        if (req.is("POST", "bank-cards")) {
            return addBankCard(req.token(null), req);
        }
        if (req.method.equals("DELETE") && req.startsWith("bank-cards") && req.path.size() == 2) {
            return delBankCard(req.token(null), req.path.get(1));
        }
        if (req.is("GET", "shop/car_list")) {
            return mountMall();
        }
        if (req.is("GET", "user/cars")) {
            return myMounts(backend.requireUser(req.token(null)));
        }
        if (req.startsWith("shop/buy_car") && req.path.size() == 4) {
            return buyMount(req.token(req.path.get(2)), Long.parseLong(req.path.get(3)));
        }
        if (req.is("POST", "user/unlock_car")) {
            return buyMount(req.token(null), Long.parseLong(req.param("car_id")));
        }
        if (req.is("POST", "user/set_curr_car")) {
            return setMount(req.token(null), Long.parseLong(req.param("car_id")));
        }
        if (req.is("POST", "user/unset_curr_car")) {
            return setMount(req.token(null), 0);
        }
        if (req.is("GET", "shop/mm_no_list")) {
            return cuteNumList(req.intParam("digit", 4), req.intParam("size", 5));
        }
        if (req.is("GET", "shop/mm_no_search")) {
            return searchCuteNum(req.param("mm_no"));
        }
        if (req.startsWith("shop/buy_mm_no") && req.path.size() == 4) {
            return buyCuteNum(req.token(req.path.get(2)), Long.parseLong(req.path.get(3)));
        }
        if (req.startsWith("shop/buy_vip") && req.path.size() <= 3) {
            return buyVip(req.token(req.path.size() == 3 ? req.path.get(2) : null));
        }
        if (req.startsWith("shop/vip_exp_award_count") && req.path.size() <= 3) {
            return vipExpCount(req.token(req.path.size() == 3 ? req.path.get(2) : null));
        }
        if (req.startsWith("shop/vip_exp_award") && req.path.size() <= 3) {
            return claimVipExp(req.token(req.path.size() == 3 ? req.path.get(2) : null));
        }
        if (req.method.equals("GET") && req.startsWith("user/horn_info") && req.path.size() <= 3) {
            Wallet w = wallet(backend.requireUser(req.token(req.path.size() == 3 ? req.path.get(2) : null)).id);
            JsonObject data = new JsonObject();
            data.addProperty("horn", w.horns);
            JsonObject o = Backend.ok();
            o.add("data", data);
            return o;
        }
        if (req.startsWith("room/broadcast") && req.path.size() == 4) {
            return broadcast(req.token(req.path.get(2)), Long.parseLong(req.path.get(3)), req.param("content"),
                    req.param("type"));
        }
        if (req.is("GET", "red-packet/user")) {
            Wallet w = wallet(backend.requireUser(req.token(null)).id);
            JsonObject o = Backend.ok();
            o.addProperty("balance", w.redPacketCash);
            o.addProperty("weixin_bind", false); // WeChat sign-in answers not signed in: nobody binds
            return o;
        }
        if (req.is("GET", "red-packet/withdrew/limits")) {
            backend.requireUser(req.token(null));
            JsonObject o = Backend.ok();
            o.addProperty("limit", RED_PACKET_WITHDRAW_LIMIT);
            return o;
        }
        if (req.is("GET", "red-packet/transfers/items")) {
            JsonArray items = new JsonArray();
            for (int yuan : new int[] {1, 5, 10, 20}) {
                JsonObject i = new JsonObject();
                i.addProperty("_id", "T" + yuan);
                i.addProperty("amount", String.valueOf(yuan));
                i.addProperty("ningmeng", yuan * 100L);
                i.addProperty("remain", 100);
                items.add(i);
            }
            JsonObject o = Backend.ok();
            o.add("items", items);
            return o;
        }
        if (req.is("POST", "red-packet/transfers")) {
            return transferRedPacket(req.token(null), req.param("amount"));
        }
        if (req.is("POST", "red-packet/withdrew")) {
            backend.requireUser(req.token(null));
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "请先绑定微信");
        }
        if (req.is("GET", "red-packet/koi")) {
            return koi(null);
        }
        if (req.is("GET", "red-packet/koi/lucky-ticket")) {
            return koi(drawKoi());
        }
        if (req.method.equals("GET") && req.startsWith("red-packet/users/koi") && req.path.size() == 4) {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Long> e : koiTickets.getOrDefault(phase(), new LinkedHashMap<>()).entrySet()) {
                if (e.getValue() == Long.parseLong(req.path.get(3))) {
                    items.add(e.getKey());
                }
            }
            JsonObject o = Backend.ok();
            o.add("items", items);
            return o;
        }
        if (req.is("GET", "shenzhoufu/order_mobile")) {
            return cardPay(Long.parseLong(req.param("_id")), req.intParam("type", -1), req.param("cardInfo"),
                    req.intParam("amount", 0));
        }
        return null;
    }

    // ---------------------------------------------------------------- recharge

    private int paidOrders(long userId) {
        int n = 0;
        for (Order o : orders) {
            if (o.userId == userId && o.paid) {
                n++;
            }
        }
        return n;
    }

    private JsonObject payCount(String token) {
        Backend.User u = backend.requireUser(token);
        JsonObject o = Backend.ok();
        o.addProperty("count", paidOrders(u.id));
        return o;
    }

    private JsonObject firstCharge(String token) {
        Backend.User u = backend.requireUser(token);
        JsonObject data = new JsonObject();
        data.addProperty("flag", paidOrders(u.id) == 0);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    private JsonObject chargePosters() {
        JsonArray arr = new JsonArray();
        JsonObject b = new JsonObject();
        b.addProperty("_id", 1);
        b.addProperty("title", "首充有礼");
        b.addProperty("pic_url", Backend.IMAGE_BASE + "poster-charge-1.png");
        b.addProperty("click_url", "");
        b.addProperty("order", 0);
        b.addProperty("status", 1);
        arr.add(b);
        JsonObject o = Backend.ok();
        o.add("data", arr);
        return o;
    }

    /** An unpaid order of the amount (yuan) for the user; coins at the app's 100 per yuan */
    Order createOrder(String token, String channel, String amount) {
        Backend.User u = backend.requireUser(token);
        BigDecimal money;
        try {
            money = new BigDecimal(amount);
        } catch (RuntimeException e) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (money.signum() <= 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Order o = new Order();
        o.id = "P" + System.currentTimeMillis() + "-" + nextOrder++;
        o.userId = u.id;
        o.channel = channel;
        o.amount = money;
        o.coins = money.multiply(BigDecimal.valueOf(100)).longValue();
        o.time = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    private Order order(long userId, String id) {
        for (Order o : orders) {
            if (o.userId == userId && o.id.equals(id)) {
                return o;
            }
        }
        throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
    }

    private JsonObject weixinApp(String token, String tradeId, String appId) {
        Order order = order(backend.requireUser(token).id, tradeId);
        JsonObject o = Backend.ok();
        o.addProperty("appid", appId);
        o.addProperty("noncestr", Long.toHexString(order.time));
        o.addProperty("partnerid", "devserver");
        o.addProperty("prepayid", order.id);
        o.addProperty("sign", "");
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("timestamp", String.valueOf(order.time / 1000));
        return o;
    }

    /**
     * A prepaid card the stand-in holds and has not used: its face value goes to the user's coins (100 a yuan for
     * the three carriers' cards, 90 for the others, as CardType says) and a paid order; any other card is refused.
     */
    private JsonObject cardPay(long userId, int type, String cardInfo, int amount) {
        Backend.User u = backend.users.get(userId);
        PrepaidCard card = cardInfo == null ? null : cards.get(cardInfo);
        if (u == null || card == null || card.used || card.amount != amount) {
            JsonObject data = new JsonObject();
            data.addProperty("msg", card != null && card.used ? "该卡已使用" : "卡号或密码错误");
            JsonObject o = new JsonObject();
            o.addProperty("code", Backend.PARAMETER_NOT_VALID);
            o.addProperty("msg", data.get("msg").getAsString());
            o.add("data", data);
            return o;
        }
        card.used = true;
        Order o = new Order();
        o.id = "P" + System.currentTimeMillis() + "-" + nextOrder++;
        o.userId = u.id;
        o.channel = "CARD";
        o.amount = BigDecimal.valueOf(card.amount);
        o.coins = (long) card.amount * (card.type <= 2 ? 100 : 90);
        o.paid = true;
        o.time = System.currentTimeMillis();
        orders.add(o);
        u.coins += o.coins;
        JsonObject data = new JsonObject();
        data.addProperty("msg", "");
        JsonObject answer = Backend.ok();
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- records, exchange, withdrawal, bank cards

    /** One of the user's record lists, newest first, paged from 1 under "data" (WebArea's detail page too) */
    JsonObject records(String kind, Backend.User u, int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        if (kind.equals("recharge_records")) {
            for (Order o : orders) {
                if (o.userId == u.id) {
                    JsonObject r = new JsonObject();
                    r.addProperty("timestamp", String.valueOf(o.time));
                    r.addProperty("via", channelName(o.channel) + (o.paid ? "" : "（未支付）"));
                    r.addProperty("coin", o.coins);
                    list.add(0, r);
                }
            }
        } else if (kind.equals("cost_log") || kind.equals("gift_log") || kind.equals("gift_records")) {
            boolean sent = kind.equals("cost_log");
            for (GiftRecord g : gifts) {
                if ((sent ? g.fromId : g.toId) == u.id) {
                    Backend.User other = backend.users.get(sent ? g.toId : g.fromId);
                    JsonObject data = new JsonObject();
                    data.addProperty("gift_id", g.giftId);
                    data.addProperty("gift_name", g.giftName);
                    data.addProperty("count", g.count);
                    data.addProperty("coin_price", g.coinPrice);
                    data.addProperty("star_name", backend.users.get(g.toId).nickName);
                    data.addProperty("earned", g.earned);
                    JsonObject session = new JsonObject();
                    session.addProperty("nick_name", other.nickName);
                    session.add("data", data);
                    JsonObject r = new JsonObject();
                    r.addProperty("timestamp", g.time);
                    r.add("session", session);
                    list.add(0, r);
                }
            }
        } else {
            int type = kind.equals("cash_records") ? 1 : 2;
            for (CashRecord c : cashRecords) {
                if (c.userId == u.id && c.type == type) {
                    JsonObject r = new JsonObject();
                    r.addProperty("_id", c.id);
                    r.addProperty("timestamp", c.time);
                    r.addProperty("user_id", c.userId);
                    r.addProperty("type", c.type);
                    r.addProperty("status", c.status);
                    r.addProperty("exchange", c.exchange);
                    list.add(0, r);
                }
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject r : Backend.page(list, page, size)) {
            arr.add(r);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", list.size());
        o.addProperty("all_page", (list.size() + Math.max(size, 1) - 1) / Math.max(size, 1));
        return o;
    }

    /** LiveRecordActivity.VcResult: the income of gifts received between stime and etime (days, yyyy-MM-dd), the live room's time */
    private JsonObject liveTotal(String token, String stime, String etime) {
        JsonObject o = Backend.ok();
        o.add("data", liveStats(backend.requireUser(token), stime, etime));
        return o;
    }

    /** A star's income (earned), beans got (bean), live days and seconds from stime to etime (yyyy-MM-dd) */
    private JsonObject liveStats(Backend.User u, String stime, String etime) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long from = java.time.LocalDate.parse(stime).atStartOfDay(zone).toInstant().toEpochMilli();
        long to = java.time.LocalDate.parse(etime).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long earned = 0;
        long beans = 0;
        for (GiftRecord g : gifts) {
            if (g.toId == u.id && g.time >= from && g.time < to) {
                earned += g.earned;
                beans += g.coinPrice * g.count;
            }
        }
        Backend.Room room = backend.rooms.get(u.id);
        boolean live = room != null && room.live && room.openedAt >= from && room.openedAt < to;
        JsonObject data = new JsonObject();
        data.addProperty("earned", earned);
        data.addProperty("day", live ? 1 : 0);
        data.addProperty("second", live ? (System.currentTimeMillis() - room.openedAt) / 1000 : 0);
        data.addProperty("bean", beans);
        return data;
    }

    /** The broker's stars (search_id: one of them) with their live days, seconds and beans, and their totals */
    private JsonObject brokerStars(String token, boolean total, String stime, String etime, String searchId, int page,
            int size) {
        Backend.User broker = backend.requireUser(token);
        List<JsonObject> list = new ArrayList<>();
        long days = 0;
        long seconds = 0;
        long beans = 0;
        for (long starId : brokers.getOrDefault(broker.id, new ArrayList<>())) {
            Backend.User star = backend.users.get(starId);
            if (isEmpty(searchId) || searchId.trim().equals(String.valueOf(starId))) {
                JsonObject stats = liveStats(star, stime, etime);
                JsonObject r = new JsonObject();
                r.addProperty("_id", String.valueOf(starId));
                r.addProperty("pic", star.pic);
                r.addProperty("nick_name", star.nickName);
                r.addProperty("day_total", stats.get("day").getAsLong());
                r.addProperty("second_total", stats.get("second").getAsLong());
                r.addProperty("bean_total", stats.get("bean").getAsLong());
                list.add(r);
                days += stats.get("day").getAsLong();
                seconds += stats.get("second").getAsLong();
                beans += stats.get("bean").getAsLong();
            }
        }
        JsonObject o = Backend.ok();
        if (total) {
            JsonObject data = new JsonObject();
            data.addProperty("day_total", days);
            data.addProperty("second_total", seconds);
            data.addProperty("bean_total", beans);
            o.add("data", data);
        } else {
            JsonArray arr = new JsonArray();
            for (JsonObject r : Backend.page(list, page, size)) {
                arr.add(r);
            }
            o.add("data", arr);
            o.addProperty("count", list.size());
        }
        return o;
    }

    private static String channelName(String channel) {
        switch (channel) {
            case "ALIPAY": return "支付宝";
            case "WEIXIN_APP": return "微信";
            case "UNIONPAY": return "银行卡";
            default: return "充值卡";
        }
    }

    private CashRecord addCashRecord(long userId, int type, long exchange) {
        CashRecord c = new CashRecord();
        c.id = "C" + nextRecord++;
        c.userId = userId;
        c.type = type;
        c.exchange = exchange;
        c.time = System.currentTimeMillis();
        cashRecords.add(c);
        return c;
    }

    /** Income to coins: "bean" hundredths of a yuan of income give as many coins (1 yuan = 100 coins) */
    private JsonObject exchangeProfit(String token, long bean) {
        Backend.User u = backend.requireUser(token);
        Wallet w = wallet(u.id);
        if (bean <= 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (bean > w.profit) {
            throw new Backend.Failure(200, PROFIT_NOT_ENOUGH, "余额不足");
        }
        // UserExchangeFragment sends hundredths of a yuan of the income, StarCoinCenterActivity the vitamin C (beans)
        // it shows: the same amount, held in both
        w.profit -= bean;
        w.beans = Math.max(0, w.beans - bean);
        u.coins += bean;
        addCashRecord(u.id, 2, bean);
        return Backend.ok();
    }

    /** A withdrawal request of whole yuan from the income: past the income answers PROFIT_NOT_ENOUGH */
    private JsonObject withdrawProfit(String token, long amount, String bankCardId) {
        Backend.User u = backend.requireUser(token);
        Wallet w = wallet(u.id);
        if (amount <= 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (bankCardId != null && !bankCardId.isEmpty() ? bankCard(w, bankCardId) == null : w.bankId == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "请先完善收款信息");
        }
        if (amount * 100 > w.profit) {
            throw new Backend.Failure(200, PROFIT_NOT_ENOUGH, "提现金额超过可提现余额");
        }
        w.profit -= amount * 100;
        w.beans = Math.max(0, w.beans - amount * 100);
        addCashRecord(u.id, 1, amount);
        JsonObject o = Backend.ok();
        o.add("data", new JsonArray());
        return o;
    }

    private JsonObject bankInfo(String token, String userName, String bankId, String bankName, String location) {
        Backend.User u = backend.requireUser(token);
        if (isEmpty(userName) || isEmpty(bankId) || isEmpty(bankName)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Wallet w = wallet(u.id);
        w.bankUserName = userName;
        w.bankId = bankId;
        w.bankName = bankName;
        w.bankLocation = location;
        return Backend.ok();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject bankCard(Wallet w, String dataId) {
        for (JsonObject c : w.bankCards) {
            if (c.get("data_id").getAsString().equals(dataId)) {
                return c;
            }
        }
        return null;
    }

    /** BankCardResult: the user's cards ("items"), each with the income as its balance; same_person when all are the user's own name */
    private JsonObject bankCards(String token) {
        Backend.User u = backend.requireUser(token);
        Wallet w = wallet(u.id);
        JsonArray items = new JsonArray();
        for (JsonObject c : w.bankCards) {
            JsonObject item = c.deepCopy();
            item.addProperty("balance", w.profit / 100);
            items.add(item);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("same_person", true);
        return o;
    }

    private JsonObject addBankCard(String token, DevServer.Req req) {
        Backend.User u = backend.requireUser(token);
        String no = req.param("bank_card_no");
        if (isEmpty(req.param("real_name")) || isEmpty(no) || !no.matches("\\d{12,19}") || isEmpty(req.param("bank_name"))) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "银行卡信息有误");
        }
        Wallet w = wallet(u.id);
        JsonObject c = new JsonObject();
        c.addProperty("data_id", "B" + nextRecord++);
        c.addProperty("uid", u.id);
        c.addProperty("real_name", req.param("real_name"));
        c.addProperty("bank_user_name", req.param("bank_user_name") == null ? req.param("real_name") : req.param("bank_user_name"));
        c.addProperty("bank_card_no", no);
        c.addProperty("bank_name", req.param("bank_name"));
        c.addProperty("bank_location", req.param("bank_location"));
        c.addProperty("can_delete", true);
        w.bankCards.add(c);
        return Backend.ok();
    }

    private JsonObject delBankCard(String token, String dataId) {
        Wallet w = wallet(backend.requireUser(token).id);
        JsonObject c = bankCard(w, dataId);
        if (c == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        w.bankCards.remove(c);
        return Backend.ok();
    }

    // ---------------------------------------------------------------- shop

    /** Takes the price from the user's coins; short of it answers NOT_ENOUGH_MONEY */
    private void charge(Backend.User u, long price) {
        if (u.coins < price) {
            throw new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= price;
        u.coinSpendTotal += price;
    }

    private JsonObject mountJson(Mount m) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("desc", "商城购买，" + m.price + "柠檬/30天");
        o.addProperty("category_id", 1);
        o.addProperty("coin_price", m.price);
        o.addProperty("pic_url", Backend.IMAGE_BASE + "mount-" + m.id + ".png");
        o.addProperty("pic_pre_url", Backend.IMAGE_BASE + "mount-" + m.id + ".png");
        o.addProperty("is_unlock", true);
        o.addProperty("status", true);
        o.addProperty("is_renew", true);
        o.addProperty("type", 1);
        o.addProperty("award_days", 30);
        return o;
    }

    private JsonObject mountMall() {
        JsonArray all = new JsonArray();
        for (Mount m : shopMounts.values()) {
            all.add(mountJson(m));
        }
        JsonObject cat = new JsonObject();
        cat.addProperty("_id", 1);
        cat.addProperty("name", "座驾");
        cat.addProperty("order", 0);
        cat.addProperty("status", true);
        JsonArray cats = new JsonArray();
        cats.add(cat);
        JsonObject o = Backend.ok();
        o.add("categories", cats);
        o.add("all", all);
        o.add("data", all);
        return o;
    }

    /** MyMountResult: the user's mounts not expired ("car": their ids), the current one under "curr" */
    private JsonObject myMounts(Backend.User u) {
        Wallet w = wallet(u.id);
        JsonObject cars = new JsonObject();
        for (Map.Entry<Long, Long> e : w.mounts.entrySet()) {
            if (e.getValue() > System.currentTimeMillis()) {
                cars.addProperty(String.valueOf(e.getKey()), e.getKey());
            }
        }
        if (w.currentMount != 0) {
            cars.addProperty("curr", w.currentMount);
        }
        JsonObject data = new JsonObject();
        data.addProperty("_id", u.id);
        data.add("car", cars);
        data.add("custom_car", new JsonObject());
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** UserArchiveResult's "cars": the user's mounts not expired (id -> expiry), the current one under "curr" */
    JsonObject cars(long userId) {
        Wallet w = wallet(userId);
        JsonObject cars = new JsonObject();
        for (Map.Entry<Long, Long> e : w.mounts.entrySet()) {
            if (e.getValue() > System.currentTimeMillis()) {
                cars.addProperty(String.valueOf(e.getKey()), e.getValue());
            }
        }
        if (w.currentMount != 0) {
            cars.addProperty("curr", w.currentMount);
        }
        return cars;
    }

    /** The mount the user rides into rooms: the current one while it has not expired, else 0 */
    long mountInUse(long userId) {
        Wallet w = wallet(userId);
        return w.mounts.getOrDefault(w.currentMount, 0L) > System.currentTimeMillis() ? w.currentMount : 0;
    }

    /** Thirty days of a mount for its price (from the end of the days left when renewed); it becomes the current one */
    private JsonObject buyMount(String token, long mountId) {
        Backend.User u = backend.requireUser(token);
        Mount m = shopMounts.get(mountId);
        if (m == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        charge(u, m.price);
        Wallet w = wallet(u.id);
        long from = Math.max(System.currentTimeMillis(), w.mounts.getOrDefault(mountId, 0L));
        w.mounts.put(mountId, from + 30L * 24 * 3600_000L);
        w.currentMount = mountId;
        return Backend.ok();
    }

    private JsonObject setMount(String token, long mountId) {
        Wallet w = wallet(backend.requireUser(token).id);
        if (mountId != 0 && w.mounts.getOrDefault(mountId, 0L) <= System.currentTimeMillis()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        w.currentMount = mountId;
        return Backend.ok();
    }

    private static JsonObject cuteNumJson(long number, int price, int sale) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", number);
        o.addProperty("length", String.valueOf(number).length());
        o.addProperty("price", price);
        o.addProperty("sale", sale);
        o.addProperty("show_price", price);
        return o;
    }

    /** CuteNumListResult: unsold numbers of a digit count (up to size); "sale" 1 = on sale */
    private JsonObject cuteNumList(int digits, int size) {
        JsonArray arr = new JsonArray();
        for (CuteNum c : cuteNums.values()) {
            if (c.ownerId == 0 && String.valueOf(c.id).length() == digits && arr.size() < size) {
                arr.add(cuteNumJson(c.id, c.price, 1));
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", arr.size());
        return o;
    }

    /**
     * A searched number: one of the shop's (sale 1, or 3 once sold), a user's own id (2, not for sale); any other
     * answers PARAMETER_NOT_VALID (the app: not born yet)
     */
    private JsonObject searchCuteNum(String text) {
        long number;
        try {
            number = Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        CuteNum c = cuteNums.get(number);
        JsonObject found;
        if (c != null) {
            found = cuteNumJson(c.id, c.price, c.ownerId == 0 ? 1 : 3);
        } else if (backend.users.containsKey(number)) {
            found = cuteNumJson(number, 0, 2);
        } else {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        JsonArray arr = new JsonArray();
        arr.add(found);
        JsonObject o = Backend.ok();
        o.add("data", arr);
        return o;
    }

    /** A number on sale for its price: it is the user's and the one shown (mm_no) */
    private JsonObject buyCuteNum(String token, long number) {
        Backend.User u = backend.requireUser(token);
        CuteNum c = cuteNums.get(number);
        if (c == null || c.ownerId != 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "该靓号已售出");
        }
        charge(u, c.price);
        c.ownerId = u.id;
        Wallet w = wallet(u.id);
        w.cuteNums.add(number);
        w.cuteNum = number;
        return Backend.ok();
    }

    /** VIP for 30 days (the app's buySuccess(30)) at VIP_PRICE coins */
    private JsonObject buyVip(String token) {
        Backend.User u = backend.requireUser(token);
        Wallet w = wallet(u.id);
        if (w.vip != 0 && w.vipExpires > System.currentTimeMillis()) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        charge(u, VIP_PRICE);
        w.vip = 2;
        w.vipExpires = System.currentTimeMillis() + 30L * 24 * 3600_000L;
        return Backend.ok();
    }

    private static long today() {
        return System.currentTimeMillis() / (24 * 3600_000L);
    }

    /** VipExpAwradCountResult: one experience award a day for a VIP ("data" "count" left today) */
    private JsonObject vipExpCount(String token) {
        Wallet w = wallet(backend.requireUser(token).id);
        boolean vip = w.vip != 0 && w.vipExpires > System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("count", vip && w.vipExpClaimedDay != today() ? 1 : 0);
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("exec", vip ? 1 : 0);
        return o;
    }

    private JsonObject claimVipExp(String token) {
        Wallet w = wallet(backend.requireUser(token).id);
        if (w.vip == 0 || w.vipExpires <= System.currentTimeMillis() || w.vipExpClaimedDay == today()) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        w.vipExpClaimedDay = today();
        return Backend.ok();
    }

    /** A broadcast to a room: a horn paid in advance, else BROADCAST_PRICE coins (SendBroadcastActivity's price) */
    private JsonObject broadcast(String token, long roomId, String content, String roomType) {
        Backend.User u = backend.requireUser(token);
        if (content == null || content.trim().isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "广播内容不能为空");
        }
        Wallet w = wallet(u.id);
        if (w.horns > 0) {
            w.horns--;
        } else {
            charge(u, BROADCAST_PRICE);
        }
        Broadcast b = new Broadcast();
        b.userId = u.id;
        b.roomId = roomId;
        b.content = content;
        b.time = System.currentTimeMillis();
        broadcasts.add(b);
        // the site-wide horn: every room shows it, with the room it was sent from (BroadCastModel)
        Backend.Room room = backend.rooms.get(roomId);
        Backend.User star = room == null ? null : backend.users.get(room.starId);
        JsonObject from = new JsonObject();
        from.addProperty("_id", u.id);
        from.addProperty("nick_name", u.nickName);
        JsonObject data = new JsonObject();
        data.add("from", from);
        data.addProperty("message", content);
        data.addProperty("room_id", roomId);
        data.addProperty("room_type", roomType == null ? 0 : Integer.parseInt(roomType));
        data.addProperty("room_name", room == null ? "" : room.title);
        data.addProperty("star_name", star == null ? "" : star.nickName);
        JsonObject message = new JsonObject();
        message.addProperty("action", "broadcast.notify");
        message.add("data", data);
        for (long id : backend.rooms.keySet()) {
            backend.socket.push(id, message);
        }
        return Backend.ok();
    }

    /** Red-packet cash to coins: the amount (yuan) gives 100 coins a yuan; past the cash is refused */
    private JsonObject transferRedPacket(String token, String amount) {
        Backend.User u = backend.requireUser(token);
        Wallet w = wallet(u.id);
        BigDecimal yuan;
        try {
            yuan = new BigDecimal(amount);
        } catch (RuntimeException e) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (yuan.signum() <= 0 || yuan.compareTo(w.redPacketCash) > 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "现金不足，请继续拆红包");
        }
        w.redPacketCash = w.redPacketCash.subtract(yuan);
        u.coins += yuan.multiply(BigDecimal.valueOf(100)).longValue();
        return Backend.ok();
    }

    // ---------------------------------------------------------------- koi draw

    private static String phase() {
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A ticket of today's phase for the user */
    void giveKoiTicket(Backend.User u) {
        Map<String, Long> tickets = koiTickets.computeIfAbsent(phase(), p -> new LinkedHashMap<>());
        tickets.put(phase() + String.format("%04d", tickets.size() + 1), u.id);
    }

    /** Today's winning ticket: drawn once among the phase's tickets */
    private String drawKoi() {
        Map<String, Long> tickets = koiTickets.getOrDefault(phase(), new LinkedHashMap<>());
        if (tickets.isEmpty()) {
            throw new Backend.Failure(200, Backend.ERROR_GENERAL, "本期暂无彩券");
        }
        return koiDrawn.computeIfAbsent(phase(),
                p -> new ArrayList<>(tickets.keySet()).get(random.nextInt(tickets.size())));
    }

    /** CurJinliWinResult: the phase, its pool (100 yuan a ticket, in hundredths) and the winning ticket if drawn */
    private JsonObject koi(String ticket) {
        Map<String, Long> tickets = koiTickets.getOrDefault(phase(), new LinkedHashMap<>());
        JsonObject o = Backend.ok();
        o.addProperty("phase", phase());
        o.addProperty("money", tickets.size() * 10000);
        if (ticket != null) {
            o.addProperty("ticket", ticket);
            o.addProperty("uid", tickets.get(ticket));
        }
        return o;
    }

    // ---------------------------------------------------------------- coupons

    private List<Coupon> couponsOf(long userId) {
        wallet(userId);
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.userId == userId) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject userCoupons(String token, int page) {
        Backend.User u = backend.requireUser(token);
        List<Coupon> list = couponsOf(u.id);
        JsonArray arr = new JsonArray();
        long now = System.currentTimeMillis();
        for (Coupon c : Backend.page(list, page, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("user_id", c.userId);
            o.addProperty("coupon_name", c.name);
            o.addProperty("display_name", c.name);
            o.addProperty("coupon_type", 1);
            o.addProperty("coupon_cny", c.cny);
            o.addProperty("pay_cny", c.payCny);
            o.addProperty("state", c.state);
            o.addProperty("expire_time", c.expireTime);
            o.addProperty("valid_time", c.validTime);
            o.addProperty("has_expired", c.expireTime < now);
            o.addProperty("expire_soon", c.expireTime - now < 3L * 24 * 3600_000L);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("curr_page_no", page);
        o.addProperty("total_num", list.size());
        o.addProperty("total_page_num", (list.size() + 19) / 20);
        return o;
    }

    private JsonObject usableCouponCount(String token, String amount) {
        Backend.User u = backend.requireUser(token);
        double money = amount == null ? 0 : Double.parseDouble(amount);
        int n = 0;
        for (Coupon c : couponsOf(u.id)) {
            if (c.state != 2 && c.expireTime > System.currentTimeMillis() && c.payCny <= money) {
                n++;
            }
        }
        JsonObject o = Backend.ok();
        o.addProperty("count", n);
        return o;
    }

    private JsonObject couponNum(String token) {
        Backend.User u = backend.requireUser(token);
        int soon = 0;
        long now = System.currentTimeMillis();
        for (Coupon c : couponsOf(u.id)) {
            if (c.state != 2 && c.expireTime > now && c.expireTime - now < 3L * 24 * 3600_000L) {
                soon++;
            }
        }
        JsonObject o = Backend.ok();
        o.addProperty("expire_soon_num", soon);
        o.addProperty("have_new_coupon", false);
        return o;
    }
}
