/*
 * Maps a process-wide environment code to the base URLs, bucket name, app key and build id that
 * client code uses. The code is a mutable static int that starts as envOne, and most getters
 * switch on it: envOne picks the first block of hosts, envThree the grey-prefixed ones, envFour
 * the dev-prefixed ones where a getter has such a branch, and the default branch usually gives the
 * test hosts. envTwo has its own branch only in getApiUrl and getAuthCodeUrl, which build on a
 * base supplied through setCustomBaseUrl. Both statics are plain fields with no locking, so set
 * them before any URL is fetched. Two helpers pace retries from a retry count and the time of the
 * last attempt.
 */
package com.welnotix.android.cloudapi.config;

import java.util.Random;

/**
 * 服务器地址以及配置参数
 */
public class APIConfig
{
    /**
     * Environment codes for setEnvironment. envZero changes only getBuildId and the two partner
     * getters; every other getter treats it like an unknown code and takes its default branch.
     */
    public static final int envZero = 0;
    public static final int envOne = 1;
    public static final int envTwo = 2;
    public static final int envThree = 3;
    public static final int envFour = 4;

    /**
     * 线上环境
     */
    private static final String apiHost = "https://api.backend.example";
    /**
     * Ends with a slash, as do the grey, test and dev H5 hosts; getWebBaseUrl removes it when a
     * form without the slash is needed.
     */
    private static final String h5Host = "https://h5.portal.example/";
    private static final String greyHost = "https://grey.portal.example";
    /**
     * getAuthCodeUrl returns this for envThree as well as envOne, because the grey block has no
     * auth-code URL of its own.
     */
    private static final String authCodeApiUrl = "https://api.backend.example/user/authcode/";
    private static final String userHost = "https://user.backend.example";
    private static final String actHost = "https://act.portal.example";
    private static final String cryoliteHost = "https://cryolite.backend.example";
    /**
     * The api and v1 to v6 constants are the host plus a path suffix; getCryoliteApiBaseV2Url and
     * getCryoliteApiV7Url instead build versions by appending to the api value at call time.
     */
    private static final String cryoliteApi = "https://cryolite.backend.example/api";
    private static final String cryoliteApiV1 = "https://cryolite.backend.example/api/v1";
    private static final String cryoliteApiV2 = "https://cryolite.backend.example/api/v2";
    private static final String cryoliteApiV3 = "https://cryolite.backend.example/api/v3";
    private static final String cryoliteApiV4 = "https://cryolite.backend.example/api/v4";
    private static final String cryoliteApiV5 = "https://cryolite.backend.example/api/v5";
    private static final String cryoliteApiV6 = "https://cryolite.backend.example/api/v6";
    private static final String lavaApiV1 = "https://lava.backend.example/api/v1";
    private static final String lavaApiV2 = "https://lava.backend.example/api/v2";
    private static final String payApiV1 = "https://pay.backend.example/api/v1";
    private static final String payApiV2 = "https://pay.backend.example/api/v2";
    private static final String amberApiV1 = "https://amber.backend.example/api/v1";
    private static final String amberApiV2 = "https://amber.backend.example/api/v2";
    private static final String pebbleApiV1 = "https://pebble.backend.example/api/v1";
    private static final String wwwHost = "https://www.portal.example";
    private static final String wwwHostAlt = "https://www.portal.example";
    /**
     * Holds the same string as mainMobileHost; getMobileBaseUrl returns this one for envOne and
     * getMobileHost the other.
     */
    private static final String m2339Host = "https://m.portal.example";
    private static final String mainMobileHost = "https://m.portal.example";
    private static final String sparkApiV1 = "https://spark.backend.example/api/v1";
    /**
     * Ends with '?', so callers append the query string directly; getSaUrl returns it for envThree
     * too.
     */
    private static final String saUrl = "https://sa.backend.example:9001/sa?";
    private static final String flintApps = "https://flint.backend.example/api/v1/apps";
    private static final String monitorUploadUrl = "https://mon.backend.example/upload";

    /**
     * 灰度环境
     */
    private static final String dataReportApi = "https://datareportapi.datagrand.com";
    /**
     * Grey counterparts of the first block, chosen when the environment is envThree.
     */
    private static final String greyCryoliteHost = "https://grey-cryolite.backend.example";
    private static final String greyUserHost = "https://grey-user.backend.example";
    private static final String greyApiHost = "https://grey-api.backend.example/";
    private static final String greyMHost = "https://grey-m.portal.example";
    private static final String greyActHost = "https://grey-act.portal.example";
    private static final String greyCryoliteApi = "https://grey-cryolite.backend.example/api";
    private static final String greyCryoliteApiV1 = "https://grey-cryolite.backend.example/api/v1";
    private static final String greyCryoliteApiV2 = "https://grey-cryolite.backend.example/api/v2";
    private static final String greyCryoliteApiV3 = "https://grey-cryolite.backend.example/api/v3";
    private static final String greyCryoliteApiV4 = "https://grey-cryolite.backend.example/api/v4";
    private static final String greyCryoliteApiV5 = "https://grey-cryolite.backend.example/api/v5";
    private static final String greyCryoliteApiV6 = "https://grey-cryolite.backend.example/api/v6";
    private static final String greyLavaApiV1 = "https://grey-lava.backend.example/api/v1";
    private static final String greyLavaApiV2 = "https://grey-lava.backend.example/api/v2";
    private static final String greyPayApiV1 = "https://grey-pay.backend.example/api/v1";
    private static final String greyPayApiV2 = "https://grey-pay.backend.example/api/v2";
    private static final String greyAmberApiV1 = "https://grey-amber.backend.example/api/v1";
    private static final String greyAmberApiV2 = "https://grey-amber.backend.example/api/v2";
    private static final String greyPebbleApiV1 = "https://grey-pebble.backend.example/api/v1";
    private static final String greySparkApiV1 = "https://grey-spark.backend.example/api/v1";
    private static final String greyH5Host = "https://grey-h5.portal.example/";
    private static final String greyH5ApplyIntroUrl = "https://grey-h5.portal.example/apply-intro";
    private static final String greyFlintApps = "https://grey-flint.backend.example/api/v1/apps";

    /**
     * 测试环境
     */
    private static final String testCryoliteHost = "https://test-cryolite.backend.example";
    private static final String testUserHost = "https://test-user.backend.example";
    /**
     * Sits among the test constants but is what getUserUrl returns for envFour.
     */
    private static final String devUserHost = "https://dev-user.backend.example";
    private static final String testApiHost = "https://test-api.backend.example";
    private static final String testAuthCodeUrl = "https://test-api.backend.example/user/authcode/";
    private static final String testHost = "https://test.portal.example";
    private static final String testHostAlt = "https://test.portal.example";
    private static final String testH5Host = "https://test-h5.portal.example/";
    private static final String testActHost = "https://test-act.portal.example";
    private static final String testCryoliteApi = "https://test-cryolite.backend.example/api";
    private static final String testCryoliteApiV1 = "https://test-cryolite.backend.example/api/v1";
    private static final String testCryoliteApiV2 = "https://test-cryolite.backend.example/api/v2";
    private static final String testCryoliteApiV3 = "https://test-cryolite.backend.example/api/v3";
    private static final String testCryoliteApiV4 = "https://test-cryolite.backend.example/api/v4";
    private static final String testCryoliteApiV5 = "https://test-cryolite.backend.example/api/v5";
    private static final String testCryoliteApiV6 = "https://test-cryolite.backend.example/api/v6";
    private static final String testLavaApiV1 = "https://test-lava.backend.example/api/v1";
    private static final String testLavaApiV2 = "https://test-lava.backend.example/api/v2";
    private static final String testPayApiV1 = "https://test-pay.backend.example/api/v1";
    private static final String testPayApiV2 = "https://test-pay.backend.example/api/v2";
    private static final String testAmberApiV1 = "https://test-amber.backend.example/api/v1";
    private static final String testAmberApiV2 = "https://test-amber.backend.example/api/v2";
    private static final String testPebbleApiV1 = "https://test-pebble.backend.example/api/v1";
    private static final String testMHost = "https://test.m.portal.example";
    /**
     * Same value as testMHost; it is the default branch of both mobile getters.
     */
    private static final String testMobileHost = "https://test.m.portal.example";
    private static final String testSparkApiV1 = "https://test-spark.backend.example/api/v1";
    /**
     * getSparkApiUrl returns this for envFour, though it is declared in the test block.
     */
    private static final String devSparkApiV1 = "https://dev-spark.backend.example/api/v1";
    private static final String testSaUrl = "https://test-sa.backend.example:9001/sa?";
    private static final String testFlintApps = "https://test-flint.backend.example/api/v1/apps";
    private static final String testMonitorUploadUrl = "https://test-mon.backend.example:9527/upload";

    /**
     * 开发环境
     */
    private static final String devCryoliteHost = "https://dev-cryolite.backend.example";
    /**
     * Dev hosts, chosen for envFour only by getters that have an envFour branch; getters without
     * one give envFour their default value.
     */
    private static final String devCryoliteApi = "https://dev-cryolite.backend.example/api";
    private static final String devCryoliteApiV1 = "https://dev-cryolite.backend.example/api/v1";
    private static final String devCryoliteApiV2 = "https://dev-cryolite.backend.example/api/v2";
    private static final String devCryoliteApiV3 = "https://dev-cryolite.backend.example/api/v3";
    private static final String devCryoliteApiV4 = "https://dev-cryolite.backend.example/api/v4";
    private static final String devCryoliteApiV5 = "https://dev-cryolite.backend.example/api/v5";
    private static final String devCryoliteApiV6 = "https://dev-cryolite.backend.example/api/v6";
    private static final String devPayApiV1 = "https://dev-pay.backend.example/api/v1";
    private static final String devPayApiV2 = "https://dev-pay.backend.example/api/v2";
    private static final String devActHost = "https://dev-act.portal.example";
    private static final String devAmberApiV1 = "https://dev-amber.backend.example/api/v1";
    private static final String devAmberApiV2 = "https://dev-amber.backend.example/api/v2";
    private static final String devPebbleApiV1 = "https://dev-pebble.backend.example/api/v1";
    private static final String devApiHost = "https://dev-api.backend.example/";
    private static final String devH5Host = "https://dev-h5.portal.example/";
    private static final String devH5ApplyIntroUrl = "https://dev-h5.portal.example/apply-intro";
    private static final String devLavaApiV1 = "https://dev-lava.backend.example/api/v1";
    private static final String devLavaApiV2 = "https://dev-lava.backend.example/api/v2";

    /**
     * The lottery page has no grey or dev form; getLotteryUrl picks production for envOne and this
     * for every other code.
     */
    private static final String testLotteryUrl = "https://test-game.backend.example/lottery-m.html";
    private static final String lotteryUrl = "https://game.backend.example/lottery-m.html";
    private static final String weekStarActivityUrl = "https://m.portal.example/activity/2017/weekstar.html";
    /**
     * Format template with four %s slots, filled in order by version, channel, platform and token.
     * getGameIndexUrl returns it unformatted, so the caller must run String.format with exactly
     * four arguments.
     */
    private static final String gameIndexPath = "/game/index.html?alpha=1&version=%s&channel=%s&platform=%s&token=%s";
    private static final String penPenActivityPath = "/activity/2017/penpen.html";
    private static final String starTasksUrl = "https://act.portal.example/star_tasks";
    private static final String testStarTasksUrl = "https://test-act.portal.example/star_tasks";
    private static final String fragmentLogsUrl = "https://h5.portal.example/inner-app/fragment-logs";
    private static final String greyFragmentLogsUrl = "https://grey-h5.portal.example/inner-app/fragment-logs";
    private static final String testFragmentLogsUrl = "https://test-h5.portal.example/inner-app/fragment-logs";

    /**
     * Partner hosts. Their getters reverse the usual default: production is returned for every
     * code except envZero and envFour, which get the test hosts.
     */
    private static final String yixingApiHost = "https://api.partner.example/";
    private static final String yixingH5Host = "https://h5.partner.example/";
    private static final String testYixingApiHost = "https://test-api.partner.example/";
    private static final String testYixingApiAlt = "https://test-api.partner.example/";
    private static final String testYixingH5Host = "https://test-h5.partner.example/";
    private static final String testYixingH5Alt = "https://test-h5.partner.example/";

    /**
     * Production apply-intro page; the grey and dev forms are declared with their own blocks
     * above.
     */
    private static final String applyIntroUrl = "https://h5.portal.example/apply-intro";
    private static final String testH5ApplyIntroUrl = "https://test-h5.portal.example/apply-intro";

    /**
     * Same thresholds as the literals 100 and 50 in isRetryDue and the 50 in computeRetryDelay;
     * keep the numbers in step if either side changes.
     */
    private static final int retryCountHigh = 100;
    private static final int retryCountLow = 50;

    /**
     * Current environment code. Getters read it on every call, so a change takes effect at the
     * next call, while URLs already handed out keep the old host.
     */
    private static int environment = envOne;

    /**
     * Stores any int without checking. An unknown code such as 7 behaves like the test environment
     * in most getters, like production in the partner getters, and gets the second id from
     * getBuildId.
     */
    public static void setEnvironment(int env)
    {
        environment = env;
    }

    public static int getEnvironment()
    {
        return environment;
    }

    /**
     * The four-way pick that most getters below repeat: envOne production, envThree grey, envFour
     * dev, and every other code, envZero and envTwo included, the test host.
     */
    public static String getActUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = actHost;
                break;

            case envThree:
                url = greyActHost;
                break;

            case envFour:
                url = devActHost;
                break;
            default:
                url = testActHost;
                break;
        }
        return url;
    }

    /**
     * envFour gets devSparkApiV1; there is no dev constant in the dev block for this service.
     */
    public static String getSparkApiUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = sparkApiV1;
                break;

            case envThree:
                url = greySparkApiV1;
                break;

            case envFour:
                url = devSparkApiV1;
                break;

            default:
                url = testSparkApiV1;
                break;
        }
        return url;
    }

    /**
     * Base for envTwo. getApiUrl returns it unchanged and getAuthCodeUrl appends a path to it, so
     * set it before switching to envTwo.
     */
    private static String customBaseUrl = "";

    /**
     * Stored as given, with no trimming; since getAuthCodeUrl appends "/user/authcode/", a base
     * ending in a slash yields a doubled slash before "user".
     */
    public static void setCustomBaseUrl(String url)
    {
        customBaseUrl = url;
    }

    /**
     * envThree shares the production URL with envOne, and envFour takes the test URL because no
     * dev auth-code constant exists.
     */
    public static String getAuthCodeUrl()
    {
        String url;
        switch (environment)
        {
            case envTwo:
                url = customBaseUrl + "/user/authcode/";
                break;

            case envThree:
                url = authCodeApiUrl;
                break;

            case envOne:
                url = authCodeApiUrl;
                break;

            default:
                url = testAuthCodeUrl;
                break;
        }
        return url;
    }

    /**
     * Host without any path; the api and version getters below hold the same host with a suffix
     * added.
     */
    public static String getCryoliteBaseUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteHost;
                break;

            case envThree:
                url = greyCryoliteHost;
                break;

            case envFour:
                url = devCryoliteHost;
                break;

            default:
                url = testCryoliteHost;
                break;
        }
        return url;
    }

    /**
     * Host plus "/api"; the two derived-version getters below append their version segment to
     * whatever this returns.
     */
    public static String getCryoliteApiBase()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApi;
                break;

            case envThree:
                url = greyCryoliteApi;
                break;

            case envFour:
                url = devCryoliteApi;
                break;

            default:
                url = testCryoliteApi;
                break;
        }
        return url;
    }

    /**
     * 获取cryolite服务地址
     */
    public static String getCryoliteApiV1Url()
    {
        // Same four-way pick as getActUrl, returning the v1 constant for the current environment.
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV1;
                break;

            case envThree:
                url = greyCryoliteApiV1;
                break;

            case envFour:
                url = devCryoliteApiV1;
                break;

            default:
                url = testCryoliteApiV1;
                break;
        }
        return url;
    }

    public static String getCryoliteApiV2Url()
    {
        // For envOne this returns the same string as getCryoliteApiBaseV2Url, because that getter
        // appends "/v2" to the same api base.
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV2;
                break;

            case envThree:
                url = greyCryoliteApiV2;
                break;


            case envFour:
                url = devCryoliteApiV2;
                break;

            default:
                url = testCryoliteApiV2;
                break;
        }
        return url;
    }

    public static String getCryoliteApiV3Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV3;
                break;

            case envThree:
                url = greyCryoliteApiV3;
                break;


            case envFour:
                url = devCryoliteApiV3;
                break;

            default:
                url = testCryoliteApiV3;
                break;
        }
        return url;
    }

    public static String getCryoliteApiV4Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV4;
                break;

            case envThree:
                url = greyCryoliteApiV4;
                break;

            case envFour:
                url = devCryoliteApiV4;
                break;

            default:
                url = testCryoliteApiV4;
                break;
        }
        return url;
    }

    public static String getCryoliteApiV5Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV5;
                break;

            case envThree:
                url = greyCryoliteApiV5;
                break;

            case envFour:
                url = devCryoliteApiV5;
                break;

            default:
                url = testCryoliteApiV5;
                break;
        }
        return url;
    }

    public static String getCryoliteApiV6Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = cryoliteApiV6;
                break;

            case envThree:
                url = greyCryoliteApiV6;
                break;

            case envFour:
                url = devCryoliteApiV6;
                break;

            default:
                url = testCryoliteApiV6;
                break;
        }
        return url;
    }

    /**
     * Built by appending "/v2" to getCryoliteApiBase, so it follows the environment through that
     * call rather than through a constant of its own.
     */
    public static String getCryoliteApiBaseV2Url()
    {
        return getCryoliteApiBase() + "/v2";
    }

    /**
     * No v7 constant exists; the URL is derived at call time, so for envFour it becomes the dev
     * api base followed by "/v7".
     */
    public static String getCryoliteApiV7Url()
    {
        return getCryoliteApiBase() + "/v7";
    }

    /**
     * 获取lava服务地址
     */
    public static String getLavaApiV1Url()
    {
        // Lava getters follow the four-way pick; the dev constants for lava are declared at the
        // end of the dev block.
        String url;
        switch (environment)
        {
            case envOne:
                url = lavaApiV1;
                break;

            case envThree:
                url = greyLavaApiV1;
                break;

            case envFour:
                url = devLavaApiV1;
                break;

            default:
                url = testLavaApiV1;
                break;
        }
        return url;
    }

    public static String getLavaApiV2Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = lavaApiV2;
                break;

            case envThree:
                url = greyLavaApiV2;
                break;

            case envFour:
                url = devLavaApiV2;
                break;

            default:
                url = testLavaApiV2;
                break;
        }
        return url;
    }

    /**
     * 获取pay服务地址
     */
    public static String getPayApiV1Url()
    {
        // Pay getters follow the same four-way pick, with envFour mapping to the dev pay
        // constants.
        String url;
        switch (environment)
        {
            case envOne:
                url = payApiV1;
                break;

            case envThree:
                url = greyPayApiV1;
                break;

            case envFour:
                url = devPayApiV1;
                break;

            default:
                url = testPayApiV1;
                break;
        }
        return url;
    }

    public static String getPayApiV2Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = payApiV2;
                break;

            case envThree:
                url = greyPayApiV2;
                break;

            case envFour:
                url = devPayApiV2;
                break;

            default:
                url = testPayApiV2;
                break;
        }
        return url;
    }

    /**
     * 获取amber服务地址
     */
    public static String getAmberApiV1Url()
    {
        // Amber getters follow the same four-way pick.
        String url;
        switch (environment)
        {
            case envOne:
                url = amberApiV1;
                break;

            case envThree:
                url = greyAmberApiV1;
                break;

            case envFour:
                url = devAmberApiV1;
                break;

            default:
                url = testAmberApiV1;
                break;
        }
        return url;
    }

    public static String getAmberApiV2Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = amberApiV2;
                break;

            case envThree:
                url = greyAmberApiV2;
                break;

            case envFour:
                url = devAmberApiV2;
                break;

            default:
                url = testAmberApiV2;
                break;
        }
        return url;
    }

    /**
     * 获取pebble服务地址
     */
    public static String getPebbleApiV1Url()
    {
        // Pebble has only a v1 URL, chosen by the four-way pick.
        String url;
        switch (environment)
        {
            case envOne:
                url = pebbleApiV1;
                break;

            case envThree:
                url = greyPebbleApiV1;
                break;

            case envFour:
                url = devPebbleApiV1;
                break;

            default:
                url = testPebbleApiV1;
                break;
        }
        return url;
    }

    /**
     * Besides getAuthCodeUrl, the only getter with an envTwo branch, which returns the custom base
     * as is. Trailing slashes differ: apiHost and testApiHost have none, while greyApiHost and
     * devApiHost end with '/', so code that joins paths must allow for both.
     */
    public static String getApiUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = apiHost;
                break;

            case envTwo:
                url = customBaseUrl;
                break;

            case envThree:
                url = greyApiHost;
                break;

            case envFour:
                url = devApiHost;
                break;

            default:
                url = testApiHost;
                break;

        }
        return url;
    }

    /**
     * envFour maps to devUserHost, and every unmatched code to the test user host.
     */
    public static String getUserUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = userHost;
                break;

            case envThree:
                url = greyUserHost;
                break;

            case envFour:
                url = devUserHost;
                break;

            default:
                url = testUserHost;
                break;
        }
        return url;
    }

    /**
     * Grey shares the production www host, and envFour and every other code get the test host,
     * since no grey or dev www constant exists.
     */
    public static String getWwwUrl()
    {
        String url;

        switch (environment)
        {
            case envOne:
            case envThree:
                url = wwwHost;
                break;

            default:
                url = testHost;
                break;
        }
        
        return url;
    }

    /**
     * envFour and the default branch both return the test flint URL.
     */
    public static String getFlintAppsUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = flintApps;
                break;

            case envThree:
                url = greyFlintApps;
                break;

            case envFour:
                url = testFlintApps;
                break;

            default:
                url = testFlintApps;
                break;
        }
        return url;
    }

    /**
     * Unlike getMobileHost, envThree here gives the grey mobile host; every code but envOne and
     * envThree gets the test mobile host.
     */
    public static String getMobileBaseUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = m2339Host;
                break;

            case envThree:
                url = greyMHost;
                break;

            default:
                url = testMobileHost;
                break;
        }
        return url;
    }

    /**
     * envThree returns the production mobile host. getGameIndexUrl builds on this value, so the
     * game page follows this mapping rather than getMobileBaseUrl's.
     */
    public static String getMobileHost()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = mainMobileHost;
                break;

            case envThree:
                url = mainMobileHost;
                break;

            default:
                url = testMobileHost;
                break;
        }
        return url;
    }

    /**
     * Every value returned here ends with a slash; append paths without a leading one, or use
     * getWebBaseUrl.
     */
    public static String getH5Url()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = h5Host;
                break;

            case envThree:
                url = greyH5Host;
                break;

            case envFour:
                url = devH5Host;
                break;

            default:
                url = testH5Host;
                break;
        }
        return url;
    }

    /**
     * No dev branch: envFour, like every unmatched code, gets the test fragment-logs page.
     */
    public static String getFragmentLogsUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = fragmentLogsUrl;
                break;

            case envThree:
                url = greyFragmentLogsUrl;
                break;

            default:
                url = testFragmentLogsUrl;
                break;
        }
        return url;
    }

    /**
     * envOne and envThree share the production address; envFour and the default branch both get
     * the test one on the same port.
     */
    public static String getSaUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = saUrl;
                break;

            case envThree:
                url = saUrl;
                break;

            case envFour:
                url = testSaUrl;
                break;

            default:
                url = testSaUrl;
                break;
        }
        return url;
    }

    /**
     * Only envOne gets the production lottery page; grey, dev and all other codes get the test
     * page.
     */
    public static String getLotteryUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = lotteryUrl;
                break;

            default:
                url = testLotteryUrl;
                break;
        }
        return url;
    }

    /**
     * Gives the same result as getWwwUrl for every code, because the Alt constants hold the same
     * strings as wwwHost and testHost.
     */
    public static String getWebHost()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = wwwHostAlt;
                break;

            case envThree:
                url = wwwHostAlt;
                break;

            default:
                url = testHostAlt;
                break;
        }
        return url;
    }

    /**
     * No dev name exists, so envFour, envTwo, envZero and unknown codes all get "test-public".
     */
    public static String getBucketName()
    {
        String bucketName;
        switch (environment)
        {
            case envOne:
                bucketName = "public";
                break;

            case envThree:
                bucketName = "grey-public";
                break;

            default:
                bucketName = "test-public";
                break;
        }
        return bucketName;
    }

    /**
     * Ignores the environment and always returns the test API host.
     */
    public static String getTestApiUrl()
    {
        return testApiHost;
    }

    /**
     * Joins the mobile host, which has no trailing slash, to a path beginning with '/'; the result
     * still holds four %s slots that the caller must fill.
     */
    public static String getGameIndexUrl()
    {
        return getMobileHost() + gameIndexPath;
    }

    /**
     * The grey URL is built by appending "/star_tasks" to greyActHost rather than read from a
     * constant.
     */
    public static String getStarTasksUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = starTasksUrl;
                break;

            case envThree:
                url = greyActHost + "/star_tasks";
                break;

            default:
                url = testStarTasksUrl;
                break;
        }
        return url;
    }

    /**
     * Ignores the environment; every code gets the same page.
     */
    public static String getWeekStarUrl()
    {
        return weekStarActivityUrl;
    }

    /**
     * envZero gets the first id; every other code, unknown ones included, gets the second.
     */
    public static long getBuildId()
    {
        return environment == envZero ? 20889931L : 87246207L;
    }

    /**
     * envOne and envThree return the same key; every other code gets the other string.
     */
    public static String getAppKey()
    {
        String key;
        switch (environment)
        {
            case envOne:
                key = "YOUR_APP_KEY";
                break;

            case envThree:
                key = "YOUR_APP_KEY";
                break;

            default:
                key = "YOUR_TEST_APP_KEY";
                break;
        }
        return key;
    }

    /**
     * envZero and envFour pick the test partner host; every other code, including envTwo, envThree
     * and unknown values, picks the production host.
     */
    public static String getYixingApiUrl()
    {
        String url;
        switch (environment)
        {
            case envZero:
            case envFour:
                url = testYixingApiHost;
                break;

            default:
                url = yixingApiHost;
                break;
        }
        return url;
    }

    /**
     * Same mapping as getYixingApiUrl, applied to the partner H5 hosts; every value ends with a
     * slash.
     */
    public static String getYixingH5Url()
    {
        String url;
        switch (environment)
        {
            case envZero:
            case envFour:
                url = testYixingH5Host;
                break;

            default:
                url = yixingH5Host;
                break;
        }
        return url;
    }

    /**
     * Standard four-way pick over the apply-intro pages, none of which end with a slash.
     */
    public static String getApplyIntroUrl()
    {
        String url;
        switch (environment)
        {
            case envOne:
                url = applyIntroUrl;
                break;

            case envThree:
                url = greyH5ApplyIntroUrl;
                break;

            case envFour:
                url = devH5ApplyIntroUrl;
                break;

            default:
                url = testH5ApplyIntroUrl;
                break;
        }

        return url;
    }

    /**
     * Decides whether enough whole seconds have passed since lastTime, in epoch milliseconds on
     * the same clock as System.currentTimeMillis, for another retry. Fewer than 50 retries need 8
     * s and 50 to 99 need 16 s. Branches are tested in order, so retryNum 120 with a 20 s gap
     * fails the first test (20 is below 24), passes the second, and returns true.
     */
    public static boolean isRetryDue(final int retryNum, final long lastTime)
    {
        // Integer division truncates, so 7999 ms counts as 7 s and is not yet due below 50
        // retries. A lastTime in the future gives a negative gap, and every branch then returns
        // false.
        final long gapTime = (System.currentTimeMillis() - lastTime) / 1000;

        if (retryNum >= 100 && gapTime >= 24L)
        {
            return true;
        }
        else if (retryNum >= 50 && gapTime >= 16L)
        {
            return true;
        }
        else if (retryNum < 50 && gapTime >= 8L)
        {
            return true;
        }
        return false;
    }

    // 按重试次数计算延迟，并加上 0~99 的随机值
    public static int computeRetryDelay(final int retryNum)
    {
        // Seeded with the current time, so two calls in the same millisecond get the same offset.
        final Random random = new Random(System.currentTimeMillis());
        // Java's remainder keeps the sign of the dividend, so this lies between -99 and 99; the
        // return line adds 100 to negative values, making the offset 0 to 99.
        final int rn = random.nextInt() % 100;

        // Multiplier by range: 100 below 20 retries, 80 from 20 to 49, 68 from 50 up. For example,
        // 10 gives 1000, 30 gives 2400 and 60 gives 4080, each plus the offset. Above roughly 31.5
        // million retries the int product overflows and wraps negative.
        int delay = retryNum * 100;

        if (retryNum >= 50)
        {
            delay = retryNum * 68;
        }
        else if (retryNum >= 20)
        {
            delay = retryNum * 80;
        }
        return delay + (rn < 0 ? rn + 100 : rn);
    }

    // ---------------------------------------------------------------- 各业务模块的接口地址
    // The module getters below name the host a module talks to. Each resolves to one of the
    // environment-aware hosts above, so switching the environment switches them too.

    /**
     * H5 页面根地址，不以 "/" 结尾
     */
    public static String getWebBaseUrl()
    {
        // Removes at most one trailing slash, so for envOne the production H5 host loses its final
        // '/' and a base ending in two slashes would keep one.
        String url = getH5Url();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
