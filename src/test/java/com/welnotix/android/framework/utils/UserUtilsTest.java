/*
 * Checks UserUtils' account rules against a user put into Cache by signIn and removed by signOut
 * after each test. The rules cover input validation, saved-account removal, number parsing, coins
 * and the time windows counted from the token's and the user's timestamps. Validation errors are
 * shown as toasts, so PromptUtils is set up before each test and ShadowToast reads the latest one.
 */
package com.welnotix.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import android.os.Looper;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account rules UserUtils applies to the signed-in user as Cache holds it. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Wraps the user JSON in a result with code 1. The token's updateTime is set tokenUpdatedAgo
     * milliseconds before now, and expiresInSeconds is its lifetime.
     */
    static void signIn(String userJson, long tokenUpdatedAgo, long expiresInSeconds) {
        Gson gson = new Gson();
        Cache.setUserInfo(gson.fromJson("{\"code\":1,\"data\":" + userJson + "}", UserInfoResult.class));
        Cache.setAccessTokenResult(gson.fromJson("{\"access_token\":\"tok\",\"expires_in\":" + expiresInSeconds
                + ",\"updateTime\":" + (System.currentTimeMillis() - tokenUpdatedAgo) + "}", AccessTokenResult.class));
    }

    static void signOut() {
        Cache.setAccessTokenResult(null);
        Cache.setUserInfo(null);
    }

    @Before
    public void toastsReachTheApp() {
        // the app's deferred start does this once the agreement is accepted
        PromptUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        signOut();
    }

    @Test
    public void userNameAndPasswordRulesReportTheFirstBrokenRule() {
        // User names with a space, a hyphen or only digits are refused, as are 5 and 15
        // characters; 6 and 14 pass. Passwords of 6 and 14 characters pass, while 5 and 15 fail.
        assertFalse(UserUtils.validateUserNameAndPassword("ab cdef", "secret1", false));
        assertFalse(UserUtils.validateUserNameAndPassword("ab-cdef", "secret1", false));
        assertFalse(UserUtils.validateUserNameAndPassword("1234567", "secret1", false));
        assertFalse(UserUtils.validateUserNameAndPassword("abcde", "secret1", false));
        assertFalse(UserUtils.validateUserNameAndPassword("abcdefghijklmno", "secret1", false));
        assertTrue(UserUtils.validateUserNameAndPassword("abcdef", "secret", false));
        assertTrue(UserUtils.validateUserNameAndPassword("user_12345678x", "secret12345678", false));
        assertFalse(UserUtils.validateUserNameAndPassword("user_1", "12345", false));
        assertFalse(UserUtils.validateUserNameAndPassword("user_1", "123456789012345", false));
        // An empty code fails, and the toast it shows is checked next.
        assertFalse(UserUtils.validatePasswordAndCode("secret1", "", true));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(UserUtils.validateRegisterInput("user_1", "secret1", "4821", false));
    }

    @Test
    public void removingASavedAccountDropsOnlyThatOneThenCallsBack() throws Exception {
        Gson gson = new Gson();
        List<LoginInfo> saved = new ArrayList<>();
        for (long id : new long[]{1, 2}) {
            saved.add(new LoginInfo(gson.fromJson("{\"data\":{\"_id\":" + id + "}}", UserInfoResult.class)));
        }
        // Two accounts are saved with ids 1 and 2; 99 matches neither.
        Cache.saveLoginInfos(saved);
        AtomicInteger callbacks = new AtomicInteger();
        UserUtils.removeLoginAccount(2, callbacks::incrementAndGet);
        UserUtils.removeLoginAccount(99, callbacks::incrementAndGet);
        // The callback arrives later on the main looper. The loop sleeps and drains the looper up
        // to 100 times, about two seconds, until one arrives.
        for (int i = 0; i < 100 && callbacks.get() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, callbacks.get());
        List<LoginInfo> left = Cache.getLoginInfos();
        assertEquals(1, left.size());
        // Only account 1 is left, and findLoginInfo finds it by id while id 2 now gives null.
        assertEquals(left.get(0), UserUtils.findLoginInfo(left, 1));
        assertEquals(null, UserUtils.findLoginInfo(left, 2));
        Cache.saveLoginInfos(null);
    }

    @Test
    public void parseIntBeforeDotReadsTheWholePartOrZero() {
        // Only the digits before a dot are read. Text with no dot, nothing before the dot, or null
        // gives 0; toInt reads the whole number.
        assertEquals(12, UserUtils.parseIntBeforeDot("12.5"));
        assertEquals(-3, UserUtils.parseIntBeforeDot("-3.7"));
        assertEquals(0, UserUtils.parseIntBeforeDot("12"));
        assertEquals(0, UserUtils.parseIntBeforeDot(".5"));
        assertEquals(0, UserUtils.parseIntBeforeDot(null));
        // a whole amount, as a pay room's price comes, is read whole
        assertEquals(600, UserUtils.toInt("600"));
    }

    @Test
    public void signedInUserCoinsDecideRechargeAndAffordability() {
        // Signed out, nothing needs recharging and even 1 coin is unaffordable.
        assertFalse(UserUtils.isLoggedIn());
        assertEquals(0d, UserUtils.getRechargeNeeded(250), 0d);
        assertFalse(UserUtils.hasEnoughCoins(1L));

        signIn("{\"_id\":1024,\"mm_no\":1024,\"finance\":{\"coin_count\":30}}", 0, 7200);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals(1024, UserUtils.getUserId());
        assertTrue(UserUtils.isSelf(1024) && !UserUtils.isSelf(1025));
        // With 30 coins, a price of 250 needs 3, a price of 10 needs 0, and 30 coins are enough
        // for 30 but not for 31.
        assertEquals(3d, UserUtils.getRechargeNeeded(250), 0d);
        assertEquals(0d, UserUtils.getRechargeNeeded(10), 0d);
        assertTrue(UserUtils.hasEnoughCoins(30L));
        assertFalse(UserUtils.hasEnoughCoins(31L));
        // a cute number equal to the user id is no cute number
        assertFalse(UserUtils.isCuteNumSet());
    }

    @Test
    public void tokenValidityAndNewUserWindowsCountFromTheirTimestamps() {
        // The token was updated 3599 s into its 3600 s life, so it is still valid. A user
        // timestamp of now falls within both the day window and the new-user period.
        signIn("{\"_id\":7,\"timestamp\":" + System.currentTimeMillis() + "}", 3_599_000, 3600);
        assertTrue(UserUtils.isAccessTokenValid());
        assertTrue(UserUtils.isLoggedInWithinDay() && UserUtils.isInNewUserPeriod());

        // At 3601 s the token is past its life, yet the user still counts as logged in. A
        // timestamp four days old falls outside the one-day, two-day and new-user windows but
        // within seven days.
        signIn("{\"_id\":7,\"timestamp\":" + (System.currentTimeMillis() - 4 * DAY) + "}", 3_601_000, 3600);
        assertFalse(UserUtils.isAccessTokenValid());
        assertTrue(UserUtils.isLoggedIn());
        assertFalse(UserUtils.isLoggedInWithinDay() || UserUtils.isWithinTwoDays() || UserUtils.isInNewUserPeriod());
        assertTrue(UserUtils.isWithinSevenDays());
    }
}
