/*
 * Tests GiftUtils against a gift list cached in setUp: gift 1 costs 100 coins, gift 2 costs 5000,
 * and gift 3 is off sale. The recent-gift row is fed in two steps: a gift is saved as the
 * temporary gift, then addRecentGift reads it back from Cache. getSendableGifts filters that row
 * against the list. Bag contents are matched to the same list by gift id. The coin shortfall is
 * reported through DataChangeNotification, not as a return value.
 */
package com.welnotix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.PromptUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Gift panel rules: recent gifts, the bag, and what happens when coins run short. */
@RunWith(RobolectricTestRunner.class)
public class GiftUtilsTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        PromptUtils.init(RuntimeEnvironment.getApplication());
        Cache.initCache(RuntimeEnvironment.getApplication());
        // These static LiveModule counters are reset so counts from earlier tests do not carry
        // over.
        LiveModule.freeGiftCont = 0;
        LiveModule.catEarGiftCont = 0;
        Cache.saveGiftList(gson.fromJson("{\"data\":{\"gifts\":[{\"_id\":1,\"name\":\"Rose\",\"coin_price\":100,\"sale\":true},"
                + "{\"_id\":2,\"name\":\"Car\",\"coin_price\":5000,\"sale\":true},{\"_id\":3,\"name\":\"Old\",\"sale\":false}]}}",
                GiftListResult.class));
    }

    @After
    public void tearDown() {
        Cache.setAccessTokenResult(null);
        Cache.setUserInfo(null);
        // Clearing the recent row keeps its order and its cap of eight independent of earlier
        // tests.
        Cache.removeKey(ObjectCacheID.LATEST_USED_GIFT_LIST);
    }

    private GiftListResult.Gift gift(long id) {
        // A bare gift that carries only an id and the sale flag.
        return gson.fromJson("{\"_id\":" + id + ",\"sale\":true}", GiftListResult.Gift.class);
    }

    private static List<Long> ids(List<? extends GiftListResult.Gift> gifts) {
        List<Long> ids = new ArrayList<>();
        for (GiftListResult.Gift g : gifts) {
            ids.add(g.getId());
        }
        return ids;
    }

    @Test
    public void recentGiftsPutTheLastSentFirstAndKeepEight() {
        for (long id = 1; id <= 9; id++) {
            Cache.saveTemporaryGift(gift(id));
            GiftUtils.addRecentGift();
        }
        // Nine sends leave the eight newest; gift 1, the oldest, is pushed out.
        assertEquals(List.of(9L, 8L, 7L, 6L, 5L, 4L, 3L, 2L), ids(Cache.getLatestUsedGiftList()));
        Cache.saveTemporaryGift(gift(5));
        GiftUtils.addRecentGift();
        // Sending 5 again moves it to the front without a duplicate, so the row still holds eight.
        assertEquals(List.of(5L, 9L, 8L, 7L, 6L, 4L, 3L, 2L), ids(Cache.getLatestUsedGiftList()));
        // gifts no longer listed or no longer for sale are dropped from the panel's recent row
        assertEquals(List.of(2L), ids(GiftUtils.getSendableGifts()));
    }

    @Test
    public void bagHoldsListedGiftsWithCountsOnly() {
        // The bag maps gift id to count: gift 1 is kept with 3, gift 2 is dropped for its zero
        // count, and gift 99 is dropped for not being listed.
        BagGiftResult bag = gson.fromJson("{\"data\":{\"bag\":{\"1\":3,\"2\":0,\"99\":4}}}", BagGiftResult.class);
        List<BagGift> gifts = GiftUtils.buildBagGiftList(bag.getData());
        assertEquals(1, gifts.size());
        assertEquals(1, gifts.get(0).getId());
        assertEquals(3, gifts.get(0).getNum());
        assertEquals(GiftUtils.CATEGORY_BAG, gifts.get(0).getCategoryId());
        // When no entry survives, the result is null, not an empty list.
        assertNull(GiftUtils.buildBagGiftList(gson.fromJson("{\"data\":{\"bag\":{\"2\":0}}}", BagGiftResult.class).getData()));
    }

    @Test
    public void shortOfCoinsOpensThePayDialogWithTheShortfall() throws Exception {
        Cache.setUserInfo(gson.fromJson("{\"data\":{\"_id\":3,\"finance\":{\"coin_count\":30}}}", UserInfoResult.class));
        Cache.setAccessTokenResult(gson.fromJson("{\"access_token\":\"t\",\"expires_in\":3600}", AccessTokenResult.class));
        List<Object> payDialogs = new ArrayList<>();
        // Records each value posted for the pay-dialog key.
        OnDataChangeObserver observer = (key, value) -> payDialogs.add(value);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, observer);
        try {
            // 3 roses cost 300 coins; 270 short is 2 in money (integer division)
            GiftUtils.checkAndSendGift(RuntimeEnvironment.getApplication(), 8, Cache.getGiftList2().getData().getGiftList().get(0),
                    3, null, false);
        } finally {
            // Removing the observer in finally keeps the singleton from feeding this test's list
            // after a failure.
            DataChangeNotification.getInstance().removeObserver(observer);
        }
        assertEquals(1, payDialogs.size());
        // payMoney is read by reflection, and the value compared is a boxed Long.
        java.lang.reflect.Field f = PayMoneyBean.class.getDeclaredField("payMoney");
        f.setAccessible(true);
        assertEquals(2L, f.get(payDialogs.get(0)));

        // a bag gift is checked against the bag, never against coins
        BagGift bagged = new BagGift(Cache.getGiftList2().getData().getGiftList().get(1));
        GiftUtils.checkAndSendGift(RuntimeEnvironment.getApplication(), 8, bagged, 1, null, false);
        assertEquals("背包礼物数量不足", ShadowToast.getTextOfLatestToast());
    }
}
