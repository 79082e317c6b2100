/*
 * Holds a response whose data field lists DressUp entries, null until set.
 */
package com.welnotix.android.sdk.lib.request

class DressBean : BaseResult() {
    var data: List<DressUp>? = null
}
