// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), which
// no registry here serves: the outcome of a verification.
package com.alibaba.security.realidentity;

public enum RPResult {
    /** Verified. */
    AUDIT_PASS,
    /** Not verified (not done or not finished). */
    AUDIT_NOT
}
