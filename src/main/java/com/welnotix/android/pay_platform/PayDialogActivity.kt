package com.welnotix.android.pay_platform

/**
 * These keys are private to this file, so only code here reads them.
 */
private const val PAY_BUILD_KEY="PAY_BUILD"
private const val TO_RESULT_PAGE_KEY="TORESULTPAGE"
