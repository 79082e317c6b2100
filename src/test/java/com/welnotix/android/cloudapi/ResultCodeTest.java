/*
 * Checks ResultCode.fromCode, which turns a numeric server code into its constant. Each known code
 * gives its own constant, and a number no constant carries, such as 123456, gives ERROR_GENERAL.
 */
package com.welnotix.android.cloudapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultCodeTest {

    @Test
    public void fromCodeTakesTheFirstDeclaredMatchAndFallsBackToGeneral() {
        assertEquals(ResultCode.NOT_ENOUGH_MONEY, ResultCode.fromCode(30412));
        assertEquals(ResultCode.ACCESS_TOKEN_EXPIRED, ResultCode.fromCode(30405));
        // shared codes resolve to the constant declared first
        assertEquals(ResultCode.PERMISSION_DENIED, ResultCode.fromCode(30413));
        assertEquals(ResultCode.ERROR_SMS_AUTH_CODE, ResultCode.fromCode(30431));
        assertEquals(ResultCode.ERROR_GENERAL, ResultCode.fromCode(123456));
    }
}
