/*
 * A data class with a single flag saying whether the effect is on.
 */
package com.welnotix.android.cloudapi.data

data class FireEffect(
        var effect: Boolean
)
