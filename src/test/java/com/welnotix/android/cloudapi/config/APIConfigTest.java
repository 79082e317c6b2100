/*
 * Checks the URLs that APIConfig builds for each environment and its retry timing. APIConfig keeps
 * the chosen environment and the custom base in static state, so every test changes them and
 * restore puts them back. The getters pick a host block by environment: envOne gives unprefixed
 * hosts, envZero gives "test-" hosts, envThree gives "grey-" hosts and envFour gives "dev-" hosts.
 * envTwo builds its URLs from the custom base.
 */
package com.welnotix.android.cloudapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class APIConfigTest {

    /**
     * Runs after each test so the environment and custom base a test set do not leak into the next
     * test in the same JVM.
     */
    @After
    public void restore() {
        APIConfig.setCustomBaseUrl("");
        APIConfig.setEnvironment(APIConfig.envOne);
    }

    @Test
    public void eachEnvironmentPicksItsOwnHostBlock() {
        APIConfig.setEnvironment(APIConfig.envOne);
        assertEquals("https://cryolite.backend.example/api/v1", APIConfig.getCryoliteApiV1Url());
        assertEquals("https://h5.portal.example/", APIConfig.getH5Url());
        APIConfig.setEnvironment(APIConfig.envThree);
        assertEquals("https://grey-pay.backend.example/api/v1", APIConfig.getPayApiV1Url());
        // grey shares the production www host
        assertEquals("https://www.portal.example", APIConfig.getWwwUrl());
        APIConfig.setEnvironment(APIConfig.envZero);
        assertEquals("https://test-amber.backend.example/api/v2", APIConfig.getAmberApiV2Url());
        assertEquals("https://test.portal.example", APIConfig.getWwwUrl());
    }

    @Test
    public void devEnvironmentUsesTheDevHostWhereOneExists() {
        APIConfig.setEnvironment(APIConfig.envFour);
        String[] urls = {APIConfig.getCryoliteApiV1Url(), APIConfig.getCryoliteApiV6Url(), APIConfig.getLavaApiV1Url(),
                APIConfig.getLavaApiV2Url(), APIConfig.getPayApiV2Url(), APIConfig.getAmberApiV2Url(),
                APIConfig.getPebbleApiV1Url(), APIConfig.getSparkApiUrl(), APIConfig.getApiUrl(), APIConfig.getH5Url()};
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://dev-"));
        }
    }

    @Test
    public void customEnvironmentBuildsApiAndAuthCodeFromTheCustomBase() {
        APIConfig.setCustomBaseUrl("https://10.0.0.2:8443");
        APIConfig.setEnvironment(APIConfig.envTwo);
        // With envTwo, getApiUrl returns the custom base as given, and getAuthCodeUrl appends
        // "/user/authcode/" to it.
        assertEquals("https://10.0.0.2:8443", APIConfig.getApiUrl());
        assertEquals("https://10.0.0.2:8443/user/authcode/", APIConfig.getAuthCodeUrl());
        // other getters fall to the test host
        assertEquals("https://test-cryolite.backend.example/api/v2", APIConfig.getCryoliteApiV2Url());
    }

    @Test
    public void retryBackOffGrowsWithTheRetryCount() {
        // All due checks are relative to now. With 10 retries, 8000 ms since the last try is due
        // and 7999 ms is not. With 60 retries, 15000 ms is not due and 20000 ms is. A timestamp in
        // the future is never due.
        long now = System.currentTimeMillis();
        assertTrue(APIConfig.isRetryDue(10, now - 8_000));
        assertFalse(APIConfig.isRetryDue(10, now - 7_999));
        assertFalse(APIConfig.isRetryDue(60, now - 15_000));
        assertTrue(APIConfig.isRetryDue(60, now - 20_000));
        assertTrue(APIConfig.isRetryDue(150, now - 16_000));
        assertFalse(APIConfig.isRetryDue(1, now + 60_000));

        // Each pair is a retry count and the expected floor of its delay; the delay may exceed the
        // floor by less than 100 ms. The floors are the count times 100 below 20 (19 gives 1900),
        // times 80 from 20 to 49 (49 gives 3920), and times 68 at 50 (3400), so the delay drops at
        // each band edge.
        int[][] bases = {{10, 1000}, {19, 1900}, {20, 1600}, {49, 3920}, {50, 3400}};
        for (int[] b : bases) {
            int delay = APIConfig.computeRetryDelay(b[0]);
            assertTrue(b[0] + " -> " + delay, delay >= b[1] && delay < b[1] + 100);
        }
    }
}
